/*
 * Runs a restaurant booking screen. It reads the restaurant id, name and a preselected slot id
 * from the launching intent, then fetches restaurant details and the timetable in the background.
 * It lets the user pick a date, a time slot, a party size and contact details, and then submits
 * the booking. Network callbacks and UI listeners share mRestaurantTimetable, mSelectedTimeSlot
 * and mSelectedPax. prepareLayout runs before loadTimetable, so the views that the timetable
 * callback touches are already looked up. After a successful booking, the success dialog leads to
 * finish plus refreshBooking, which posts refresh notifications and adds a feed item and a
 * reminder item built from the selected slot and the cached restaurant banner.
 */
package com.ixvero.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvero.android.MPView.DateSelectionWidget;
import com.ixvero.android.MPView.IView.OnTimeSlotSelectedListener;
import com.ixvero.android.MPView.LanguageAssistant;
import com.ixvero.android.MPView.NavigationBar;
import com.ixvero.android.MPView.TimeSlotViewer;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.Models.Booking;
import com.ixvero.android.Models.FeedItem;
import com.ixvero.android.Models.OPDate;
import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.Models.Restaurant.RestaurantTimetable;
import com.ixvero.android.Models.Restaurant.RestaurantTimetableDay;
import com.ixvero.android.Models.Service.NetworkingArrayListener;
import com.ixvero.android.Models.Service.NetworkingClient;
import com.ixvero.android.Models.Service.NetworkingObjectListener;
import com.ixvero.android.Models.Service.NetworkingRequestListener;
import com.ixvero.android.Models.Service.NotificationCenterObserver;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.Models.TimeSlot;
import com.ixvero.android.Models.User;
import com.ixvero.android.R;
import com.ixvero.android.controller.FeedController;
import com.ixvero.android.controller.FirebaseTracking;
import com.ixvero.android.controller.UserController;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements OnTimeSlotSelectedListener because prepareLayout registers this activity on the
 * TimeSlotViewer, so slot taps arrive in onTimeSlotSelected.
 */
public class BookingActivityV2 extends OPBaseActivity implements OnTimeSlotSelectedListener {

    /**
     * These are the extra keys read in onCreate. A missing id becomes 0, a missing name becomes
     * "Error", and a missing TIMETABLE_ID becomes -1. That last value is compared with time slot
     * ids in loadTimetable, not with timetable ids.
     */
    public static final String INTENT_RESTAURANT_ID   = "RESTAURANT_ID";
    public static final String INTENT_RESTAURANT_NAME = "RESTAURANT_NAME";
    public static final String INTENT_TIMETABLE_ID    = "TIMETABLE_ID";

    public static final int BOOKINGS_DIALOG_SUCCESS_REQCODE = 101;

    /**
     * Holds the preselected slot id from the intent. The first onDateSelected call after loading
     * sees a value other than -1, resets it to -1 and returns early. This keeps the slot chosen in
     * loadTimetable from being replaced by the first slot of that date.
     */
    private long             mRestaurantId;
    private long             mSelectedTimeSlotId;
    /**
     * Used as the navigation bar title and in every user-facing booking message; it falls back to
     * "Error" when the extra is absent.
     */
    @NonNull private String  mRestaurantName;

    /**
     * These are the per-language small-print sections and their fine-print and terms links.
     * setSmallPrintText makes only the section for the current language visible and wires all
     * eight links.
     */
    private LinearLayout             mEnglishLL;
    private LinearLayout             mThaiLL;
    private LinearLayout             mVietLL;
    private LinearLayout             mChineseLL;
    private TextView                 mEngFinePrint;
    private TextView                 mEngTerms;
    private TextView                 mVietFinePrint;
    private TextView                 mVietTerms;
    private TextView                 mThaiFinePrint;
    private TextView                 mThaiTerms;
    private TextView                 mChineseFinePrint;
    private TextView                 mChineseTerms;

    /**
     * These are the party-size controls. The two buttons go through ItemClickListener, which ends
     * in updatePaxCount, and the max label is driven by displayMaximumPax.
     */
    private ImageButton              mIncreasePaxButton;
    private ImageButton              mReducePaxButton;
    private TextView                 mPaxTextView;
    private TextView                 mMaxPaxTextView;

    /**
     * Contact fields are prefilled from the active user and locked when they already hold text.
     * confirmButtonTapped reads them whether or not they are enabled.
     */
    private EditText                 mUserNameEditText;
    private EditText                 mUserPhoneEditText;
    private EditText                 mUserEmailEditText;
    private Button                   mConfirmButton;

    /**
     * Stays null until getRestaurant succeeds. refreshBooking then takes the first banner from it,
     * or uses no picture while it is null.
     */
    private Restaurant               mRestaurant;

    private DateSelectionWidget      mDateSelectionWidget;

    /**
     * Set only when loadTimetable gets a non-null timetable with at least one slot. The click
     * listener and the date listener do nothing while it is null.
     */
    @Nullable private RestaurantTimetable                   mRestaurantTimetable;
    /**
     * Can be set by four paths: the intent preselection, the first slot of the timetable as a
     * fallback, the first slot of a newly chosen date, or a tap in the TimeSlotViewer. Pax
     * clamping and booking submission both depend on it.
     */
    @Nullable private TimeSlot                              mSelectedTimeSlot;

    private TimeSlotViewer                                  mTimeSlotViewer;

    /**
     * Starts at 0 and changes only through updatePaxCount, which clamps it. loadTimetable requests
     * 4 once the slots are known.
     */
    private int                                             mSelectedPax;
    private MyBookingsDialogListener mSuccessBookingDialogListener;
    /**
     * Kept in a field so onDestroy can unregister the same receiver instance that onCreate
     * registered on the application context.
     */
    private BroadcastReceiver mViewBookingsReceiver;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores this activity in a static field of ViewHelper before the layout is inflated.
        ViewHelper.activitySelect = this;
        setContentView(R.layout.activity_book);

        Bundle bundle = getIntent().getExtras();
        // Without extras the method stops right after inflating the layout, so no views are wired,
        // no data is loaded and no receiver is registered.
        if (bundle == null) {
            return;
        }

        mRestaurantId       = bundle.getLong(INTENT_RESTAURANT_ID, 0);
        mRestaurantName     = bundle.getString(INTENT_RESTAURANT_NAME, "Error");
        mSelectedTimeSlotId = bundle.getLong(INTENT_TIMETABLE_ID, -1);

        // The screen tracking id embeds the restaurant id; for example, id 42 gives
        // "Booking-Create-42".
        String activityId = "Booking-Create-" + mRestaurantId;
        ServiceHost.handleScreenTrackingAnalytics(activityId);

        // getRestaurant only caches its result, so it can start first. prepareLayout must finish
        // before the timetable callback runs, because that callback uses mTimeSlotViewer,
        // mDateSelectionWidget and mConfirmButton.
        getRestaurant();
        prepareLayout();
        loadTimetable();


        // Setup observer for successful booking dialog
        NotificationCenterObserver.addObserver(
                OffpeakApplication.getContext(),
                NotificationCenterObserver.NotificationType.bookingDialogViewBookings,
                mViewBookingsReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // This runs when the success dialog's My Bookings action posts
                        // bookingDialogViewBookings. It behaves like the Done action: finish only
                        // schedules the close, so refreshBooking still starts its request and its
                        // callback still runs.
                        finish();
                        refreshBooking();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The receiver was registered on the application context and holds this activity, so it
        // must be removed here. Otherwise a later notification could finish and refresh a
        // destroyed screen.
        NotificationCenterObserver.removeObserver(OffpeakApplication.getContext(), mViewBookingsReceiver);
        super.onDestroy();
    }

    /**
     * Shows "max pax" text only when the slot reports a positive maximum; otherwise the label
     * stays invisible but keeps its space. Note that the label shows getMaxPax, while
     * updatePaxCount clamps against getAvailablePax.
     */
    private void displayMaximumPax() {
        if (mSelectedTimeSlot == null) {
            return;
        }

        if (mSelectedTimeSlot.getMaxPax() > 0) {
            mMaxPaxTextView.setVisibility(View.VISIBLE);
            String maxPax = String.format(getString(R.string.title_max_pax), mSelectedTimeSlot.getMaxPax());
            mMaxPaxTextView.setText(maxPax);
        } else {
            mMaxPaxTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onTimeSlotSelected(@NonNull TimeSlot timeslot) {
        mSelectedTimeSlot = timeslot;

        // Re-clamps the current party size to the new slot before refreshing the label. For
        // example, 6 pax moving to a slot with 3 available becomes 3.
        updatePaxCount(mSelectedPax);
        displayMaximumPax();
    }

    /**
     * Clamps the requested count to the range 1 through a limit. The limit is 10 when the slot
     * reports no positive maximum; otherwise it is the slot's available pax. For example,
     * available 3 with a request of 4 gives 3, and a request of 0 gives 1. If available pax is 0,
     * the min step produces 0. The method does nothing while no slot is selected.
     */
    private void updatePaxCount(int newPaxCount) {
        if (mSelectedTimeSlot == null) {
            return;
        }
        int maxPax = 10;
        if (mSelectedTimeSlot.getMaxPax() > 0) {
            maxPax = mSelectedTimeSlot.getAvailablePax();
        }

        int paxRequired = Math.max(newPaxCount, 1);
        paxRequired = Math.min(paxRequired, maxPax);
        mSelectedPax = paxRequired;

        // The label is the clamped count followed by the localized person word, such as "3 " plus
        // that string.
        String paxString = String.valueOf(paxRequired) + " " + getString(R.string.activity_book_person_47);
        mPaxTextView.setText(paxString);
    }

    private void prepareLayout() {

        // All lookups depend on setContentView having inflated activity_book first.
        mDateSelectionWidget = (DateSelectionWidget)findViewById(R.id.activity_booking_date_widget);

        mEnglishLL = (LinearLayout)findViewById(R.id.booking_small_print_en_section);
        mThaiLL = (LinearLayout)findViewById(R.id.booking_small_print_th_section);
        mVietLL = (LinearLayout)findViewById(R.id.booking_small_print_vi_section);
        mChineseLL = (LinearLayout)findViewById(R.id.booking_small_print_chinese_section);
        mEngFinePrint = (TextView) findViewById(R.id.booking_small_print_tv_booking_fine_print_en);
        mThaiFinePrint = (TextView) findViewById(R.id.booking_small_print_tv_booking_fine_print_th);
        mVietFinePrint = (TextView) findViewById(R.id.booking_small_print_tv_booking_fine_print_vi);
        mChineseFinePrint = (TextView) findViewById(R.id.booking_small_print_tv_booking_fine_print_chinese);
        mEngTerms = (TextView) findViewById(R.id.booking_small_print_tv_terms_of_use_en);
        mThaiTerms = (TextView) findViewById(R.id.booking_small_print_tv_terms_of_use_th);
        mVietTerms = (TextView) findViewById(R.id.booking_small_print_tv_terms_of_use_vi);
        mChineseTerms = (TextView) findViewById(R.id.booking_small_print_tv_terms_of_use_chinese);
        // Must follow the twelve lookups above, because setSmallPrintText shows one section and
        // sets listeners on all eight links.
        setSmallPrintText();

        mReducePaxButton = (ImageButton) findViewById(R.id.booking_pax_reduce_button);
        mIncreasePaxButton = (ImageButton) findViewById(R.id.booking_pax_increase_button);
        mPaxTextView = (TextView) findViewById(R.id.booking_pax_tv);
        mMaxPaxTextView = (TextView) findViewById(R.id.activity_book_max_pax_tv);

        // One listener instance serves the two pax buttons and the confirm button, and it tells
        // them apart by view id.
        ItemClickListener itemClickListener = new ItemClickListener();
        mReducePaxButton.setOnClickListener(itemClickListener);
        mIncreasePaxButton.setOnClickListener(itemClickListener);

        mUserNameEditText = (EditText) findViewById(R.id.booking_user_name_et);
        mUserPhoneEditText = (EditText) findViewById(R.id.booking_user_phone_et);
        mUserEmailEditText = (EditText) findViewById(R.id.booking_user_email_et);

        // Prefills only from a logged-in user. A phone value that is empty or the literal text
        // "null" is skipped, so that field stays editable.
        User user = ServiceHost.getActiveUser();
        if (user != null) {
            mUserNameEditText.setText(user.name);
            mUserEmailEditText.setText(user.mail);
            if (user.phone != null && !user.phone.equals("") && !user.phone.equals("null")) {
                mUserPhoneEditText.setText(user.phone);
            }

            // Disable the text box if the textfield is not empty
            if (!mUserNameEditText.getText().toString().equals("")) {
                // A prefilled field gets the steel color and is disabled, so the user cannot edit
                // account data here. An empty field stays editable.
                mUserNameEditText.setTextColor(getResources().getColor(R.color.steel));
                mUserNameEditText.setEnabled(false);
            }
            if (!mUserPhoneEditText.getText().toString().equals("")) {
                mUserPhoneEditText.setTextColor(getResources().getColor(R.color.steel));
                mUserPhoneEditText.setEnabled(false);
            }
            if (!mUserEmailEditText.getText().toString().equals("")) {
                mUserEmailEditText.setTextColor(getResources().getColor(R.color.steel));
                mUserEmailEditText.setEnabled(false);
            }
        }

        NavigationBar navigationBar = (NavigationBar)findViewById(R.id.activity_book_nv);
        navigationBar.setListener(new NavigationBar.OnBackButtonClickListener() {
            @Override
            public void onBackButtonClick() {
                // The back button closes the screen without any confirmation.
                finish();
            }
        });
        navigationBar.setText(mRestaurantName);

        mTimeSlotViewer = (TimeSlotViewer) findViewById(R.id.booking_time_slot_viewer);
        // Routes slot taps from the viewer to onTimeSlotSelected.
        mTimeSlotViewer.setListener(this);
        mTimeSlotViewer.setDisplayType(0);

        mConfirmButton = (Button) findViewById(R.id.booking_confirm_button);
        // Until a timetable with slots for the selected date is loaded, taps on confirm are
        // dropped by the early returns in ItemClickListener.
        mConfirmButton.setOnClickListener(itemClickListener);
    }

    /**
     * The method needs a selected slot and all three contact fields to be non-empty. Whitespace
     * counts as filled, because only an exact empty string is rejected.
     */
    private void confirmButtonTapped() {
        if (mSelectedTimeSlot == null) {
            return;
        }

        final String userName = mUserNameEditText.getText().toString();
        String phoneNumber = mUserPhoneEditText.getText().toString();
        String userEmail = mUserEmailEditText.getText().toString();

        if (userName.equals("") || phoneNumber.equals("") || userEmail.equals("")) {
            showErrorPopup(getString(R.string.activity_book_fill_information_70));
            return;
        }

        // The button is disabled while the request is in flight, so repeated taps cannot send
        // duplicate bookings. onError re-enables it; after success it stays disabled.
        mConfirmButton.setText(getString(R.string.button_title_loading));
        mConfirmButton.setEnabled(false);

        final NetworkingClient client = NetworkingClient.sharedInstance();
        client.createBooking(mSelectedTimeSlot, mRestaurantId, mSelectedPax, userName, phoneNumber, userEmail, new NetworkingRequestListener() {
            @Override
            public void onSuccess() {

                // The analytics label joins restaurant, pax, slot id and user id. For example,
                // restaurant 42, 2 pax and slot 7 give
                // "Booking-Success-42-Pax-2-TimeSlot-7-UserID-" followed by the user id.
                ServiceHost.handleEventTrackingAnalytics("BookingActivity", "Book-Now-Click-Success", "Booking-Success-" + mRestaurantId
                        + "-Pax-" + mSelectedPax + "-TimeSlot-" + mSelectedTimeSlot.getId() + "-UserID-" + UserController.getShared().getCurrentUser().userId);

                Map<String, Object> paramSuccess = new HashMap<>();
                paramSuccess.put("restaurant_id", mRestaurantId);
                paramSuccess.put("user_id", UserController.getShared().getCurrentUser().userId);
                FirebaseTracking.INSTANCE.addEvent("booking_success", paramSuccess);

                // Bookings for the email are loaded only when the active user has a non-empty
                // email.
                User user = ServiceHost.getActiveUser();
                if (user != null && user.mail != null && !user.mail.equals("")) {
                    getBookingsForUserEmail(user.mail);
                }

                // The success text is filled with restaurant name, slot time and slot date, in
                // that order.
                String successMessage = String.format(getString(R.string.booking_success_message), mRestaurantName,
                        mSelectedTimeSlot.getTimeString(), mSelectedTimeSlot.getDateString());
                // Both dialog actions end in finish and refreshBooking. My Bookings reaches them
                // indirectly through the notification handled by the receiver registered in
                // onCreate, while Done calls them directly.
                showBookingSuccessDialog(successMessage, new MyBookingsDialogListener() {
                    @Override
                    public void onMyBookingTapped() {
                        NotificationCenterObserver.postNotification(
                                OffpeakApplication.getContext(),
                                NotificationCenterObserver.NotificationType.bookingDialogViewBookings,
                                null
                        );
                    }

                    @Override
                    public void onDoneTapped() {
                        finish();
                        refreshBooking();
                    }
                });
            }

            @Override
            public void onError(final int errorCode, final String errorMessage) {
                // On failure, the method logs analytics and a Firebase event with the server
                // message, shows that message, and restores the book-now title and enabled state.
                // It also sends the message through sendFeedback with the restaurant id narrowed
                // to int.
                ServiceHost.handleEventTrackingAnalytics("BookingActivity", "Book-Now-Click-Error","Booking-Error-" + mRestaurantId
                        + "-Pax-" + mSelectedPax + "-TimeSlot-" + mSelectedTimeSlot.getId() + "-UserID-" + UserController.getShared().getCurrentUser().userId);
                Map<String, Object> paramError = new HashMap<>();
                paramError.put("error_type", errorMessage);
                FirebaseTracking.INSTANCE.addEvent("booking_error", paramError);
                showErrorPopup(errorMessage);
                mConfirmButton.setText(getString(R.string.button_title_book_now));
                mConfirmButton.setEnabled(true);
                NetworkingClient.sharedInstance()
                        .sendFeedback(
                                (int)mRestaurantId, errorMessage, 100,
                                UserController.getShared().getCurrentUser().countryCode,
                                null);
            }
        });
    }

    /**
     * Needs at least one booking in getAllBookings, and a loaded mRestaurant needs at least one
     * banner. The booking at index 0 is used as the one just made. Feed and reminder items are
     * added only while a slot is selected; without a loaded mRestaurant they have no picture.
     */
    private void refreshBooking() {
        UserController.getShared().refreshBooking(new NetworkingArrayListener<Booking>() {
            @Override
            public void onSuccess(@NonNull ArrayList<Booking> result) {
                // The bookings and vouchers count update is posted first, followed by the request
                // for the bookings list to reload.
                NotificationCenterObserver.postNotification(BookingActivityV2.this,
                        NotificationCenterObserver.NotificationType.updateBookingsAndVouchersCount, null);

                // Ask the bookings list to refresh
                NotificationCenterObserver.postNotification(BookingActivityV2.this,
                        NotificationCenterObserver.NotificationType.bookingListRefresh, null);

                /** Push booking to feed */
                if (mSelectedTimeSlot != null) {
                    // Reads the first banner of the cached restaurant. While getRestaurant has not
                    // succeeded, the value is null and the items below carry no picture.
                    String bannerUrl = mRestaurant != null ? mRestaurant.listRestaurant_Banner.get(0).mImageFullUrl : null;
                    // The format arguments are discount, pax, restaurant name, time and date, in
                    // that order. The string resource must use the same order.
                    String feedDescription = String.format(getString(R.string.fragment_feed_new_booking_message), //
                            mSelectedTimeSlot.getDiscount(), // Discount
                            mSelectedPax, // Pax
                            mRestaurantName, // Restaurant name
                            mSelectedTimeSlot.getTimeString(), // Time
                            mSelectedTimeSlot.getDateString()); // Date

                    String itemTitle = String.format(getString(R.string.fragment_feed_booking), //
                            mSelectedTimeSlot.getDiscount(), // Discount,
                            mRestaurantName); // Restaurant name

                    // The feed item is stamped with the current time and marked with the boolean
                    // flag true. Its id comes from the first booking returned by the refreshed
                    // list.
                    FeedItem feedItem = new FeedItem(itemTitle, feedDescription, FeedItem.Type.booking, new Date(),
                            bannerUrl, Long.toString(UserController
                                    .getShared().getAllBookings().get(0).getBookingId()), true);
                    FeedController.INSTANCE.addFeedItem(feedItem);

                    /** Set reminder for booking */
                    String notificationMessage = String.format(getString(R.string.notification_title_booking_1hour_before),
                            mRestaurantName, mSelectedPax, mSelectedTimeSlot.getTimeString(),
                            mSelectedTimeSlot.getDateString());
                    // The reminder carries the slot's date and time strings plus the same banner
                    // and booking id as the feed item, so both items point to one booking.
                    FeedItem reminderItem = new FeedItem(getString(R.string.notification_title_reminder_booking),
                            notificationMessage, FeedItem.Type.bookingReminder, mSelectedTimeSlot.getDateString(),
                            mSelectedTimeSlot.getTimeString(), bannerUrl,
                            Long.toString(UserController.getShared().getAllBookings().get(0).getBookingId()));

                    // The reminder is inserted at position 0 of the notification items.
                    UserController.getShared().addNotificationItem(reminderItem, 0);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }


    /**
     * All three buttons share the same guards: the timetable must be loaded, and the date selected
     * in the widget must have at least one slot. Otherwise the tap is silently dropped.
     */
    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            if (mRestaurantTimetable == null) {
                return;
            }

            RestaurantTimetableDay timetableDay = mRestaurantTimetable.getTimetableDayForDate(
                    mDateSelectionWidget.getSelectedDate());

            if (timetableDay == null || timetableDay.getTimeSlots().isEmpty()) {
                return;
            }

            // Both the analytics label and the Firebase event log the requested value before
            // clamping. At 1 pax they log 0, while updatePaxCount keeps the count at 1.
            if (v.getId() == mReducePaxButton.getId()) {
                // Remove one pax from booking
                ServiceHost.handleEventTrackingAnalytics("BookingActivity", "Reduce-Pax-Button-Click", "Decrease-Pax-To-" + (mSelectedPax - 1));

                Map<String, Object> params = new HashMap<>();
                params.put("pax", mSelectedPax -1);
                FirebaseTracking.INSTANCE.addEvent("booking_pax_decrease", params);
                updatePaxCount(mSelectedPax - 1);
            }
            else if (v.getId() == mIncreasePaxButton.getId()) {
                // Add one pax
                int previousPax = mSelectedPax;

                ServiceHost.handleEventTrackingAnalytics("BookingActivity", "Add-Pax-Button-Click", "Increase-Pax-To-" + (mSelectedPax + 1));

                Map<String, Object> params = new HashMap<>();
                params.put("pax", mSelectedPax + 1);
                FirebaseTracking.INSTANCE.addEvent("booking_pax_add", params);
                updatePaxCount(mSelectedPax + 1);

                if (previousPax == mSelectedPax) {
                    Toast.makeText(BookingActivityV2.this, R.string.message_max_pax_reached, Toast.LENGTH_SHORT).show();
                }
            }
            else if (v.getId() == mConfirmButton.getId()) {
                // Confirm button tapped
                confirmButtonTapped();
            }
        }
    }

    private void setSmallPrintText() {

        // Only THAI, VIET, ENGLISH and CHINESE change visibility. Any other language leaves every
        // section as the layout defines it.
        LanguageAssistant.Language language = LanguageAssistant.sharedInstance().getLanguage();

        switch (language) {
            case THAI: mThaiLL.setVisibility(View.VISIBLE);
                break;
            case VIET: mVietLL.setVisibility(View.VISIBLE);
                break;
            case ENGLISH: mEnglishLL.setVisibility(View.VISIBLE);
                break;
            case CHINESE: mChineseLL.setVisibility(View.VISIBLE);
                break;
        }

        // One listener is shared by the four fine-print views and checks by identity that the
        // tapped view is one of them. It then logs the tap and opens the fine print for the
        // restaurant id narrowed to int.
        View.OnClickListener fineprintOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (v == mEngFinePrint || v == mVietFinePrint || v == mThaiFinePrint || v == mChineseFinePrint)
                {
                    String activityId = "BookingActivity";
                    ServiceHost.handleEventTrackingAnalytics(activityId, "Booking-Fine-Print-Click", "Go-Booking-Fine-Activity-" + mRestaurantId);

                    Map<String, Object> params = new HashMap<>();
                    params.put("restaurant_id", mRestaurantId);
                    FirebaseTracking.INSTANCE.addEvent("booking_fineprint_show", params);
                    startFinePrintActivity((int) mRestaurantId);
                }
            }
        };

        mVietFinePrint.setOnClickListener(fineprintOnClickListener);
        mThaiFinePrint.setOnClickListener(fineprintOnClickListener);
        mEngFinePrint.setOnClickListener(fineprintOnClickListener);
        mChineseFinePrint.setOnClickListener(fineprintOnClickListener);

        // This works like the fine-print listener, but for the four terms-of-use views. The
        // restaurant id is only logged, because the terms screen takes no argument here.
        View.OnClickListener termsOfUseOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (v == mEngTerms || v == mVietTerms || v == mThaiTerms || v == mChineseTerms)
                {
                    String activityId = "BookingActivity";
                    ServiceHost.handleEventTrackingAnalytics(activityId, "Term-Of-Use-Click", "Go-Term-Of-Use-Activity-" + mRestaurantId);

                    Map<String, Object> params = new HashMap<>();
                    params.put("restaurant_id", mRestaurantId);
                    FirebaseTracking.INSTANCE.addEvent("booking_terms_show", params);
                    startTermsOfUseActivity();
                }
            }
        };

        mVietTerms.setOnClickListener(termsOfUseOnClickListener);
        mThaiTerms.setOnClickListener(termsOfUseOnClickListener);
        mEngTerms.setOnClickListener(termsOfUseOnClickListener);
        mChineseTerms.setOnClickListener(termsOfUseOnClickListener);
    }

    public void loadTimetable() {
        // A named reference to the activity lets the anonymous callback read the widget width
        // through it.
        final BookingActivityV2 activity = this;

        NetworkingClient.sharedInstance().getTimetableInformationForRestaurant((int)mRestaurantId, new NetworkingObjectListener<RestaurantTimetable>() {
            @Override
            public void onSuccess(@Nullable RestaurantTimetable result) {
                // A missing or empty timetable is treated as fatal: dismissing the popup by cancel
                // closes the screen, and mRestaurantTimetable stays null.
                if (result == null || result.timeSlots().isEmpty()) {

                    String activityId = "BookingActivity";
                    ServiceHost.handleEventTrackingAnalytics(activityId, "Empty-TimeSlot-Loaded", "Show-Error-Dialog-RestaurantID-" + mRestaurantId);

                    showErrorPopup(getString(R.string.error_message_timetable_cant_load), new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    });
                    return;
                }

                // The timetable is stored before the loop, so the click and date listeners can use
                // it from now on.
                mRestaurantTimetable = result;

                // Check whether the preselected time slot is today or tomorrow
                for (TimeSlot slot : result.timeSlots()) {

                    // Only the slot whose id equals the intent's id is considered. With the
                    // default -1, normally no slot matches and the loop finds nothing.
                    if (slot.getId() != mSelectedTimeSlotId) {
                        continue;
                    }

                    // A preselected slot is accepted only if it falls today or tomorrow. Any other
                    // date shows an error, and the code then falls through to the first-slot
                    // default below.
                    if (slot.getDate().isEqualTo(OPDate.today()) || slot.getDate().isEqualTo(OPDate.tomorrow())) {
                        mSelectedTimeSlot = slot;
                        displayMaximumPax();
                    } else {
                        // Show error saying timeslot not available
                        showErrorPopup(getString(R.string.title_timeslot_not_available));
                    }
                    // The loop stops after the first matching id, whether that slot was accepted
                    // or rejected.
                    break;
                }


                // Re-adjust the width of time slot viewer
                mTimeSlotViewer.setFullWidth(activity.mDateSelectionWidget.getWidth());

                // Auto select first time slot
                if (mSelectedTimeSlot == null) {
                    // Falls back to the first slot of the whole timetable. This is safe here
                    // because the empty case returned earlier.
                    mSelectedTimeSlot = result.timeSlots().get(0);
                }

                // Auto scroll the date selection widget
                mDateSelectionWidget.setSelectedDate(mSelectedTimeSlot.getDate());

                // Auto selection the time slot
                RestaurantTimetableDay timetableDay = result.getTimetableDayForDate(mSelectedTimeSlot.getDate());
                // The viewer gets the day for the chosen slot's date, and that slot is marked as
                // selected in it.
                mTimeSlotViewer.setTimetableDay(timetableDay);
                mTimeSlotViewer.setSelectedTimeSlot(mSelectedTimeSlot);
                // Requests 4 pax, which updatePaxCount clamps. For example, 2 available gives 2,
                // and a slot without a positive maximum keeps 4 under the limit of 10.
                updatePaxCount(4);


                // Date-change callbacks are enabled only after the initial date and slot are set,
                // and the listener is attached right after that.
                mDateSelectionWidget.setOnScrollDateChangeAction();
                mDateSelectionWidget.setListener(new DateSelectionWidget.DateSelectListener() {
                    @Override
                    public void onDateSelected(@NonNull OPDate date) {

                        if (mRestaurantTimetable == null) {
                            return;
                        }

                        // The first call after loading is skipped while the intent id is still
                        // set. Later calls run normally, because the id is now -1.
                        if (mSelectedTimeSlotId != -1) {
                            mSelectedTimeSlotId = -1;
                            return;
                        }

                        RestaurantTimetableDay timetableDay = mRestaurantTimetable.getTimetableDayForDate(date);
                        mTimeSlotViewer.setTimetableDay(timetableDay);

                        // A date with no slots dims the confirm button to 30% alpha, and
                        // ItemClickListener drops taps for that date. mSelectedTimeSlot keeps its
                        // earlier value.
                        if (timetableDay == null || timetableDay.getTimeSlots().isEmpty()) {
                            mConfirmButton.setAlpha(0.3f);
                            return;
                        }

                        // Choosing a date auto-selects that day's first slot and restores full
                        // opacity. The pax count is not re-clamped on this path.
                        mSelectedTimeSlot = timetableDay.getTimeSlots().get(0);
                        mConfirmButton.setAlpha(1.0f);
                    }
                });
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                // A network error shows the server message, and dismissing it by cancel closes the
                // screen, as in the empty-timetable case.
                showErrorPopup(errorMessage, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
            }
        });
    }

    public void getRestaurant()
    {
        NetworkingClient client = NetworkingClient.sharedInstance();
        client.getDetailsForRestaurant(mRestaurantId, new NetworkingObjectListener<Restaurant>() {
            @Override
            public void onSuccess(@Nullable Restaurant result)
            {

                // A null result is ignored, and errors are ignored as well. In both cases
                // mRestaurant stays null and refreshBooking builds items without a banner.
                if (result != null) {

                    mRestaurant = result;
                }

            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }

    public void setDialogSuccessListener(MyBookingsDialogListener successDialogListener) {
        mSuccessBookingDialogListener = successDialogListener;
    }
}
