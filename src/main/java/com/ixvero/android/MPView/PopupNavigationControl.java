/*
 * Shows a popup inflated from a layout, with two direction buttons and a title line. Each button
 * runs its own Runnable field when tapped, if that field is set. updateTitle builds the title from
 * a string resource and the given text. Every constructor goes through iniUI, so the buttons and
 * the title view exist before any public method runs.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvero.android.R;

public class PopupNavigationControl extends FrameLayout {
    /**
     * Run by the first direction button when tapped; while unset, the tap does nothing.
     */
    public Runnable     actGoogle;
    /**
     * Run by the second direction button when tapped; while unset, the tap does nothing.
     */
    public Runnable     actWaze;

    private Context     mContext;
    private TextView    titleTextView;

    public PopupNavigationControl(Context context) {
        super(context);
        iniUI(context);
    }

    public PopupNavigationControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniUI(context);
    }

    public PopupNavigationControl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniUI(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public PopupNavigationControl(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        iniUI(context);
    }

    public void updateTitle(String title) {
        // The title reads as the resource string, a spaced dash, then the given text; mContext is
        // kept for this lookup.
        titleTextView.setText(mContext.getString(R.string.title_lets_go_now_215) + " - " + title);
    }

    private void iniUI(Context context){
        mContext = context;
        View view = inflate(context, R.layout.popup_direction_control, this);
        //getDirectionFromGoogleMapApp
        View googleMapButton = view.findViewById(R.id.popup_direction_GoogleBtn);
        googleMapButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actGoogle != null) actGoogle.run();
            }
        });

        titleTextView = (TextView) view.findViewById(R.id.act_mapRouting_popupTitle);

        View wazeButton = view.findViewById(R.id.act_mapRouting_WazeBtn);
        wazeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actWaze != null) actWaze.run();
            }
        });

        // out event popup
        this.setOnClickListener(new OnClickListener() {
            // The empty listener makes the root clickable, so taps outside the buttons stop here
            // instead of reaching views behind the popup.
            @Override
            public void onClick(View v) {

            }
        });
    }
}
