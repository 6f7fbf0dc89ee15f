/*
 * Holds one search history row, caching its root view and the text view so binding looks neither
 * up again; toString appends the shown text.
 */
package com.ixvero.android.MPView;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixvero.android.R;

/**
 * {@link RecyclerView.ViewHolder} that displays a single search history entry.
 */
public class SearchHistoryViewHolder extends RecyclerView.ViewHolder {
    public final View mView;
    public final TextView mSearchHistoryText;

    public SearchHistoryViewHolder(View view) {
        super(view);
        mView = view;
        mSearchHistoryText = view.findViewById(R.id.search_history_textview);
    }

    @Override
    public String toString() {
        return super.toString() + " '" + mSearchHistoryText.getText() + "'";
    }
}
