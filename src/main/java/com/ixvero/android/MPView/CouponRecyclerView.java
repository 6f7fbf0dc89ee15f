/*
 * Shows a horizontal, scrollable row of voucher cards and reports which card the user taps. Every
 * constructor calls prepareLayout, which installs a horizontal layout manager and an adapter over
 * the shared mVouchers list. The adapter uses mType for every row at once: type 0 builds the
 * preview card (image and title), and any other value builds the claimed card, which adds the
 * restaurant name and an expiry line. Both holders keep the voucher they were last bound to and
 * pass it to the public listener when tapped.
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
import com.ixvero.android.MPView.IView.CouponSelectedListener;
import com.ixvero.android.MPView.ViewLib.MyCustomLayoutManager;
import com.ixvero.android.Models.Voucher;
import com.ixvero.android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CouponRecyclerView extends RecyclerView {
    /**
     * Starts empty, so getItemCount returns 0 before setCoupons is called; setCoupons stores the
     * caller's list itself, and later edits to that list appear only after the adapter is notified
     * again.
     */
    @NonNull
    private ArrayList<Voucher> mVouchers = new ArrayList<>();
    private Adapter mAdapter;
    /**
     * setViewType only stores this value; the adapter reads it in getItemViewType and
     * onBindViewHolder, so call it before setCoupons, whose notify makes it take effect.
     */
    private int mType;
    /**
     * Receives the voucher of a tapped card from either holder; while it is null, taps do nothing.
     */
    public CouponSelectedListener listener;

    private static final int VIEW_TYPE_PREVIEW = 0;
    private static final int VIEW_TYPE_CLAIMED = 1;

    public CouponRecyclerView(Context context) {
        super(context);
        prepareLayout();
    }

    public CouponRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        prepareLayout();
    }

    public CouponRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        prepareLayout();
    }

    public void setCoupons(@NonNull ArrayList<Voucher> coupons) {
        mVouchers = coupons;
        mAdapter.notifyDataSetChanged();
    }

    public void setViewType(int type) {
        mType = type;
    }

    /**
     * Called from each constructor, so mAdapter exists before setCoupons notifies it.
     */
    public void prepareLayout() {
        final MyCustomLayoutManager layoutManager = new MyCustomLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        setLayoutManager(layoutManager);

        mAdapter = new Adapter() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
                if (viewType == VIEW_TYPE_PREVIEW) {
                    View groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_item, parent, false);
                    return new CouponClaimHolder(groupView);
                } else {
                    View groupView = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_item_claimed, parent, false);
                    return new CouponRedeemHolder(groupView);
                }
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
                // The cast only works if the holder was created under the same mType, because
                // getItemViewType also derives the view type from mType.
                if (mType == VIEW_TYPE_PREVIEW) {
                    ((CouponClaimHolder) holder).setCoupon(mVouchers.get(position));
                } else {
                    ((CouponRedeemHolder) holder).setCoupon(mVouchers.get(position));
                }
            }

            @Override
            public int getItemViewType(int position) {
                if (mType == VIEW_TYPE_PREVIEW) {
                    return VIEW_TYPE_PREVIEW;
                } else {
                    return VIEW_TYPE_CLAIMED;
                }
            }

            @Override
            public int getItemCount() {
                return mVouchers.size();
            }
        };
        setAdapter(mAdapter);
    }

    private class CouponClaimHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView;
        private TextView mTextView;
        private Voucher mCoupons;

        CouponClaimHolder(View view) {
            super(view);
            mImageView = (ImageView) view.findViewById(R.id.coupon_item_image);
            mTextView = (TextView) view.findViewById(R.id.coupon_item_title);
            // The voucher is read when the tap happens, so a recycled holder reports the voucher
            // it is bound to now, not the one it was first built for.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCouponSelected(mCoupons);
                    }
                }
            });
        }

        public void setCoupon(@NonNull Voucher coupons) {
            mCoupons = coupons;
            Glide.with(itemView.getContext())
                    .load(coupons.thumbnailURL)
                    .centerCrop()
                    .into(mImageView);
            mTextView.setText(coupons.title);
        }
    }

    private class CouponRedeemHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView;
        private TextView mTitleTextView;
        private TextView mRestNameTextView;
        private TextView mValidationTextView;
        private Voucher mCoupons;

        public CouponRedeemHolder(View view) {
            super(view);
            mImageView = (ImageView) view.findViewById(R.id.coupon_item_claim_image);
            mTitleTextView = (TextView) view.findViewById(R.id.coupon_item_claim_title);
            mRestNameTextView = (TextView) view.findViewById(R.id.coupon_item_claim_restaurant_name);
            mValidationTextView = (TextView) view.findViewById(R.id.coupon_item_claim_validation);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCouponSelected(mCoupons);
                    }
                }
            });
        }

        public void setCoupon(@NonNull Voucher coupons) {
            mCoupons = coupons;
            Glide.with(itemView.getContext())
                    .load(coupons.thumbnailURL)
                    .centerCrop()
                    .into(mImageView);
            mTitleTextView.setText(coupons.title);
            mRestNameTextView.setText(coupons.restaurantName);

            // Formats the expiry date as a two-digit day, a two-digit month and a four-digit year
            // joined by hyphens, then fills the format placeholder of the localised valid-until
            // string; getContext here belongs to the enclosing RecyclerView.
            String validation = new SimpleDateFormat("dd-MM-yyyy").format(coupons.expiryDate);
            String validText = String.format(getContext().getString(R.string.coupon_item_valid_until), validation);
            mValidationTextView.setText(validText);
        }
    }
}
