/*
 * Looks up the header TextView once when the holder is created, so binding code can set the title
 * through mHeaderTitleTextView without another findViewById; toString appends the current text for
 * logging.
 */
package com.ixvero.android.MPView;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixvero.android.R;

/**
 * Simple header title view holder.
 * Displays header title text.
 */
public class HeaderTitleViewHolder extends RecyclerView.ViewHolder {
    public final View mView;
    public final TextView mHeaderTitleTextView;

    public HeaderTitleViewHolder(View view) {
        super(view);
        mView = view;
        mHeaderTitleTextView = (TextView) view.findViewById(R.id.textview_header_title);
    }

    @Override
    public String toString() {
        return super.toString() + " '" + mHeaderTitleTextView.getText() + "'";
    }
}
