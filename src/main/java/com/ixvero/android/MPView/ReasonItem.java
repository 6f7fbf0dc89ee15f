/*
 * A FrameLayout that inflates a single text row and sets its text through setDisplayString. Every
 * constructor inflates, so the text view is ready as soon as construction returns.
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

public class ReasonItem extends FrameLayout{
    private TextView mReasonTextView;

    public ReasonItem(Context context) {
        super(context);
        iniUI(context);
    }

    public ReasonItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        iniUI(context);
    }

    public ReasonItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniUI(context);

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public ReasonItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        iniUI(context);
    }

    public void setDisplayString(String displayString){
        mReasonTextView.setText(displayString);
    }

    private void iniUI(Context context){
        // Inflating with this as the root attaches the row to this view; the returned root is used
        // only to find the text view.
        View mParentView = inflate(context, R.layout.reason_item, this);
        mReasonTextView = mParentView.findViewById(R.id.reason_item_content);
    }

}
