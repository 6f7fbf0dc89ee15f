/*
 * Shows a modal email-entry popup inflated from a layout. Touching the field brings up the
 * keyboard and installs a layout listener. That listener moves the card out of the keyboard's way
 * and puts it back once the keyboard closes. setActivity must be called before the field is
 * touched or hideKeyboard runs, because both reach the input method service through mActivity.
 * Save runs hideUI only when the trimmed text is non-empty, and the owner reads the value through
 * getEmail.
 */
package com.ixvero.android.MPView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixvero.android.R;

/**
 * opens when user select option input Email
 *
 */
public class PopupInputEmailControl extends FrameLayout {
    /**
     * Run by Save when the field holds non-blank text.
     */
    public Runnable         hideUI;
    /**
     * True from the keyboard request until hideKeyboard or the layout listener clears it;
     * hideKeyboard does nothing while it is false.
     */
    public boolean          showKeyboard;

    private Activity        mActivity;
    private Context         mContext;
    private EditText        mEmailEd;
    private LinearLayout    mContentDiv;
    // process keyboard
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener;


    public PopupInputEmailControl(Context context) {
        super(context);
        iniUI(context);
    }

    public PopupInputEmailControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniUI(context);
    }

    public PopupInputEmailControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniUI(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PopupInputEmailControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        iniUI(context);
    }

    public void setActivity(Activity activity){
        mActivity = activity;
    }

    public String getEmail(){
        // Leading and trailing whitespace are removed, matching the emptiness test Save applies.
        return mEmailEd.getText().toString().trim();
    }

    public void hideKeyboard(){
        if(!showKeyboard)return;
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED.
        imm.hideSoftInputFromWindow(mEmailEd.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        showKeyboard = false;
    }

    private void iniUI(Context pContext){
        mContext = pContext;
        // With this control as root, the layout is attached here and the returned view is this
        // control itself.
        View view = inflate(pContext, R.layout.popup_input_email_control,this);
        mContentDiv = (LinearLayout)view.findViewById(R.id.popup_input_email_control_div);
        // email ed
        mEmailEd = (EditText)view.findViewById(R.id.popup_input_email_control_emailEd);
        mEmailEd.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mEmailEd.setCursorVisible(true);
                if(event.getAction()==MotionEvent.ACTION_UP) {
                    showKeyboard();
                }
                // Returning false lets the EditText handle the touch as usual, so it still gains
                // focus and places the cursor.
                return false;
            }
        });
        View saveBtn = view.findViewById(R.id.popup_input_email_control_saveBtn);
        saveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input keeps the popup open.
                if(mEmailEd.getText().toString().trim().equals(""))return;
                // hide past view
                if(hideUI != null)hideUI.run();
            }
        });
        // event empty screen

        this.setOnClickListener(new OnClickListener() {
            // The empty listener makes the root clickable, so taps on the area around the card
            // stop here instead of reaching views underneath.
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void showKeyboard(){
        showKeyboard = true;
        // force keyboard show
        mEmailEd.requestFocus();
        // The 50 ms delay lets the focus request take effect before the keyboard is asked for.
        mEmailEd.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager keyboard = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(mEmailEd, 1);
                // process
                if(mGlobalLayoutListener == null){
                    iniGlobalLayoutListener();
                    mEmailEd.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
                }
            }
        },50);
    }

    private void iniGlobalLayoutListener() {
        mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                mEmailEd.getWindowVisibleDisplayFrame(r);
                int screenHeight = ViewHelper.getAppHeight();
                // Keyboard height is the app height minus the bottom of the visible frame; e.g.
                // app 1920 px with visible bottom 1100 px gives 820 px.
                int keypadHeight = screenHeight - r.bottom;
                // change layout
                if(keypadHeight > 150){
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    // With the keyboard open the card leaves center gravity and sits half the
                    // keyboard height from the top; e.g. 820 px gives a 410 px top margin.
                    params.topMargin = keypadHeight/2;
                    params.leftMargin = (int)getResources().getDimension(R.dimen.dp25);
                    params.rightMargin = (int)getResources().getDimension(R.dimen.dp25);
                    mContentDiv.setLayoutParams(params);
                }
                else {
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    params.gravity = Gravity.CENTER;
                    params.leftMargin = (int)getResources().getDimension(R.dimen.dp25);
                    params.rightMargin = (int)getResources().getDimension(R.dimen.dp25);
                    mContentDiv.setLayoutParams(params);
                    // removeOnGlobalLayoutListener exists from API 16; earlier versions only have
                    // removeGlobalOnLayoutListener.
                    if (android.os.Build.VERSION.SDK_INT > 15) {
                        mEmailEd.getViewTreeObserver().removeOnGlobalLayoutListener(mGlobalLayoutListener);
                    }
                    else {
                        mEmailEd.getViewTreeObserver().removeGlobalOnLayoutListener(mGlobalLayoutListener);
                    }
                    // remove all
                    mEmailEd.clearFocus();
                    showKeyboard = false;
                    // Nulled so the next showKeyboard registers a fresh listener.
                    mGlobalLayoutListener = null;
                }
            }
        };
    }
}
