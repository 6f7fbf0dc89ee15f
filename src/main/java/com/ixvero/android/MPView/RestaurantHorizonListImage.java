/*
 * Shows a horizontal, scrollable row of images whose strings Glide loads into inflated banner
 * items, and taps on any image run the shared onClick Runnable. Horizontal flings are slowed, and
 * each time a user scroll settles, a scroll listener smooth-scrolls the row so an item boundary
 * lines up with the start. The same listener sums every horizontal scroll step and reports the
 * running total to itemSelectListener. Sizes from setSizeImage are read at bind time, so call it
 * before setData to affect the first bind.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixvero.android.MPView.ViewLib.MyCustomLayoutManager;
import com.ixvero.android.R;

import java.util.ArrayList;

public class RestaurantHorizonListImage extends RecyclerView {
    /**
     * Applied to horizontal fling velocity only: 2000 px/s becomes 800.
     */
    private static final float FLING_SCALE_DOWN_FACTOR = 0.4f;
    /**
     * Running sum of every dx seen in onScrolled, including snap scrolls; no code in this class
     * resets it, so it survives setData.
     */
    public int overallXScroll = 0;
    private MyCustomLayoutManager mMyCustomLayoutManager;
    public Context mContext;
    private ArrayList<String> mListImg;
    private Adapter<ImageViewHolder> mAdapter;
    private int mWidthImg;
    private int mHeightImg;
    private ArrayList<ImageViewHolder> mImgViewHolder = new ArrayList<>();
    /**
     * Runs when any item's image is tapped; the tapped position is not passed.
     */
    public Runnable onClick;
    public ItemSelectListener itemSelectListener;

    public RestaurantHorizonListImage(Context context) {
        super(context);
        mContext = context;
        iniUI();
    }

    public RestaurantHorizonListImage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        iniUI();
    }

    public RestaurantHorizonListImage(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        iniUI();

    }

    /**
     * Only items bound after this call use the new size, since onBindViewHolder reads these fields
     * each time.
     */
    public void setSizeImage(int mWidthImg, int mHeightImg) {
        this.mWidthImg = mWidthImg;
        this.mHeightImg = mHeightImg;
    }

    /**
     * Keeps the caller's list by reference, so later changes to it show only after another notify.
     */
    public void setData(ArrayList<String> list) {
        mListImg = list;
        mAdapter.notifyDataSetChanged();
    }

    public ArrayList<String> getDataSource() {
        return mListImg;
    }
    public void clearGlide() {
        Glide.get(mContext).clearMemory();
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // The compound assignment truncates back to int, and vertical velocity passes unchanged.
        velocityX *= FLING_SCALE_DOWN_FACTOR;
        return super.fling(velocityX, velocityY);
    }

    private void iniUI() {
        setHasFixedSize(true);
        setClipToPadding(false);

        mMyCustomLayoutManager = new MyCustomLayoutManager(getContext());
        mMyCustomLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(mMyCustomLayoutManager);

        mAdapter = new Adapter<ImageViewHolder>() {
            @NonNull
            @Override
            public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
                View goodItemLayout =
                        LayoutInflater.from(viewGroup.getContext())
                                .inflate(R.layout.restaurant_detail_banner, viewGroup, false);
                return new ImageViewHolder(goodItemLayout);
            }

            @Override
            public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
                LayoutParams params = (LayoutParams) holder.itemView.getLayoutParams();
                // Every bound item gets this right margin, and the snap logic counts it in the
                // item width.
                params.rightMargin = (int) getResources().getDimension(R.dimen.dp12);

                holder.setData(getDataSource().get(position));
            }

            @Override
            public int getItemCount() {
                // A null list is shown as zero items instead of failing.
                return getDataSource() == null ? 0 : mListImg.size();
            }
        };
        setAdapter(mAdapter);
        this.addOnScrollListener(new OnScrollListener() {

            // Set while a snap scroll started here is running, so its own idle state is skipped
            private boolean mFitScrollFlag = false;
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int firstItemIndex = ((MyCustomLayoutManager) getLayoutManager()).findFirstVisibleItemPosition();
                    // This idle state ends the snap scroll started below, so it is consumed here
                    // rather than triggering another snap.
                    if (mFitScrollFlag) {
                        mFitScrollFlag = false;
                        return;
                    }

                    ArrayList<String> dataSource = getDataSource();
                    if (dataSource == null || dataSource.size() == 0) {
                        return;
                    }

                    // Guards against a stale position after the list shrank.
                    if (firstItemIndex >= dataSource.size()) return;

                    if (recyclerView.findViewHolderForAdapterPosition(firstItemIndex) == null) return;
                    ViewHolder firstItemVH = recyclerView.findViewHolderForAdapterPosition(firstItemIndex);

                    View child = firstItemVH.itemView;
                    if (child == null) return;

                    // An offset of 0 means the row is at its start and already aligned.
                    float current = recyclerView.computeHorizontalScrollOffset();
                    if (current == 0) return;

                    // Snap to the nearest item boundary
                    LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                    float itemWidthIncludeMargin = child.getWidth() + layoutParams.rightMargin + layoutParams.leftMargin;
                    // Worked example: a 300 px item with a 36 px margin gives 336; at offset 500
                    // the remainder 164 is at most 168, so it scrolls back 164 to 336; at 510 the
                    // remainder 174 scrolls forward 162 to 672.
                    float offset = current%itemWidthIncludeMargin;
                    if (offset <= itemWidthIncludeMargin/2) {
                        smoothScrollBy(-(int)(offset),0);
                    } else {
                        smoothScrollBy((int)(itemWidthIncludeMargin-offset), 0);
                    }

                    // Set after the scroll starts so the idle state that ends it is skipped.
                    mFitScrollFlag = true;

                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // A user drag during a snap clears the flag, so the idle state after that drag
                    // snaps again.
                    if (mFitScrollFlag) {
                        mFitScrollFlag = false;
                        return;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                overallXScroll = overallXScroll + dx;
                if (itemSelectListener != null) {
                    // The listener gets the cumulative offset, not the per-event dx.
                    itemSelectListener.notify(overallXScroll);
                }
            }
        });
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView mImg;

        public ImageViewHolder(View itemView) {
            super(itemView);
            mImgViewHolder.add(this);
            mImg = itemView.findViewById(R.id.detail_banner_img);

            // setClipToOutline exists only from API 21, so older devices draw the item unclipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                itemView.setClipToOutline(true);
            }

            mImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onClick != null) onClick.run();
                }
            });
        }

        public void setData(String imgID) {
            // A null or empty string skips loading, so a recycled holder keeps showing its
            // previous image.
            if (imgID == null) return;
            if (imgID.equals("")) return;

            // Decodes at the size from setSizeImage, then center-crops into the view.
            Glide.with(mContext)
                    .load(imgID)
                    .override(mWidthImg, mHeightImg)
                    .centerCrop()
                    .into(mImg);

        }
    }

    /**
     * Callback for the running horizontal scroll total in pixels.
     */
    public interface ItemSelectListener {
        void notify(int totalScroll);
    }
}
