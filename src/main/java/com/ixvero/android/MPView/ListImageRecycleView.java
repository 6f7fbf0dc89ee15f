/*
 * Shows image URLs as a four-column grid of square thumbnails loaded with Glide, and draws a thin
 * grey frame over the list. setData swaps in the URL list and redraws. A tapped cell stores its
 * URL in mUrlSelect before running showListFullImg, so the callback reads the chosen URL from this
 * view. Every holder created is kept, so clearGlide can clear all image loads at once.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixvero.android.R;

import java.util.ArrayList;

public class ListImageRecycleView extends RecyclerView {

    /**
     * Column count of the grid and the divisor for the thumbnail size.
     */
    private static final int NUM_COLUMNS = 4;
    /**
     * Grows with each holder created and is never pruned, so clearGlide also reaches recycled and
     * off-screen cells.
     */
    private ArrayList<ImageViewHolders> mViewHolders;
    private ArrayList<String> mListImg;
    private RecyclerViewAdapter mAdapter;
    private GridLayoutManager mGridLayoutManager;
    private int mSizeImg = 0;
    public Runnable showListFullImg;
    /**
     * URL of the last tapped cell. It is null until a tap, and null again if the tapped cell had
     * no URL.
     */
    public String mUrlSelect;

    public ListImageRecycleView(Context context) {
        super(context);
        mViewHolders = new ArrayList<>();
        iniUI();
    }

    public ListImageRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mViewHolders = new ArrayList<>();
        iniUI();
    }

    public ListImageRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mViewHolders = new ArrayList<>();
        iniUI();
    }

    /**
     * Keeps the caller's list by reference. Null is allowed and shows an empty grid.
     */
    public void setData(ArrayList<String> listImg){
        mListImg = listImg;
        mAdapter.notifyDataSetChanged();
    }

    public void clearGlide(){
        for (ImageViewHolders vh: mViewHolders){
            vh.clearGlide();
        }
    }

    private void iniUI(){
        // Square cell side in pixels. Example: an appWidth of 1080 gives 1080 / 4 = 270.
        mSizeImg = ViewHelper.appWidth / NUM_COLUMNS;
        this.setHasFixedSize(true);
        // Lets cells draw into the padding area while the grid scrolls.
        this.setClipToPadding(false);
        mGridLayoutManager = new GridLayoutManager(getContext(), NUM_COLUMNS);
        this.setLayoutManager(mGridLayoutManager);
        int spacing = ((int) getResources().getDimension(R.dimen.grid_layout_margin));

        this.addItemDecoration(new GridSpacingItemDecoration(1, spacing, true, 0));
        
        mAdapter = new RecyclerViewAdapter();
        this.setAdapter(mAdapter);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = this.getWidth();
        int height = this.getHeight();
        int size = (int) getResources().getDimension(R.dimen.dp1);
        Paint rectPaint = new Paint();
        rectPaint.setAntiAlias(true);
        rectPaint.setStrokeWidth(size);
        rectPaint.setStyle(Paint.Style.STROKE);
        rectPaint.setColor(ContextCompat.getColor(getContext(), R.color.iconGrey));

        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(width, 0);
        path.lineTo(width, height);
        path.lineTo(0, height);
        canvas.drawPath(path, rectPaint);
    }

    private class RecyclerViewAdapter extends RecyclerView.Adapter<ImageViewHolders> {

        @Override
        public ImageViewHolders onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell is a bare ImageView, recorded in mViewHolders for clearGlide.
            ImageViewHolders imageViewHolders = new ImageViewHolders(new ImageView(parent.getContext()));
            mViewHolders.add(imageViewHolders);
            return imageViewHolders;
        }

        @Override
        public void onBindViewHolder(final ImageViewHolders holder, int position) {
            holder.setData(mListImg.get(position));
        }

        @Override
        public int getItemCount() {
            return mListImg == null ? 0: mListImg.size();
        }
    }

    private class ImageViewHolders extends RecyclerView.ViewHolder implements View.OnClickListener{
        private ImageView mPhoto;
        private String mUrl;

        public ImageViewHolders(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mPhoto = ((ImageView) itemView);
        }

        @Override
        public void onClick(View v) {
            // The URL is stored before the callback runs, so the callback sees this cell's URL.
            mUrlSelect = mUrl;
            if (showListFullImg != null) showListFullImg.run();
        }

        /**
         * A null or empty URL skips loading and clears the view, so a reused view shows no image.
         */
        public void setData(String urlPhoto){
            mUrl = urlPhoto;
            if (mUrl == null || mUrl.equals("")) {
                Glide.clear(mPhoto);
                mPhoto.setImageDrawable(null);
                return;
            }
            // override decodes the image at mSizeImg square, and centerCrop fills that square
            // without stretching.
            Glide.with(getContext()).load(urlPhoto)
                    .centerCrop()
                    .override(mSizeImg, mSizeImg)
                    .into(mPhoto);
        }

        /**
         * Clears this cell's Glide request and image. The holder stays usable, and the next
         * setData loads again.
         */
        public void clearGlide(){
            Glide.clear(mPhoto);
        }
    }
}
