/*
 * A popup view that inflates a layout holding two alternative forms and forwards each button tap
 * to a public Runnable hook. Form one has three buttons: no thanks, remind me later and update
 * now. Form two has two buttons: help and update now. showForm01 and showForm02 switch which form
 * is visible. Callers assign the Runnable fields after construction. Each listener reads its field
 * at click time, so a null field makes the tap do nothing, and a field assigned later takes effect
 * on the next tap.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvero.android.R;

public class PopupNotifyUpdateControl extends FrameLayout{
    private Context mContext;
    private View mParentView;
    private View mForm01;
    private View mForm02;

    /**
     * Callers assign these; they run from click listeners on the main thread, and each stays null
     * until set.
     */
    public Runnable eventNoThanks;
    public Runnable eventRemindMeLater;
    public Runnable eventUpdateNow;
    public Runnable eventHelp;

    public PopupNotifyUpdateControl(@NonNull Context context) {
        super(context);
        iniUI(context);
    }

    public PopupNotifyUpdateControl(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniUI(context);
    }

    public PopupNotifyUpdateControl(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniUI(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PopupNotifyUpdateControl(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        iniUI(context);
    }

    /**
     * Each method hides the other form with GONE rather than INVISIBLE, so the hidden form takes
     * no space and exactly one form shows after either call.
     */
    public void showForm01(){
        mForm01.setVisibility(VISIBLE);
        mForm02.setVisibility(GONE);
    }

    public void showForm02(){
        mForm01.setVisibility(GONE);
        mForm02.setVisibility(VISIBLE);
    }

    /**
     * Every constructor funnels here. Inflating with this as the root attaches the layout to this
     * FrameLayout and returns the root, so mParentView is the control itself.
     */
    private void iniUI(Context context){
        mContext = context;
        mParentView = inflate(context, R.layout.popup_notify_update_control, this);
        // The forms must be wired after inflation, because they look up child ids in the inflated
        // tree, which does not exist before.
        iniForm01();
        iniForm02();
        // Swallow clicks so they don't reach views behind the popup
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {}
        });
    }

    private void iniForm01(){
        // Only the form container is kept, for the visibility toggles; the buttons are not stored
        // since only their listeners matter.
        mForm01 = mParentView.findViewById(R.id.popup_notify_update_control_form01);
        mParentView.findViewById(R.id.popup_notify_update_control_form01_no_thanksBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(eventNoThanks != null){
                    eventNoThanks.run();
                }
            }
        });

        mParentView.findViewById(R.id.popup_notify_update_control_form01_remind_me_laterBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(eventRemindMeLater != null){
                    eventRemindMeLater.run();
                }
            }
        });

        mParentView.findViewById(R.id.popup_notify_update_control_form01_update_nowBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(eventUpdateNow != null){
                    eventUpdateNow.run();
                }
            }
        });
    }

    private void iniForm02(){
        mForm02 = mParentView.findViewById(R.id.popup_notify_update_control_form02);
        mParentView.findViewById(R.id.popup_notify_update_control_form02_helpBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(eventHelp != null){
                    eventHelp.run();
                }
            }
        });

        // This second update-now button fires the same eventUpdateNow hook as the one in form one,
        // so one assignment covers both forms.
        mParentView.findViewById(R.id.popup_notify_update_control_form02_update_nowBtn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(eventUpdateNow != null){
                    eventUpdateNow.run();
                }
            }
        });
    }
}
