/*
 * A RecyclerView that shows a list of Gallery promotions, each as an image plus caption, and
 * reports taps through a public listener. The adapter is built in the constructor and always reads
 * mPromotions, so setPromotions swaps the list and triggers a full rebind. Each new item's layout
 * depends on the current LinearLayoutManager orientation: vertical gets a detail layout, and
 * anything else gets a compact one. A LinearLayoutManager must therefore be set before items are
 * created, because onCreateViewHolder casts to it.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvero.android.MPView.IView.PromotionSelectedListener;
import com.ixvero.android.Models.Gallery;
import com.ixvero.android.R;

import java.util.ArrayList;

public class PromotionRecyclerView extends RecyclerView {

    /**
     * Receives the tapped item's Gallery; while null, taps are ignored.
     */
    public PromotionSelectedListener listener;

    private RecyclerView.Adapter mAdapter;
    /**
     * Starts empty, so getItemCount returns 0 until setPromotions is called.
     */
    @NonNull
    private ArrayList<Gallery> mPromotions = new ArrayList<>();

    public PromotionRecyclerView(Context context) {
        super(context);
        prepareLayout();
    }

    public PromotionRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        prepareLayout();
    }

    public PromotionRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepareLayout();
    }

    /**
     * The caller's list is kept by reference, not copied; later edits to it only show after
     * another notify.
     */
    public void setPromotions(@NonNull ArrayList<Gallery> promotions) {
        mPromotions = promotions;
        mAdapter.notifyDataSetChanged();
    }

    private void prepareLayout() {
        mAdapter = new Adapter() {
            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                int layout;
                // For example, RestaurantDisplayItem sets HORIZONTAL, so its items use the compact
                // inhouse_promo_item layout.
                LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
                if (layoutManager.getOrientation() == LinearLayoutManager.VERTICAL) {
                    layout = R.layout.inhouse_promo_item_detail_view;
                } else {
                    layout = R.layout.inhouse_promo_item;
                }

                // Passing the parent with attachToRoot false applies the XML layout params, while
                // leaving the attaching to the RecyclerView.
                View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
                return new PromotionHolder(view);
            }

            @Override
            public void onBindViewHolder(ViewHolder holder, int position) {
                PromotionHolder promotionHolder = (PromotionHolder) holder;
                // The position indexes mPromotions directly; this is valid because getItemCount
                // reports that list's size.
                Gallery promotion = mPromotions.get(position);
                promotionHolder.setPromotion(promotion);
            }

            @Override
            public int getItemCount() {
                return mPromotions.size();
            }
        };
        setAdapter(mAdapter);
    }

    private class PromotionHolder extends RecyclerView.ViewHolder {

        /**
         * This field is replaced on each bind, so the listener set once in the constructor reports
         * whatever this holder currently shows after recycling.
         */
        private Gallery mPromotion;
        private ImageView mImageView;
        private TextView mTextView;

        PromotionHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.inhouse_promo_image);
            mTextView = itemView.findViewById(R.id.inhouse_promo_text);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPromotionSelected(mPromotion);
                    }
                }
            });
        }

        public void setPromotion(@NonNull Gallery promotion) {
            mPromotion = promotion;
            // Glide loads the thumbnail asynchronously into the ImageView, and centerCrop fills
            // the view by cropping any overflow.
            Glide.with(itemView.getContext())
                    .load(promotion.thumbnailURL)
                    .centerCrop()
                    .into(mImageView);
            mTextView.setText(promotion.caption);
        }
    }
}
