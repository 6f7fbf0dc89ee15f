/*
 * Shows one restaurant as a card on the location map. The card inflates its layout into itself,
 * and setRestaurant then fills in the name, cuisine, first gallery image, distance and price, plus
 * optional time slots, promotions and coupons. The card registers itself as the listener for its
 * time-slot viewer and both recycler views, so every tap comes back here and starts another
 * activity with the restaurant id or the selected item as extras. Each listener reads mRestaurant,
 * so setRestaurant must run before the card can be tapped. A time-slot tap needs a signed-in user;
 * otherwise the host activity's sign-up/login dialog is shown.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.ixvero.android.MPView.IView.CouponSelectedListener;
import com.ixvero.android.MPView.IView.HorizonGalleryListener;
import com.ixvero.android.MPView.IView.OnTimeSlotSelectedListener;
import com.ixvero.android.MPView.IView.PromotionSelectedListener;
import com.ixvero.android.MPView.ViewLib.CustomViewPager;
import com.ixvero.android.MPView.ViewLib.ImgTransform;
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
import com.ixvero.android.controller.TrackingController;
import com.ixvero.android.controller.UserController;

import java.util.ArrayList;

public class MapRestaurantDisplayItem extends RelativeLayout implements HorizonGalleryListener, OnTimeSlotSelectedListener, PromotionSelectedListener, CouponSelectedListener{
    /**
     * Kept from construction and used to resolve strings and start activities. It is also cast to
     * the host activity type to show the login dialog.
     */
    private Context mContext;

    /**
     * Set only by setRestaurant and read by every click handler.
     */
    private Restaurant mRestaurant;

    private ArrayList<Gallery> mGalleryLists ;

    private ImageView mMapRestaurantImageView;

    private TextView mNameTxt;
    private TextView mCuisineTxt;
    private TextView mDistanceTxt;
    private TextView mPriceLevelTxt;

    private PromotionRecyclerView mPromotionsRecyclerView;
    private CouponRecyclerView mCouponRecyclerView;
    /**
     * The last coupon tapped; it is written and passed on only in onCouponSelected.
     */
    private Voucher mVoucher;

    private TimeSlotViewer mTimeSlotViewer;

    public MapRestaurantDisplayItem(Context context) {
        super(context);
        iniUI(context);
    }

    public MapRestaurantDisplayItem(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        iniUI(context);
    }

    public MapRestaurantDisplayItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        iniUI(context);
    }

    /**
     * Shared by all three constructors. It inflates the layout with this card as the parent, so
     * the layout's views become the card's children. It then looks up each child and wires the
     * listeners. The attrs and style arguments are not read here.
     */
    private void iniUI(Context context) {
        mContext = context;
        View rootView = inflate(context, R.layout.location_map_restaurant_view, this);

        // A tap anywhere on the card reuses galleryClick to open the restaurant detail page. That
        // call dereferences mRestaurant, so it needs setRestaurant to have run first.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                galleryClick((int)mRestaurant.getId());
            }
        });

        mNameTxt = rootView.findViewById(R.id.restaurantShortView_name);
        mCuisineTxt = rootView.findViewById(R.id.restaurantShortView_cuisine);
        mDistanceTxt = rootView.findViewById(R.id.restaurantShortView_distanceNum);
        mPriceLevelTxt = rootView.findViewById(R.id.restaurantShortView_priceLevel);
        mPromotionsRecyclerView = rootView.findViewById(R.id.restaurantShortView_inhouse_promo);
        mCouponRecyclerView = rootView.findViewById(R.id.restaurantShortView_coupon);
        mMapRestaurantImageView = rootView.findViewById(R.id.restaurantShortView_image);

        mPromotionsRecyclerView.addItemDecoration(new SpaceItemDecoration(20, 0));
        mCouponRecyclerView.addItemDecoration(new SpaceItemDecoration(20, 0));
        // Only the promotions list gets a horizontal LinearLayoutManager here.
        mPromotionsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mTimeSlotViewer = rootView.findViewById(R.id.restaurantShortView_listPromotion);
        // The card itself receives time-slot, promotion and coupon selections through the
        // interfaces it implements.
        mTimeSlotViewer.setListener(this);
        mTimeSlotViewer. setDisplayType(1);
        mPromotionsRecyclerView.listener = this;
        mCouponRecyclerView.listener = this;

        // let horizontally scrolling children receive touches inside the pager
        CustomViewPager.s_intercepChild.add(mTimeSlotViewer);
        // s_intercepChild is a static field on CustomViewPager, so each card instance adds its own
        // three views to one shared list, and nothing here removes them.
        CustomViewPager.s_intercepChild.add(mPromotionsRecyclerView);
        CustomViewPager.s_intercepChild.add(mCouponRecyclerView);

    }

    /**
     * Binds a restaurant to the card and decides which optional sections appear. Each section is
     * either filled or set to GONE, so a reused card does not keep sections from an earlier
     * restaurant.
     */
    public void setRestaurant(Restaurant restaurant, @Nullable LatLng searchingCoordinate) {
        mRestaurant = restaurant;
        mNameTxt.setText(mRestaurant.getName());
        mCuisineTxt.setText(mRestaurant.getCuisine());

        mGalleryLists = mRestaurant.listRestaurant_Gallery;
        // The dp6 dimension in pixels, used for all four corner radii of the image.
        int radius = (int) getResources().getDimension(R.dimen.dp6);

        // Only the first gallery entry is loaded, so the gallery list must hold at least one
        // image.
        Glide.with(getContext())
                .load(mGalleryLists.get(0).imageURL)
                .centerCrop()
                .transform(new ImgTransform(getContext(),radius,radius,radius,radius))
                .into(mMapRestaurantImageView);
        // With no search coordinate, the text is the restaurant's own distance. With a coordinate,
        // the distance is recomputed from that point and formatted into the distance_from_centre
        // string.
        if(searchingCoordinate == null){
            double dd = mRestaurant.getDistance();
            mDistanceTxt.setText(String.valueOf(ViewHelper.getRangeFull(dd)));
        }else{
            double dd = mRestaurant.getDistanceFromCustomCoordinate(searchingCoordinate);
            mDistanceTxt.setText(String.format(mContext.getString(R.string.distance_from_centre),ViewHelper.getRangeFull(dd)));
        }

        ViewHelper.setPrice(mPriceLevelTxt, mRestaurant.getValue(), getContext());

        // A null timetable hides the slot viewer entirely instead of leaving an empty one.
        if(mRestaurant.getTimetable() != null ){
            mTimeSlotViewer.setTimetable(mRestaurant.getTimetable());
            mTimeSlotViewer.setVisibility(VISIBLE);
        }else{
            mTimeSlotViewer.setVisibility(GONE);
        }
        // Promotions and coupons show only when their lists are non-empty, so both lists must be
        // non-null.
        if(!mRestaurant.listRestaurant_Promo.isEmpty()) {
            mPromotionsRecyclerView.setVisibility(View.VISIBLE);
            mPromotionsRecyclerView.setPromotions(mRestaurant.listRestaurant_Promo);
        }else{
            mPromotionsRecyclerView.setVisibility(GONE);
        }

        if(!mRestaurant.listRestaurant_Voucher.isEmpty()) {
            mCouponRecyclerView.setVisibility(VISIBLE);
            mCouponRecyclerView.setCoupons(mRestaurant.listRestaurant_Voucher);
            mCouponRecyclerView.setViewType(0);
        }else{
            mCouponRecyclerView.setVisibility(GONE);
        }
    }

    public void setShowBanner() {

    }

    public void setBanner(String lang) {

    }

    @Override
    public void galleryClick(int restaurantId) {
        TrackingController.INSTANCE.addTracking(new Track(
                (int)mRestaurant.getId(),
                Track.Category.PageView,
                Track.PageView.RestaurantDetail.getString(),
                null
        ));

        Intent intent = new Intent(mContext, RestaurantDetailActivity.class);
        intent.putExtra("RESTAURANT_ID", mRestaurant.getId());
        mContext.startActivity(intent);
    }

    @Override
    public void onTimeSlotSelected(@NonNull TimeSlot timeSlot) {
        // With no current user, the login dialog opens on whichever host owns mContext. That is
        // MainActivity or LocationMapActivity; any other context is treated as a
        // ThemeResultActivity.
        if (UserController.getShared().getCurrentUser() == null) {
            if (mContext instanceof MainActivity) {
                ((MainActivity)mContext).showSignUpLoginDialog();
            }else if(mContext instanceof LocationMapActivity){
                ((LocationMapActivity)mContext).showSignUpLoginDialog();
            }  else{
                ((ThemeResultActivity) mContext).showSignUpLoginDialog();
            }
        } else {

            // When signed in, a BookingCreate page view is logged first. BookingActivityV2 then
            // opens with the restaurant id, the slot id widened to long, and the restaurant name.
            TrackingController.INSTANCE.addTracking(new Track(
                    (int)mRestaurant.getId(),
                    Track.Category.PageView,
                    Track.PageView.BookingCreate.getString(),
                    null
            ));

            Intent intent = new Intent(mContext, BookingActivityV2.class);
            intent.putExtra("RESTAURANT_ID", mRestaurant.getId());
            intent.putExtra("TIMETABLE_ID", (long) timeSlot.getId());
            intent.putExtra("RESTAURANT_NAME", mRestaurant.getName());
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onPromotionSelected(Gallery gallery) {
        Intent intent = new Intent(mContext, RestaurantDetailActivity.class);
        intent.putExtra("RESTAURANT_ID", mRestaurant.getId());
        mContext.startActivity(intent);
    }

    @Override
    public void onCouponSelected(Voucher voucher) {
        mVoucher = voucher;
        Intent intent = new Intent(mContext, CouponDetailActivity.class);
        intent.putExtra("COUPON", mVoucher);
        intent.putExtra("TYPE", 0);
        mContext.startActivity(intent);
    }
}
