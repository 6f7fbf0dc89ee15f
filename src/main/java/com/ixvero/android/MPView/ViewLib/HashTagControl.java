package com.ixvero.android.MPView.ViewLib;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Row that holds a search result's hash tags, widthUI pixels wide.
 */
public class HashTagControl extends LinearLayout {

    public HashTagControl(Context context, int widthUI) {
        super(context);
        setOrientation(HORIZONTAL);
        setLayoutParams(new LayoutParams(widthUI, LayoutParams.WRAP_CONTENT));
    }
}
