/*
 * Adapts the favourite list into rows kept in mData: restaurant cards, a lone "Placeholder" row
 * when the list is empty, or a trailing "LoadMore" row. setFavouriteRestaurant rebuilds mData from
 * each list the fragment loads. Binding the load-more row requests the next page through loadMore
 * and also runs notifyLastItemHit; mLoadRequested limits the page request to one per rebuild.
 * Every bind also toggles MainActivity's scroll button by scroll direction, so mContext must be a
 * MainActivity. Restaurant cards send taps on coupons, gallery, promotions and time slots to
 * detail or booking screens.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvero.android.MPView.IView.CouponSelectedListener;
import com.ixvero.android.MPView.IView.HorizonGalleryListener;
import com.ixvero.android.MPView.IView.OnTimeSlotSelectedListener;
import com.ixvero.android.MPView.IView.PromotionSelectedListener;
import com.ixvero.android.MPView.ViewLib.CustomViewPager;
import com.ixvero.android.Models.Gallery;
import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.Models.TimeSlot;
import com.ixvero.android.Models.Voucher;
import com.ixvero.android.R;
import com.ixvero.android.activity.BookingActivityV2;
import com.ixvero.android.activity.CouponDetailActivity;
import com.ixvero.android.activity.MainActivity;
import com.ixvero.android.activity.OffpeakApplication;
import com.ixvero.android.activity.RestaurantDetailActivity;
import com.ixvero.android.controller.FirebaseTracking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FavouriteRestaurantRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Restaurant> mRestaurant;
    private final FavouriteRestaurantListFragment.onRestaurantSelectedListener mRestaurantSelectedListener;
    /**
     * Set by the fragment. It runs on every bind of the load-more row, even while a page request
     * is already pending.
     */
    Runnable notifyLastItemHit;
    private Context mContext;
    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder and
     * onBindViewHolder.
     */
    private int restaurantType = 0;
    private int placeHolderType = 1;
    private int loadType = 2;
    /**
     * Goes up by one each time the load-more row requests a page. LoadMoreViewHolder.setPageNumber
     * puts it back to 1 when that row sits at position 10 or less.
     */
    private int mPageNumber = 1;//Start at 1
    /**
     * True from the first bind of the load-more row until the next setFavouriteRestaurant, so
     * repeated binds of that row while scrolling request only one page.
     */
    private boolean mLoadRequested = false;
    /**
     * Rows shown: Restaurant objects, optionally followed by the "LoadMore" string, or the
     * "Placeholder" string alone.
     */
    private ArrayList<Object> mData = new ArrayList<>();
    /**
     * Text for the placeholder row; null means the default empty-list title.
     */
    private String errorMessage = null;

    /**
     * Position of the previous bind, compared with the current one to tell scrolling down from
     * scrolling up; -1 before any bind.
     */
    private int lastItemPosition = -1;

    /**
     * items is only kept as mRestaurant; no rows appear until setFavouriteRestaurant fills mData.
     */
    FavouriteRestaurantRecyclerViewAdapter(Context context, ArrayList<Restaurant> items, FavouriteRestaurantListFragment.onRestaurantSelectedListener listener) {
        mRestaurant = items;
        this.mContext = context;
        mRestaurantSelectedListener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any view type other than restaurant or load-more falls through to the placeholder
        // layout.
        if(viewType == restaurantType)
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.restaurant_short_view, parent, false);
            return new RestaurantViewHolder(view);
        }
        else if(viewType == loadType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.load_more_row, parent, false);
            return new LoadMoreViewHolder(view);
        }
        else
        {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.placeholder_viewholder, parent, false);
            return new PlaceholderViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull  RecyclerView.ViewHolder holder, int position) {
        final int type = getItemViewType(position);
        // The first three positions always hide the scroll button. Further down, binding a
        // position above the previous one means scrolling down, which hides it. Otherwise the user
        // is scrolling up, which shows it. For example, binding 7 after 6 hides it, and binding 5
        // after 6 shows it.
        if (position < 3) {
            ((MainActivity) Objects.requireNonNull(mContext)).showScrollButton(false);
        } else {
            if (position > lastItemPosition) {
                ((MainActivity) Objects.requireNonNull(mContext)).showScrollButton(false);
            } else {
                ((MainActivity) Objects.requireNonNull(mContext)).showScrollButton(true);
            }
        }
        lastItemPosition = position;

        if (type == restaurantType) {
            RestaurantViewHolder restaurantViewHolder = (RestaurantViewHolder) holder;
            restaurantViewHolder.setRestaurant((Restaurant) mData.get(position));
        } else if (type == loadType) {
            LoadMoreViewHolder loadMoreViewHolder = (LoadMoreViewHolder) holder;
            if (!mLoadRequested) {
                mLoadRequested = true;
                // setPageNumber resets the counter to 1 when the row sits at position 10 or less,
                // and the increment then asks for page 2. With ten restaurants the row is at
                // position 10, so mPageNumber becomes 1, then 2, and loadMore(2) is sent. A row at
                // position 20 skips the reset and turns 2 into 3.
                loadMoreViewHolder.setPageNumber(position);

                mPageNumber++;
                mRestaurantSelectedListener.loadMore(mPageNumber);
            }
            // Gives the row full width, dp40 height and dp6 margins on the left, right and bottom,
            // replacing the inflated layout's params.
            int margin = (int) OffpeakApplication.getContext().getResources().getDimension(R.dimen.dp6);
            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int) OffpeakApplication.getContext().getResources().getDimension(R.dimen.dp40));
            layoutParams.setMargins(margin, 0, margin, margin);
            loadMoreViewHolder.mView.setLayoutParams(layoutParams);
            // Runs on every bind of this row, regardless of mLoadRequested.
            if (notifyLastItemHit != null) {
                notifyLastItemHit.run();
            }
        }
        else
        {
            PlaceholderViewHolder placeholderHolder = (PlaceholderViewHolder) holder;
            // An errorMessage set through setPlaceholderErrorMessage takes priority over the
            // default empty-list title.
            String message = null;
            if (errorMessage != null) {
                message = errorMessage;
            } else {
                message = OffpeakApplication.getContext().getString(R.string.title_favourite_restaurant_list_empty);
            }
            placeholderHolder.mMessageTitleText.setText(message);
            // Set again on each bind, replacing the previous click listener.
            placeholderHolder.mBrowseNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRestaurantSelectedListener.onBrowseNowTapped();
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The "LoadMore" test compares by identity. It matches the marker added in
        // setFavouriteRestaurant because identical string literals are the same interned String.
        // Any other object, including "Placeholder", gives the placeholder type.
        Object s = mData.get(position);
        if (s instanceof Restaurant) {
            return restaurantType;
        }
        if (s == "LoadMore") {
            return loadType;
        }
        return placeHolderType;
    }



    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Item 0 is the placeholder only while the list is empty; otherwise this rebinds the first
     * restaurant, and the message shows at the next placeholder bind.
     */
    public void setPlaceholderErrorMessage(String string) {
        errorMessage = string;
        notifyItemChanged(0);
    }

    /**
     * Rebuilds every row from items and clears mLoadRequested, so the next bind of the load-more
     * row can request again.
     */
    void setFavouriteRestaurant(ArrayList<Restaurant> items){
        mRestaurant = items;
        mLoadRequested = false;
        // tmp is 0 when the new list has exactly one fewer item than the old rows, taken as the
        // old list plus its load-more row. For example, old rows of 10 restaurants plus LoadMore
        // make 11; a new list of 10 gives 11 - 1 == 10, so tmp is 0 and no LoadMore row is added.
        // A list of 20 gives tmp 1. With no old rows, -1 matches no size, so tmp is 1.
        int tmp = (mData.size() - 1) == mRestaurant.size() ? 0 : 1;
        mData.clear();
        if(mRestaurant.isEmpty())
        {
            mData.add("Placeholder");
        }
        else {
            mData.addAll(mRestaurant);
            // The load-more row is added only for ten or more restaurants and only when tmp is 1.
            if(mRestaurant.size() > 9 && tmp == 1) {
                mData.add(mData.size(), "LoadMore");
            }
        }
        notifyDataSetChanged();
    }

    public class LoadMoreViewHolder extends RecyclerView.ViewHolder{
        private View mView;
        LoadMoreViewHolder(View view)
        {
            super(view);
            mView = view;
            ProgressBar progressBar = mView.findViewById(R.id.loadMore_progressBar);
            // Tints the spinner with lightRed using MULTIPLY blending.
            progressBar.getIndeterminateDrawable().setColorFilter(ActivityCompat.getColor(OffpeakApplication.getContext(), R.color.lightRed), PorterDuff.Mode.MULTIPLY);
        }

        /**
         * Only resets; positions above 10 leave mPageNumber unchanged.
         */
        void setPageNumber(int position) {
            if (position <= 10) {
                mPageNumber = 1;
            }
        }
    }

    /**
     * Card for one restaurant that also listens to its gallery, promotions, coupons and time
     * slots; each callback opens an activity through mContext.
     */
    public class RestaurantViewHolder extends RecyclerView.ViewHolder implements HorizonGalleryListener, CouponSelectedListener, PromotionSelectedListener, OnTimeSlotSelectedListener {
        private Restaurant mRestaurant;
        private final View mView;
        private final TextView mNameTextView;
        private final TextView mCuisineTextView;
        private final TextView mDistanceTextView;
        private final TextView mPriceTextView;
        private final PromotionRecyclerView mPromotionsRecyclerView;
        private final CouponRecyclerView mCouponRecyclerView;
        private final TimeSlotViewer mTimeSlotViewer;
        private final HorizonGallery mHorizonGallery;

        RestaurantViewHolder(View view) {
            super(view);
            mView = view;

            mNameTextView = view.findViewById(R.id.restaurantShortView_name);
            mCuisineTextView = view.findViewById(R.id.restaurantShortView_cuisine);
            mDistanceTextView = view.findViewById(R.id.restaurantShortView_distanceNum);
            mPriceTextView = view.findViewById(R.id.restaurantShortView_priceLevel);
            mPromotionsRecyclerView = view.findViewById(R.id.restaurantShortView_inhouse_promo);
            mCouponRecyclerView = view.findViewById(R.id.restaurantShortView_coupon);

            mPromotionsRecyclerView.addItemDecoration(new SpaceItemDecoration(20, 0));
            mCouponRecyclerView.addItemDecoration(new SpaceItemDecoration(20, 0));

            mPromotionsRecyclerView.setLayoutManager(new LinearLayoutManager(OffpeakApplication.getContext(), LinearLayoutManager.HORIZONTAL, false));

            mTimeSlotViewer = view.findViewById(R.id.restaurantShortView_listPromotion);
            mHorizonGallery = view.findViewById(R.id.restaurantShortView_horiziGallery);

            // This holder receives the child views' callbacks, so mRestaurant must be set by
            // setRestaurant before any of them fires.
            mTimeSlotViewer.setListener(this);
            mTimeSlotViewer.setDisplayType(1);
            mHorizonGallery.listener = this;
            mPromotionsRecyclerView.listener = this;
            mCouponRecyclerView.listener = this;
            // Every holder construction adds its four child views to the static
            // CustomViewPager.s_intercepChild collection.
            CustomViewPager.s_intercepChild.add(mTimeSlotViewer);
            CustomViewPager.s_intercepChild.add(mHorizonGallery);
            CustomViewPager.s_intercepChild.add(mPromotionsRecyclerView);
            CustomViewPager.s_intercepChild.add(mCouponRecyclerView);


        }

        /**
         * Rebinds every card field for a recycled holder. The promo and voucher lists must be
         * non-null, since isEmpty is called on them, while a null timetable just hides the
         * time-slot viewer.
         */
        public void setRestaurant(final Restaurant restaurant) {
            mRestaurant = restaurant;
            mNameTextView.setText(restaurant.getName());
            mCuisineTextView.setText(restaurant.getCuisine());
            double distance = restaurant.getDistance();
            mDistanceTextView.setText(String.valueOf(ViewHelper.getRangeFull(distance)));
            ViewHelper.setPrice(mPriceTextView, restaurant.getValue(), OffpeakApplication.getContext());
            if(restaurant.getTimetable() != null)
            {
                mTimeSlotViewer.setTimetable(restaurant.getTimetable());
                mTimeSlotViewer.setVisibility(View.VISIBLE);
            }
            else
            {
                mTimeSlotViewer.setVisibility(View.GONE);
            }
            mHorizonGallery.setGalleries(restaurant.listRestaurant_Gallery);
            if (!restaurant.listRestaurant_Promo.isEmpty()) {
                mPromotionsRecyclerView.setVisibility(View.VISIBLE);
                mPromotionsRecyclerView.setPromotions(restaurant.listRestaurant_Promo);
            } else {
                mPromotionsRecyclerView.setVisibility(View.GONE);
            }

            if (!restaurant.listRestaurant_Voucher.isEmpty()) {
                mCouponRecyclerView.setVisibility(View.VISIBLE);
                mCouponRecyclerView.setCoupons(restaurant.listRestaurant_Voucher);
                mCouponRecyclerView.setViewType(0);
            } else {
                mCouponRecyclerView.setVisibility(View.GONE);
            }
            // Replaced on each bind so a tap reports the restaurant currently shown.
            mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRestaurantSelectedListener.onRestaurantSelected(restaurant);
                }
            });

        }

        @Override
        public void onCouponSelected(Voucher coupon) {
            Map<String, Object> params = new HashMap<>();
            params.put("voucher_id", coupon.id);
            FirebaseTracking.INSTANCE.addEvent("favourite_voucher_view", params);
            Intent i = new Intent(mContext, CouponDetailActivity.class);
            i.putExtra("COUPON", coupon);
            i.putExtra("TYPE", 0);
            mContext.startActivity(i);
        }

        @Override
        public void galleryClick(int index) {
            final Intent intent = new Intent(mContext, RestaurantDetailActivity.class);
            intent.putExtra("RESTAURANT_ID", mRestaurant.getId());
            mContext.startActivity(intent);
        }

        @Override
        public void onTimeSlotSelected(@NonNull TimeSlot timeSlot) {
            Map<String, Object> params = new HashMap<>();
            params.put("restaurant_id", mRestaurant.getId());
            params.put("time_slot_id", timeSlot.getId());
            FirebaseTracking.INSTANCE.addEvent("favourite_restaurant_booking_view", params);
            Intent i = new Intent(mContext, BookingActivityV2.class);
            i.putExtra("RESTAURANT_ID", mRestaurant.getId());
            // The id is cast so the extra is stored as a long.
            i.putExtra("TIMETABLE_ID", (long) timeSlot.getId());
            i.putExtra("RESTAURANT_NAME", mRestaurant.getName());
            mContext.startActivity(i);
        }

        @Override
        public void onPromotionSelected(Gallery promo) {
            final Intent intent = new Intent(mContext, RestaurantDetailActivity.class);
            intent.putExtra("RESTAURANT_ID", mRestaurant.getId());
            mContext.startActivity(intent);
        }
    }
}
