/*
 * A restaurant summary card that fills its layout from a Restaurant and turns taps into
 * navigation. The fields cover name, cuisine, distance, price, time slots, gallery, promotions and
 * vouchers. The card registers itself as the listener of its gallery, time-slot viewer, promotion
 * list and coupon list. Each child's selection therefore lands in one of four callbacks, which log
 * events where shown and start a detail, booking or coupon activity. setRestaurant must run before
 * any tap, since every handler reads mRestaurant. The hosting Context is cast to an Activity for
 * transitions and login prompts.
 */
package com.ixvero.android.MPView;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.ixvero.android.MPView.IView.CouponSelectedListener;
import com.ixvero.android.MPView.IView.HorizonGalleryListener;
import com.ixvero.android.MPView.IView.OnTimeSlotSelectedListener;
import com.ixvero.android.MPView.IView.PromotionSelectedListener;
import com.ixvero.android.MPView.ViewLib.CustomViewPager;
import com.ixvero.android.Models.Gallery;
import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.Models.TimeSlot;
import com.ixvero.android.Models.Track;
import com.ixvero.android.Models.Voucher;
import com.ixvero.android.R;
import com.ixvero.android.activity.BookingActivityV2;
import com.ixvero.android.activity.CouponDetailActivity;
import com.ixvero.android.activity.LocationMapActivity;
import com.ixvero.android.activity.MainActivity;
import com.ixvero.android.activity.RestaurantDetailActivity;
import com.ixvero.android.activity.ThemeResultActivity;
import com.ixvero.android.controller.FirebaseTracking;
import com.ixvero.android.controller.TrackingController;
import com.ixvero.android.controller.UserController;

import java.util.HashMap;
import java.util.Map;

public class RestaurantDisplayItem extends RelativeLayout
        implements HorizonGalleryListener, OnTimeSlotSelectedListener,
        PromotionSelectedListener, CouponSelectedListener{
    private TextView mNameTxt;
    private TextView mCuisineTxt;
    private TextView mDistanceTxt;
    private HorizonGallery mHorizonGallery;
    private TextView mPriceLevelTxt;
    private Restaurant mRestaurant;
    private TimeSlotViewer mTimeSlotViewer;
    private PromotionRecyclerView mPromotionsRecyclerView;
    private CouponRecyclerView mCouponRecyclerView;
    private Context mContext;
    private LinearLayout mMainLinearLayout;
    /**
     * Holds the last voucher passed to onCouponSelected.
     */
    private Voucher mVoucher;

    public RestaurantDisplayItem(Context context) {
        super(context);
        iniUI(context);
    }

    public RestaurantDisplayItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniUI(context);
    }

    public RestaurantDisplayItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniUI(context);
    }

    public void setShowBanner(){
        mHorizonGallery.setShowBanner();
    }

    public void setBanner(String url){
        mHorizonGallery.setBanner(url);
    }

    private void iniUI(Context context){
        mContext = context;
        View view = inflate(context, R.layout.restaurant_short_view, this);

        // A tap anywhere on the card reuses galleryClick with the restaurant id, so it logs and
        // opens the detail screen the same way a gallery tap does.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                galleryClick((int)mRestaurant.getId());
            }
        });

        mNameTxt = view.findViewById(R.id.restaurantShortView_name);
        mCuisineTxt = view.findViewById(R.id.restaurantShortView_cuisine);
        mDistanceTxt = view.findViewById(R.id.restaurantShortView_distanceNum);
        mPriceLevelTxt = view.findViewById(R.id.restaurantShortView_priceLevel);
        mPromotionsRecyclerView = view.findViewById(R.id.restaurantShortView_inhouse_promo);
        mCouponRecyclerView = view.findViewById(R.id.restaurantShortView_coupon);
        mMainLinearLayout = view.findViewById(R.id.restaurantShortView_main_ll);
        mPromotionsRecyclerView.addItemDecoration(new SpaceItemDecoration(20, 0));
        mCouponRecyclerView.addItemDecoration(new SpaceItemDecoration(20, 0));
        // The horizontal orientation makes PromotionRecyclerView pick its compact item layout.
        mPromotionsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mTimeSlotViewer = view.findViewById(R.id.restaurantShortView_listPromotion);
        mTimeSlotViewer.setListener(this);
        mTimeSlotViewer.setDisplayType(1);
        mHorizonGallery = view.findViewById(R.id.restaurantShortView_horiziGallery);
        // Registering this card as the listener routes every child selection into the callback
        // methods below.
        mHorizonGallery.listener = this;
        mPromotionsRecyclerView.listener = this;
        mCouponRecyclerView.listener = this;

        // Let the pager hand horizontal swipes to these scrollable children
        CustomViewPager.s_intercepChild.add(mTimeSlotViewer);
        CustomViewPager.s_intercepChild.add(mHorizonGallery);
        CustomViewPager.s_intercepChild.add(mPromotionsRecyclerView);
        CustomViewPager.s_intercepChild.add(mCouponRecyclerView);
    }

    /**
     * With a null centre, the restaurant's own stored distance is shown as the bare formatted
     * range. Otherwise the distance is computed from centre and placed into the
     * distance_from_centre format string.
     */
    public void setRestaurant(Restaurant restaurant, @Nullable LatLng centre){
        mRestaurant = restaurant;
        mNameTxt.setText(mRestaurant.getName());
        mCuisineTxt.setText(mRestaurant.getCuisine());
        double distT;
        if (centre == null) {
            distT = mRestaurant.getDistance();
            mDistanceTxt.setText(String.valueOf(ViewHelper.getRangeFull(distT)));
        } else {
            distT = mRestaurant.getDistanceFromCustomCoordinate(centre);
            mDistanceTxt.setText(String.format(mContext.getString(R.string.distance_from_centre),
                    ViewHelper.getRangeFull(distT)));
        }
        ViewHelper.setPrice(mPriceLevelTxt, mRestaurant.getValue(), getContext());
        // Both branches set visibility explicitly, so a card rebound to another restaurant never
        // keeps the previous restaurant's state.
        if (mRestaurant.getTimetable() != null) {
            mTimeSlotViewer.setTimetable(mRestaurant.getTimetable());
            mTimeSlotViewer.setVisibility(VISIBLE);
        }
        else {
            mTimeSlotViewer.setVisibility(GONE);
        }

        // The gallery is always refreshed, with no emptiness check, unlike the promotion and
        // voucher lists below.
        mHorizonGallery.setGalleries(mRestaurant.listRestaurant_Gallery);

        // Both lists are read with isEmpty directly, so they must be non-null; an empty list hides
        // its row.
        if (!mRestaurant.listRestaurant_Promo.isEmpty()) {
            mPromotionsRecyclerView.setVisibility(VISIBLE);
            mPromotionsRecyclerView.setPromotions(mRestaurant.listRestaurant_Promo);
        } else {
            mPromotionsRecyclerView.setVisibility(GONE);
        }

        if (!mRestaurant.listRestaurant_Voucher.isEmpty()) {
            mCouponRecyclerView.setVisibility(VISIBLE);
            mCouponRecyclerView.setCoupons(mRestaurant.listRestaurant_Voucher);
            mCouponRecyclerView.setViewType(0);
        }else {
            mCouponRecyclerView.setVisibility(GONE);
        }
    }

    @Override
    public void galleryClick(int page) {
        // The page argument is logged as restaurant_id, while the intent takes the id from
        // mRestaurant; the card click passes the same id, so both agree.
        Map<String, Integer> params = new HashMap<>();
        params.put("restaurant_id", page);
        FirebaseTracking.INSTANCE.addEvent("restaurant_view", (Map)params);
        Intent restaurantIntent = new Intent(mContext, RestaurantDetailActivity.class);
        restaurantIntent.putExtra("RESTAURANT_ID", mRestaurant.getId());
        // Scene transitions need API 21. The shared element is mMainLinearLayout under the
        // transition name string, and mContext must be an Activity.
        if (Build.VERSION.SDK_INT >= 21) {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation((Activity) mContext, mMainLinearLayout, mContext.getString(R.string.restaurant_detail_transition));
            mContext.startActivity(restaurantIntent, options.toBundle());
        } else {
            mContext.startActivity(restaurantIntent);
        }
    }

    @Override
    public void onTimeSlotSelected(@NonNull TimeSlot slot) {
        // With no logged-in user, this shows the host activity's sign-up or login dialog and
        // returns before any tracking or navigation. The host is checked as MainActivity, then
        // LocationMapActivity, and otherwise treated as ThemeResultActivity.
        if (UserController.getShared().getCurrentUser() == null) {
            if (mContext instanceof MainActivity) {
                ((MainActivity) mContext).showSignUpLoginDialog();
            } else if (mContext instanceof LocationMapActivity) {
                ((LocationMapActivity) mContext).showSignUpLoginDialog();
            } else {
                ((ThemeResultActivity) mContext).showSignUpLoginDialog();
            }
            return;
        }
        // A booking-create page view is recorded before the booking screen opens.
        TrackingController.INSTANCE.addTracking(new Track(
                (int)mRestaurant.getId(),
                Track.Category.PageView,
                Track.PageView.BookingCreate.getString(),
                null
        ));
        Map<String, Object> params = new HashMap<>();
        params.put("timeslot_id", slot.getId());
        params.put("restaurant_id", this.mRestaurant.getId());
        FirebaseTracking.INSTANCE.addEvent("booking_view", (Map)params);
        Intent bookingIntent = new Intent(mContext, BookingActivityV2.class);
        bookingIntent.putExtra("RESTAURANT_ID", mRestaurant.getId());
        // The slot id is cast to long, so the receiver must read TIMETABLE_ID as a long extra.
        bookingIntent.putExtra("TIMETABLE_ID", (long) slot.getId());
        bookingIntent.putExtra("RESTAURANT_NAME", mRestaurant.getName());
        mContext.startActivity(bookingIntent);
    }

    @Override
    public void onPromotionSelected(Gallery promotion) {
        // This opens the same detail screen for any promotion, with no transition or tracking.
        Intent restaurantIntent = new Intent(mContext, RestaurantDetailActivity.class);
        restaurantIntent.putExtra("RESTAURANT_ID", mRestaurant.getId());
        mContext.startActivity(restaurantIntent);
    }

    @Override
    public void onCouponSelected(Voucher voucher) {
        // The voucher id is logged, then the whole voucher is passed as the COUPON extra, which
        // requires Voucher to be Serializable or Parcelable.
        Map<String, Object> params = new HashMap<>();
        params.put("voucher_id", voucher.id);
        FirebaseTracking.INSTANCE.addEvent("voucher_show", (Map)params);
        mVoucher = voucher;
        Intent intent = new Intent(mContext, CouponDetailActivity.class);
        intent.putExtra("COUPON", voucher);
        intent.putExtra("TYPE", 0);
        mContext.startActivity(intent);
    }
}
