/*
 * Holds one inflated warning row for a RecyclerView and keeps its text view so an adapter can set
 * the message.
 */
package com.ixvero.android.MPView;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixvero.android.R;

public class WarningMessageViewHolder extends RecyclerView.ViewHolder {

    public final View mView;
    public final TextView mWarningMessageText;

    public WarningMessageViewHolder(View view) {
        super(view);
        this.mView = view;
        this.mWarningMessageText = view.findViewById(R.id.textview_warning);

    }

    @Override
    public String toString() {
        // Appends the current warning text in quotes, which helps when logging holders.
        return super.toString() + " '" + mWarningMessageText.getText() + "'";
    }
}
