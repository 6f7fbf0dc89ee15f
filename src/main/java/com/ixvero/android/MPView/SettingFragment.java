/*
 * Drives the account and settings screen: it shows either a signed-in block (name, circular
 * profile photo, booking and voucher counts, sign-out) or a sign-in/sign-up block, and turns taps
 * on its rows into tracking events plus a new activity, a host dialog or a host fragment switch.
 * The login layout is redrawn from onResume through checkUserLogin, gated by the mCheckUserLogin
 * flag so that a signed-in screen is not rebuilt, and its photo not downloaded again, on every
 * resume. While its view exists, the fragment is the static OffpeakMessagingService listener and
 * holds two NotificationCenterObserver receivers; all three are set up in onCreateView and
 * released in onDestroyView. A logout notification runs eventLogout, which clears local user data
 * on a background thread and resets the host's badges and lists.
 */
package com.ixvero.android.MPView;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvero.android.Models.NotificationMessage;
import com.ixvero.android.Models.Service.KeyDatabase;
import com.ixvero.android.Models.Service.LocationClient;
import com.ixvero.android.Models.Service.NotificationCenterObserver;
import com.ixvero.android.Models.Service.OffpeakMessagingService;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.Models.Track;
import com.ixvero.android.R;
import com.ixvero.android.activity.AboutUsActivity;
import com.ixvero.android.activity.FAQActivity;
import com.ixvero.android.activity.FeedbackActivity;
import com.ixvero.android.activity.HowToUseActivity;
import com.ixvero.android.activity.LoginActivity;
import com.ixvero.android.activity.MainActivity;
import com.ixvero.android.activity.OPBaseActivity;
import com.ixvero.android.activity.OffpeakApplication;
import com.ixvero.android.activity.PersonalActivity;
import com.ixvero.android.activity.PrivacyActivity;
import com.ixvero.android.activity.SignUpActivity;
import com.ixvero.android.activity.TermsOfUseActivity;
import com.ixvero.android.controller.FirebaseTracking;
import com.ixvero.android.controller.TrackingController;
import com.ixvero.android.controller.UserController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;
import java.util.TimerTask;

/**
 * Several sections cast the host to MainActivity or OPBaseActivity, so those rows work only when
 * the fragment sits inside such an activity. Message callbacks can arrive on any thread, so they
 * are posted to the main looper before they touch the host.
 */
@SuppressWarnings("FieldCanBeLocal")
public class SettingFragment extends Fragment implements OffpeakMessagingService.NewMessageListener {
    private LinearLayout mNotificationLayout;
    private LinearLayout mProfileLayout;
    private LinearLayout mLanguageLayout;
    private LinearLayout mFAQLayout;
    private LinearLayout mTermLayout;
    private LinearLayout mPrivacyLayout;
    private LinearLayout mRateLayout;
    private LinearLayout mContactLayout;
    private LinearLayout mWithLoginLayout;
    private LinearLayout mWithoutLoginLayout;
    private LinearLayout mSignOutLayout;
    private LinearLayout mPromoLayout;
    private LinearLayout mMyBookingLayout;
    private LinearLayout mMyVoucherLayout;
    private LinearLayout mReportLayout;
    private LinearLayout mHalalLayout;
    private LinearLayout mLoginInfoLayout;
    private LinearLayout mIntroLayout;

    private TextView mUserNameTextView;
    private ImageView mProfilePhoto;
    private TextView mAvailableVoucherTextView;
    private TextView mUpcomingBookingTextView;

    /**
     * Kept as a field so eventLogout can scroll it back to the top after the layout switches to
     * the signed-out state.
     */
    private ScrollView mRootView;
    /**
     * Side length in pixels of the square circular avatar. It is set in onCreateView and read by
     * BitmapLoaderTaskByString on its background thread.
     */
    private int mSizeProfilePhoto;

    /**
     * Gate for the layout part of checkUserLogin. It starts true so that the first resume draws
     * the screen. It is cleared once a signed-in layout is drawn and set back to true by sign-in,
     * sign-up, profile and logout, the paths after which the user may have changed.
     */
    private boolean mCheckUserLogin = true;
    /**
     * Held in a field so onDestroyView can unregister the exact instance created in onCreateView.
     */
    private BroadcastReceiver mHalalReceiver;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from LoginActivity, SignUpActivity or
        // PersonalActivity, so the counts and the login layout are current.
        checkUserLogin();
    }

    @Override
    public void onDestroyView() {
        // Clears the static listener only if it still points here, so a newer fragment instance
        // that has already registered itself is not unhooked.
        if (OffpeakMessagingService.listener == this) {
            OffpeakMessagingService.listener = null;
        }
        // Balances the two registrations in onCreateView, which are made again each time the view
        // is recreated.
        NotificationCenterObserver.removeObserver(OffpeakApplication.getContext(), mBroadcastReceiver);
        NotificationCenterObserver.removeObserver(OffpeakApplication.getContext(), mHalalReceiver);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment.
        mRootView = (ScrollView) inflater.inflate(R.layout.fragment_setting, container, false);
        // Collects the rows that react to taps so one shared listener can be attached in a loop.
        // The signed-in container, the signed-out container and the login-info row are looked up
        // but not added, so they do not handle clicks.
        ArrayList<LinearLayout> layouts = new ArrayList<>();

        // find layout items
        mNotificationLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_setting_notification_ll);
        layouts.add(mNotificationLayout);

        mProfileLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_setting_profile_ll);
        layouts.add(mProfileLayout);

        mPromoLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_setting_promocode_ll);
        layouts.add(mPromoLayout);

        mLanguageLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_setting_language_ll);
        layouts.add(mLanguageLayout);

        mIntroLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_setting_intro_ll);
        layouts.add(mIntroLayout);

        mFAQLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_setting_faq_ll);
        layouts.add(mFAQLayout);

        mTermLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_setting_terms_ll);
        layouts.add(mTermLayout);

        mPrivacyLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_setting_privacy_ll);
        layouts.add(mPrivacyLayout);

        mRateLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_setting_rate_ll);
        layouts.add(mRateLayout);

        mContactLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_setting_contact_ll);
        layouts.add(mContactLayout);

        TextView versionName = (TextView) mRootView.findViewById(R.id.fragment_setting_versionName);
        // logged in sections
        mWithLoginLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_setting_with_login_ll);
        mWithoutLoginLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_setting_without_login_ll);
        mSignOutLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_setting_logout_ll);
        // The sign-out row is in the tap list even though checkUserLogin hides it whenever no user
        // is signed in.
        layouts.add(mSignOutLayout);

        mUserNameTextView = (TextView) mRootView.findViewById(R.id.fragment_setting_user_name);
        TextView promoCodeTextView = (TextView) mRootView.findViewById(R.id.fragment_setting_promocode_tv);
        mProfilePhoto = (ImageView) mRootView.findViewById(R.id.fragment_setting_profile_photo);
        Button signUpBtn = (Button) mRootView.findViewById(R.id.fragment_setting_sign_up_button);
        Button signInBtn = (Button) mRootView.findViewById(R.id.fragment_setting_sign_in_button);
        TextView profileTextView = (TextView) mRootView.findViewById(R.id.fragment_setting_profile_tv);
        mUpcomingBookingTextView = (TextView) mRootView.findViewById(R.id.fragment_setting_my_bookings_upcoming_tv);
        mAvailableVoucherTextView = (TextView) mRootView.findViewById(R.id.fragment_setting_my_vouchers_available_tv);
        mMyBookingLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_setting_my_bookings_ll);
        layouts.add(mMyBookingLayout);

        mMyVoucherLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_setting_my_vouchers_ll);
        layouts.add(mMyVoucherLayout);

        mLoginInfoLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_setting_login_info_ll);

        mReportLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_setting_report_ll);
        layouts.add(mReportLayout);

        mHalalLayout = (LinearLayout) mRootView.findViewById(R.id.fragment_setting_halal_ll);
        layouts.add(mHalalLayout);

        // Must run after mReportLayout has been found, because it sets that row's visibility. The
        // feedback row is shown only when the location country is Malaysia.
        checkCountryShowFeedback();
        // text colors
        profileTextView.setTextColor(getResources().getColor(R.color.slateGrey));
        promoCodeTextView.setTextColor(getResources().getColor(R.color.slateGrey));
        versionName.setText(getString(R.string.title_app_version, ServiceHost.getVersionInfo(getActivity())));

        // getDimension returns pixels as a float, and the cast truncates it. For example, on a 2.0
        // density screen, 100dp gives 200.0, so the avatar bitmap is 200 by 200.
        mSizeProfilePhoto = (int) (container.getContext().getResources().getDimension(R.dimen.dp100));
        // Like the feedback check, this depends on mHalalLayout having been assigned above.
        checkHalalPreference();

        // Both observers are registered each time the view is created and removed in onDestroyView.
        // The logout receiver routes to eventLogout.
        NotificationCenterObserver.addObserver(getActivity(), NotificationCenterObserver.NotificationType.refreshAfterLogOut, mBroadcastReceiver);
        // The halal receiver is created inline and stored in mHalalReceiver in the same
        // expression, so the removal in onDestroyView targets it. Each notification re-runs the
        // country check.
        NotificationCenterObserver.addObserver(OffpeakApplication.getContext(),
                NotificationCenterObserver.NotificationType.checkHalalPreferenceLayout,
                mHalalReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        checkHalalPreference();
                    }
                });
        // Dispatches by comparing the clicked view's id with each row's id in turn. The first
        // match wins, so the rows need distinct ids, and a view that matches none does nothing.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == mNotificationLayout.getId()) {
                    notificationSection();
                } else if (v.getId() == mProfileLayout.getId()) {
                    myProfileSection();
                } else if (v.getId() == mLanguageLayout.getId()) {
                    languageSection();
                } else if (v.getId() == mIntroLayout.getId()) {
                    introSection();
                } else if (v.getId() == mFAQLayout.getId()) {
                    faqSection();
                } else if (v.getId() == mTermLayout.getId()) {
                    termSection();
                } else if (v.getId() == mPrivacyLayout.getId()) {
                    privacySection();
                } else if (v.getId() == mRateLayout.getId()) {
                    rateSection();
                } else if (v.getId() == mContactLayout.getId()) {
                    contactSection();
                } else if (v.getId() == mSignOutLayout.getId()) {
                    signOutSection();
                } else if (v.getId() == mPromoLayout.getId()) {
                    promoCodeSection();
                } else if (v.getId() == mMyBookingLayout.getId()) {
                    myBookingSection();
                } else if (v.getId() == mMyVoucherLayout.getId()) {
                    myVoucherSection();
                } else if (v.getId() == mReportLayout.getId()) {
                    reportSection();
                } else if (v.getId() == mHalalLayout.getId()) {
                    halalSection();
                }
            }
        };


        // Attaches the shared listener to every row gathered above.
        for (LinearLayout l : layouts) {
            l.setOnClickListener(onClickListener);
        }

        signUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingController.INSTANCE.addTracking(new Track(
                        null,
                        Track.Category.PageView,
                        Track.PageView.ProfileSignUp.getString(),
                        null
                ));
                // Opens the gate before leaving, so the onResume after sign-up rebuilds the
                // signed-in or signed-out layout.
                SettingFragment.this.mCheckUserLogin = true;
                ServiceHost.handleEventTrackingAnalytics(
                        "SettingFragment",
                        "Sign-Up-Click",
                        "Go-Sign-Up-Activity"
                );
                FirebaseTracking.INSTANCE.addEvent("setting_sign_up", null);
                Intent signUp = new Intent(getActivity(), SignUpActivity.class);
                // Both the sign-up and sign-in buttons pass this extra as false to the activity
                // they start.
                signUp.putExtra("SHOWBOOKING", false);
                startActivity(signUp);
            }
        });

        signInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingController.INSTANCE.addTracking(new Track(
                        null,
                        Track.Category.PageView,
                        Track.PageView.ProfileLogin.getString(),
                        null
                ));
                // Same reason as for sign-up: the onResume after login must redraw the layout for
                // the new user.
                SettingFragment.this.mCheckUserLogin = true;
                ServiceHost.handleEventTrackingAnalytics(
                        "SettingFragment",
                        "Sign-In-Click",
                        "Go-Login-Activity"
                );
                FirebaseTracking.INSTANCE.addEvent("setting_login", null);
                Intent signIn = new Intent(getActivity(), LoginActivity.class);
                signIn.putExtra("SHOWBOOKING", false);
                startActivity(signIn);
            }
        });
        // Registered only after every view is found, so callbacks that reach the host find a built
        // screen. The matching clear is in onDestroyView.
        OffpeakMessagingService.listener=this;
        return mRootView;
    }

    /**
     * Logs the page view, then asks MainActivity for the halal preference dialog. The row is
     * visible only in Malaysia or Singapore.
     */
    private void halalSection() {
        TrackingController.INSTANCE.addTracking(new Track(
                null,
                Track.Category.PageView,
                Track.PageView.ProfileHalalPreference.getString(),
                null
        ));

        ((MainActivity) Objects.requireNonNull(getActivity())).showHalalPreferenceDialog();
    }

    /**
     * Reachable only when the feedback row is visible, which depends on the Malaysia check.
     */
    private void reportSection() {
        FirebaseTracking.INSTANCE.addEvent("setting_feedback", null);
        TrackingController.INSTANCE.addTracking(new Track(
                null,
                Track.Category.PageView,
                Track.PageView.ProfileFeedback.getString(),
                null
        ));
        startActivity(new Intent(getActivity(), FeedbackActivity.class));
    }

    /**
     * Called from mBroadcastReceiver on a refreshAfterLogOut notification. The order matters:
     * logout clears the active user first, then checkUserLogin redraws with its gate open, then
     * host badges, other lists and the action button are reset.
     */
    public void eventLogout() {
        mCheckUserLogin = true; // set flag to login first time
        logout();

        checkUserLogin();
        // Hidden again here even though checkUserLogin may already have done so. checkUserLogin
        // reads the user from UserController, while logout cleared the ServiceHost user.
        mWithLoginLayout.setVisibility(View.GONE);
        ((MainActivity) Objects.requireNonNull(getActivity())).setNumberNotification(3, 0);
        ((MainActivity) Objects.requireNonNull(getActivity())).setNumberNotification(1, 0);

        // These three broadcasts let other screens reload their booking, favourite-restaurant and
        // voucher lists without the signed-out user.
        NotificationCenterObserver.postNotification(OffpeakApplication.getContext(),
                NotificationCenterObserver.NotificationType.bookingListRefresh, null);

        NotificationCenterObserver.postNotification(OffpeakApplication.getContext(),
                NotificationCenterObserver.NotificationType.favouriteRestaurantListRefresh, null);

        NotificationCenterObserver.postNotification(OffpeakApplication.getContext(),
                NotificationCenterObserver.NotificationType.voucherListRefresh, null);

        ((MainActivity) Objects.requireNonNull(getActivity())).hideActionButton();

        // Dont know why UI is not update immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted 300 ms later through a Handler on the calling thread's Looper, so the
                // scroll happens after the visibility changes above have been laid out.
                mRootView.smoothScrollTo(0, 0);
            }
        }, 300);
    }

    /**
     * Updates the two counts on every call, whatever the gate says. For example, with 2 upcoming
     * bookings, getUpcomingBookings().size() is 2 and is formatted into the resource text. Only
     * after that does it decide whether to redraw the login layout and load the photo.
     */
    @SuppressWarnings("SpellCheckingInspection")
    public void checkUserLogin() {
        String text = getString(R.string.fragment_setting_upcoming_booking);
        mUpcomingBookingTextView
                .setText(
                        String.format(
                                text,
                                UserController.getShared().getUpcomingBookings().size()
                        )
                );

        String text2 = getString(R.string.fragment_setting_available_voucher);
        mAvailableVoucherTextView
                .setText(
                        String.format(
                                text2,
                                UserController.getShared().getVouchers().size()
                        )
                );

        // Returns early when onCreateView has not yet found the layouts.
        if (mWithLoginLayout == null) {
            return;
        }

        // When the gate is closed, a signed-in screen is already drawn, so a resume only refreshes
        // the counts.
        if (!mCheckUserLogin) {
            return;
        }

        // Closed before the branch. The signed-out branch opens it again, so a later resume after
        // signing in elsewhere still redraws.
        mCheckUserLogin = false;
        if (UserController.getShared().getCurrentUser() == null) {
            mWithLoginLayout.setVisibility(View.GONE);
            mSignOutLayout.setVisibility(View.GONE);
            mWithoutLoginLayout.setVisibility(View.VISIBLE);
            mLoginInfoLayout.setVisibility(View.GONE);
            mCheckUserLogin = true;
        } else {
            mWithoutLoginLayout.setVisibility(View.GONE);
            mWithLoginLayout.setVisibility(View.VISIBLE);
            mSignOutLayout.setVisibility(View.VISIBLE);
            mLoginInfoLayout.setVisibility(View.VISIBLE);
            mUserNameTextView.setText(ServiceHost.getActiveUser().name);
            // The login key decides where the photo comes from: an image fetched by id, or the
            // user's stored avatar URL.
            String userId = UserController.getShared().getCurrentUser().keyLogin;
            BitmapLoaderTaskByString loaderTask = new BitmapLoaderTaskByString(mProfilePhoto);
            // For example, a key of "f_12345" gives substring(2) = "12345", which is put into the
            // get_profile_image_with_id string to form the image address.
            if (userId.startsWith("f_")) { // load profile image by the id after the "f_" prefix
                loaderTask.execute(
                        getString(
                                R.string.get_profile_image_with_id,
                                userId.substring(2)
                        )
                );

            } else {
                String url = ServiceHost.getActiveUser().avatarUrl;
                // A null URL, an empty URL or the literal text "null" all count as no avatar. In
                // those cases the default camera drawable is shown and no download task starts.
                if (url == null || url.equals("") || url.equals("null")) {
                    mProfilePhoto.setImageResource(R.drawable.ic_setting_camera_default);
                } else {
                    loaderTask.execute(url);
                }
            }
        }
    }

    /**
     * Logs the visit, then asks MainActivity to switch to its feed fragment.
     */
    private void notificationSection() {
        TrackingController.INSTANCE.addTracking(new Track(
                null,
                Track.Category.PageView,
                Track.PageView.ProfileNotification.getString(),
                null
        ));

        ServiceHost.handleEventTrackingAnalytics(
                "SettingFragment",
                "Notification-Section-Click",
                "Show-Bookings-List-Fragment"
        );
        ((MainActivity) Objects.requireNonNull(getActivity())).showFeedFrag();
    }

    /**
     * Does nothing when no user is signed in. Otherwise it opens the gate so the name and photo
     * are redrawn after returning from PersonalActivity.
     */
    private void myProfileSection() {
        if (ServiceHost.getActiveUser() == null) {
            return;
        }
        TrackingController.INSTANCE.addTracking(new Track(
                null,
                Track.Category.PageView,
                Track.PageView.ProfileView.getString(),
                null
        ));
        ServiceHost.handleEventTrackingAnalytics(
                "SettingFragment",
                "My-Profile-Section-Click",
                "Go-Personal-Activity"
        );
        FirebaseTracking.INSTANCE.addEvent("setting_profile_view", null);
        mCheckUserLogin = true;
        Intent personalInformation = new Intent(getActivity(), PersonalActivity.class);
        startActivity(personalInformation);
    }

    /**
     * Logs the visit in three trackers, then asks the host activity to show its language dialog.
     */
    private void languageSection() {
        TrackingController.INSTANCE.addTracking(new Track(
                null,
                Track.Category.PageView,
                Track.PageView.ProfileLanguage.getString(),
                null
        ));

        ServiceHost.handleScreenTrackingAnalytics("Profile-Language");
        ServiceHost.handleEventTrackingAnalytics(
                "SettingFragment",
                "Language-Section-Click",
                "Show-Language-Selection-Dialog"
        );

        FirebaseTracking.INSTANCE.addEvent("setting_language_select", null);
        ((OPBaseActivity) Objects.requireNonNull(getActivity())).showChangeLanguageDialog();
    }

    /**
     * Sends only a Firebase event; unlike most sections, it records no TrackingController page
     * view.
     */
    private void introSection() {
        FirebaseTracking.INSTANCE.addEvent("setting_intro", null);
        startActivity(new Intent(getActivity(), HowToUseActivity.class));
    }

    /**
     * Logs the visit, then opens FAQActivity.
     */
    private void faqSection() {
        TrackingController.INSTANCE.addTracking(new Track(
                null,
                Track.Category.PageView,
                Track.PageView.ProfileFAQ.getString(),
                null
        ));
        ServiceHost.handleScreenTrackingAnalytics("Profile-FAQ");
        ServiceHost.handleEventTrackingAnalytics(
                "SettingFragment",
                "FAQ-Section-Click",
                "Go-FAQ-Activity"
        );
        FirebaseTracking.INSTANCE.addEvent("setting_faq", null);
        startActivity(new Intent(getActivity(), FAQActivity.class));
    }

    /**
     * Logs the visit, then opens TermsOfUseActivity.
     */
    private void termSection() {
        TrackingController.INSTANCE.addTracking(new Track(
                null,
                Track.Category.PageView,
                Track.PageView.ProfileTerms.getString(),
                null
        ));
        ServiceHost.handleScreenTrackingAnalytics("Profile-Terms");
        ServiceHost.handleEventTrackingAnalytics(
                "SettingFragment",
                "Term-Of-Use-Section-Click",
                "Go-Term-Of-Use-Activity"
        );
        FirebaseTracking.INSTANCE.addEvent("setting_term_of_use", null);
        startActivity(new Intent(getActivity(), TermsOfUseActivity.class));
    }

    /**
     * Logs the visit, then opens PrivacyActivity.
     */
    private void privacySection() {
        TrackingController.INSTANCE.addTracking(new Track(
                null,
                Track.Category.PageView,
                Track.PageView.ProfilePolicy.getString(),
                null
        ));
        ServiceHost.handleScreenTrackingAnalytics("Profile-Policy");
        ServiceHost.handleEventTrackingAnalytics(
                "SettingFragment",
                "Privacy-Policy-Section-Click",
                "Go-Privacy-Activity"
        );
        FirebaseTracking.INSTANCE.addEvent("setting_privacy", null);
        startActivity(new Intent(getActivity(), PrivacyActivity.class));
    }

    /**
     * Tries the store app's market scheme first. If no installed app handles it, the
     * ActivityNotFoundException falls through to the store's web page, opened with a plain view
     * intent.
     */
    private void rateSection() {
        TrackingController.INSTANCE.addTracking(new Track(
                null,
                Track.Category.PageView,
                Track.PageView.ProfileRateApp.getString(),
                null
        ));
        ServiceHost.handleEventTrackingAnalytics(
                "SettingFragment",
                "Rate-This-App-Section-Click",
                "Show-PlayStore-Offpeak-App"
        );
        FirebaseTracking.INSTANCE.addEvent("setting_rate_app", null);
        Uri marketUri = Uri.parse("market://details?id=com.ixvero.android");
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
        // Opens the store in its own task and document and keeps it out of the back history, so
        // leaving the store does not return into a stale store screen inside this app's task.
        myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=com.ixvero.android")
                    )
            );
        }
    }

    /**
     * Logs the visit, then opens AboutUsActivity.
     */
    private void contactSection() {
        TrackingController.INSTANCE.addTracking(new Track(
                null,
                Track.Category.PageView,
                Track.PageView.ProfileAboutUs.getString(),
                null
        ));
        ServiceHost.handleEventTrackingAnalytics(
                "SettingFragment",
                "About-Us-Section-Click",
                "Go-Contact-Us-Activity"
        );
        ServiceHost.handleScreenTrackingAnalytics("Profile-Contact");
        FirebaseTracking.INSTANCE.addEvent("setting_contact_us", null);
        startActivity(new Intent(getActivity(), AboutUsActivity.class));
    }

    /**
     * Clears the active user at once on the calling thread. The slower local cleanup runs on a new
     * thread, so there is a short time when the user is cleared but the stored data still exists.
     */
    private void logout() {
        ServiceHost.setActiveUser(null);
        // The application context is captured so that the background thread holds no reference to
        // the fragment or its activity.
        final Context context = OffpeakApplication.getContext();
        // The TimerTask is used only as a Runnable passed to a Thread; it is never scheduled on a
        // Timer.
        new Thread(new TimerTask() {
            @Override
            public void run() {
                KeyDatabase.deleteAllNotification(context);
                KeyDatabase.deleteAllFav(context);
                KeyDatabase.deleteAllRestaurantFav(context);
                KeyDatabase.deleteAllBooking(context);
                KeyDatabase.saveIsLogout(context, true);
                KeyDatabase.removeUserLogin(context);
                // The static unread counter is reset on this background thread, after the stored
                // notifications have been deleted.
                OffpeakMessagingService.unReadMessage = 0;
            }
        }).start();
    }

    /**
     * Shows the halal row only when the location country is Malaysia or Singapore. It runs at view
     * creation and on each checkHalalPreferenceLayout notification.
     */
    private void checkHalalPreference() {
        if (LocationClient.sharedInstance().getCountry() == LocationClient.Country.MALAYSIA
                || LocationClient.sharedInstance().getCountry() == LocationClient.Country.SINGAPORE) {
            mHalalLayout.setVisibility(View.VISIBLE);
        } else {
            mHalalLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only shows the host's sign-out dialog. This fragment's own logout work runs in eventLogout
     * when a refreshAfterLogOut notification arrives.
     */
    private void signOutSection() {
        ServiceHost.handleScreenTrackingAnalytics("Profile-SignOut");
        ((OPBaseActivity) Objects.requireNonNull(getActivity())).showSignOutDialog();
    }

    /**
     * The page view is logged even for signed-out users, who get the sign-up or login dialog
     * instead of the promo-code dialog.
     */
    private void promoCodeSection() {
        TrackingController.INSTANCE.addTracking(new Track(
                null,
                Track.Category.PageView,
                Track.PageView.ProfilePromoCode.getString(),
                null
        ));

        if (ServiceHost.getActiveUser() == null) {
            ((OPBaseActivity) Objects.requireNonNull(getActivity())).showSignUpLoginDialog();// login or signup dialog
        } else {
            ServiceHost.handleEventTrackingAnalytics(
                    "SettingFragment",
                    "PromoCode-Section-Click",
                    "Show-PromoCode-Dialog"
            );
            ServiceHost.handleScreenTrackingAnalytics("Profile-PromoCode");
            FirebaseTracking.INSTANCE.addEvent("setting_promo_code", null);
            ((OPBaseActivity) Objects.requireNonNull(getActivity())).showPromoCodeDialog();
        }
    }

    /**
     * Public so it can be called again from outside if the location country changes; it only
     * switches the feedback row's visibility.
     */
    public void checkCountryShowFeedback() {
        if (LocationClient.sharedInstance().getCountry() == LocationClient.Country.MALAYSIA) {
            mReportLayout.setVisibility(View.VISIBLE);
        } else {
            mReportLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks MainActivity for the bookings fragment with index 0. myVoucherSection uses the same
     * call with index 1.
     */
    public void myBookingSection() {
        ServiceHost.handleEventTrackingAnalytics(
                "SettingFragment",
                "My-Booking-Section-Click",
                "Show-Bookings-List-Fragment"
        );
        FirebaseTracking.INSTANCE.addEvent("setting_booking_view", null);
        ((MainActivity) Objects.requireNonNull(getActivity())).showBookingsFragment(0);
    }

    /**
     * Same target as myBookingSection, but with index 1.
     */
    public void myVoucherSection() {
        ServiceHost.handleEventTrackingAnalytics(
                "SettingFragment",
                "My-Voucher-Section-Click",
                "Show-Vouchers-List-Fragment"
        );
        FirebaseTracking.INSTANCE.addEvent("setting_voucher_view", null);
        ((MainActivity) Objects.requireNonNull(getActivity())).showBookingsFragment(1);
    }

    /* downloading photo */
    private class BitmapLoaderTaskByString extends AsyncTask<String, Void, Bitmap> {
        /**
         * Holds the ImageView weakly, so a running download does not keep a destroyed view alive.
         */
        private final WeakReference<ImageView> refImgView;

        BitmapLoaderTaskByString(ImageView view) {
            refImgView = new WeakReference<>(view);
        }

        /**
         * Downloads the first URL argument; any further arguments are ignored. A successful
         * download is drawn into a new square ARGB_8888 bitmap as a circle of mSizeProfilePhoto
         * pixels.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap tempImage = ViewHelper.downloadImg(
                    params[0],
                    SettingFragment.this.getContext()
            );
            // A failed download returns null, and onPostExecute then shows the default drawable.
            if (tempImage == null) {
                return null;
            }
            // create a circle image;
            Bitmap circleBitmap = Bitmap.createBitmap(
                    SettingFragment.this.mSizeProfilePhoto,
                    SettingFragment.this.mSizeProfilePhoto,
                    Bitmap.Config.ARGB_8888
            );
            // Draws the downloaded image as a circle into circleBitmap, which is the bitmap that
            // is returned.
            ViewHelper.makeCircleAvatar(
                    tempImage,
                    SettingFragment.this.mSizeProfilePhoto,
                    circleBitmap
            );
            return circleBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap != null) {
                final ImageView imageView = refImgView.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            } else {
                final ImageView imageView = refImgView.get();
                if (imageView != null) {
                    // On failure it sets the default drawable on the mProfilePhoto field, not on
                    // the referenced view, but only while the referenced view is still alive.
                    SettingFragment.this.mProfilePhoto.setImageResource(R.drawable.ic_setting_camera_default);
                }
            }
        }
    }

    /**
     * Created when the fragment is constructed, so it already exists when onCreateView registers
     * it for refreshAfterLogOut.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            eventLogout();
        }
    };

    @Override
    public void newNotify(final NotificationMessage notificationMessage, final int unRead) {
        new Handler(Looper.getMainLooper()).post(new TimerTask() {
            @Override
            public void run() {
                if(getActivity()!=null){
                    ((MainActivity) Objects.requireNonNull(getActivity())).setNumberNotification(3, unRead);
                    // Only a non-null message with notifyType 6 also makes MainActivity reset its
                    // bookings.
                    if (notificationMessage != null && notificationMessage.notifyType == 6) {
                        ((MainActivity) Objects.requireNonNull(getActivity())).resetBooking();
                    }
                }
            }
        });
    }
    @Override
    public void readCountChange(final int count) {
        new Handler(Looper.getMainLooper()).post(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    ((MainActivity) Objects.requireNonNull(getActivity())).setNumberNotification(3, count);
                }
            }
        });
    }

}
