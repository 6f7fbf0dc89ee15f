/*
 * Shows restaurant themes as a vertical list of CollectionItem rows and reports a tapped row to
 * the listener given to setListener. setData fills mThemes with copies of the themes in
 * ServiceHost.allThemes and redraws; resetUI empties it. The adapter reads mThemes directly for
 * both the row count and each row's data.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvero.android.Models.Filter;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.Models.Theme;
import com.ixvero.android.R;

import java.util.ArrayList;

public class ListCollection extends RecyclerView {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_BANNER = 1;

    private Context mContext;
    /**
     * Created empty in iniUI, so it is never null. Its size is the adapter's item count.
     */
    public ArrayList<Theme> mThemes;
    private LinearLayoutManager mLayoutManager;
    private Adapter mAdapter;
    private OnThemeInteractionListener mListener;
    private int mMargin;
    public Runnable notifyLastItemHit;

    private Filter mFilter;

    public ListCollection(Context context) {
        super(context);
        this.iniUI(context);
    }

    public ListCollection(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.iniUI(context);
    }

    public ListCollection(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.iniUI(context);
    }

    /**
     * Both values are read when used, so calling this after setData still affects later taps.
     */
    public void setListener(Filter filter, OnThemeInteractionListener listener){
        mListener = listener;
        mFilter = filter;
    }

    /**
     * Returns early when the list is null or already empty, which skips a redraw.
     */
    public void resetUI(){
        if (mThemes == null || mThemes.size() == 0) return;
        mThemes.clear();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when the shared list is null or empty. Otherwise it appends a copy of each
     * theme to what mThemes already holds; only resetUI empties it. Example: two calls with three
     * themes leave six rows.
     */
    public void setData(){
        if (ServiceHost.allThemes == null ||
                ServiceHost.allThemes.size() == 0) return;
        for (int i = 0; i < ServiceHost.allThemes.size(); i++){
            mThemes.add(ServiceHost.allThemes.get(i).copy());
        }
        mAdapter.notifyDataSetChanged();
    }

    private void iniUI(Context context){
        mContext = context;
        mMargin = (int) getResources().getDimension(R.dimen.dp6);
        mThemes = new ArrayList<>();

        this.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.setLayoutManager(mLayoutManager);

        this.setupAdapter();
    }

    private void setupAdapter(){
        mAdapter = new Adapter() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                if (viewType == VIEW_TYPE_BANNER) {
                    View view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.viewholder_app_banners, parent, false);
                    return new BannersViewHolder(view, mContext, mFilter);
                }
                CollectionItem collectionItem = new CollectionItem(getContext());
                return new CollectionHolder(collectionItem);
            }

            @Override
            public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only position 1 gets a top margin. Every row, position 0 included, gets a bottom
                // margin of mMargin.
                if (position == 1){
                    params.topMargin = mMargin;
                    params.bottomMargin = mMargin;
                }else {
                    params.topMargin = 0;
                    params.bottomMargin = mMargin;
                }

                if (holder instanceof CollectionHolder){
                    final CollectionHolder collectionHolder = ((CollectionHolder) holder);
                    collectionHolder.collectionItem.setLayoutParams(params);
                    // Binds the theme at this position. The click listener is replaced on each
                    // bind and passes the row view itself to mListener, if one is set.
                    collectionHolder.setRestaurant(position);
                    collectionHolder.collectionItem.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mListener != null) mListener.onThemeSelected(collectionHolder.collectionItem);
                        }
                    });
                } else {
                    // The banner is hidden when every theme already fits on screen or there are no themes
                    int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
                    int visibleItemCount = lastVisibleItemPosition - firstVisibleItemPosition + 1;
                    if (visibleItemCount == mThemes.size() || mThemes.size() == 0) {
                        holder.itemView.setVisibility(GONE);
                    }else {
                        holder.itemView.setVisibility(VISIBLE);
                    }
                    holder.itemView.setLayoutParams(params);
                }
            }

            @Override
            public int getItemCount() {
                // The row count follows mThemes directly, so an empty list shows no rows.
                return mThemes.size();
            }

            @Override
            public int getItemViewType(int position) {
                return VIEW_TYPE_ITEM;
            }
        };
        this.setAdapter(mAdapter);
    }

    public interface OnThemeInteractionListener {
        void onThemeSelected(CollectionItem collectionItem);
    }

    /**
     * Wraps a CollectionItem and binds it from the outer mThemes by position.
     */
    private class CollectionHolder extends RecyclerView.ViewHolder{
        public CollectionItem collectionItem;

        CollectionHolder(View itemView) {
            super(itemView);
            this.collectionItem = ((CollectionItem) itemView);
        }

        public void setRestaurant(int position){
            collectionItem.setData(mThemes.get(position));
        }
    }
}
