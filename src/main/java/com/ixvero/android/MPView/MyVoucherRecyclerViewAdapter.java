/*
 * Feeds a paged voucher list: one row per voucher, a placeholder when there are none, and a
 * trailing load-more row while more pages may exist. setVouchers decides from the previous row
 * count whether paging has ended, then rebuilds mData. Binding the load-more row asks the fragment
 * listener for the next page once per setVouchers, and mPageNumber, mLoadMoreRequested and
 * LoadMoreViewHolder.setPageNumber together choose which page. Binding also toggles MainActivity's
 * scroll button, with the same position rule as the bookings adapter.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvero.android.Models.Voucher;
import com.ixvero.android.R;
import com.ixvero.android.activity.MainActivity;
import com.ixvero.android.activity.OffpeakApplication;

import java.util.ArrayList;
import java.util.Objects;

public class MyVoucherRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids. onCreateViewHolder treats any id other than voucher or load as the
     * placeholder.
     */
    private int voucherType = 0;
    private int placeholderType = 1;
    private int loadType = 2;
    private Context mContext;
    private ArrayList<Voucher> mVouchers;
    private ArrayList<Object> mData = new ArrayList<>();
    private final VouchersListFragment.OnVoucherListFragmentListener mListener;

    /**
     * Page counter. It starts at 1, is incremented before each loadMore call, and is reset to 1 by
     * LoadMoreViewHolder.setPageNumber.
     */
    private int mPageNumber = 1;
    private String errorMessage = null;
    private int lastItemPosition = -1;
    /**
     * Decided in setVouchers; when false, no load-more row is added.
     */
    private boolean mIsThereMoreVoucher;
    /**
     * Stops repeated loadMore calls when the same load-more row is rebound, and is cleared by
     * every setVouchers.
     */
    private boolean mLoadMoreRequested = false;
    /**
     * Optional callback run on every bind of the load-more row, not only the bind that requests a
     * page.
     */
    public Runnable notifyLastItemHit;

    public MyVoucherRecyclerViewAdapter(Context context, ArrayList<Voucher> items, VouchersListFragment.OnVoucherListFragmentListener listener) {
        mVouchers = items;
        mListener = listener;
        mContext = context;
        setVouchers(mVouchers);
    }

    public void setVouchers(ArrayList<Voucher> vouchers) {
        mVouchers = vouchers;
        mLoadMoreRequested = false;
        // mData still holds the previous rows here, so it must be read before the clear. On the
        // first call, from the constructor, mData is empty and -1 never equals a size, so more
        // vouchers are assumed. After 20 vouchers plus the load-more row (21 rows), a new list
        // that still has 20 gives 21 - 1 == 20 and paging stops. A list of 40 keeps it going.
        if(mData.size() - 1 == mVouchers.size()){ // -1 is load more row
            mIsThereMoreVoucher = false;
        }else{
            mIsThereMoreVoucher = true;
        }
        mData.clear();
        if(mVouchers.isEmpty()){
            mData.add("Placeholder");
        }else {
            mData.addAll(mVouchers);
            // For example, 15 vouchers give no load-more row. 20 vouchers with more expected give
            // 21 rows, the last being LoadMore.
            if (mVouchers.size() > 19 && mIsThereMoreVoucher) { // a full page was loaded > add loadMore row
                mData.add(mData.size(), "LoadMore");
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Targets position 0, where the placeholder sits when the voucher list is empty.
     */
    public void setPlaceholderErrorMessage(String message) {
        errorMessage = message;
        notifyItemChanged(0);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == voucherType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_voucher, parent, false);
            return new ViewHolder(view);
        }else if (viewType == loadType){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_row, parent, false);
            return new LoadMoreViewHolder(view);
        }
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeholder_viewholder, parent, false);
            return new PlaceholderViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        // Same scroll-button rule as the bookings list: the first three rows hide it, and further
        // down it shows only when scrolling back up. mContext must be a MainActivity.
        if(position < 3){
            ((MainActivity)Objects.requireNonNull(mContext)).showScrollButton(false);
        }else {
            if (position > lastItemPosition) {
                ((MainActivity) Objects.requireNonNull(mContext)).showScrollButton(false);
            } else {
                ((MainActivity) Objects.requireNonNull(mContext)).showScrollButton(true);
            }
        }
        lastItemPosition = position;
        if (type == voucherType) {
            ((ViewHolder)holder).setVoucher((Voucher) mData.get(position));
        }else if (type == loadType){
            LoadMoreViewHolder viewHolder = (LoadMoreViewHolder)holder;
            // A load-more row at position 20 or lower belongs to the first page. The counter
            // resets to 1, so the next line requests page 2. At position 40 with the counter at 2,
            // page 3 is requested.
            // Only the first bind after a list is set advances the counter and calls loadMore.
            if (!mLoadMoreRequested) {
                // Set before loadMore is called, so a rebind while the request is pending does not
                // ask again.
                mLoadMoreRequested = true;
                viewHolder.setPageNumber(position);
                mPageNumber = mPageNumber + 1;
                mListener.loadMore(mPageNumber);
            }
            // Sizes the load-more row to full width and dp40 high, with dp6 margins on the left,
            // right and bottom. This replaces the inflated layout params.
            int size6 = (int)OffpeakApplication.getContext().getResources().getDimension(R.dimen.dp6);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT, (int)OffpeakApplication.getContext().getResources().getDimension(R.dimen.dp40));
            params.setMargins(size6,0,size6,size6);
            viewHolder.mView.setLayoutParams(params);
            if (notifyLastItemHit != null) notifyLastItemHit.run();
        }
        else {
            PlaceholderViewHolder viewHolder = (PlaceholderViewHolder)holder;
            // errorMessage, once set, takes priority over the default empty-vouchers text.
            String message = errorMessage != null ? errorMessage : OffpeakApplication.getContext().getString(R.string.title_vouchers_list_empty);
            viewHolder.mMessageTitleText.setText(message);
            viewHolder.mBrowseNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onBrowseNowTapped();
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object item = mData.get(position);
        if (item instanceof Voucher) {
            return voucherType;
        }
        else {
            if(item == "LoadMore"){
                return loadType;
            }
            return placeholderType;
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        final TextView mRestaurantNameView;
        final TextView mTitleView;
        final TextView mExpiryView;
        final TextView mExpiryDaysLeftView;
        final ImageView mVoucherImageView;
        final LinearLayout mExpiryDateDaysLayout;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mRestaurantNameView = view.findViewById(R.id.textview_voucher_restaurant);
            mTitleView = view.findViewById(R.id.textview_voucher_title);
            mExpiryView = view.findViewById(R.id.textview_voucher_expiry);
            mExpiryDaysLeftView = view.findViewById(R.id.textview_voucher_expiry_days_left);
            mVoucherImageView = view.findViewById(R.id.imageview_voucher_thumbnail);
            mExpiryDateDaysLayout = view.findViewById(R.id.layout_days_expire);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mRestaurantNameView.getText() + "'";
        }

        public void setVoucher(final Voucher voucher) {
            mRestaurantNameView.setText(voucher.restaurantName);
            mTitleView.setText(voucher.title);
            mExpiryView.setText(mContext.getString(R.string.title_display_voucher_expiry_date, voucher.getExpiryDateString()));
            mExpiryDaysLeftView.setText(voucher.getDaysToExpiryDateString());
            // The days-left badge shows only for vouchers that expire within 7 days; 8 days or
            // more hide it.
            mExpiryDateDaysLayout.setVisibility(voucher.getDaysToExpiryDate().intValue() > 7 ? View.GONE : View.VISIBLE);

            // Loading the image from the URL
            Glide.with(mContext)
                    .load(voucher.thumbnailURL)
                    .centerCrop()
                    .into(mVoucherImageView);

            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        // The thumbnail view is passed to the listener along with the voucher.
                        mListener.onVoucherTapped(voucher, mVoucherImageView);
                    }
                }
            });

        }
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder{
        private View mView;
        public LoadMoreViewHolder(View view) {
            super(view);
            mView = view;
            ProgressBar progressBar = mView.findViewById(R.id.loadMore_progressBar);
            // Tints the spinner lightRed by multiplying its drawable's colors.
            progressBar.getIndeterminateDrawable().setColorFilter(ActivityCompat.getColor(OffpeakApplication.getContext(), R.color.lightRed), PorterDuff.Mode.MULTIPLY);
        }

        /**
         * Writes the adapter's page counter, not holder state, and positions above 20 leave it
         * unchanged.
         */
        public void setPageNumber(int mPosition){
            if(mPosition <=20){
                mPageNumber = 1;
            }
        }
    }
}
