/*
 * Holds the views of a placeholder row in a RecyclerView. It looks up the title text, the tips
 * text, the browse button and the tips image once by ID, so binding code can reach them directly.
 */
package com.ixvero.android.MPView;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvero.android.R;

public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

    public final View mView;
    public final TextView mMessageTitleText;
    public final TextView mTipsMessageTitleText;
    public final Button mBrowseNowButton;
    public final ImageView mTipsImageView;

    public PlaceholderViewHolder(View view) {
        super(view);
        mView = view;
        mMessageTitleText = (TextView) view.findViewById(R.id.message_title_textview);
        mTipsMessageTitleText = (TextView) view.findViewById(R.id.message_tips_textview);
        mBrowseNowButton = (Button) view.findViewById(R.id.browse_now_button);
        mTipsImageView = (ImageView) view.findViewById(R.id.tips_imageview);
    }

    @Override
    public String toString() {
        // Appends the current title text, in single quotes, to the default holder description.
        return super.toString() + " '" + mMessageTitleText.getText() + "'";
    }
}
