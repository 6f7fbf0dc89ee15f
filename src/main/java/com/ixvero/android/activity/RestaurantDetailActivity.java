/*
 * Shows the details screen for one restaurant, whose id comes from the launching intent. onCreate
 * logs the page view and starts the network fetch. It then calls prepareLayout, which binds the
 * views, wires the listeners and slides the loading banner in. When the fetch succeeds,
 * updateDisplayWithRestaurant fills the text rows, promotion and coupon lists, banner strip with
 * page dots, food gallery, opening-hours status, time slots and a static map, then hides the
 * banner. Row clicks, favourite taps and gallery taps are ignored while mRestaurant is null or the
 * banner flag is set; otherwise they log analytics and open other activities. Two broadcast
 * observers close the screen when booking or voucher views are requested elsewhere, and onDestroy
 * removes them.
 */
package com.ixvero.android.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixvero.android.MPView.CouponRecyclerView;
import com.ixvero.android.MPView.HorizonGallery;
import com.ixvero.android.MPView.IView.CouponSelectedListener;
import com.ixvero.android.MPView.IView.HorizonGalleryListener;
import com.ixvero.android.MPView.IView.OnTimeSlotSelectedListener;
import com.ixvero.android.MPView.IView.PromotionSelectedListener;
import com.ixvero.android.MPView.LoadingControl;
import com.ixvero.android.MPView.NavigationBar;
import com.ixvero.android.MPView.PromotionRecyclerView;
import com.ixvero.android.MPView.RestaurantHorizonListImage;
import com.ixvero.android.MPView.SpaceItemDecoration;
import com.ixvero.android.MPView.TimeSlotViewer;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.MPView.ViewLib.UITagHandler;
import com.ixvero.android.Models.Banner;
import com.ixvero.android.Models.Favourite;
import com.ixvero.android.Models.FeedItem;
import com.ixvero.android.Models.Gallery;
import com.ixvero.android.Models.OSMHoursParser;
import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.Models.Service.KeyDatabase;
import com.ixvero.android.Models.Service.NetworkingArrayListener;
import com.ixvero.android.Models.Service.NetworkingClient;
import com.ixvero.android.Models.Service.NetworkingObjectListener;
import com.ixvero.android.Models.Service.NetworkingRequestListener;
import com.ixvero.android.Models.Service.NotificationCenterObserver;
import com.ixvero.android.Models.Service.Permission;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.Models.TimeSlot;
import com.ixvero.android.Models.Track;
import com.ixvero.android.Models.Voucher;
import com.ixvero.android.R;
import com.ixvero.android.controller.FeedController;
import com.ixvero.android.controller.FirebaseTracking;
import com.ixvero.android.controller.TrackingController;
import com.ixvero.android.controller.UserController;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

/**
 * Implements OnMapReadyCallback so the map fragment can hand back its GoogleMap once
 * updateDisplayWithRestaurant calls getMapAsync.
 */
public class RestaurantDetailActivity extends OPBaseActivity implements OnMapReadyCallback {

    /**
     * Intent extra key read as a long in onCreate and passed on, under the same key, to the menu,
     * full-promotion and booking activities.
     */
    public static final String RESTAURANT_ID = "RESTAURANT_ID";
    /**
     * Transition names are applied only on Lollipop and later; the one named for promotions is set
     * on the time slot viewer, not on a promotion list.
     */
    public static final String LIST_IMAGE_TRAN_NAME = "LIST_IMAGE_TRAN_NAME";
    public static final String PROMOTION_TRAN_NAME = "PROMOTION_TRAN_NAME";
    public static final String GALLERY_TRAN_NAME = "GALLERY_TRAN_NAME";
    /**
     * Read once in onCreate; it is narrowed to int for every Track record and for several extras,
     * so only ids that fit in an int are reported unchanged.
     */
    private long mRestaurantId;
    /**
     * Null until getRestaurantDetails succeeds with a non-null object; every click path that reads
     * it first checks for null or runs only after loading.
     */
    private Restaurant mRestaurant;
    /**
     * Set from the server list by checkFavourite, flipped at once when the favourite button is
     * tapped, and set back to false if adding fails.
     */
    private boolean mIsFavourite;
    private TextView mNameTextView;
    private TextView mCuisineTextView;
    private TextView mDistanceTextView;
    private TextView mAddressTextView;
    private TextView mPhoneTextView;
    private TextView mWebsiteTextView;
    private TextView mOpeningHoursTextView;
    private TextView mRestaurantTypeTextView;
    private RelativeLayout mAddressLayout;
    private RelativeLayout mPhoneLayout;
    private RelativeLayout mWebsiteLayout;
    private RelativeLayout mMenuLayout;
    private RelativeLayout mAboutLayout;
    private TimeSlotViewer mTimeSlotViewer;
    private LinearLayout mFinePrintLayout;
    private FrameLayout mConfirmSharePopup;
    private Button mBookButton;
    private PromotionRecyclerView mPromotionRecyclerView;
    private PromotionRecyclerView mPromotionRecyclerViewFullDetail;
    private CouponRecyclerView mCouponRecyclerView;
    private TextView mPriceLevelTextView;
    private RestaurantHorizonListImage mListImage;
    private GoogleMap mGoogleMap;
    private HorizonGallery mFoodViewPager;
    private ImageView mFavouriteImageView;
    private LinearLayout mNavigation_circle_indicator;
    /**
     * One dot per banner URL, rebuilt by setUiPageViewController; the banner strip's scroll
     * listener indexes into it to highlight the visible page.
     */
    private ImageView mDots[];
    private TextView mAboutUsTxt;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private LoadingControl mLoadingControl;
    /**
     * Makes presentLoadingControl and hideLoading run only when the state changes, and blocks row
     * and gallery clicks while true.
     */
    private boolean mLoadingControlIsVisible = false;
    private LatLng lastLatlng;
    private RelativeLayout mOpeningHoursLayout;
    private RelativeLayout mBaseLayout;
    /**
     * Non-null only when the restaurant has an OSM hours string; the opening-hours row does
     * nothing without it.
     */
    private OSMHoursParser mOSMHourParser;
    private RelativeLayout mRestaurantTypeLayout;
    private ImageView mOpeningHourArrowImage;
    private View mShareButton;
    /**
     * Request code for the share chooser; onActivityResult ignores every result, this one
     * included.
     */
    public static final int REQ_START_SHARE = 1;
    private LinearLayout mPromotionLayout;
    /**
     * Filled from the restaurant's country code just before each share; it is only assigned for
     * the four country codes handled there.
     */
    private String mRestLink;
    /**
     * Kept in fields so onDestroy can unregister the same instances from the application context.
     */
    private BroadcastReceiver mViewBookingsReceiver;
    private BroadcastReceiver mViewVouchersReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restaurant_detail);

        // The launching intent must carry extras, since getExtras returns null without them; if
        // the key is absent, getLong returns 0.
        mRestaurantId = getIntent().getExtras().getLong(RESTAURANT_ID);
        ServiceHost.handleScreenTrackingAnalytics("Restaurant-Details-" + mRestaurantId);
        TrackingController.INSTANCE.addTracking(new Track(
                (int) mRestaurantId,
                Track.Category.PageView,
                Track.PageView.RestaurantDetail.getString(),
                null
        ));
        // Starts the fetch before views are bound; the success callback runs
        // updateDisplayWithRestaurant, which uses the views bound by prepareLayout.
        getRestaurantDetails();
        // Binds the views, attaches the listeners, disables the book button and slides the loading
        // banner in.
        prepareLayout();

        // Registered on the application context rather than this activity, so the receiver
        // outlives the screen unless onDestroy removes it; receiving the notification just
        // finishes this screen.
        NotificationCenterObserver.addObserver(
                OffpeakApplication.getContext(),
                NotificationCenterObserver.NotificationType.bookingDialogViewBookings,
                mViewBookingsReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        finish();
                    }
                }
        );

        // Same pattern as the bookings observer: a viewVouchers notification closes the screen.
        NotificationCenterObserver.addObserver(
                OffpeakApplication.getContext(),
                NotificationCenterObserver.NotificationType.viewVouchers,
                mViewVouchersReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        finish();
                    }
                }
        );
    }

    @Override
    public void onResume() {
        // The share tap disables this button; it comes back on only here, when the screen resumes
        // after the chooser closes.
        mShareButton.setEnabled(true);

        super.onResume();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only this request code is forwarded; the permission counts as granted when at least one
        // result exists and the first one is PERMISSION_GRANTED, and every other outcome reports
        // false.
        if (requestCode == 3) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Permission.response(true);
            } else {
                Permission.response(false);
            }
        }
    }

    /**
     * Cancelling the error popup finishes the activity, so a failed or unavailable restaurant
     * never leaves a half-filled screen open.
     */
    private void showLoadingRestaurantError(String message) {
        showErrorPopup(message, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
    }


    /**
     * Runs only from the fetch's success callback, once mRestaurant is set, and fills every
     * section in turn; the banner is hidden and booking enabled only at the end, so an early
     * return leaves both as they were.
     */
    private void updateDisplayWithRestaurant() {

        // Returning here skips hideLoading and mBookButton.setEnabled, so the banner flag stays
        // set and every row click is ignored until the popup closes the screen.
        if (!mRestaurant.isLive()) {
            // Restaurant is not available, show error and close on cancel
            showLoadingRestaurantError(getString(R.string.title_restaurant_not_available_224));
            return;
        }

        // Populate promotion list view
        if (!mRestaurant.getPromotions().isEmpty()) {
            mPromotionRecyclerView.setVisibility(View.VISIBLE);
            mPromotionRecyclerViewFullDetail.setVisibility(View.VISIBLE);
            mPromotionRecyclerView.setPromotions(getAllPromotions());
            mPromotionRecyclerViewFullDetail.setPromotions(getAllPromotions());
        } else {
            mPromotionRecyclerView.setVisibility(View.GONE);
            mPromotionRecyclerViewFullDetail.setVisibility(View.GONE);
        }

        // There is no else branch, so with no coupons the coupon list keeps whatever visibility
        // the layout gave it.
        if (!mRestaurant.getCoupons().isEmpty()) {
            mCouponRecyclerView.setVisibility(View.VISIBLE);
            mCouponRecyclerView.setCoupons(getAllCoupons());
            mCouponRecyclerView.setViewType(0);
        }

        // The fine print is HTML rendered into the text view through UITagHandler; both branches
        // keep the web view invisible and the progress bar hidden, and only the text view's
        // visibility changes.
        String finePrint = mRestaurant.getFinePrint();
        if (finePrint != null) { //get finePrint
            mWebView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mAboutUsTxt.setText(Html.fromHtml(finePrint, null, new UITagHandler()));
            mAboutUsTxt.setVisibility(View.VISIBLE);
        } else { //Not get finePrint
            mWebView.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mAboutUsTxt.setVisibility(View.GONE);
        }

        mAddressTextView.setText(mRestaurant.getAddress());
        mNameTextView.setText(mRestaurant.getName());
        mCuisineTextView.setText(mRestaurant.getCuisine());

        // A null range hides the distance with INVISIBLE, so the row keeps its space in the
        // layout.
        String distanceStr = ViewHelper.getRangeFull(mRestaurant.getDistance());

        if (distanceStr != null) {
            mDistanceTextView.setText(distanceStr);
        } else {
            mDistanceTextView.setVisibility(View.INVISIBLE);
        }
        mPhoneTextView.setText(mRestaurant.getPhoneNumber());
        mWebsiteTextView.setText(mRestaurant.getWebsiteAddress());

        // The OSM string is rejected when null or when it is the literal text "null"; otherwise it
        // is parsed together with the public-holiday data to get the open status and colour.
        if (mRestaurant.getOSMOpeningHours() != null && !mRestaurant.getOSMOpeningHours().equals("null")) {
            mOSMHourParser = new OSMHoursParser(mRestaurant.getOSMOpeningHours(), mRestaurant.getPublicHoliday());
            if (mOSMHourParser.getStatus() == OSMHoursParser.OpeningStatus.OPEN) {
                mOpeningHoursTextView.setText(R.string.open_now);
                mOpeningHoursTextView.setTextColor(getResources().getColor(R.color.open_green));

            } else if (mOSMHourParser.getStatus() == OSMHoursParser.OpeningStatus.OPENINGSOON) {
                mOpeningHoursTextView.setText(R.string.opening_soon);
                mOpeningHoursTextView.setTextColor(getResources().getColor(R.color.open_green));

            } else if (mOSMHourParser.getStatus() == OSMHoursParser.OpeningStatus.CLOSINGSOON) {
                mOpeningHoursTextView.setText(R.string.closing_soon);
                mOpeningHoursTextView.setTextColor(getResources().getColor(R.color.close_red));

            } else {
                mOpeningHoursTextView.setText(R.string.closed_now);
                mOpeningHoursTextView.setTextColor(getResources().getColor(R.color.close_red));
            }

            // An asterisk is appended after the status text whenever the parsed hours carry
            // additional info.
            if (mOSMHourParser.getOpeningHourString().getAdditionalInfo() != null) {
                mOpeningHoursTextView.append(getString(R.string.asterisk));
            }
        } else {
            // Without OSM hours, the arrow is hidden (the row click then does nothing because
            // mOSMHourParser stays null) and the plain opening-hours HTML is shown as trimmed
            // text.
            mOpeningHourArrowImage.setVisibility(View.GONE);
            mOpeningHoursTextView.setText(Html.fromHtml(mRestaurant.getOpeningHours(), null, new UITagHandler()).toString().trim());
        }

        ViewHelper.setPrice(mPriceLevelTextView, mRestaurant.getValue(), RestaurantDetailActivity.this);

        // Only the liked icon is set here; checkFavourite's own callback can later replace it with
        // either icon.
        if (mRestaurant.isFavourite() == true) {
            mFavouriteImageView.setImageResource(R.drawable.ic_restaurantdetails_like_act);
        }

        // TimeSlots
        if (mRestaurant.getTimetable() != null) {
            mTimeSlotViewer.setTimetable(mRestaurant.getTimetable());
        } else {
            mTimeSlotViewer.setVisibility(View.GONE);
            mBookButton.setVisibility(View.GONE);
            mAboutUsTxt.setVisibility(View.GONE);
            mFinePrintLayout.setVisibility(View.GONE);
        }


        if (mRestaurant.getPromotions().isEmpty()) {
            mPromotionLayout.setVisibility(View.GONE);
        }

        // The menu row stays only if the restaurant has menu categories or menu images; a click
        // then opens the menu activity when categories exist and otherwise the gallery in menu
        // mode.
        if ((mRestaurant.restaurantMenu == null || mRestaurant.restaurantMenu.getMainCategories().isEmpty())
                && (mRestaurant.listRestaurant_MenuImage == null || mRestaurant.listRestaurant_MenuImage.isEmpty())) {
            mMenuLayout.setVisibility(View.GONE);
        }

        // Restaurant DietaryIndicator
        String dietaryIndicator = mRestaurant.getDietaryIndicator();
        // Maps the dietary code to a label, for example "NV" to the non-vegetarian string; a code
        // not listed leaves the label as an empty string, and a null code leaves the row text
        // untouched.
        if (dietaryIndicator != null) {
            String resultRestaurantType = "";

            switch (dietaryIndicator) {
                case "Y":
                    resultRestaurantType = getString(R.string.title_halal_177);
                    break;
                case "N":
                    resultRestaurantType = getString(R.string.title_non_halal_178);
                    break;
                case "P":
                    resultRestaurantType = getString(R.string.title_pork_free_179);
                    break;
                case "V":
                    resultRestaurantType = getString(R.string.title_vegetarian_184);
                    break;
                case "NV":
                    resultRestaurantType = getString(R.string.title_non_vegetarian_185);
                    break;
                case "FO": // Food only
                    resultRestaurantType = "Food";
                    break;
                case "DO": // Drink only
                    resultRestaurantType = "Drink";
                    break;
                case "FD": // Both food and drink
                    resultRestaurantType = "Food & Drink";
                    break;
            }

            mRestaurantTypeTextView.setText(resultRestaurantType);
        }

        // The banner strip and its dots both come from getListBanner, so the dot count always
        // matches the number of banner URLs.
        mListImage.setData(getListBanner());
        setUiPageViewController();

        // update food view pager
        mFoodViewPager.setGalleries(getAllGallery());

        // Load google map
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.restaurant_map);
        // The map loads asynchronously; onMapReady reads mRestaurant's coordinates, which are
        // already set by this point.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        // hideLoading clears the loading flag at once, which lets row clicks through; booking is
        // then enabled to match.
        hideLoading();

        mBookButton.setEnabled(true);
    }

    /**
     * Clears the image caches of both image views and Glide, then unregisters both observers
     * before calling super.
     */
    @Override
    protected void onDestroy() {
        // clear glide's bitmap cache
        mFoodViewPager.clearGlide();
        mListImage.clearGlide();
        Glide.get(this).clearMemory(); // Clear Glide's memory
        NotificationCenterObserver.removeObserver(OffpeakApplication.getContext(), mViewBookingsReceiver);
        NotificationCenterObserver.removeObserver(OffpeakApplication.getContext(), mViewVouchersReceiver);
        super.onDestroy();
    }

    /**
     * Slides the banner down by animating its top margin from minus dp100 to 0 over 300 ms; for
     * example, if dp100 resolves to 300 px, the margin moves from -300 to 0.
     */
    public void presentLoadingControl() {
        if (mLoadingControlIsVisible) {
            return;
        }
        mLoadingControlIsVisible = true;

        // prepareLayout already looks up and colours the control before calling this, so the
        // lookup here runs only if that has not happened.
        if (mLoadingControl == null) {
            mLoadingControl = findViewById(R.id.restDetail_loading);
            mLoadingControl.setBGColor(R.color.lightRed);
        }
        mLoadingControl.setVisibility(View.VISIBLE);
        mLoadingControl.beginAnimation();

        ValueAnimator valueAnimator = ValueAnimator.ofInt((int) getResources().getDimension(R.dimen.dp100), 0);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLoadingControl.getLayoutParams();
                layoutParams.topMargin = -value;
                mLoadingControl.setLayoutParams(layoutParams);
            }
        });
        valueAnimator.start();

    }

    /**
     * Reverses presentLoadingControl: the margin goes from 0 to minus dp100, and the view stops
     * animating and becomes GONE only when the animation ends. The flag is cleared first, so
     * clicks are accepted during the slide.
     */
    public void hideLoading() {
        if (!mLoadingControlIsVisible) {
            return;
        }
        mLoadingControlIsVisible = false;

        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, (int) getResources().getDimension(R.dimen.dp100));
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mLoadingControl.getLayoutParams();
                layoutParams.topMargin = -value;
                mLoadingControl.setLayoutParams(layoutParams);
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mLoadingControl.stopAnimation();
                mLoadingControl.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        valueAnimator.start();
    }

    /**
     * Must run in onCreate before any fetch callback, since it binds every view that
     * updateDisplayWithRestaurant writes to.
     */
    private void prepareLayout() {
        mBaseLayout = findViewById(R.id.restaurantDetail_father_div);
        mOpeningHourArrowImage = findViewById(R.id.row_opening_hours_arrow);

        NavigationBar navigationBar = findViewById(R.id.resDetail_nv);
        navigationBar.setListener(new NavigationBar.OnBackButtonClickListener() {
            @Override
            public void onBackButtonClick() {
                finish();
            }
        });

        mFavouriteImageView = findViewById(R.id.restaurantDetail_favourite_button);
        // Asks for the user's favourite ids now; the answer sets the icon and mIsFavourite
        // whenever it arrives.
        checkFavourite();
        mFavouriteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps before loading finishes are ignored, and a logged-out user gets the
                // login/signup dialog instead of a change.
                if (mRestaurant == null) {
                    // restaurant hasn't loaded yet, ignore
                    return;
                }

                if (ServiceHost.getActiveUser() == null) {
                    // User not logged in, show login/signup popup
                    showSignUpLoginDialog();
                    return;
                }
                // Removal flips the flag and icon straight away and logs the analytics events
                // without waiting for any result from the controller.
                if (mIsFavourite) {
                    mIsFavourite = false;
                    mFavouriteImageView.setImageResource(R.drawable.ic_restaurantdetails_nofavourite);
                    // Delete from list
                    UserController.getShared().removeFavouritedRestaurant(mRestaurant, UserController.getShared().getCurrentUser().userId);

                    ServiceHost.handleEventTrackingAnalytics("RestaurantDetailActivity",
                            "Add-Favourite-Button-Click",
                            "Removed-Favourited-Restaurant-" + mRestaurant.getName());

                    // Track remove favorited restaurant
                    TrackingController.INSTANCE.addTracking(new Track(
                            (int) mRestaurantId,
                            Track.Category.Interaction,
                            Track.Interaction.RestaurantUnfavourited.getString(),
                            null
                    ));
                    Map<String, Object> eventProps = new HashMap<>();
                    eventProps.put("restaurant_id", mRestaurantId);
                    FirebaseTracking.INSTANCE.addEvent("restaurant_detail_favourite_remove", eventProps);
                } else {
                    // Adding flips the state at once; the listener logs the add, posts a feed item
                    // and asks favourite lists to refresh on success, and sets the flag and icon
                    // back to not-favourite on error.
                    mIsFavourite = true;
                    mFavouriteImageView.setImageResource(R.drawable.ic_restaurantdetails_favourite);
                    //Add to list
                    UserController.getShared().addFavouritedRestaurant(mRestaurant, UserController.getShared().getCurrentUser().userId, new NetworkingRequestListener() {
                        @Override
                        public void onSuccess() {
                            ServiceHost.handleEventTrackingAnalytics(
                                    "RestaurantDetailActivity",
                                    "Add-Favourite-Button-Click",
                                    "Added-Favourited-Restaurant-" + mRestaurant.getName());

                            // Track add favorited restaurant
                            TrackingController.INSTANCE.addTracking(new Track(
                                    (int) mRestaurantId,
                                    Track.Category.Interaction,
                                    Track.Interaction.RestaurantFavourited.getString(),
                                    null
                            ));

                            Map<String, Object> eventProps = new HashMap<>();
                            eventProps.put("restaurant_id", mRestaurantId);
                            FirebaseTracking.INSTANCE.addEvent("restaurant_detail_favourite_add", eventProps);

                            // Add item to Feed
                            String feedMessage = String.format(getString(R.string.fragment_feed_new_favourited_restaurant), mRestaurant.getName());
                            // The feed item uses the first banner URL as its image, or null when
                            // the restaurant has no banners; the restaurant id goes in as a
                            // string.
                            FeedItem feedItem = new FeedItem(mRestaurant.getName(),
                                    feedMessage,
                                    FeedItem.Type.userRestaurant,
                                    new Date(),
                                    getListBanner().isEmpty() ? null : getListBanner().get(0),
                                    Long.toString(mRestaurantId),
                                    true);
                            FeedController.INSTANCE.addFeedItem(feedItem);

                            // update favourite restaurant list
                            NotificationCenterObserver.postNotification(
                                    OffpeakApplication.getContext(),
                                    NotificationCenterObserver.NotificationType.favouriteRestaurantListRefresh,
                                    null);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            mIsFavourite = false;
                            mFavouriteImageView.setImageResource(R.drawable.ic_restaurantdetails_nofavourite);
                        }
                    });
                }
            }
        });

        // The time-slot viewer's selection handler books the chosen slot's id, while the book
        // button books with -1.
        mTimeSlotViewer = findViewById(R.id.restaurantShortView_listPromotion);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mTimeSlotViewer.setTransitionName(PROMOTION_TRAN_NAME);
        }

        mTimeSlotViewer.setListener(new OnTimeSlotSelectedListener() {
            @Override
            public void onTimeSlotSelected(@NonNull TimeSlot timeslot) {
                // go booking activity
                ServiceHost.handleEventTrackingAnalytics("RestaurantDetailActivity",
                        "TimeSlot-Click",
                        "Go-Booking-Activity-V2-" + mRestaurant.getName() + "-TimeSlotID-" + timeslot.getId());

                // Track booking / view from detail
                Map<String, Object> eventProps = new HashMap<>();
                eventProps.put("restaurant_id", mRestaurantId);
                FirebaseTracking.INSTANCE.addEvent("restaurant_detail_booking_view", eventProps);

                startBookingActivity((int) mRestaurantId, timeslot.getId());
            }
        });
        mTimeSlotViewer.setDisplayType(1);

        mFoodViewPager = findViewById(R.id.restaurantDetail_food);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mFoodViewPager.setTransitionName(GALLERY_TRAN_NAME);
        }
        // Taps are ignored while loading or before the restaurant arrives; otherwise one tap logs
        // a gallery page view, an event and a Firebase event, and opens the gallery (which logs
        // its own page view).
        mFoodViewPager.listener = new HorizonGalleryListener() {

            @Override
            public void galleryClick(int index) {

                if (mLoadingControlIsVisible || mRestaurant == null) {
                    // restaurant hasn't loaded yet, or loading is still pending
                    return;
                }

                // Track Food Gallery Page View
                TrackingController.INSTANCE.addTracking(
                        new Track(
                                (int) mRestaurant.getId(),
                                Track.Category.PageView,
                                Track.PageView.RestaurantGallery.getString(),
                                null));


                ServiceHost.handleEventTrackingAnalytics("RestaurantDetailActivity",
                        "Banner-Click",
                        "Go-Restaurant-Detail-Gallery-Act" + mRestaurant.getName());

                Map<String, Object> eventProps = new HashMap<>();
                eventProps.put("restaurant_id", mRestaurantId);
                FirebaseTracking.INSTANCE.addEvent("restaurant_detail_banner", eventProps);

                startViewGalleryActivity(false);
            }
        };

        // The vertical full-detail list and the horizontal strip both open the same full-promotion
        // screen, whichever item is tapped; the item passed in is not used.
        mPromotionRecyclerViewFullDetail = findViewById(R.id.restDetail_act_promotion_full_detail);
        mPromotionRecyclerViewFullDetail.addItemDecoration(new SpaceItemDecoration(0, 10));
        mPromotionRecyclerViewFullDetail.listener = new PromotionSelectedListener() {
            @Override
            public void onPromotionSelected(Gallery galleryItem) {
                startFullPromotionViewPagerActivity();
            }
        };

        mPromotionRecyclerView = findViewById(R.id.restaurantDetail_inhouse_promo);
        mPromotionRecyclerView.addItemDecoration(new SpaceItemDecoration(20, 0));
        mPromotionRecyclerView.listener = new PromotionSelectedListener() {
            @Override
            public void onPromotionSelected(Gallery galleryItem) {
                startFullPromotionViewPagerActivity();
            }
        };

        mCouponRecyclerView = findViewById(R.id.restaurantDetail_coupon);
        mCouponRecyclerView.addItemDecoration(new SpaceItemDecoration(20, 0));
        mCouponRecyclerView.listener = new CouponSelectedListener() {
            @Override
            public void onCouponSelected(Voucher coupon) {
                startCouponDetailActivity(coupon);
            }
        };
        // Must run before updateDisplayWithRestaurant, because it binds mListImage and
        // mNavigation_circle_indicator, which setUiPageViewController uses.
        iniListImage();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.HORIZONTAL, false);
        mPromotionRecyclerView.setLayoutManager(layoutManager);

        LinearLayoutManager layoutManagerFull = new LinearLayoutManager(getBaseContext(), LinearLayoutManager.VERTICAL, false);
        mPromotionRecyclerViewFullDetail.setLayoutManager(layoutManagerFull);


        mNameTextView = findViewById(R.id.name_tv);
        mCuisineTextView = findViewById(R.id.cuisine_tv);
        mPriceLevelTextView = findViewById(R.id.price_range_tv);

        mDistanceTextView = findViewById(R.id.distance_tv);
        mAddressTextView = findViewById(R.id.row_address_tv);
        mPhoneTextView = findViewById(R.id.row_phone_tv);
        mWebsiteTextView = findViewById(R.id.row_website_tv);
        mOpeningHoursTextView = findViewById(R.id.row_openinghours_tv);
        mRestaurantTypeTextView = findViewById(R.id.row_type_tv);
        mFinePrintLayout = findViewById(R.id.activity_restaurant_detail_fine_print_section);
        mPromotionLayout = findViewById(R.id.activity_restaurant_detail_promotion_section);

        // Each row gets its own RowClickListener instance; the listener works out which row was
        // tapped by comparing view ids.
        ArrayList<RelativeLayout> listLayoutNeedSetClick = new ArrayList<>();

        mAddressLayout = findViewById(R.id.row_address);
        listLayoutNeedSetClick.add(mAddressLayout);

        mPhoneLayout = findViewById(R.id.row_phone);
        listLayoutNeedSetClick.add(mPhoneLayout);

        mWebsiteLayout = findViewById(R.id.row_website);
        listLayoutNeedSetClick.add(mWebsiteLayout);

        mOpeningHoursLayout = findViewById(R.id.row_openinghours);
        listLayoutNeedSetClick.add(mOpeningHoursLayout);

        mRestaurantTypeLayout = findViewById(R.id.row_type);
        listLayoutNeedSetClick.add(mRestaurantTypeLayout);

        mMenuLayout = findViewById(R.id.row_menu);
        listLayoutNeedSetClick.add(mMenuLayout);

        mAboutLayout = findViewById(R.id.row_about);
        listLayoutNeedSetClick.add(mAboutLayout);

        for (RelativeLayout hitAreaV : listLayoutNeedSetClick) {
            hitAreaV.setOnClickListener(new RowClickListener());
        }

        mBookButton = findViewById(R.id.restaurant_details_book_button);
        mBookButton.setOnClickListener(new RowClickListener());
        // Kept disabled until updateDisplayWithRestaurant finishes for a live restaurant.
        mBookButton.setEnabled(false); // disabled until we get the restaurant data

        mShareButton = findViewById(R.id.restaurantDetail_share_btn);
        mShareButton.setOnClickListener(new RowClickListener());

        mConfirmSharePopup = findViewById(R.id.restDetail_confirmShareBook);

        // Creates the web view, progress bar and text view that updateDisplayWithRestaurant later
        // shows or hides for the fine print.
        iniPolicyContent();

        // Looking the control up here means presentLoadingControl skips its own lookup.
        mLoadingControl = findViewById(R.id.restDetail_loading);
        mLoadingControl.setBGColor(R.color.lightRed);
        presentLoadingControl();
    }

    /**
     * Records the share, picks a fixed site address for the lowercased country code, and opens a
     * plain-text chooser whose message is formatted from the restaurant's name, URL and that
     * address. ViewHelper.activitySelect is the activity the share intent is built from.
     */
    private void showConfirmSharePopup() {
        // Track sharing a restaurant
        TrackingController.INSTANCE.addTracking(
                new Track(
                        (int) mRestaurantId,
                        Track.Category.Interaction,
                        Track.Interaction.SharingRestaurant.getString(),
                        null
                ));

        String countryCode = mRestaurant.getCountryCode().toLowerCase();
        switch (countryCode) {
            case "sg":
                mRestLink = "offpeak.sg";
                break;
            case "my":
                mRestLink = "offpeak.my";
                break;
            case "vn":
                mRestLink = "offpeak.vn";
                break;
            case "th":
                mRestLink = "offpeak.co.th";
                break;
        }

        // If no activity can take the chooser, the exception is only printed, and the share button
        // stays disabled until onResume runs.
        try {
            startActivityForResult(Intent.createChooser(ShareCompat.IntentBuilder.from(ViewHelper.activitySelect)
                    .setType("text/plain")
                    .setSubject("")
                    .setText(String.format(getString(R.string.sharing_restaurant),
                            mRestaurant.getName(), mRestaurant.getUrl(), mRestLink))
                    .getIntent(), getString(R.string.fragment_confirm_share_link_213)), REQ_START_SHARE);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the banner strip: a page-dot highlighter driven by scroll position, a tap that opens
     * the gallery, a half-width image size, and the dot container.
     */
    private void iniListImage() {
        mListImage = findViewById(R.id.restaurantDetail_list_image);

        mListImage.itemSelectListener = new RestaurantHorizonListImage.ItemSelectListener() {
            @Override
            public void notify(int xPoint) {
                // Pages are assumed to be the app width minus dp24 wide; for example, with an
                // image width of 928 px, xPoint 1900 gives page 1900 / 928 = 2.
                int image_width = ViewHelper.getAppWidth() - (int) getResources().getDimension(R.dimen.dp24);
                int current_Pos = xPoint / image_width;

                int numOfImages = getListBanner().size();

                // A position equal to the image count is pulled back to the last page, and a
                // negative one to the first; integer division only gives a negative result once
                // xPoint reaches minus one full image width.
                if (current_Pos == numOfImages) {
                    current_Pos--;
                } else if (current_Pos < 0) {
                    current_Pos = 0;
                }
                for (int i = 0; i < numOfImages; i++) {
                    mDots[i].setImageResource(R.drawable.nonselected_item_dot);
                }
                // Every dot is reset to unselected before the one for the current page is marked,
                // so exactly one dot shows as selected.
                if (current_Pos == mDots.length) {
                    mDots[current_Pos - 1].setImageResource(R.drawable.selected_item_dot);
                } else {
                    mDots[current_Pos].setImageResource(R.drawable.selected_item_dot);
                }
            }
        };
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mListImage.setTransitionName(LIST_IMAGE_TRAN_NAME);
        }

        // Unlike the row clicks, this tap does not check the loading flag and reads mRestaurant
        // directly.
        mListImage.onClick = new Runnable() {
            @Override
            public void run() {
                ServiceHost.handleEventTrackingAnalytics("RestaurantDetailActivity",
                        "Food-Image-Click",
                        "Go-Restaurant-Detail-Gallery-Act-" + mRestaurant.getName());
                Map<String, Object> eventProps = new HashMap<>();
                eventProps.put("restaurant_id", mRestaurantId);
                FirebaseTracking.INSTANCE.addEvent("restaurant_detail_gallery", eventProps);

                startViewGalleryActivity(false);
            }
        };

        // Height is half the width, for example 928 px wide gives 464 px high; the container gets
        // the same minimum height so it keeps its size before images load.
        int imageWidth = ViewHelper.appWidth - (int) getResources().getDimension(R.dimen.dp24);
        int imageHeight = imageWidth / 2;
        mListImage.setSizeImage(imageWidth, imageHeight);
        FrameLayout layoutAdapter = findViewById(R.id.restaurantDetail_listImageDiv);
        layoutAdapter.setMinimumHeight(imageHeight);

        mNavigation_circle_indicator = findViewById(R.id.resDetail_navigation_circle_indicator);
    }

    /**
     * Rebuilds one unselected dot per banner with dp4 side margins, then marks the first as
     * selected. Existing dots are removed only when their count equals the banner count. With no
     * banners it returns after making an empty array, before adding any view.
     */
    private void setUiPageViewController() {
        if (mNavigation_circle_indicator.getChildCount() == getListBanner().size()) {
            mNavigation_circle_indicator.removeAllViews();
        }

        mDots = new ImageView[getListBanner().size()];

        if (mDots.length == 0) {
            return;
        }
        int differencePadding = (int) getResources().getDimension(R.dimen.dp4);

        for (int i = 0; i < getListBanner().size(); i++) {
            mDots[i] = new ImageView(this);
            mDots[i].setImageResource(R.drawable.nonselected_item_dot);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            params.setMargins(differencePadding, 0, differencePadding, 0);
            mNavigation_circle_indicator.addView(mDots[i], params);
        }

        mDots[0].setImageResource(R.drawable.selected_item_dot);
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Stacks three views in the policy frame in add order: a full-size invisible web view with
     * JavaScript on, a centred dp50 small progress bar, and a full-size text view on top.
     */
    private void iniPolicyContent() {
        FrameLayout div = findViewById(R.id.restDetail_act_policy_content);

        //ini webView
        mWebView = new WebView(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        mWebView.setLayoutParams(params);
        // A plain WebViewClient keeps link navigation inside this web view instead of handing it
        // to a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setVisibility(View.INVISIBLE);
        div.addView(mWebView);

        //ini progressBar
        mProgressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleSmall);

        int size = (int) getResources().getDimension(R.dimen.dp50);
        FrameLayout.LayoutParams paramsProgressBar = new FrameLayout.LayoutParams(
                size,
                size
        );
        paramsProgressBar.gravity = Gravity.CENTER;
        mProgressBar.setLayoutParams(paramsProgressBar);
        div.addView(mProgressBar);

        //ini aboutUs View
        mAboutUsTxt = new TextView(this, null);
        String path = "fonts/Roboto-Light.ttf";
        // load the font from file (set here to the Light font)
        Typeface tf = Typeface.createFromAsset(getAssets(), path);

        mAboutUsTxt.setTypeface(tf);

        FrameLayout.LayoutParams paramsAboutUsTxt = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        mAboutUsTxt.setLayoutParams(paramsAboutUsTxt);

        // getDimension already returns pixels for the sp resource, so the size is set in PX units
        // to avoid scaling it twice.
        mAboutUsTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.text_size_16sp));
        mAboutUsTxt.setTextColor(ContextCompat.getColor(this, R.color.slateGrey));

        int padding = (int) getResources().getDimension(R.dimen.dp10);
        int secondPadding = (int) getResources().getDimension(R.dimen.dp16);
        mAboutUsTxt.setPadding(secondPadding, padding, secondPadding, 0);

        div.addView(mAboutUsTxt);
    }

    /**
     * Called from the address row, the map itself and its marker; it logs the map view and opens
     * the routing screen with the restaurant's id, country code, coordinates and address.
     */
    public void mapClick() {
        // Track map / routing use
        TrackingController.INSTANCE.addTracking(
                new Track(
                        (int) mRestaurant.getId(),
                        Track.Category.PageView,
                        Track.PageView.RestaurantMap.getString(),
                        null
                ));

        ServiceHost.handleScreenTrackingAnalytics("Restaurant-Map-" + mRestaurantId);
        ServiceHost.handleEventTrackingAnalytics("RestaurantDetailActivity",
                "Address-Click",
                "Go-Map-Routing-Activity-" + mRestaurant.getName());

        Map<String, Object> eventProps = new HashMap<>();
        eventProps.put("restaurant_id", mRestaurantId);
        FirebaseTracking.INSTANCE.addEvent("restaurant_detail_address", eventProps);

        Intent intent = new Intent(this, MapRoutingActivity.class);
        intent.putExtra("REST_ID", (int) mRestaurantId);
        intent.putExtra("COUNTRY_CODE", mRestaurant.getCountryCode());
        intent.putExtra("LATLNG", mRestaurant.getLatLng());
        intent.putExtra("LOCATION_ADDRESS", mRestaurant.getAddress());
        startActivity(intent);
    }

    /**
     * The map is a static preview: gestures and the toolbar are turned off, and any tap on the map
     * or marker opens routing instead.
     */
    @Override
    public void onMapReady(GoogleMap mGoogleMap) {
        // The parameter shares the field's name, so the field is written through this and every
        // later line uses the parameter.
        this.mGoogleMap = mGoogleMap;
        mGoogleMap.getUiSettings().setAllGesturesEnabled(false);
        mGoogleMap.getUiSettings().setMapToolbarEnabled(false);

        LatLng mLockationLatLng = new LatLng(mRestaurant.getLatitude(), mRestaurant.getLongitude());

        // The pushpin bitmap is rendered by the helper, and its anchor comes from the same bitmap
        // so the pin's point sits on the restaurant's coordinates.
        Bitmap bmp = ViewHelper.rendMapMarkerIconBmp(this, R.drawable.ic_map_pushpin, 20);
        float[] anchorMarker = ViewHelper.getMarkerAnchor(bmp);
        mGoogleMap.addMarker(new MarkerOptions().position(mLockationLatLng)
                .icon(BitmapDescriptorFactory.fromBitmap(bmp))
                .anchor(anchorMarker[0], anchorMarker[1]));
        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                mapClick();
                // Returning false lets the map also run its default marker handling after routing
                // is opened.
                return false;
            }
        });

        mGoogleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mapClick();
            }
        });

        // Centres the camera on the restaurant at zoom 15 without animating.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLockationLatLng, 15));
    }

    /**
     * Removes this restaurant from favourites locally and remotely: it deletes both local records
     * by restaurant id, refreshes the cached restaurant, and takes the first matching entry out of
     * the active user's list (creating an empty list when it is null). It then saves the user and
     * sends the removal, ignoring the response. It needs an active user and a loaded restaurant.
     */
    public void removeFavourite(long userID) {
        Favourite favourite = new Favourite();
        favourite.restID = (int) mRestaurant.getId();
        favourite.userID = userID;
        favourite.countryCode = mRestaurant.getCountryCode();

        KeyDatabase.deleteRestaurantFavByRestaurantId((int) mRestaurant.getId(), getApplicationContext());
        KeyDatabase.deleteFavByRestaurantId((int) mRestaurant.getId(), getApplicationContext());

        ServiceHost.updateRestaurantItem(mRestaurant);

        if (ServiceHost.getActiveUser().listFavourite == null) {
            ServiceHost.getActiveUser().listFavourite = new ArrayList<>();
        }
        for (int i = 0; i < ServiceHost.getActiveUser().listFavourite.size(); i++) {
            if (ServiceHost.getActiveUser().listFavourite.get(i).restID == mRestaurant.getId()) {
                ServiceHost.getActiveUser().listFavourite.remove(i);
                break;
            }
        }
        KeyDatabase.saveUserLogin(getApplicationContext(), ServiceHost.getActiveUser());

        NetworkingClient.sharedInstance().removeFavourite(favourite, new NetworkingObjectListener<Favourite>() {
            @Override
            public void onSuccess(@Nullable Favourite object) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    /**
     * Logs two records, a page view and an interaction, then passes the about text and name as
     * extras rather than the whole restaurant.
     */
    private void startAboutRestaurantActivity() {
        // Track About this restaurant
        TrackingController.INSTANCE.addTracking(new Track(
                (int) mRestaurant.getId(),
                Track.Category.PageView,
                Track.PageView.RestaurantAbout.getString(),
                null
        ));

        ServiceHost.handleScreenTrackingAnalytics("Restaurant-About-" + mRestaurant.getId());
        ServiceHost.handleEventTrackingAnalytics("RestaurantDetailActivity",
                "About-Restaurant-Click",
                "Go-Restaurant-About-Activity-" + mRestaurant.getName());

        // Track about from detail (different to above)
        TrackingController.INSTANCE.addTracking(new Track(
                (int) mRestaurantId,
                Track.Category.Interaction,
                Track.Interaction.AboutThisRestaurant.getString(),
                null
        ));

        Map<String, Object> eventProps = new HashMap<>();
        eventProps.put("restaurant_id", mRestaurantId);
        FirebaseTracking.INSTANCE.addEvent("restaurant_detail_about", eventProps);

        Intent intent = new Intent(this, RestaurantAboutActivity.class);
        intent.putExtra("RESTAURANT_ABOUT_US", mRestaurant.getAbout());
        intent.putExtra("RESTAURANT_NAME", mRestaurant.getName());
        startActivity(intent);
    }

    /**
     * Logs the page view and events, then opens the in-app website screen with the restaurant's
     * website address.
     */
    private void startWebsiteActivity() {
        // Track view website
        TrackingController.INSTANCE.addTracking(new Track(
                (int) mRestaurant.getId(),
                Track.Category.PageView,
                Track.PageView.RestaurantWebsite.getString(),
                null
        ));

        ServiceHost.handleEventTrackingAnalytics("RestaurantDetailActivity",
                "Website-Click",
                "Go-Website-Activity-" + mRestaurant.getName());
        ServiceHost.handleScreenTrackingAnalytics("Restaurant-Website-" + mRestaurant.getId());

        Map<String, Object> eventProps = new HashMap<>();
        eventProps.put("restaurant_id", mRestaurantId);
        FirebaseTracking.INSTANCE.addEvent("restaurant_detail_website", eventProps);
        Intent intent = new Intent(this, WebsiteActivity.class);
        intent.putExtra("RESTAURANT_WEBSITE", mRestaurant.getWebsiteAddress());
        startActivity(intent);
    }

    /**
     * Chosen by the menu row only when menu categories exist; the whole restaurant object goes
     * along as an extra with its id and country code.
     */
    private void startMenuActivity() {
        // Track view menu page
        TrackingController.INSTANCE.addTracking(new Track(
                (int) mRestaurant.getId(),
                Track.Category.PageView,
                Track.PageView.RestaurantMenu.getString(),
                null
        ));

        ServiceHost.handleEventTrackingAnalytics("RestaurantDetailActivity",
                "Menu-Click",
                "Go-Menu-Activity-" + mRestaurant.getName());

        Map<String, Object> eventProps = new HashMap<>();
        eventProps.put("restaurant_id", mRestaurantId);
        FirebaseTracking.INSTANCE.addEvent("restaurant_detail_menu", eventProps);

        Intent intent = new Intent(this, MenuActivity.class);
        intent.putExtra(RESTAURANT_ID, mRestaurantId);
        intent.putExtra("COUNTRY_CODE", mRestaurant.getCountryCode());
        intent.putExtra("RESTAURANT", mRestaurant);
        startActivity(intent);
    }

    /**
     * Both modes open the same gallery activity with the whole restaurant; the flag only decides
     * whether a menu or a gallery page view is recorded.
     */
    private void startViewGalleryActivity(Boolean isViewMenu) {
        if (isViewMenu) {
            // Track menu page view
            TrackingController.INSTANCE.addTracking(new Track(
                    (int) mRestaurant.getId(),
                    Track.Category.PageView,
                    Track.PageView.RestaurantMenu.getString(),
                    null
            ));
        } else {
            // Track gallery page view
            TrackingController.INSTANCE.addTracking(new Track(
                    (int) mRestaurant.getId(),
                    Track.Category.PageView,
                    Track.PageView.RestaurantGallery.getString(),
                    null
            ));
        }

        ServiceHost.handleScreenTrackingAnalytics("Restaurant-Gallery-" + mRestaurant.getId());

        Intent intent = new Intent(this, RestaurantDetailGalleryAct.class);
        intent.putExtra("RESTAURANT", mRestaurant);
        startActivity(intent);
    }

    /**
     * Passes only the id, so the promotion screen works from that id alone.
     */
    private void startFullPromotionViewPagerActivity() {
        Intent intent = new Intent(this, FullPromotionViewPagerActivity.class);
        intent.putExtra(RESTAURANT_ID, mRestaurantId);
        startActivity(intent);
    }

    /**
     * Opens the coupon detail for the tapped voucher with TYPE 0.
     */
    private void startCouponDetailActivity(Voucher coupon) {
        Intent intent = new Intent(this, CouponDetailActivity.class);
        intent.putExtra("COUPON", coupon);
        intent.putExtra("TYPE", 0);
        startActivity(intent);
    }

    /**
     * Login comes first, so a logged-out user gets the dialog and nothing is tracked. Ids are
     * widened back to long for the extras; the book button passes -1 as the slot id, and a chosen
     * time slot passes its own id.
     */
    private void startBookingActivity(int restaurantId, int timeSlotId) {
        if (ServiceHost.getActiveUser() == null) {
            // User not logged in, show login/signup popup
            showSignUpLoginDialog();
            return;
        }

        // Track booking creation
        TrackingController.INSTANCE.addTracking(new Track(
                restaurantId,
                Track.Category.PageView,
                Track.PageView.BookingCreate.getString(),
                null
        ));

        ServiceHost.handleEventTrackingAnalytics(("RestaurantDetailActivity"),
                "Book-Button-Click", "Go-Booking-Activity-V2-" + mRestaurant.getName());

        // Track book now pressed
        TrackingController.INSTANCE.addTracking(new Track(
                (int) mRestaurantId,
                Track.Category.Interaction,
                Track.Interaction.BookNowButton.getString(),
                null
        ));

        Map<String, Object> eventProps = new HashMap<>();
        eventProps.put("restaurant_id", mRestaurantId);
        FirebaseTracking.INSTANCE.addEvent("restaurant_detail_book", eventProps);

        Intent intent = new Intent(this, BookingActivityV2.class);
        intent.putExtra(RESTAURANT_ID, (long) restaurantId);
        intent.putExtra("TIMETABLE_ID", (long) timeSlotId);
        intent.putExtra("RESTAURANT_NAME", mRestaurant.getName());
        startActivity(intent);
    }

    /**
     * Passes the raw OSM hours and public-holiday strings so the next screen can parse them
     * itself; only reachable when mOSMHourParser exists.
     */
    private void startOpeningHoursActivity() {
        Map<String, Object> eventProps = new HashMap<>();
        eventProps.put("restaurant_id", mRestaurantId);
        FirebaseTracking.INSTANCE.addEvent("restaurant_detail_openinghours_view", eventProps);

        Intent intent = new Intent(this, OpeningHoursActivity.class);
        intent.putExtra("osm-hour", mRestaurant.getOSMOpeningHours());
        intent.putExtra("public-holiday", mRestaurant.getPublicHoliday());
        startActivity(intent);
    }

    /**
     * The call runs from inside Permission.checkPhoneCall through the TimerTask;
     * onRequestPermissionsResult forwards the user's answer to Permission.response.
     */
    private void call() {
        Permission.checkPhoneCall(new TimerTask() {
            @Override
            public void run() {
                RestaurantDetailActivity.this.makePhoneCall();
            }
        }, this);
    }

    /**
     * ACTION_CALL needs the call permission, so lint's check is suppressed; this method is only
     * reached from the task that call() hands to Permission.checkPhoneCall.
     */
    @SuppressLint("MissingPermission")
    private void makePhoneCall() {
        Map<String, Object> eventProps = new HashMap<>();
        eventProps.put("restaurant_id", mRestaurantId);
        FirebaseTracking.INSTANCE.addEvent("restaurant_detail_call", eventProps);

        Intent intent = new Intent(Intent.ACTION_CALL);

        try {
            intent.setData(Uri.parse("tel:" + mRestaurant.getPhoneNumber()));
            startActivity(intent);
        } catch (ActivityNotFoundException activityException) {
            // Shown when no activity can handle the call intent.
            Toast.makeText(this, "Unable to dial: Error 3819", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Results are ignored, including the share chooser's REQ_START_SHARE.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * A successful response with a null restaurant is ignored, so the banner and disabled booking
     * stay as they are. An error hides the banner and shows a popup that closes the screen when
     * cancelled.
     */
    private void getRestaurantDetails() {
        NetworkingClient.sharedInstance().getDetailsForRestaurant(mRestaurantId, new NetworkingObjectListener<Restaurant>() {
            @Override
            public void onSuccess(@Nullable Restaurant object) {
                if (object != null) {
                    mRestaurant = object;
                    updateDisplayWithRestaurant();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                hideLoading();
                showLoadingRestaurantError("There was an error loading this screen. Please try again later.");
            }
        });
    }

    /**
     * Returns the restaurant's own gallery list, or a new empty list when the restaurant or its
     * gallery is missing.
     */
    @NonNull
    private ArrayList<Gallery> getAllGallery() {
        if (mRestaurant == null || mRestaurant.listRestaurant_Gallery == null) {
            return new ArrayList<>();
        }

        return mRestaurant.listRestaurant_Gallery;
    }

    /**
     * Builds a new list of full-size banner URLs on every call; the scroll listener, the dot
     * builder and the feed item each call it again rather than keeping a copy.
     */
    @NonNull
    private ArrayList<String> getListBanner() {
        ArrayList<String> listImage = new ArrayList<>();
        if (mRestaurant == null || mRestaurant.listRestaurant_Banner == null) {
            return listImage;
        }

        for (Banner banner : mRestaurant.listRestaurant_Banner) {
            listImage.add(banner.mImageFullUrl);
        }

        return listImage;
    }


    /**
     * Only a missing restaurant gives an empty list; otherwise the restaurant's promotion list is
     * returned as it is.
     */
    @NonNull
    private ArrayList<Gallery> getAllPromotions() {
        if (mRestaurant == null) {
            return new ArrayList<>();
        }
        return mRestaurant.listRestaurant_Promo;
    }

    /**
     * Same pattern as getAllPromotions, for the restaurant's voucher list.
     */
    @NonNull
    private ArrayList<Voucher> getAllCoupons() {
        if (mRestaurant == null) {
            return new ArrayList<>();
        }
        return mRestaurant.listRestaurant_Voucher;
    }

    /**
     * An error leaves the icon and mIsFavourite unchanged.
     */
    public void checkFavourite() {
        UserController.getShared().loadFavouriteRestaurantIds(new NetworkingArrayListener<Integer>() {
            @Override
            public void onSuccess(@NonNull ArrayList<Integer> listFavouriteRestaurantID) {
                // The cast makes contains autobox an Integer; a long would box to Long, which
                // never equals the list's Integer entries.
                if (listFavouriteRestaurantID.contains((int) mRestaurantId)) {
                    mFavouriteImageView.setImageResource(R.drawable.ic_restaurantdetails_favourite);
                    mIsFavourite = true;
                } else {
                    mFavouriteImageView.setImageResource(R.drawable.ic_restaurantdetails_nofavourite);
                    mIsFavourite = false;
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });

    }

    /**
     * One click handler shared by the rows, book button and share button; it tells them apart by
     * comparing the tapped view's id with each bound view's id.
     */
    private class RowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // don't allow clicks if loading, or we don't have a restaurant
            if (mLoadingControlIsVisible || mRestaurant == null) {
                return;
            }

            // Dispatch on the clicked view
            if (v.getId() == mAddressLayout.getId()) {
                mapClick();

            } else if (v.getId() == mPhoneLayout.getId()) {
                call();

            } else if (v.getId() == mWebsiteLayout.getId()) {
                startWebsiteActivity();

            } else if (v.getId() == mMenuLayout.getId()) {
                // Menu categories take priority; without them the row opens the gallery in menu
                // mode, and the row is hidden entirely when there are no menu images either.
                if ((mRestaurant.restaurantMenu != null && mRestaurant.restaurantMenu.getMainCategories().size() > 0)) {
                    startMenuActivity();
                } else {
                    startViewGalleryActivity(true);
                }

            } else if (v.getId() == mAboutLayout.getId()) {
                startAboutRestaurantActivity();

            } else if (v.getId() == mBookButton.getId()) {
                // The book button has no chosen slot, so it passes -1 as the slot id.
                startBookingActivity((int) mRestaurantId, -1);

            } else if (v.getId() == mShareButton.getId()) {
                Toast.makeText(
                        getApplicationContext(),
                        getString(R.string.title_loading_sharing_screen),
                        Toast.LENGTH_SHORT
                ).show();
                // The button is disabled before the chooser opens, so repeated taps cannot stack
                // choosers; onResume turns it back on.
                mShareButton.setEnabled(false);
                showConfirmSharePopup();

            } else if (v.getId() == mOpeningHoursLayout.getId()) {
                // Rows without parsed OSM hours do nothing; otherwise the opening-hours screen
                // opens first and the page view is tracked after it.
                if (mOSMHourParser == null) {
                    return;
                }
                startOpeningHoursActivity();

                // Track opening hours page view
                TrackingController.INSTANCE.addTracking(new Track(
                        (int) mRestaurantId,
                        Track.Category.PageView,
                        Track.PageView.RestaurantOpeningHour.getString(),
                        null
                ));
            }
        }
    }
}
