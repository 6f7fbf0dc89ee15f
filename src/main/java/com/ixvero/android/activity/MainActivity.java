/*
 * Runs the app's main screen: a five-page ViewPager (home, search, feed, bookings and favourites,
 * settings) under a top menu, with overlays for upcoming bookings, cancelling a booking, booking
 * history, an update prompt, a no-internet banner and a search filter. onCreate reads the country
 * and first-run flag from the intent, then reaches prepareActivity either directly or through
 * checkGPS. prepareActivity does the one-time setup on its first call and a lighter refresh on
 * every later call from onRestart. A handler sends tracking data every ten seconds, and broadcast
 * receivers switch tabs, recheck connectivity or refresh menu badges. Back presses close open
 * overlays first, then return to home, and exit only on a second press within five seconds.
 */
package com.ixvero.android.activity;

import android.animation.Animator;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvero.android.MPView.BookingFrag;
import com.ixvero.android.MPView.BookingHistoryControl;
import com.ixvero.android.MPView.CancelBookingControl;
import com.ixvero.android.MPView.DisconnectPopupControl;
import com.ixvero.android.MPView.FavouritePagerFragment;
import com.ixvero.android.MPView.FeedFragment;
import com.ixvero.android.MPView.HomeFragment;
import com.ixvero.android.MPView.LoadingControl;
import com.ixvero.android.MPView.PopupNotifyUpdateControl;
import com.ixvero.android.MPView.SearchFilterFragment;
import com.ixvero.android.MPView.SearchFragment;
import com.ixvero.android.MPView.SettingFragment;
import com.ixvero.android.MPView.TopMenu;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.MPView.ViewLib.ArcTranslateAnimation;
import com.ixvero.android.Models.Booking;
import com.ixvero.android.Models.Favourite;
import com.ixvero.android.Models.Filter;
import com.ixvero.android.Models.NotificationMessage;
import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.Models.Service.KeyDatabase;
import com.ixvero.android.Models.Service.LocationClient;
import com.ixvero.android.Models.Service.NetworkingArrayListener;
import com.ixvero.android.Models.Service.NetworkingClient;
import com.ixvero.android.Models.Service.NetworkingObjectListener;
import com.ixvero.android.Models.Service.NotificationCenterObserver;
import com.ixvero.android.Models.Service.OffpeakMessagingService;
import com.ixvero.android.Models.Service.Permission;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.Models.Track;
import com.ixvero.android.Models.User;
import com.ixvero.android.Models.Voucher;
import com.ixvero.android.R;
import com.ixvero.android.controller.FeedController;
import com.ixvero.android.controller.TrackingController;
import com.ixvero.android.controller.UserController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Main activity that shows different fragments:
 * HomeFragment, FeedFragment, SearchFragment, FavouriteFragment, and SettingFragment
 */
public class MainActivity extends OPBaseActivity {

	/* region Constants */
	public static final String DESTINATION_ID = "DESTINATION_ID";
	/**
	 * Intent extra keys read in onCreate and prepareActivity to pick the country, first-run path
	 * and notification deep link.
	 */
	public static final String NOTIFICATION_TYPE = "NOTIFICATION_TYPE";
	public static final String COUNTRY = "COUNTRY";
	/**
	 * Delay in milliseconds between tracking sends, passed to postDelayed: 10000 ms is ten
	 * seconds.
	 */
	public static final int TIME_TO_SEND_TRACKING = 10000;
	public static final String IS_FIRST_RUN = "IS_FIRST_RUN";
	/**
	 * Permission request codes matched in onRequestPermissionsResult. They are dispatched apart
	 * from the activity-result codes below, so shared values such as 3 and 4 do not collide.
	 */
	public static final int CALL_PHONE = 3;
	public static final int READ_CALENDAR = 4;
	public static final int WRITE_CALENDAR = 5;
	public static final int LOCATION_PERMISSION = 1;
	/**
	 * Activity-result request codes matched in onActivityResult.
	 */
	public static final int REQ_OPEN_GPS = 2;
	public static final int REQ_SHARE = 3;
	public static final int REQ_BOOK_CALENDAR = 4;
	public static boolean refeshGPS;
	/**
	 * On an OK result the returned intent's "result" extra picks goHomePage or loginFinish.
	 */
	public static final int GO_HOME_PAGE = 5;
	/**
	 * Request code used by goNotifyOpenGPS; an OK result opens the country selection dialog.
	 */
	public static final int SHOW_COUNTRY_POPUP = 6;
	/* endregion */

	/* region Variables */
	private View mRootView;
	/**
	 * Guards actButtonClick. Cleared when the button starts its flight to the screen centre and
	 * set back to true only when the return flight in hideBookPanel ends, so taps during either
	 * animation are ignored.
	 */
	public boolean actionBuClickable = true;
	/**
	 * In the shown code this static flag is only reset to false in the resume branch of
	 * prepareActivity.
	 */
	public static boolean THEMERESULTACT;
	/**
	 * Set to true when a guest opens the bookings page, just before the sign-up or login dialog is
	 * shown.
	 */
	public static boolean activeFavoritePage = false;
	public TopMenu mTopMenu;
	private CardView mBookingPanel;
	private FloatingActionButton mActionButton;
	/**
	 * Looked up again lazily in the show and hide methods if still null.
	 */
	private DisconnectPopupControl mNoInternetLayout; 
	private CancelBookingControl mCancelBookingPanel;
	private BookingHistoryControl mBookHistoryPanel;
	private PopupNotifyUpdateControl mPopupNotifyUpdate;
	public boolean isShowLoading = false;
	/**
	 * mViewPager holds the five main pages; mBookingPager pages through the upcoming bookings in
	 * the booking panel.
	 */
	private ViewPager mViewPager, mBookingPager;
	/**
	 * Adapter over mBookingFragList. showBookingDetailsByBooking swaps in a one-page adapter, and
	 * setBookingData puts this one back.
	 */
	private FragmentStatePagerAdapter mAdapterBooking;
	private TextView mNumberBookingText;
	private LinearLayout mDarkBackgroundLayout;
	/**
	 * Non-null exactly while the search filter fragment is shown, and used as the open flag by the
	 * show and hide methods and by onBackPressed.
	 */
	private SearchFilterFragment filterFragment;
    /**
     * Overlay behind the filter; tapping it closes the filter, and it is clickable only while the
     * filter is open.
     */
    private LinearLayout searchDarkLayout;

	// Main fragment of app
	private HomeFragment mHomeFragment;
	private FavouritePagerFragment mFavouriteFragment;
	private SearchFragment mSearchFragment;
	private SettingFragment mSettingFragment;
	private FeedFragment mFeedFragment;

	/**
	 * One BookingFrag per upcoming booking, rebuilt from scratch by each setBookingData call.
	 */
	@NonNull private ArrayList<BookingFrag> mBookingFragList = new ArrayList<>();
	/**
	 * Set to false by showBookingDetailsByBooking, whose path does not fly the button out. The
	 * next hideBookPanel then skips the button's return arc once and sets it back to true.
	 */
	private boolean mAnimateFloatingButton = true;
    /**
     * Comes from the IS_FIRST_RUN extra. It routes onCreate through checkGPS, is changed by the
     * location permission result, and forces a home presenter setup in prepareActivity.
     */
    private boolean mIsFirstRun = false;
    /**
     * True until the first prepareActivity call, which clears it and does the full setup; every
     * later call takes the resume branch.
     */
    private boolean mFirstRun = true;
    /**
     * Index of the shown main page (0 home, 1 search, 2 feed, 3 bookings, 4 settings), kept in
     * step by onPageSelected and the navigation methods.
     */
    private int mPageSelect = 0;
	/**
	 * Booking page height: the app height minus the dp80 dimension, recomputed each time a
	 * BookingFrag is built.
	 */
	private int mHeightBookingPager = 0;
    /**
     * Time in milliseconds of the last trending reload, used to throttle reloads on resume to one
     * per five seconds.
     */
    private long mStart;
    public static long start;
    public static long end;
    public static boolean isCountryUnavailable;
	/**
	 * Handler on the main thread that runs the self-rescheduling tracking task until onDestroy
	 * clears it.
	 */
	private final Handler mTrackingHandler = new Handler();
	/**
	 * Receivers kept in fields so onDestroy can unregister them; mBadgeCountReceiver is created
	 * lazily in prepareActivity.
	 */
	private BroadcastReceiver mBadgeCountReceiver;
	private BroadcastReceiver mViewBookingsReceiver;
	private BroadcastReceiver mViewVouchersReceiver;
	private BroadcastReceiver mInternetReceiver;
	//endregion

	/**
	 * Called when the MainActivity is first created
	 *
	 * @param savedInstanceState The state the activity was in, if the activity had been restarted from a previous state
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mRootView = findViewById(R.id.main_act_rootView);
		// Static reference to this activity that other calls here rely on, such as the ServiceHost
		// booking reset and the location permission request. It is set again in onRestart.
		ViewHelper.activitySelect = this;
		// If the intent has no extras, getExtras returns null and the NullPointerException is
		// caught and printed. mIsFirstRun then stays false, so the normal prepareActivity path
		// runs.
		try {
			Intent intent = getIntent();
			LocationClient.sharedInstance().setCountry(intent.getExtras().getString(COUNTRY), false);
			mIsFirstRun = intent.getExtras().getBoolean(IS_FIRST_RUN);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Base time for the five-second trending reload throttle in the resume branch of
        // prepareActivity.
        mStart = Calendar.getInstance().getTime().getTime();
        // Both paths reach prepareActivity; the first-run path, through checkGPS, may also open
        // the GPS prompt.
        if (!mIsFirstRun){
            prepareActivity();
            Log.v("asdfghjkl", "wtf");
        }
		else{
            checkGPS();
            Log.v("asdfghjkl", "ftw");
        }
		ServiceHost.handleScreenTrackingAnalytics("Main");
		setUpTimerForTrackingToSend();
		// Scroll-to-top handler, acting only on page 0 (the home list) and page 3. On page 3 it
		// uses the favourites pager tab: 0 bookings, 1 vouchers, 2 favourite restaurants.
		addScrollUpButton((LinearLayout) findViewById(R.id.scroll_up_layout), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPageSelect == 0) {
					if (mHomeFragment == null) {
						return;
					}

					if (mHomeFragment.mListResAndBanner == null) {
						return;
					}
					mHomeFragment.mListResAndBanner.smoothScrollToPosition(0);
				}
				if (mPageSelect == 3) {
					if (mFavouriteFragment == null)
						return;
					switch (mFavouriteFragment.getCurrentPage()) {
						case 0:
							if (mFavouriteFragment.bookingsListFragment != null)
								mFavouriteFragment.bookingsListFragment.scrollToTop();
							break;
						case 1:
							if (mFavouriteFragment.vouchersListFragment != null)
								mFavouriteFragment.vouchersListFragment.scrollToTop();
							break;
						case 2:
							if (mFavouriteFragment.favouriteRestaurantListFragment != null)
								mFavouriteFragment.favouriteRestaurantListFragment.scrollToTop();
							break;
					}
				}
			}
		});
		// Registered on the application context until onDestroy.
		NotificationCenterObserver.addObserver(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.bookingDialogViewBookings, mViewBookingsReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Opens tab 0 (bookings) of the bookings page.
				showBookingsFragment(0);
			}
		});
		NotificationCenterObserver.addObserver(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.viewVouchers, mViewVouchersReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Opens tab 1 (vouchers) of the bookings page.
				showBookingsFragment(1);
			}
		});

		NotificationCenterObserver.addObserver(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.internetRefresh, mInternetReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Rechecks connectivity to show or hide the no-internet banner.
				checkInternet();
			}
		});
	}

	// Send tracking info every 10 seconds
	private void setUpTimerForTrackingToSend() {
		// Each run sends the tracking data and then posts itself again, giving a repeating
		// ten-second cycle rather than a single send.
		mTrackingHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				TrackingController.INSTANCE.sendTracking();
				setUpTimerForTrackingToSend();
			}
		}, TIME_TO_SEND_TRACKING);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ViewHelper.activitySelect = this;
		// mFirstRun is already false here, so this runs the resume branch: bookings refresh,
		// banner reload, badges and connectivity.
		prepareActivity();
	}

	@Override
	protected void onDestroy() {
		// Passing null removes every pending runnable, which ends the tracking chain. Without it
		// the handler would keep firing after the activity is destroyed.
		mTrackingHandler.removeCallbacksAndMessages(null);
		NotificationCenterObserver.removeObserver(this, mBadgeCountReceiver);
		NotificationCenterObserver.removeObserver(this, mViewBookingsReceiver);
		NotificationCenterObserver.removeObserver(this, mViewVouchersReceiver);
		NotificationCenterObserver.removeObserver(this, mInternetReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, final Intent intent) {
		switch (requestCode) {
			case REQ_OPEN_GPS: {
				// Returning from the GPS settings screen triggers a new location fix.
				LocationClient.sharedInstance().refreshLocation();
			}
			break;
			case REQ_SHARE:
				break;
			case GO_HOME_PAGE:
				// The extra is read before resultCode is checked.
				String data = intent.getStringExtra("result");
				if (resultCode == RESULT_OK) {
					if (data.equals("goHomePage"))
						goHomePage();
					else
						if (data.equals("loginFinish"))
							loginFinish();

				}
				break;
			case SHOW_COUNTRY_POPUP:
				if (resultCode == RESULT_OK) {
					showCountryPopup();
				}
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		switch (requestCode) {
			case LOCATION_PERMISSION: {
				// A cancelled request delivers an empty grantResults array, which counts as
				// denied.
				boolean isAllowPermission = (grantResults.length > 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED;
				if (isAllowPermission) {
                    // Granted: mIsFirstRun is cleared, and location services are checked.
                    // goNotifyOpenGPS is passed true here, against false from
                    // askLocationPermissionAndEnable.
                    mIsFirstRun = false;
					// Check GPS is enabled
					if (!LocationClient.isLocationServicesEnabled()) {
                        goNotifyOpenGPS(true);
					} else {
						LocationClient.sharedInstance().refreshLocation();
					}
				}
                else {
                    // Denied: the first-run flag is set again, the end time is recorded, and the
                    // user picks a country by hand instead of by location.
                    mIsFirstRun = true;
                    end = Calendar.getInstance().getTime().getTime();
					showCountryPopup();
                }
			}
			break;
			case READ_CALENDAR:
			case WRITE_CALENDAR:
			case CALL_PHONE: {
				// If request is cancelled, the result arrays are empty.
				boolean isAllowPermission = (grantResults.length > 0) && grantResults[0] == PackageManager.PERMISSION_GRANTED;
				// All three codes share one handler; Permission.response receives only the granted
				// flag, not which permission it was for.
				Permission.response(isAllowPermission);
			}
			break;
		}
	}

	@Override
	public void onBackPressed(){
		// Back closes the first open layer in this order: search filter, booking history, booking
		// panel, cancel panel. hideSearchFilterFragment(false) may show a confirmation dialog
		// instead of closing.
		if (filterFragment != null) {
			hideSearchFilterFragment(false);
		}
		else if(mBookHistoryPanel != null && mBookHistoryPanel.getVisibility() == View.VISIBLE){
			hideBookHistoryPanel();
		}
			else if(mBookingPanel != null && mBookingPanel.getVisibility() == View.VISIBLE){
				hideBookPanelAni();
			}
			else if(mCancelBookingPanel != null && mCancelBookingPanel.getVisibility() == View.VISIBLE){
				hideCancelBookingPanel();
			}
			else {
				// Off the home page, back returns to home instead of leaving.
				if(mPageSelect != 0)
					goHomePage();
				else {
					// Exit needs two presses within 5000 ms. A press at t=0 shows the toast, a
					// press at t=3000 sends tracking and exits, and a press at t=6000 would only
					// show the toast again.
					long currentTime = new Date().getTime();
					if(currentTime - mLastHitBack > 5*1000){
						mLastHitBack = currentTime;
						Toast.makeText(this,getString(R.string.activity_main_exit_apps_165),Toast.LENGTH_SHORT).show();
					}else{
						TrackingController.INSTANCE.sendTracking();
						super.onBackPressed();
					}
				}
			}
	}
	public void goHomePage(){
		// Set before setCurrentItem so the value is right even if no page-change callback fires
		// because page 0 is already shown.
		mPageSelect = 0;
		mViewPager.setCurrentItem(0);
	}
	/**
	 * Resets the home timetable and the stored booking data, then rebuilds the booking pager from
	 * the upcoming bookings. With no pages left, the booking panel is hidden if open, the button
	 * is hidden and a bookingListRefresh notification is posted.
	 */
	public void resetBooking(){
		mHomeFragment.resetTimeTableData();
		ServiceHost.resetBookingData(ViewHelper.activitySelect);
		setBookingData(UserController.getShared().getUpcomingBookings());

		if(mBookingFragList.size() > 0) {
			mActionButton.show();
		} else {
			if(mBookingPanel.getVisibility() == View.VISIBLE && mBookingFragList.size() == 0)
				hideBookPanelAni();
			mActionButton.hide();
			NotificationCenterObserver.postNotification(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.bookingListRefresh, null);
		}
	}

	/**
	 * pageSearch is used as the pager index directly; prepareActivity passes the current
	 * mPageSelect.
	 */
	public void showSearchFrag(String keywords, int pageSearch){
		mViewPager.setCurrentItem(pageSearch,true);
        mSearchFragment.setKeywords(keywords);
	}

	public void showFeedFrag(){
		// Page 2 is the feed.
		mViewPager.setCurrentItem(2,true);
	}

	/**
	 * Moves to page 3 and selects the tab only if the favourites fragment and its inner pager
	 * exist; otherwise just the page changes.
	 */
	public void showBookingsFragment(int tabPage){
		mPageSelect = 3;
		mViewPager.setCurrentItem(3,true);
		if(mFavouriteFragment != null && mFavouriteFragment.mViewPager != null)
			mFavouriteFragment.goToSelectedTab(tabPage);
	}
	public void showHotPick(){
		mHomeFragment.setTabToHotPick();
	}
    public View getRootView(){
        return mRootView;
    }

	public void loginFinish(){
		mSettingFragment.checkUserLogin();
	}

    private long mLastHitBack = 0;

	/**
	 * Counts of zero or below are all sent as 0.
	 */
	public void setNumberNotification(int pageIndex, int count) {
		if(count > 0)
			mTopMenu.setNumberNotify(pageIndex, count);
		else
			mTopMenu.setNumberNotify(pageIndex, 0);
	}

	/**
	 * Show the RestaurantDetailActivity activity with the correct information
	 *
	 * @param restaurantId The unique number used to identify the specific restaurant to display
	 *
	 */
	public void goRestaurantDetailAct(int restaurantId){
		Intent intent = new Intent(this, RestaurantDetailActivity.class);
		// The id is widened to long for the RESTAURANT_ID extra, matching the long extras used for
		// booking.
		intent.putExtra("RESTAURANT_ID", (long)restaurantId);
		startActivity(intent);
	}

	/**
	 * Show the CouponDetailActivity with the correct information
	 *
	 * @param voucher The info to use to set up the activity
	 * @param type The type of voucher
	 *
	 */
	public void goCouponDetailAct(Voucher voucher, int type){
		Intent intent = new Intent(this, CouponDetailActivity.class);
		intent.putExtra("COUPON", voucher);
		intent.putExtra("TYPE",type);
		startActivity(intent);
	}

	/**
	 * Show the BookingActivity screen
	 *
	 * @param resName The restaurantName
	 * @param restId The restaurantId
	 * @param timeID The TimeId of the booking
	 * @param fromFavourite Unused
	 *
	 */
	public void startBookingActivity(String resName,long restId, int timeID,boolean fromFavourite){
		// Guests get the sign-up or login dialog, and neither tracking nor the booking screen
		// follows.
		User checkActiveUser = ServiceHost.getActiveUser();
		if (checkActiveUser == null) {
			showSignUpLoginDialog();
			return;
		}

		// add tracking for BookingCreate
		TrackingController.INSTANCE.addTracking(new Track((int)restId, Track.Category.PageView, Track.PageView.BookingCreate.getString(), null));
		Intent mainIntent = new Intent(this, BookingActivityV2.class);
		mainIntent.putExtra("RESTAURANT_ID", restId);
		// The timetable id is widened to long for the extra.
		mainIntent.putExtra("TIMETABLE_ID", (long)timeID);
		mainIntent.putExtra("RESTAURANT_NAME", resName);
		startActivity(mainIntent);
	}
	public void goRateApp(){
		// Opens the app's store page through the market scheme. If no activity handles it, the
		// ActivityNotFoundException is caught and the web store page opens instead.
		Uri uri = Uri.parse("market://details?id=com.ixvero.android");
		Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
		// No history, a separate task and a new document, so the store page is not kept in this
		// app's back stack.
		goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		try {
			startActivity(goToMarket);
		} catch (ActivityNotFoundException e) {
			startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=com.ixvero.android")));
		}
	}
	/**
	 * Maps pager positions to fragments; any index outside 0 to 4 falls back to the home fragment.
	 */
	public Fragment fragItemGet(int index){
		switch (index){
			case 0: return mHomeFragment;
			case 1: return mSearchFragment;
			case 2: return mFeedFragment;
			case 3: return mFavouriteFragment;
			case 4: return mSettingFragment;
		}
		return mHomeFragment;
	}

	public void actButtonClick(View v){
		// Ignored while a flight animation is running; see actionBuClickable.
		if(!actionBuClickable) return;
		mNumberBookingText.setVisibility(View.VISIBLE);

		actionBuClickable = false;
		int buttonTop = mActionButton.getTop();
		int buttonLeft = mActionButton.getLeft();
		// Half the button height, used as the offset from its top-left corner to its centre on
		// both axes.
		int iconBWidth = mActionButton.getHeight()/2;

		// xMove is the horizontal distance from the button centre to the screen centre, e.g. left
		// 900, height 112, appWidth 1080 gives 900 + 56 - 540 = 416.
		int xMove = (buttonLeft+iconBWidth) - ViewHelper.appWidth/2;
		int yMove = (buttonTop+iconBWidth) - ViewHelper.appHeight/2;

		// The pager content is rebuilt before the animation so the panel shows current bookings
		// when it opens.
		setBookingData(UserController.getShared().getUpcomingBookings());

		// Moves the button from its place by the negated offsets, ending on the screen centre.
		// fillAfter keeps it there, and its end reveals the panel.
		ArcTranslateAnimation animate = new ArcTranslateAnimation(0, -1*xMove, 0, -1*yMove);
		animate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				showBookPanelAni();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		animate.isRollback = false;
		animate.setDuration(200);
		animate.setFillAfter(true);
		mActionButton.startAnimation(animate);

	}
	/**
	 * Circular reveal from the panel centre, growing from 0 to half its larger side: a 1000 by
	 * 1600 panel ends at radius 800. Below Lollipop the panel just becomes visible.
	 */
	public void showBookPanelAni(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			// get the size of the clipping area
			int cx = mBookingPanel.getWidth()   ;
			int cy = mBookingPanel.getHeight() ;

			// get the final radius for the clipping circle
			int finalRadius = Math.max(cx, cy) / 2;

			// Android native animator
			Animator animator = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				animator = ViewAnimationUtils.createCircularReveal(mBookingPanel, cx/2, cy/2, 0, finalRadius);
			}

			animator.setDuration(200);

			// start the animation
			animator.start();

		}
		mBookingPanel.setVisibility(View.VISIBLE);
	}
	/**
	 * Shows a single booking, such as one from a notification, in the booking panel without the
	 * floating button's flight.
	 */
	public void showBookingDetailsByBooking(final Booking booking){
		final BookingFrag bookingFrag = new BookingFrag();
		// Past bookings use the history style; status 2 or 3 marks the page as cancelled.
		bookingFrag.mIsHistoryStyle = booking.getDate().before(new Date());
		if (booking.getStatus() == 3 || booking.getStatus() == 2 )
			bookingFrag.mIsBookingCancelled = true;

		mHeightBookingPager = ViewHelper.getAppHeight() - (int)getResources().getDimension(R.dimen.dp80);
		if(mHeightBookingPager != 0)
			bookingFrag.setHeightUI(mHeightBookingPager);
		bookingFrag.notifyCancelBookingAction = new Runnable() {
			@Override
			public void run() {
				hideBookPanelAni();
				showCancelBookingPanel(bookingFrag.getBooking());
				// This path sets the cancel panel's mCancelBookingFlag, which the setBookingData
				// pages do not.
				mCancelBookingPanel.mCancelBookingFlag = true;
			}
		};
		bookingFrag.eventShowRestaurantDetail = new Runnable() {
			@Override
			public void run() {
				Booking book = bookingFrag.getBooking();
				goRestaurantDetailAct(book.getRestaurantId());
			}
		};
		bookingFrag.setData(booking);
		// One-page adapter replacing mAdapterBooking until the next setBookingData call.
		// POSITION_NONE makes the pager drop old pages instead of reusing them.
		final ArrayList<BookingFrag> tempBookingFrag = new ArrayList<>();
		tempBookingFrag.add(bookingFrag);

		// The page counter is hidden because only one booking is shown.
		mNumberBookingText.setVisibility(View.INVISIBLE);
		FragmentStatePagerAdapter tempLast = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int i) {
				return tempBookingFrag.get(i);
			}

			@Override
			public int getCount() {
				return tempBookingFrag.size();
			}

			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
		};
		mBookingPager.setAdapter(tempLast);
		showBookPanelAni();
		mAnimateFloatingButton = false;
	}
	/**
	 * Reverse of the reveal: shrinks from half the larger side to 0 and calls hideBookPanel when
	 * done. Below Lollipop it hides at once.
	 */
	public void hideBookPanelAni(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// get the size of the clipping area
			int cx = mBookingPanel.getWidth();
			int cy = mBookingPanel.getHeight();

			// get the initial radius for the clipping circle
			int initialRadius = Math.max(cx, cy) / 2;
			// Android native animator
			Animator animator = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				animator = ViewAnimationUtils.createCircularReveal(mBookingPanel, cx/2, cy/2, initialRadius, 0);
			}

			animator.setDuration(200);
			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationStart(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animator) {
					hideBookPanel();
				}

				@Override
				public void onAnimationCancel(Animator animation) {
				}
			});

			// start the animation
			animator.start();
		} else {
			hideBookPanel();
		}
	}
	public void hideBookPanel(){
		// INVISIBLE keeps the panel's size, which the reveal reads from getWidth and getHeight.
		mBookingPanel.setVisibility(View.INVISIBLE);
		if(!mAnimateFloatingButton) {
			mAnimateFloatingButton = true;
			return;
		}
		int buttonTop = mActionButton.getTop();
		int buttonLeft = mActionButton.getLeft();
		int iconBWidth = mActionButton.getHeight()/2;

		int xMove = (buttonLeft+iconBWidth) - ViewHelper.appWidth/2;
		int yMove = (buttonTop+iconBWidth) - ViewHelper.appHeight/2;

		// Flies the button back from the screen centre to its place. fillAfter is false, so it
		// rests in its layout position, and the end of this animation re-enables taps.
		ArcTranslateAnimation animate = new ArcTranslateAnimation(-1*xMove, 0, -1*yMove, 0);
		animate.isRollback = true;
		animate.setDuration(200);
		animate.setFillAfter(false);
		animate.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				actionBuClickable = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		mActionButton.startAnimation(animate);
	}

	public void showCancelBookingPanel(Booking book){
		mCancelBookingPanel.setVisibility(View.VISIBLE);
		// Made visible before data is set; hideCancelBookingPanel later resets it.
		mCancelBookingPanel.setData(book);
	}
	public void hideCancelBookingPanel(){
		mCancelBookingPanel.setVisibility(View.GONE);
		mCancelBookingPanel.resetUI();
	}
	public void hideActionButton(){
		mActionButton.hide();
	}
	/**
	 * Data is reset before the panel is hidden, so it opens empty next time.
	 */
	public void hideBookHistoryPanel(){
		mBookHistoryPanel.resetData();
		mBookHistoryPanel.setVisibility(View.GONE);
	}
	public void showNoInternetPopup(){
		if(mNoInternetLayout == null)
			mNoInternetLayout = (DisconnectPopupControl)findViewById(R.id.main_act_no_internet);
		// The banner animates in only if it is not already showing, so repeated connectivity
		// checks do not restart it.
		if(!mNoInternetLayout.isAnimationShowing())
			mNoInternetLayout.showAnimation();
	}
	public void hideNoInternetPopup(){
		if(mNoInternetLayout == null)
			mNoInternetLayout = (DisconnectPopupControl)findViewById(R.id.main_act_no_internet);
		mNoInternetLayout.hideAnimation();
	}

	/**
	 * prepareActivity runs first so the screen is built. An empty or null list of allowed location
	 * providers then opens the GPS prompt.
	 */
	private void checkGPS(){
        prepareActivity();
		String provider = Settings.System.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if(provider == null || provider.equals("")) {
			goNotifyOpenGPS(false);
		}
	}

	private void setUpBookingsAndFavourites(){
		// Runs off the main thread. The saved user is reloaded, and bookings and favourites are
		// fetched only for a user with a non-empty mail.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// check if user is in keyDatabase
				ServiceHost.refreshSavedActiveUser(getApplicationContext());
				User checkUser = ServiceHost.getActiveUser();

				if( checkUser != null && checkUser.mail !=null && !checkUser.mail.equals("")){
					// Call get bookings
					getBookingsForUserEmail(checkUser.mail);
					// Get favourites
					getFavouritesForUserId(checkUser.userId);

				}
			}
		}).start();

	}
	private void prepareActivity(){
		// First call only. UI lookups run before the pagers and panels, and iniViewPager must run
		// before mSettingFragment is used below.
		if(mFirstRun) {
            mFirstRun = false;

            //set up bookings and fav
            setUpBookingsAndFavourites();
			iniUI();
			iniViewPager();
			iniBookingOnlinePanel();
			iniCancelBookingPanel();
			iniBookHistoryPanel();
			iniPopupNotifyUpdate();
			LoadingControl act_main_loading = (LoadingControl)findViewById(R.id.act_main_loading);
			act_main_loading.setBGColor(R.color.lightRed);
			// The home presenter is set up here only if no location is loaded yet, or on a first
			// run.
			if (!LocationClient.sharedInstance().hasLoadedLocation())
				iniHomeFragementPresenter();
			else if (mIsFirstRun)
				iniHomeFragementPresenter();

            askLocationPermissionAndEnable();

			// A logged-in user gets the unread count badge on settings; without a login all stored
			// notifications are deleted.
			if(KeyDatabase.getUserLogin(this) != null){
				OffpeakMessagingService.getUnRead(this);
				if(OffpeakMessagingService.unReadMessage > 0)
                    mSettingFragment.newNotify(null, OffpeakMessagingService.unReadMessage);
            }
			else{
				KeyDatabase.deleteAllNotification(this);
			}
			//check if app opened by notification
			String restaurantId = getIntent().getStringExtra(DESTINATION_ID);
			int type = getIntent().getIntExtra(NOTIFICATION_TYPE,0);

			// type 7 opens a restaurant, 5 and 3 a booking, 6 and 4 a voucher, 2 the store page
			if(restaurantId != null){
				if(UserController.getShared().getCurrentUser() == null){
					// With no logged-in user the deep link is ignored.
				}
				else if(type == 7){
					goRestaurantDetailAct(Integer.valueOf(restaurantId));
					// The extras are removed so the same intent does not open the link again, for
					// example when the activity is recreated from it.
					getIntent().removeExtra(DESTINATION_ID);
					getIntent().removeExtra(NOTIFICATION_TYPE);
				}else if(type == 5 || type == 3){
					// The id is used as a booking id here. The extras are removed right away
					// without waiting for the response, and on error nothing is shown.
					NetworkingClient.sharedInstance().getBooking(restaurantId, new NetworkingObjectListener<Booking>() {
						@Override
						public void onSuccess(@Nullable Booking data) {
							showBookingDetailsByBooking(data);
						}

						@Override
						public void onError(int statusCode, String message) {
						}
					});
					getIntent().removeExtra(DESTINATION_ID);
					getIntent().removeExtra(NOTIFICATION_TYPE);
				}else if(type == 6 || type == 4){
					// The id is used as a voucher id; success opens the coupon screen with type 1,
					// and errors are ignored.
					NetworkingClient.sharedInstance().getVoucher(restaurantId,new NetworkingObjectListener<Voucher>() {
						@Override
						public void onSuccess(@Nullable Voucher voucher) {
							goCouponDetailAct(voucher,1);
						}

						@Override
						public void onError(int statusCode, String message) { }
					});
					getIntent().removeExtra(DESTINATION_ID);
					getIntent().removeExtra(NOTIFICATION_TYPE);
				}
			}
			else if(type == 2){
				goRateApp();
				getIntent().removeExtra(NOTIFICATION_TYPE);
			}
			// A logged-in user with no name, mail or phone, or with an invalid mail, is asked to
			// fill in their details.
			if(UserController.getShared().getCurrentUser() != null){
				User user = UserController.getShared().getCurrentUser();
				if(user.name == null || user.mail == null || user.phone == null || !ServiceHost.checkEmailValid(user.mail)){
					showPromptUserFillInfoDialog(0);
				}
			}
		}
		else { // resume, when user switch app
			// Resume path: booking data is refreshed every time the activity returns.
			resetBooking();

			// Banners are reloaded only when the list exists and has none.
			if (mHomeFragment != null && mHomeFragment.mListResAndBanner != null ){
				if (mHomeFragment.mListResAndBanner.mBanners.isEmpty()) {
					mHomeFragment.loadBanners();
				}
			}
			if(mBookingPanel.getVisibility() == View.VISIBLE && mBookingFragList.size() == 0)
				hideBookPanelAni();
			if (OffpeakMessagingService.unReadMessage > 0){
                mSettingFragment.newNotify(null, OffpeakMessagingService.unReadMessage);
			}
			// A new user from the login screen gets no floating button.
			if(LoginActivity.isNewUser){
				hideActionButton();
			}

			if(THEMERESULTACT) {
				THEMERESULTACT = false;
			}

            // reload trending fragment
            if (mPageSelect==0){
                long cE = Calendar.getInstance().getTime().getTime();
                if (cE - mStart > 5000){
                    mStart = cE;
                    mHomeFragment.reloadDataTrending();
                }
            }
		}

		// Runs on both the first and the resume paths.
		checkInternet();

		//check is from notification
		NotificationMessage messageNotify = KeyDatabase.getMessageNotify(this);
		if(messageNotify != null && messageNotify.type != null){
			// A stored search message opens search with its text on the current page index; an
			// update message opens the store. Both are deleted so they act once.
			if (messageNotify.type.toLowerCase().equals("info_search_android")){
				showSearchFrag(messageNotify.searchText,mPageSelect);
				KeyDatabase.deleteMessageNotify(this);
			}
			else if (messageNotify.type.toLowerCase().equals("info_update_android")){
				KeyDatabase.deleteMessageNotify(this);
				goRateApp();
			}
		}
		// Registered once per activity instance, with this activity as context.
		if (mBadgeCountReceiver == null) {
			NotificationCenterObserver.addObserver(MainActivity.this, NotificationCenterObserver.NotificationType.updateBookingsAndVouchersCount, mBadgeCountReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// Refreshes the menu badges, and the settings login state when that fragment
					// is attached.
					refreshMenuBadgeCount();
					if (mSettingFragment != null && mSettingFragment.isAdded())
						mSettingFragment.checkUserLogin();
				}
			});
		}
	}

    /**
     * Start NotifyOpenGPSAct; its OK result shows the country popup
     * @param onlyNotify passed on as CHECK_PERMISSION_GPS
     */
    public void goNotifyOpenGPS(boolean onlyNotify) {
        // The tracked page view has no restaurant id.
        TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.PageView, Track.PageView.MainGetLocation.getString(), null));
        Intent askForGPS = new Intent(MainActivity.this, NotifyOpenGPSAct.class);
        askForGPS.putExtra("MAIN_PAGE", true);
        askForGPS.putExtra("CHECK_PERMISSION_GPS", onlyNotify);
        startActivityForResult(askForGPS, SHOW_COUNTRY_POPUP);
    }

	/**
	 * Without permission, the system request is made and the answer arrives in
	 * onRequestPermissionsResult under LOCATION_PERMISSION. With permission but location services
	 * off, the GPS prompt opens in full mode (false); otherwise the location is refreshed.
	 */
	public void askLocationPermissionAndEnable(){
		// Check permission
		if(!Permission.hasLocationPermission()){
			Permission.checkGPS(ViewHelper.activitySelect, LOCATION_PERMISSION);
		} else {
			// Check GPS is enabled
			if (!LocationClient.isLocationServicesEnabled()) {
                goNotifyOpenGPS(false);
			} else {
				LocationClient.sharedInstance().refreshLocation();
			}
		}
	}
	private void iniUI(){
		mTopMenu = (TopMenu) findViewById(R.id.main_act_topMenu);
		mNoInternetLayout = (DisconnectPopupControl)findViewById(R.id.main_act_no_internet);
		mActionButton = (FloatingActionButton)findViewById(R.id.main_act_floatingButton);
		mDarkBackgroundLayout = (LinearLayout) findViewById(R.id.dark_background_view);
		// Found through the root view; it closes the filter when tapped but starts unclickable.
		searchDarkLayout = (LinearLayout) mRootView.findViewById(R.id.search_filter_dark_view);
		searchDarkLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSearchFilterFragment(false);
			}
		});
		mNoInternetLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the no-internet banner reloads all home data and rechecks connectivity.
				mHomeFragment.refreshAllData();
				checkInternet();
			}
		});
		searchDarkLayout.setClickable(false);
		mBookingPanel = (CardView)findViewById(R.id.main_act_bookingPanel);
		// The empty click listener makes the panel consume taps, so they do not reach the views
		// behind it.
		mBookingPanel.setOnClickListener(new View.OnClickListener() {
		@Override
			public void onClick(View v) {
			}
		});

		findViewById(R.id.main_act_bookingCloseIcon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideBookPanelAni();
			}
		});
		if(mNoInternetLayout == null)
			mNoInternetLayout = (DisconnectPopupControl)findViewById(R.id.main_act_no_internet);

		if(mActionButton == null)
			mActionButton = (FloatingActionButton)findViewById(R.id.main_act_floatingButton);
		// Hidden at start; setBookingData shows it once upcoming bookings exist.
		mActionButton.hide();
	}
	private void iniViewPager(){
		// After recreation the fragment manager still holds the old fragments, so they are reused
		// instead of duplicated. mPageSelect ends at the page of the last one matched in list
		// order.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {

            for (Fragment fragment : fragments) {
                if (fragment instanceof HomeFragment) {
                    mPageSelect = 0;
                    mHomeFragment = (HomeFragment) fragment;
                } else if (fragment instanceof FavouritePagerFragment) {
                    mPageSelect = 3;
                    mFavouriteFragment = (FavouritePagerFragment) fragment;
                }
				else if(fragment instanceof SearchFragment) {
                    mPageSelect = 1;
                    mSearchFragment = (SearchFragment) fragment;
                } else if (fragment instanceof SettingFragment) {
                    mPageSelect = 4;
                    mSettingFragment = (SettingFragment) fragment;
                }
				else if(fragment instanceof FeedFragment){
					mPageSelect = 2;
					mFeedFragment = (FeedFragment)fragment;
				}
            }
        }
        else {
            mHomeFragment = new HomeFragment();
            mFavouriteFragment = FavouritePagerFragment.newInstance();
			mSearchFragment =  new SearchFragment();
            mSettingFragment = new SettingFragment();
			mFeedFragment = FeedFragment.newInstance();
        }
		mViewPager = (ViewPager)findViewById(R.id.main_act_viewpager);
		// A limit of 6 is above the four neighbours of any page, so all five pages stay alive.
		mViewPager.setOffscreenPageLimit(6);
		FragmentPagerAdapter adapterViewPager = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int i) {
                // While the top menu is scrolling, the adapter returns null instead of a fragment.
                if (TopMenu.isScrolling)
                    return null;
                else
                    return fragItemGet(i);
			}
			@Override
			public int getCount() {
				return 5;
			}

		};
		// Old page views are cleared before the new adapter is set.
		if(mViewPager.getAdapter() != null)
			mViewPager.removeAllViews();
		mViewPager.setAdapter(adapterViewPager);
		mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int pageIndex, float offset, int offsetPixels) {
			}

			@Override
			public void onPageSelected(int pageIndex) {
				// Every page change hides the scroll button, highlights the menu item and logs an
				// analytics screen name. Page 0 and any unlisted index take the default branch.
				showScrollButton(false);
				mTopMenu.menuItemSelect(pageIndex);
				String pageName;
				switch (pageIndex){
					default:
						// populate Home
						mHomeFragment.resetTimeTableData();
						// trackingProperties
						pageName = "Home";
						ServiceHost.handleScreenTrackingAnalytics("Main");
						break;
					case 1: pageName = "Search";
						ServiceHost.handleScreenTrackingAnalytics("Search");
						break;
					case 2:
						pageName = "Feed";
						ServiceHost.handleScreenTrackingAnalytics("Feed");
						break;
					case 3: pageName = "Booking";
						ServiceHost.handleScreenTrackingAnalytics("Favourites");
						break;
					case 4: pageName = "Setting";
						ServiceHost.handleScreenTrackingAnalytics("Profile");
						break;
				}
				// trackingProperties
                JSONObject properties = new JSONObject();
                try {
                    properties.put("PageName", pageName);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
				// mPageSelect is updated after the switch. Then home reloads trending, the
				// bookings page prompts guests to log in, and settings rechecks the login.
				mPageSelect = pageIndex;
				if (mPageSelect == 0)
					mHomeFragment.reloadDataTrending();
				else
					 if (mPageSelect == 3) {
						// Show favorite as guest user
						 if (ServiceHost.getActiveUser() == null) {
							 MainActivity.activeFavoritePage = true;
							 showSignUpLoginDialog();
						 }
					 }
					 else
					 if(mPageSelect == 4)
						 mSettingFragment.checkUserLogin();

				// The search keyboard is hidden on every page change.
				mSearchFragment.hideKeyboard();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
                if (mPageSelect == -1)
                    return;
			}
		});
	}
	private void iniBookingOnlinePanel(){
		mBookingPager = (ViewPager)findViewById(R.id.main_act_bookingPager);
		mBookingPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {
			}

			@Override
			public void onPageSelected(int i) {
				// Shows the position as "n/total": the second of three bookings gives "2/3".
				mNumberBookingText.setText((i+1)+"/"+mBookingFragList.size());
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});
		mNumberBookingText = (TextView)findViewById(R.id.main_act_numberBookingTxt);
		// POSITION_NONE makes the pager drop all pages on each refresh, needed because
		// setBookingData fills the list with new fragment objects.
		mAdapterBooking = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int i) {
				return mBookingFragList.get(i);
			}

			@Override
			public int getCount() {
				return mBookingFragList.size();
			}

			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
		};
		mBookingPager.setAdapter(mAdapterBooking);



	}
	private void iniCancelBookingPanel(){
		mCancelBookingPanel = (CancelBookingControl)findViewById(R.id.main_act_cancelBookingPanel);
		mCancelBookingPanel.setTypeCancelBooking(CancelBookingControl.mMainActivityType);
	}
	private void iniBookHistoryPanel(){
		mBookHistoryPanel = (BookingHistoryControl)findViewById(R.id.main_act_bookHistoryPanel);
		// The adapter is set up before the callbacks are attached.
		mBookHistoryPanel.setupAdapter();
		mBookHistoryPanel.notifyClose = new Runnable() {
			@Override
			public void run() {
				hideBookHistoryPanel();
			}
		};
		mBookHistoryPanel.eventGoRestDetails = new Runnable() {
			@Override
			public void run() {
				// Opens the restaurant whose id the history panel holds.
				goRestaurantDetailAct(mBookHistoryPanel.restaurantID);
			}
		};
		mBookHistoryPanel.eventGoRestDetailsError = new Runnable() {
			@Override
			public void run() {
				showGeneralErrorDialog(getString(R.string.title_error_message_69),getString(R.string.title_restaurant_not_available_224));
			}
		};
	}
	private void iniPopupNotifyUpdate(){
		mPopupNotifyUpdate = (PopupNotifyUpdateControl)findViewById(R.id.main_act_popup_notify_update);
		mPopupNotifyUpdate.eventNoThanks = new Runnable() {
			@Override
			public void run() {
				// "No thanks" calls KeyDatabase.checkIsRequired before hiding; "remind me later"
				// only hides.
				KeyDatabase.checkIsRequired();
				mPopupNotifyUpdate.setVisibility(View.GONE);
			}
		};
		mPopupNotifyUpdate.eventRemindMeLater = new Runnable() {
			@Override
			public void run() {
				mPopupNotifyUpdate.setVisibility(View.GONE);
			}
		};
		mPopupNotifyUpdate.eventHelp = new Runnable() {
			@Override
			public void run() {
				mPopupNotifyUpdate.setVisibility(View.GONE);
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setType("message/rfc822");
				// The recipient depends on the country code. Any code outside the four cases
				// returns before the mail chooser, so the popup just closes.
				String ccl = LocationClient.sharedInstance().getCountry().countryCode();
				switch (ccl.toLowerCase()) {
					case "vn":
						intent.putExtra(Intent.EXTRA_EMAIL  , new String[] { "info@vn.example" });
						break;
					case "sg":
						intent.putExtra(Intent.EXTRA_EMAIL  , new String[] { "info@sg.example" });
						break;
					case "my":
						intent.putExtra(Intent.EXTRA_EMAIL  , new String[] { "info@my.example" });
						break;
					case "th":
						intent.putExtra(Intent.EXTRA_EMAIL  , new String[] { "info@th.example" });
						break;
					default:
						return;
				}
				// The body is a string resource, then the app version info, then a closing "]).".
				intent.putExtra(Intent.EXTRA_TEXT   , getString(R.string.list_result_search_keyword_category_223) + ServiceHost.getVersionInfo(MainActivity.this) + "]).");
				startActivity(Intent.createChooser(intent, getString(R.string.title_sent_mail_using_225)));
			}

		};
		mPopupNotifyUpdate.eventUpdateNow = new Runnable() {
			@Override
			public void run() {
				mPopupNotifyUpdate.setVisibility(View.GONE);
				goRateApp();
			}
		};
	}
	private void checkInternet() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean isMobileAvailable = false, isMobileConnected = false, isWifiConnected = false;
		// On devices that report no mobile network, getNetworkInfo returns null and the exception
		// is caught. isMobileAvailable stays false, and the decision rests on Wi-Fi alone.
		try {
			NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			isMobileConnected = networkInfo.isConnectedOrConnecting();
			isMobileAvailable = true;
		} catch (Exception e) {
		}
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		isWifiConnected = networkInfo.isConnectedOrConnecting();

		// With mobile present, the banner shows only when neither mobile nor Wi-Fi is connected or
		// connecting: mobile down with Wi-Fi up hides it.
		if (isMobileAvailable) {
			if (!isMobileConnected && !isWifiConnected) {
				showNoInternetPopup();
			} else {
				hideNoInternetPopup();
			}
		} else {
			if (!isWifiConnected) {
				showNoInternetPopup();
			} else {
				hideNoInternetPopup();
			}
		}
	}
	public void showCancelBookingErrorDialog(String err){
		// Error dialog with one dismiss button that just closes it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// set title
		builder.setTitle(OffpeakApplication.getContext().getString(R.string.title_error));
		builder.setMessage(err);
		builder.setPositiveButton(OffpeakApplication.getContext().getString(R.string.error_button_dismiss), null);
		builder.show();
	}

	public void setBookingData(ArrayList<Booking> bookings) {
		// Old pages and fragments are cleared before rebuilding.
		mBookingPager.removeAllViews();
		mBookingFragList.clear();
		for (int i = 0;i < bookings.size();i++){
			final Booking book = bookings.get(i);
			// The loop stops at the first booking dated in the past, so any later entries are
			// dropped even if they are in the future.
			if (book.getDate().before(new Date()))
				break;
			final BookingFrag bookingFrag = new BookingFrag();
			mHeightBookingPager = ViewHelper.getAppHeight() - (int)getResources().getDimension(R.dimen.dp80);
			if(mHeightBookingPager != 0)
				bookingFrag.setHeightUI(mHeightBookingPager);
			bookingFrag.notifyCancelBookingAction = new Runnable() {
				@Override
				public void run() {
					hideBookPanelAni();
					showCancelBookingPanel(bookingFrag.getBooking());
				}
			};
			bookingFrag.eventShowRestaurantDetail = new Runnable() {
				@Override
				public void run() {
					Booking book = bookingFrag.getBooking();
					goRestaurantDetailAct(book.getRestaurantId());
				}
			};
			bookingFrag.setData(book);
			mBookingFragList.add(bookingFrag);
		}
		// The counter resets to the first page: three bookings give "1/3". Setting mAdapterBooking
		// again also replaces any one-page adapter from showBookingDetailsByBooking.
		mNumberBookingText.setText("1"+"/"+mBookingFragList.size());
		mBookingPager.setAdapter(mAdapterBooking);
		// Button visibility follows the unfiltered upcoming list size, not mBookingFragList.
		if(UserController.getShared().getUpcomingBookings().size() > 0)
			mActionButton.show();
		else
			mActionButton.hide();
	}

	public void showCountryPopup() {
		// After a country is picked, the country is set, cached themes, the stored location and
		// the restaurant list are cleared, and the home and search data and filters are reset.
		// Then the home presenter is set up again to load the new country.
		showCountrySelectionDialog(new CountrySelectionDialogFragment.CountrySelectionListener() {
			@Override
			public void onCountrySelected(LocationClient.Country country) {
				// Tracking country selection
				TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.Interaction, Track.Interaction.CountrySelection.getString(), country.toString()));
				LocationClient.sharedInstance().setCountry(country.countryCode(), true);
				ServiceHost.allThemes = null;
				KeyDatabase.removeLocation(OffpeakApplication.getContext());
				ServiceHost.allRestaurant = new ArrayList<>();
				if (mHomeFragment != null) {
					NotificationCenterObserver.postNotification(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.checkHalalPreferenceLayout, null);
					mHomeFragment.mPageLookAround = 0;
					mHomeFragment.mRestaurants = new ArrayList<>();
					mHomeFragment.mRestaurantsDefault = new ArrayList<>();
					if (mHomeFragment.mListResAndBanner != null) {
						mHomeFragment.mListResAndBanner.listRestaurants.clear();
						mHomeFragment.mListResAndBanner.setData(new ArrayList<Restaurant>(), false, false);
					}
					mHomeFragment.resetCurrentFilter();
				}
				if (mSearchFragment != null)
					mSearchFragment.resetCurrentFilter();
				if (mSettingFragment != null)
					mSettingFragment.checkCountryShowFeedback();
				isCountryUnavailable = false;
				iniHomeFragementPresenter();
			}
		});
	}

    public void showSearchFilterFragment(Filter filter, SearchFilterFragment.OnSearchFilterInteractionListener listener) {
		// Does nothing if a filter is already shown.
		if (filterFragment != null) {
			return;
		}

		filterFragment = SearchFilterFragment.newInstance(filter, listener);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.fragment_slide_right_to_left, R.anim.fragment_slide_right_to_left);
		transaction.add(R.id.search_filter_container, filterFragment);
		transaction.commit();

		// The dark overlay is enabled and fades in over 300 ms.
		searchDarkLayout.setClickable(true);
		mDarkBackgroundLayout.animate().alpha(1).setDuration(300);
	}

	public void hideSearchFilterFragment(Boolean force) {
		if (filterFragment == null) {
			return;
		}

		// Display alert asking user to apply the filter they've chosen
		if (filterFragment.getHasFilterBeenUpdated() && !force) {
			showSearchFilterAlertDialog(new SearchFilterConfirmationDialogFragment.SearchFilterAlertInteractionListener() {
				@Override
				public void onYesTapped() {
					filterFragment.applyFilter();
				}

				@Override
				public void onNoTapped() {
					hideSearchFilterFragment(true);
				}
			});
			return;
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.fragment_slide_left_to_right, R.anim.fragment_slide_left_to_right);
		transaction.remove(filterFragment);
		// Allows state loss so the removal still commits if it runs after the activity state is
		// saved.
		transaction.commitAllowingStateLoss();

		searchDarkLayout.setClickable(false);
		mDarkBackgroundLayout.animate().alpha(0).setDuration(300);

		// Cleared last so the filter can be shown again.
		filterFragment = null;
	}

	public void iniHomeFragementPresenter(){
		
		// No-op until iniViewPager has created or recovered the home fragment.
		if(mHomeFragment == null)
			return;
		mHomeFragment.iniPresenter();
	}
	private void getFavouritesForUserId(long userId){
		// The application context is captured so the network callback does not hold the activity.
		final Context applicationContext = getApplicationContext();
		NetworkingClient.sharedInstance().getFavouritesForUserId(userId, new NetworkingArrayListener<Favourite>() {
			@Override
			public void onSuccess(@NonNull ArrayList<Favourite> data) {
				// On success the local favourites and favourite restaurants are wiped and replaced
				// by the server list; on error the local data stays as is.
				KeyDatabase.deleteAllFav(applicationContext);
				KeyDatabase.deleteAllRestaurantFav(applicationContext);

				for (Favourite fav : data) {
					KeyDatabase.saveFav(fav, applicationContext);
				}
			}

			@Override
			public void onError(int statusCode, String message) {
			}
		});
	}

	/**
	 * Menu badge 2 shows upcoming bookings plus vouchers for a logged-in user and 0 for a guest;
	 * badge 1 shows the feed's unread count. These are menu badge indexes, not pager positions.
	 */
	private void refreshMenuBadgeCount() {
		int feedBadgeCount = FeedController.INSTANCE.getUnreadCount();
		User user = UserController.getShared().getCurrentUser();
		if (user == null) {
			setNumberNotification(2, 0);
			setNumberNotification(1, feedBadgeCount);
			return;
		}

		setNumberNotification(2, UserController.getShared().getUpcomingBookings().size() + UserController.getShared().getVouchers().size());
		setNumberNotification(1, feedBadgeCount);
	}

    /**
     * Applies the dietary filter to home, reloads hot picks, trending and look-around, then passes
     * the home fragment's filters to its list.
     */
    public void dietarySelected(Filter filter) {
        mHomeFragment.setFilter(filter);
        mHomeFragment.getHotPickByPage(false);
        mHomeFragment.getTrendingByPage(false);
        mHomeFragment.callLookAround(false,true);
        mHomeFragment.mListResAndBanner.setFilter(mHomeFragment.mFilters);
    }
}
