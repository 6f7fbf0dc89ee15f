/*
 * OPBaseActivity is a base activity whose subclasses share its locale setup, an error popup, a
 * scroll-up button, shortcuts that launch other activities, a booking refresh and a set of show
 * methods for dialogs. attachBaseContext wraps every instance in the locale that LanguageAssistant
 * reports. Each show method that opens a dialog fragment first looks up a fixed fragment-manager
 * tag and returns if a fragment with that tag is already attached, so at most one dialog per tag
 * is on screen. Every nested dialog class extends OPDialogFragment, and onCreateView reads values
 * that the show method passed through setters before calling show(). Several dialogs call back
 * into the host activity, and the promo-code dialogs chain into each other through the host's show
 * methods.
 */
package com.ixvero.android.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvero.android.MPView.ContextWrap;
import com.ixvero.android.MPView.LanguageAssistant;
import com.ixvero.android.Models.Booking;
import com.ixvero.android.Models.FeedItem;
import com.ixvero.android.Models.Filter;
import com.ixvero.android.Models.Service.KeyDatabase;
import com.ixvero.android.Models.Service.LocationClient;
import com.ixvero.android.Models.Service.NetworkingArrayListener;
import com.ixvero.android.Models.Service.NetworkingClient;
import com.ixvero.android.Models.Service.NetworkingObjectListener;
import com.ixvero.android.Models.Service.NotificationCenterObserver;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.Models.Track;
import com.ixvero.android.Models.User;
import com.ixvero.android.R;
import com.ixvero.android.controller.FeedController;
import com.ixvero.android.controller.FirebaseTracking;
import com.ixvero.android.controller.TrackingController;
import com.ixvero.android.controller.UserController;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

/**
 * Subclasses inherit the shared dialog helpers, so any fragment below that casts getActivity() to
 * OPBaseActivity needs a host that extends this class.
 */
public class OPBaseActivity extends AppCompatActivity {
  // User default pref
  public static final String DEV_MODE_PREF = "DEV_MODE";

  /**
   * Stays null until addScrollUpButton runs, and showScrollButton treats null as "no button to
   * toggle".
   */
  private RelativeLayout scrollUpLayout;

  @Override
  protected void attachBaseContext(Context newBase) {
    // The locale is built here, before super.attachBaseContext, because an activity's base context
    // is attached once per instance. A language chosen later through LanguageAssistant only takes
    // effect in activities attached after that call, which is why LanguageDialogFragment asks the
    // user to restart.
    Locale myLocale = new Locale(LanguageAssistant.sharedInstance().getLanguageInString());
    super.attachBaseContext(ContextWrap.Companion.wrap(newBase, myLocale));
  }

  /**
   * Passes a null listener, so dismissing the popup only closes it and calls nothing back.
   */
  protected void showErrorPopup(String msg) {
    showErrorPopup(msg, null);
  }

  /**
   * The neutral button and the cancel listener both forward to listener.onCancel, so a caller gets
   * one kind of callback whichever way the popup closes. Because setCancelable(false) blocks
   * back-press and outside taps, the neutral button is the normal way out.
   */
  protected void showErrorPopup(String msg, @Nullable final DialogInterface.OnCancelListener listener) {
    // Nothing is built or shown once the activity is finishing, so callers may call this from late
    // callbacks without checking isFinishing themselves.
    if (!isFinishing()) {
      AlertDialog alertDialog = new AlertDialog.Builder(this)
              .setMessage(msg)
              .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                  // The listener is optional, and a null check guards both paths that would call
                  // it.
                  if (listener != null)
                    listener.onCancel(dialog);
                }
              })
              .setNeutralButton(R.string.error_button_dismiss, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  // Dismissing through a button does not cancel the dialog, so the callback is
                  // made here explicitly to give the caller the same signal as a cancel.
                  if (listener != null) {
                    listener.onCancel(dialog);
                  }

                }
              })
              .setCancelable(false)
              .show();

      // findViewById on an AlertDialog only returns views after show() has created the content,
      // which is why the font is applied after the builder chain rather than inside it.
      final TextView alertMsgView = (TextView) alertDialog.findViewById(android.R.id.message);

      Button dismissButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);

      // Alert message font
      Typeface textFont =Typeface.createFromAsset(OffpeakApplication.getContext().getAssets(),"fonts/Roboto-Regular.ttf");
      // The font is loaded from the application's assets on every call and applied to both the
      // message and the single neutral button.
      alertMsgView.setTypeface(textFont);
      dismissButton.setTypeface(textFont);
    }
  }

  /*
   * Save Instance State Here
   */
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // A fixed key/value pair goes into outState before the superclass saves its own state, so the
    // bundle always holds at least this one entry. Nothing in this class reads the value back.
    outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
            "WORKAROUND_FOR_BUG_19917_VALUE");

    super.onSaveInstanceState(outState);
  }

  /**
   * Inflating with rootView as parent attaches the scroll_up_button layout into rootView and
   * returns rootView itself. The following findViewById therefore searches the whole root for the
   * button container.
   */
  public void addScrollUpButton(ViewGroup rootView, View.OnClickListener onScrollUpListener) {
    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
    // The returned view is the root passed in, not the inflated layout, because inflate attaches
    // to a non-null parent by default.
    View scrollUpView = inflater.inflate(R.layout.scroll_up_button, rootView);
    scrollUpLayout = (RelativeLayout) scrollUpView.findViewById(R.id.scroll_up_button);
    // The button starts hidden, and only showScrollButton(true) makes it visible.
    scrollUpLayout.setVisibility(View.GONE);
    scrollUpLayout.setOnClickListener(onScrollUpListener);
  }

  /**
   * Does nothing when addScrollUpButton has not run yet. Otherwise true shows the button and false
   * removes it from layout with GONE.
   */
  public void showScrollButton(Boolean status) {
    if (scrollUpLayout == null) {
      return;
    }

    scrollUpLayout.setVisibility(status ? View.VISIBLE : View.GONE);

  }



  /**
   * The fine-print screen receives the restaurant id as an int extra plus the country code of the
   * current LocationClient country.
   */
  protected void startFinePrintActivity(int restaurantID) {
    Intent intent = new Intent(this, BookingFinePrintAct.class);
    intent.putExtra("RESTAURANT_ID", restaurantID);
    // Reads the country at launch time, so the screen gets whatever country LocationClient holds
    // at that moment.
    intent.putExtra("COUNTRY_CODE", LocationClient.sharedInstance().getCountry().countryCode());
    startActivity(intent);
  }

  protected void startTermsOfUseActivity() {
    Intent intent = new Intent(this, TermsOfUseActivity.class);
    startActivity(intent);
  }

  /**
   * Unlike startFinePrintActivity, the id is widened to long here, so RestaurantDetailActivity
   * must read RESTAURANT_ID as a long extra. For example, id 42 arrives as 42L, and reading it
   * with getIntExtra would yield the default instead.
   */
  protected void startRestaurantDetailsActivity(int restaurantID) {
    Intent intent = new Intent(OPBaseActivity.this, RestaurantDetailActivity.class);
    // The cast to long is what sets the extra's stored type; dropping it would store an int under
    // the same key.
    intent.putExtra("RESTAURANT_ID", (long) restaurantID);
    startActivity(intent);
  }

  /**
   * Asks NetworkingClient for the user's bookings asynchronously and, on success, rebuilds the
   * local cache from the response. The stored bookings in KeyDatabase and both ServiceHost lists
   * are replaced, not merged. An error leaves the previous cache untouched, because clearing
   * happens only inside onSuccess.
   */
  protected void getBookingsForUserEmail(String userEmail) {

    NetworkingClient.sharedInstance().getBookingsForUserEmail(userEmail, new NetworkingArrayListener<Booking>() {
      @Override
      public void onSuccess(@NonNull ArrayList<Booking> arrayList) {
        // Delete all bookings from KeyDB
        KeyDatabase.deleteAllBooking(getApplicationContext());
        // Both in-memory lists are cleared together with the stored copy, so memory and
        // KeyDatabase never mix bookings from an older response with this one.
        ServiceHost.allBooking.clear();
        ServiceHost.allHistoryBooking.clear();

        // KeyDatabase and the in-memory lists were wiped just above. An empty response therefore
        // leaves them all empty.
        if (arrayList.isEmpty())
          return;

        // Save to KeyBD bookings
        for (Booking b : arrayList) {
          // Each booking is stored before it is classified, so KeyDatabase receives expired and
          // current bookings alike. For example, a response of three bookings with one expired
          // stores all three, puts two in allBooking and puts one in allHistoryBooking.
          KeyDatabase.saveBooking(b, getApplicationContext());
          b.setTimeTableBooking();
          // Bookings are split by isExpired after setTimeTableBooking. Expired ones go to
          // allHistoryBooking and the rest to allBooking. Both lists were cleared above, so they
          // hold only this response.
          if (b.isExpired()) {
            ServiceHost.allHistoryBooking.add(b);
          } else {
            ServiceHost.allBooking.add(b);
          }

        }


        // Sorting runs once after the loop rather than on each insert. Current bookings are sorted
        // with the flag true and history with false, so the two lists come out in opposite orders.
        ServiceHost.sortBookingTicketByTimeEnd(ServiceHost.allBooking, true);
        ServiceHost.sortBookingTicketByTimeEnd(ServiceHost.allHistoryBooking, false);
      }

      // Failures are ignored: no popup is shown and the cached bookings from the last successful
      // call remain.
      @Override
      public void onError(int errorCode, String errorMessage) {

      }
    });

  }

  /**
   * The blocking country picker. It is not cancelable, so the user has to pick one of the country
   * buttons to close it. Its tag differs from the sign-up variant's, so the guard here does not
   * block that dialog and both could be open at once.
   */
  public void showCountrySelectionDialog(CountrySelectionDialogFragment.CountrySelectionListener listener) {
    // Show country selection dialog if it hasn't been shown
    if (getSupportFragmentManager().findFragmentByTag("COUNTRY SELECTION DIALOG") != null)
      return;

    // Tracking is recorded only after the tag guard passes, so repeated calls while the dialog is
    // open log a single page view.
    TrackingController.INSTANCE.addTracking(
            new Track(
                    null,
                    Track.Category.PageView,
                    Track.PageView.MainSelectCountry.getString(),
                    null
            )
    );


    ServiceHost.handleScreenTrackingAnalytics("Main-SelectCountry");
    CountrySelectionDialogFragment countrySelectionDialogFragment = new CountrySelectionDialogFragment();
    countrySelectionDialogFragment.setListener(listener);
    // Together with setCanceledOnTouchOutside(false) inside the fragment, this leaves the country
    // buttons as the only way to close the dialog.
    countrySelectionDialogFragment.setCancelable(false);
    countrySelectionDialogFragment.setTitle(getString(R.string.other_country_control_offpeak_available_162));
    countrySelectionDialogFragment.show(getSupportFragmentManager(), "COUNTRY SELECTION DIALOG");
  }

  /**
   * The listener must be non-null, because both buttons in ConfirmationDialogFragment call it
   * without a check.
   */
  public void showConfirmationDialog(String title, String description, ConfirmationDialogFragment.ConfirmationSelectionListener listener) {
    if (getSupportFragmentManager().findFragmentByTag("CONFIRMATION DIALOG") != null)
      return;

    ConfirmationDialogFragment confirmationDialogFragment = new ConfirmationDialogFragment();
    confirmationDialogFragment.setTitle(title);
    confirmationDialogFragment.setDescription(description);
    confirmationDialogFragment.setListener(listener);
    confirmationDialogFragment.show(getSupportFragmentManager(), "CONFIRMATION DIALOG");
  }


  /**
   * The sign-up country picker. It differs from showCountrySelectionDialog in being cancelable,
   * using its own tag and title, and recording no page-view tracking.
   */
  public void showCountrySelectionDialogSignUp(CountrySelectionDialogFragment.CountrySelectionListener listener) {
    // Show country selection dialog if it hasn't been shown
    if (getSupportFragmentManager().findFragmentByTag("COUNTRY SELECTION DIALOG SIGN UP") != null)
      return;

    CountrySelectionDialogFragment countrySelectionDialogFragment = new CountrySelectionDialogFragment();
    countrySelectionDialogFragment.setListener(listener);
    countrySelectionDialogFragment.setCancelable(true);
    countrySelectionDialogFragment.setTitle(getString(R.string.title_select_country));
    countrySelectionDialogFragment.show(getSupportFragmentManager(), "COUNTRY SELECTION DIALOG SIGN UP");
  }

  /**
   * Shows a dismiss-only error dialog with a caller-supplied title and text. A second call while
   * one is open is dropped, even if its text differs.
   */
  public void showGeneralErrorDialog(String title, String info) {
    // Show general error dialog
    if (getSupportFragmentManager().findFragmentByTag("GENERAL ERROR DIALOG") != null)
      return;

    GeneralErrorDialogFragment generalErrorDialogFragment = new GeneralErrorDialogFragment();
    generalErrorDialogFragment.setTitle(title);
    generalErrorDialogFragment.setInfo(info);
    generalErrorDialogFragment.show(getSupportFragmentManager(), "GENERAL ERROR DIALOG");
  }

  /**
   * The fragment reads and writes the dietary preference itself, so no arguments or listener are
   * passed.
   */
  public void showHalalPreferenceDialog() {
    if (getSupportFragmentManager().findFragmentByTag("HALAL PREFERENCE DIALOG") != null)
      return;


    HalalPreferenceDialogFragment halalPreferenceDialogFragment = new HalalPreferenceDialogFragment();
    halalPreferenceDialogFragment.show(getSupportFragmentManager(), "HALAL PREFERENCE DIALOG");

  }

  /**
   * Opens the language picker. The picked language is saved by the fragment but only applies to
   * activities created afterwards.
   */
  public void showChangeLanguageDialog() {
    if (getSupportFragmentManager().findFragmentByTag("LANGUAGE DIALOG") != null)
      return;

    LanguageDialogFragment languageDialogFragment = new LanguageDialogFragment();
    languageDialogFragment.show(getSupportFragmentManager(), "LANGUAGE DIALOG");

  }


  /**
   * The listener must be non-null, because both buttons in CouponClaimedDialogFragment call it
   * unchecked, after asking the host activity to finish.
   */
  public void showCouponClaimDialog(MyVouchersDialogListener listener) {
    // Show coupon claimed dialog
    if (getSupportFragmentManager().findFragmentByTag("COUPON CLAIMED") != null)
      return;

    CouponClaimedDialogFragment couponClaimedDialogFragment = new CouponClaimedDialogFragment();
    // Not cancelable, so the user leaves only through one of the two buttons, both of which also
    // finish the host activity.
    couponClaimedDialogFragment.setCancelable(false);
    couponClaimedDialogFragment.setListener(listener);
    couponClaimedDialogFragment.show(getSupportFragmentManager(), "COUPON CLAIMED");
  }

  /**
   * The only button in CouponRedeemedDialogFragment finishes the host activity, so showing this
   * dialog ends the current screen once the user taps done.
   */
  public void showCouponRedeemDialog() {
    // Show coupon redeemed dialog
    if (getSupportFragmentManager().findFragmentByTag("COUPON REDEEMED") != null)
      return;

    CouponRedeemedDialogFragment couponRedeemedDialogFragment = new CouponRedeemedDialogFragment();
    couponRedeemedDialogFragment.show(getSupportFragmentManager(), "COUPON REDEEMED");
  }

  /**
   * Only the yes button in the dialog signs out. Cancelling or tapping no leaves the session as it
   * is.
   */
  public void showSignOutDialog() {
    // Show sign out dialog if it hasn't been shown
    if (getSupportFragmentManager().findFragmentByTag("SIGN OUT DIALOG") != null)
      return;

    SignOutDialogFragment signOutDialogFragment = new SignOutDialogFragment();
    signOutDialogFragment.show(getSupportFragmentManager(), "SIGN OUT DIALOG");
  }

  /**
   * Both buttons start an activity for a result through the host activity, so the result comes
   * back to the host's onActivityResult with request code MainActivity.GO_HOME_PAGE.
   */
  public void showSignUpLoginDialog() {
    // Show sign up/log in option dialog if it hasn't been shown
    if (getSupportFragmentManager().findFragmentByTag("SIGN UP LOGIN DIALOG") != null)
      return;

    SignUpLoginDialogFragment signUpLoginDialogFragment = new SignUpLoginDialogFragment();
    signUpLoginDialogFragment.show(getSupportFragmentManager(), "SIGN UP LOGIN DIALOG");
  }


  /**
   * The first argument is the message and the second the title. With a null listener the OK button
   * dismisses the dialog and finishes the host activity. With a listener, OK only calls it, and
   * closing the dialog is up to the listener.
   */
  public void showGeneralDialog(String message, String title, @Nullable View.OnClickListener listener) {
    if (getSupportFragmentManager().findFragmentByTag("GENERAL DIALOG") != null)
      return;

    GeneralDialogFragment generalDialog = new GeneralDialogFragment();
    generalDialog.setMessage(message);
    generalDialog.setTitle(title);
    generalDialog.setListener(listener);
    // Not cancelable, so the OK button is the only exit and the listener-or-finish behaviour
    // always decides what happens next.
    generalDialog.setCancelable(false);
    generalDialog.show(getSupportFragmentManager(), "GENERAL DIALOG");
  }

  /**
   * Shows only a message and a done button. Unlike showGeneralDialog, done just dismisses and
   * never finishes the activity.
   */
  public void showGeneralDialogFeedbackMsg(String message) {
    if (getSupportFragmentManager().findFragmentByTag("GENERAL FEEDBACK MSG DIALOG") != null)
      return;

    GeneralDialogFragmentFeedbackMsg generalDialog = new GeneralDialogFragmentFeedbackMsg();
    generalDialog.setMessage(message);
    generalDialog.setCancelable(false);
    generalDialog.show(getSupportFragmentManager(), "GENERAL FEEDBACK MSG DIALOG");
  }

  /**
   * Callbacks for the two buttons of BookingSuccessDialogFragment. Each is called after the dialog
   * has been dismissed.
   */
  public interface MyBookingsDialogListener {
    void onMyBookingTapped();

    void onDoneTapped();
  }

  /**
   * The message and listener travel through BookingSuccessDialogFragment.set, which has to run
   * before show() because onCreateView reads both fields.
   */
  public void showBookingSuccessDialog(String successMessage, MyBookingsDialogListener listener) {
    if (getSupportFragmentManager().findFragmentByTag("BOOKING SUCCESS DIALOG") != null)
      return;

    BookingSuccessDialogFragment bookingSuccessDialogFragment = new BookingSuccessDialogFragment();
    // Not cancelable, so one of the two buttons must be tapped, and that tap is what delivers a
    // callback to a non-null listener.
    bookingSuccessDialogFragment.setCancelable(false);
    bookingSuccessDialogFragment.set(successMessage, listener);
    bookingSuccessDialogFragment.show(getSupportFragmentManager(), "BOOKING SUCCESS DIALOG");
  }

  /**
   * Entry point for promo codes. The fragment itself chains to the success or error dialog below
   * depending on the server's answer.
   */
  public void showPromoCodeDialog() {
    // Show promocode dialog if it hasn't been shown
    if (getSupportFragmentManager().findFragmentByTag("PROMO CODE DIALOG") != null)
      return;

    PromoCodeDialogFragment promoCodeDialogFragment = new PromoCodeDialogFragment();
    promoCodeDialogFragment.show(getSupportFragmentManager(), "PROMO CODE DIALOG");
  }

  /**
   * Called by the promo-code fragments after a successful validation, with the server's message as
   * text.
   */
  public void showPromoCodeSuccessDialog(String successMessage) {
    // Show promocode success dialog if it hasn't been shown
    if (getSupportFragmentManager().findFragmentByTag("PROMO CODE DIALOG SUCCESS") != null)
      return;

    PromoCodeSuccessDialogFragment promoCodeSuccessDialogFragment = new PromoCodeSuccessDialogFragment();
    promoCodeSuccessDialogFragment.setSuccessMessage(successMessage);
    promoCodeSuccessDialogFragment.show(getSupportFragmentManager(), "PROMO CODE DIALOG SUCCESS");
  }

  /**
   * Called by PromoCodeDialogFragment when validation fails. PromoCodeErrorDialogFragment then
   * handles retries in place instead of opening new error dialogs.
   */
  public void showPromoCodeErrorDialog(String errorMessage) {
    // Show promocode error claimed dialog if it hasn't been shown
    if (getSupportFragmentManager().findFragmentByTag("PROMO CODE DIALOG ERROR CLAIMED") != null)
      return;

    PromoCodeErrorDialogFragment promoCodeErrorDialogFragment = new PromoCodeErrorDialogFragment();
    promoCodeErrorDialogFragment.setErrorMessage(errorMessage);
    promoCodeErrorDialogFragment.show(getSupportFragmentManager(), "PROMO CODE DIALOG ERROR CLAIMED");
  }

  /**
   * The type is stored on the fragment. Zero means only the dialog closes after a successful
   * submit, and any other value also finishes the host activity.
   */
  public void showPromptUserFillInfoDialog(int type) {
    if (getSupportFragmentManager().findFragmentByTag("PROMPT USER FILL INFORMATION DIALOG") != null)
      return;

    PromptUserFillInfoDialogFragment promptUserFillInfoDialogFragment = new PromptUserFillInfoDialogFragment();
    // Not cancelable, so the user has to submit valid name, phone and email to get past the
    // prompt.
    promptUserFillInfoDialogFragment.setCancelable(false);
    promptUserFillInfoDialogFragment.setType(type);
    promptUserFillInfoDialogFragment.show(getSupportFragmentManager(), "PROMPT USER FILL INFORMATION DIALOG");
  }


  /**
   * The listener is optional, because the fragment checks it for null before each callback.
   */
  public void showSearchFilterAlertDialog(SearchFilterConfirmationDialogFragment.SearchFilterAlertInteractionListener listener) {
    // Show search filter alert dialog if it hasn't been shown
    if (getSupportFragmentManager().findFragmentByTag("SEARCH FILTER ALERT DIALOG") != null)
      return;

    SearchFilterConfirmationDialogFragment searchFilterAlertDialogFragment = new SearchFilterConfirmationDialogFragment();
    searchFilterAlertDialogFragment.setListener(listener);
    searchFilterAlertDialogFragment.show(getSupportFragmentManager(), "SEARCH FILTER ALERT DIALOG");
  }


  /**
   * The listener must be non-null, because the change-filter button calls it unchecked. The
   * search-again button ignores it and finishes the activity.
   */
  public void showFilterNoResultFoundDialog(FilterNoResultDialogFragment.SearchFilterCallInteractionListener mListener){

    if (getSupportFragmentManager().findFragmentByTag("FILTER NO RESULT MESSAGE") != null)
      return;

    FilterNoResultDialogFragment filterNoResultDialogFragment = new FilterNoResultDialogFragment();
    filterNoResultDialogFragment.setCancelable(false);
    filterNoResultDialogFragment.setListener(mListener);
    filterNoResultDialogFragment.show(getSupportFragmentManager(),"FILTER NO RESULT MESSAGE");


  }


  /**
   * The dialog collects an email address and sends it with sendFeedback. It closes as soon as the
   * request is made, without waiting for the result.
   */
  public void showSendEmailDialog(String title, String info) {

    if (getSupportFragmentManager().findFragmentByTag("SEND EMAIL DIALOG") != null)
      return;

    SendEmailDialogFragment sendEmailDialogFragment = new SendEmailDialogFragment();
    sendEmailDialogFragment.setTitle(title);
    sendEmailDialogFragment.setInfo(info);
    sendEmailDialogFragment.show(getSupportFragmentManager(), "SEND EMAIL DIALOG");
  }


  /**
   * Proceed-anyway only calls the listener and does not dismiss, so the listener is expected to
   * close the dialog or leave the screen.
   */
  public void showSignInErrorDialog(SignInErrorDialogFragment.SignInErrorInteractionListener listener) {

    if (getSupportFragmentManager().findFragmentByTag("SIGN IN ERROR DIALOG") != null)
      return;

    SignInErrorDialogFragment signInErrorDialogFragment = new SignInErrorDialogFragment();
    signInErrorDialogFragment.setListener(listener);
    signInErrorDialogFragment.show(getSupportFragmentManager(), "SIGN IN ERROR DIALOG");
  }


  /**
   * A two-button yes/no dialog. The boolean passed to the listener is false for cancel and true
   * for submit, and the dialog is dismissed after the callback returns.
   */
  public static class ConfirmationDialogFragment extends OPDialogFragment {
    private String mTitle;
    private String mDescription;
    private ConfirmationSelectionListener mListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.dialog_confirmation, container, false);
      Button cancelButton = (Button) rootView.findViewById(R.id.dialog_confirmation_cancel_button);
      Button submitButton = (Button) rootView.findViewById(R.id.dialog_confirmation_submit_button);
      TextView titleTextView = (TextView) rootView.findViewById(R.id.dialog_confirmation_title);
      TextView descriptionTextView = (TextView) rootView.findViewById(R.id.dialog_confirmation_description);
      titleTextView.setText(mTitle);
      descriptionTextView.setText(mDescription);
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The callback runs before dismiss, so a listener that shows another dialog does so
          // while this one is still attached.
          mListener.onConfirmationSelected(false);
          getDialog().dismiss();
        }
      });
      submitButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          mListener.onConfirmationSelected(true);
          getDialog().dismiss();
        }
      });
      return rootView;
    }

    public void setTitle(String title) {
      mTitle = title;
    }

    public void setDescription(String description) {
      mDescription = description;
    }

    public void setListener(ConfirmationSelectionListener listener) {
      mListener = listener;
    }

    public interface ConfirmationSelectionListener {
      void onConfirmationSelected(Boolean confirmed);
    }
  }

  /**
   * Lets the user pick a country from four buttons. The choice is reported through
   * CountrySelectionListener together with analytics and a Firebase event carrying the country
   * code.
   */
  public static class CountrySelectionDialogFragment extends OPDialogFragment {
    private String mTitle;
    private CountrySelectionListener mListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.dialog_country_selection, container, false);
      TextView titleTextView = (TextView) rootView.findViewById(R.id.dialog_country_selection_title);
      Button malaysiaButton = (Button) rootView.findViewById(R.id.dialog_country_selection_malaysia_button);
      Button singaporeButton = (Button) rootView.findViewById(R.id.dialog_country_selection_singapore_button);
      Button thailandButton = (Button) rootView.findViewById(R.id.dialog_country_selection_thailand_button);
      Button vietnamButton = (Button) rootView.findViewById(R.id.dialog_country_selection_vietnam_button);

      titleTextView.setText(mTitle);

      // One listener serves all four buttons and tells them apart by identity. Any view that is
      // not the Malaysia, Singapore or Thailand button falls through to VIETNAM. When no listener
      // is set, no analytics are sent and the tap only closes the dialog.
      View.OnClickListener onCountryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mListener != null) {
            LocationClient.Country country;
            // Comparing view references instead of ids works because the listener is attached only
            // to these four button instances.
            if (v == malaysiaButton) {
              country = LocationClient.Country.MALAYSIA;
              ServiceHost.handleEventTrackingAnalytics("CountrySelectionDialogFragment", "Malaysia-Click", "Malaysia-Selected-Without-GPS");
              HashMap<String, String> param = new HashMap<>();
              param.put("country_code", "my");
              FirebaseTracking.INSTANCE.addEvent("country_select", param);

            } else if (v == singaporeButton) {
              country = LocationClient.Country.SINGAPORE;
              ServiceHost.handleEventTrackingAnalytics("CountrySelectionDialogFragment", "Singapore-Click", "Singapore-Selected-Without-GPS");
              HashMap<String, String> param = new HashMap<>();
              param.put("country_code", "sg");
              FirebaseTracking.INSTANCE.addEvent("country_select", param);
            } else if (v == thailandButton) {
              country = LocationClient.Country.THAILAND;
              ServiceHost.handleEventTrackingAnalytics("CountrySelectionDialogFragment", "Thailand-Click", "Thailand-Selected-Without-GPS");
              HashMap<String, String> param = new HashMap<>();
              param.put("country_code", "th");
              FirebaseTracking.INSTANCE.addEvent("country_select", param);

            } else {
              // The fallback branch, reached by the Vietnam button and by any other view given
              // this listener.
              country = LocationClient.Country.VIETNAM;
              ServiceHost.handleEventTrackingAnalytics("CountrySelectionDialogFragment", "Vietnam-Click", "Vietnam-Selected-Without-GPS");
              HashMap<String, String> param = new HashMap<>();
              param.put("country_code", "vn");
              FirebaseTracking.INSTANCE.addEvent("country_select", param);

            }
            // Reports the selection before the dismiss below, so the callback still runs while the
            // dialog is attached.
            mListener.onCountrySelected(country);
          }
          // Dismiss happens whether or not a listener was set, so a tap always closes the dialog.
          getDialog().dismiss();
        }
      };

      malaysiaButton.setOnClickListener(onCountryClickListener);
      singaporeButton.setOnClickListener(onCountryClickListener);
      thailandButton.setOnClickListener(onCountryClickListener);
      vietnamButton.setOnClickListener(onCountryClickListener);
      // Outside taps do not close the dialog. For the non-cancelable caller this leaves the
      // country buttons as the only way out.
      getDialog().setCanceledOnTouchOutside(false);
      return rootView;
    }

    public void setListener(CountrySelectionListener listener) {
      mListener = listener;
    }

    public void setTitle(String title) {
      mTitle = title;
    }

    public interface CountrySelectionListener {
      void onCountrySelected(LocationClient.Country selectedCountry);
    }
  }

  /**
   * A title and info text with a single OK button that only dismisses. The OK label is set in code
   * rather than taken from the layout.
   */
  public static class GeneralErrorDialogFragment extends OPDialogFragment {
    private String mTitle;
    private String mInfo;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.dialog_general_error, container, false);
      TextView titleTextView = (TextView) rootView.findViewById(R.id.dialog_general_error_title);
      TextView infoTextView = (TextView) rootView.findViewById(R.id.dialog_general_error_info);
      Button okButton = (Button) rootView.findViewById(R.id.dialog_general_error_ok_button);
      // The OK label is overwritten with a fixed string resource, replacing whatever text the
      // layout declares.
      okButton.setText(R.string.popup_notify_okay_65);
      titleTextView.setText(mTitle);
      infoTextView.setText(mInfo);
      okButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          getDialog().dismiss();
        }
      });
      return rootView;
    }

    public void setTitle(String title) {
      mTitle = title;
    }

    public void setInfo(String info) {
      mInfo = info;
    }
  }

  /**
   * Collects an email address and submits it as feedback. mSubmitStatus follows whether the field
   * is empty, and the submit button's colour follows the same state.
   */
  public static class SendEmailDialogFragment extends OPDialogFragment {
    private String mTitle;
    private String mInfo;
    /**
     * Starts false, so submit does nothing until the text watcher has seen at least one non-empty
     * edit.
     */
    private boolean mSubmitStatus = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.dialog_send_email, container, false);
      TextView titleTextView = (TextView) rootView.findViewById(R.id.dialog_send_email_title_tv);
      TextView infoTextView = (TextView) rootView.findViewById(R.id.dialog_send_email_info_tv);
      Button cancelButton = (Button) rootView.findViewById(R.id.dialog_send_email_cancel_button);
      final Button submitButton = (Button) rootView.findViewById(R.id.dialog_send_email_submit_button);
      final EditText enterEmail = (EditText) rootView.findViewById(R.id.dialog_send_email_et);

      titleTextView.setText(mTitle);
      infoTextView.setText(mInfo);

      enterEmail.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
          // Checks the raw, untrimmed text. Input of only spaces therefore turns submit on, after
          // which the trimmed value "" goes to checkEmailValid in the click handler.
          String email = s.toString();
          if (email.equals("")) {
            submitButton.setTextColor(getResources().getColor(R.color.iconGrey));
            mSubmitStatus = false;
          } else {
            submitButton.setTextColor(getResources().getColor(R.color.lightRed));
            mSubmitStatus = true;
          }
        }
      });


      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          getDialog().dismiss();
        }
      });

      submitButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Not ready to submit
          if(!mSubmitStatus){
            return;
          }
          String email = enterEmail.getText().toString().trim();

          // An invalid address shows a separate AlertDialog on top and returns, leaving this
          // dialog open with its text intact for correction.
          if(!ServiceHost.checkEmailValid(email)){
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.title_invalid_email))
                    .setNeutralButton(getString(R.string.popup_notify_okay_65),
                            new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                              }
                            })
                    .show();
            return;
          }

          // Sends the request with the current user's country code and empty callbacks, so neither
          // success nor failure is reported to the user.
          NetworkingClient.sharedInstance().sendFeedback(0, email, 6, UserController.getShared().getCurrentUser().countryCode, new NetworkingObjectListener<Object>() {
            @Override
            public void onSuccess(@Nullable Object result) {

            }
            @Override
            public void onError(int code, String msg) {

            }
          });
          // Dismisses right after starting the request, without waiting for the server's answer.
          getDialog().dismiss();
        }
      });
      return rootView;
    }

    public void setTitle(String title) {
      mTitle = title;
    }

    public void setInfo(String info) {
      mInfo = info;
    }
  }

  /**
   * Picks the dietary filter. The choice is sent to MainActivity, stored in UserController and
   * written to the "Filter Pref" shared preferences, in that order.
   */
  public static class HalalPreferenceDialogFragment extends OPDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      final View rootView = inflater.inflate(R.layout.fragment_halal_preference, container, false);

      final ImageView showAll = (ImageView) rootView.findViewById(R.id.fragment_halal_preference_show_all);
      final ImageView halal = (ImageView) rootView.findViewById(R.id.fragment_halal_preference_halal_only);
      final ImageView halalPorkFree = (ImageView) rootView.findViewById(R.id.fragment_halal_preference_halal_pork_free);

      final LinearLayout showAllLayout = (LinearLayout) rootView.findViewById(R.id.fragment_halal_preference_show_all_ll);
      final LinearLayout halalLayout = (LinearLayout) rootView.findViewById(R.id.fragment_halal_preference_halal_ll);
      final LinearLayout halalPorkFreeLayout = (LinearLayout) rootView.findViewById(R.id.fragment_halal_preference_halal_pork_free_ll);

      // Marks the image for the stored preference as selected, so the dialog opens showing the
      // current choice.
      switch (UserController.getShared().getHalalPreference()) {
        case SHOWALL:
          showAll.setSelected(true);
          break;
        case HALAL:
          halal.setSelected(true);
          break;
        case HALAL_PORKFREE:
          halalPorkFree.setSelected(true);
          break;
      }

      View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          // SHOWALL is the fallback when the clicked view matches no branch. Only the three
          // layouts get this listener, so in practice one of the branches always matches.
          UserController.HalalPreference preference = UserController.HalalPreference.SHOWALL;
          Filter filter = new Filter();

          // The image views are compared as well as the layouts, although only the layouts are
          // registered below, so a tap always arrives as one of the layouts.
          if (view == halalLayout || view == halal) {
            Map<String, String> params = new HashMap<>();
            params.put("dietary_type", "halal");
            FirebaseTracking.INSTANCE.addEvent("setting_dietary_all", params);
            preference = UserController.HalalPreference.HALAL;
            filter.setDietary(Filter.Dietary.halal);

          }else if(view == halalPorkFreeLayout || view == halalPorkFree){
            Map<String, String> params = new HashMap<>();
            params.put("dietary_type", "halal&porkfree");
            FirebaseTracking.INSTANCE.addEvent("setting_dietary_all", params);
            preference = UserController.HalalPreference.HALAL_PORKFREE;
            filter.setDietary(Filter.Dietary.halalAndPorkFree);

          }else if(view == showAllLayout || view == showAll){
            Map<String, String> params = new HashMap<>();
            params.put("dietary_type", "all");
            FirebaseTracking.INSTANCE.addEvent("setting_dietary_all", params);
            preference = UserController.HalalPreference.SHOWALL;
            filter.setDietary(Filter.Dietary.all);
          }

          // Refresh the filter
          ((MainActivity) Objects.requireNonNull(getActivity())).dietarySelected(filter);
          // Runs after the filter has been handed to the host. The cast just above needs the host
          // to be a MainActivity, and requireNonNull throws if the fragment is already detached.
          UserController.getShared().setHalalPreference(preference);

          // The dietary choice is also stored as an int under "Dietary" in a private "Filter Pref"
          // file, separate from the value that UserController keeps.
          SharedPreferences newPref = OffpeakApplication.getContext().getSharedPreferences("Filter Pref", Context.MODE_PRIVATE);
          SharedPreferences.Editor editor = newPref.edit();
          editor.putInt("Dietary", filter.getDietary().getInt());
          editor.apply();

          getDialog().dismiss();
        }
      };

      // Only the layouts get the listener, so a tap on an image counts because it falls inside its
      // layout.
      showAllLayout.setOnClickListener(listener);
      halalLayout.setOnClickListener(listener);
      halalPorkFreeLayout.setOnClickListener(listener);

      return rootView;
    }
  }

  /**
   * Shown after a coupon is claimed. Both buttons dismiss, request finish() on the host activity
   * and then call the listener, which must be set.
   */
  public static class CouponClaimedDialogFragment extends OPDialogFragment {
    private MyVouchersDialogListener mListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.dialog_coupon_claim, container, false);

      Button okButton = (Button) rootView.findViewById(R.id.dialog_coupon_claim_dismiss_button);
      Button showVoucherButton = (Button) rootView.findViewById(R.id.show_voucherlist_button);

      okButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Dismiss and finish come first. finish() takes effect later, so the listener callback
          // after it still runs.
          getDialog().dismiss();
          if (getActivity() != null) {
            getActivity().finish();
          }
          // The listener runs after finish() has been requested, so it should not expect to keep
          // using the finishing activity's screen.
          mListener.onDoneTapped();

        }
      });

      showVoucherButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          getDialog().dismiss();
          if (getActivity() != null) {
            getActivity().finish();
          }
          mListener.onMyVouchersTapped();

        }
      });

      return rootView;
    }


    public void setListener(MyVouchersDialogListener listener) {
      mListener = listener;
    }
  }

  /**
   * Confirms a redeemed coupon. Its one button closes the dialog and finishes the host activity.
   */
  public static class CouponRedeemedDialogFragment extends OPDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.dialog_coupon_redeem, container, false);

      Button doneButton = (Button) rootView.findViewById(R.id.dialog_coupon_redeem_done_button);
      doneButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Dismiss comes before finish so the dialog is not left attached to an activity that is
          // finishing.
          getDialog().dismiss();
          if (getActivity() != null) {
            getActivity().finish();
          }
        }
      });

      return rootView;
    }
  }

  /**
   * Callbacks for CouponClaimedDialogFragment. Both are called after the host activity has been
   * asked to finish.
   */
  public interface MyVouchersDialogListener {
    void onMyVouchersTapped();

    void onDoneTapped();
  }

  /**
   * A yes/no sign-out prompt whose title, text and button labels all come from string resources
   * set in code.
   */
  public static class SignOutDialogFragment extends OPDialogFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.dialog_sign_out, container, false);

      TextView titleTextView = (TextView) rootView.findViewById(R.id.dialog_sign_out_title);
      TextView infoTextView = (TextView) rootView.findViewById(R.id.dialog_sign_out_info);

      Button yesButton = (Button) rootView.findViewById(R.id.dialog_sign_out_yes_button);
      Button noButton = (Button) rootView.findViewById(R.id.dialog_sign_out_no_button);

      yesButton.setText(R.string.popup_notify_yes_68);
      noButton.setText(R.string.popup_notify_no_67);

      titleTextView.setText(R.string.fragment_setting_expression_108);
      infoTextView.setText(R.string.fragment_setting_sign_out_107);

      // Click yes to sign the user out
      yesButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The user id is read for analytics before logOut runs, so the event records the user
          // who is signing out.
          ServiceHost.handleEventTrackingAnalytics("SettingFragment", "Sign-Out-Section-Click", "Sign-Out-User-" + UserController.getShared().getCurrentUser().userId);
          FirebaseTracking.INSTANCE.addEvent("setting_sign_out", null);
          // logOut gets a null argument, so this dialog does nothing after sign-out beyond
          // dismissing itself.
          UserController.getShared().logOut(null);
          getDialog().dismiss();
        }
      });

      // Click no to dismiss dialog
      noButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Dismiss the dialog
          getDialog().dismiss();
        }
      });

      return rootView;
    }
  }

  /**
   * Offers registration or sign-in and starts the matching activity for a result through the host
   * activity.
   */
  public static class SignUpLoginDialogFragment extends OPDialogFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.dialog_signup_login, container, false);

      Button registerButton = (Button) rootView.findViewById(R.id.dialog_sign_in_login_register_button);
      Button signInButton = (Button) rootView.findViewById(R.id.dialog_sign_in_login_signin_button);

      registerButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ServiceHost.handleEventTrackingAnalytics("SignUpLoginDialogFragment", "Register-Click", "Go-Sign-Up-Activity");
          FirebaseTracking.INSTANCE.addEvent("sign_up_redirect", null);
          // Each button logs an analytics event and a Firebase event before starting its activity.
          Intent intent = new Intent(getActivity(), SignUpActivity.class);
          // Called on the activity rather than on the fragment, so the result with request code
          // MainActivity.GO_HOME_PAGE goes to the activity's onActivityResult.
          getActivity().startActivityForResult(intent, MainActivity.GO_HOME_PAGE);
          getDialog().dismiss();
        }
      });

      signInButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          ServiceHost.handleEventTrackingAnalytics("SignUpLoginDialogFragment", "Sign-In-Click", "Go-Login-Activity");
          FirebaseTracking.INSTANCE.addEvent("login_redirect", null);
          Intent intent = new Intent(getActivity(), LoginActivity.class);
          getActivity().startActivityForResult(intent, MainActivity.GO_HOME_PAGE);
          getDialog().dismiss();
        }
      });
      return rootView;
    }
  }


  /**
   * A title, a message and an OK button whose behaviour depends on whether a click listener was
   * supplied.
   */
  public static class GeneralDialogFragment extends OPDialogFragment {
    private String mMessage;
    private String mTitle;
    @Nullable
    private View.OnClickListener mListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.dialog_general, container, false);
      TextView messageTextView = (TextView) rootView.findViewById(R.id.dialog_general_message);
      TextView titleTextView = (TextView) rootView.findViewById(R.id.dialog_general_title);
      Button okButton = (Button) rootView.findViewById(R.id.dialog_general_done_button);
      titleTextView.setText(mTitle);
      messageTextView.setText(mMessage);
      // Outside taps do not close the dialog, so the OK handler's choice of dismiss-and-finish or
      // listener always applies.
      getDialog().setCanceledOnTouchOutside(false);
      okButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Without a listener the OK button closes the dialog and finishes the host activity, as
          // after a completed flow.
          if (mListener == null) {
            getDialog().dismiss();
            if (getActivity() != null) getActivity().finish();
          } else {
            // With a listener, OK neither dismisses nor finishes. The developer-mode flow relies
            // on this to end the process from the listener.
            mListener.onClick(v);
          }
        }
      });
      return rootView;
    }

    public void setMessage(String message) {
      mMessage = message;
    }

    public void setTitle(String title) {
      mTitle = title;
    }

    public void setListener(View.OnClickListener listener) {
      mListener = listener;
    }
  }

  /**
   * A message with a done button that only dismisses, with no callback and no effect on the
   * activity.
   */
  public static class GeneralDialogFragmentFeedbackMsg extends OPDialogFragment {
    private String mMessage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.dialog_general_feedback, container, false);

      TextView messageTextView = (TextView) rootView.findViewById(R.id.dialog_general_feedback_message);
      Button doneButton = (Button) rootView.findViewById(R.id.dialog_general_feedback_done_button);

      messageTextView.setText(mMessage);

      // Don't dismiss dialog by tapping outside
      getDialog().setCanceledOnTouchOutside(false);

      doneButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          getDialog().dismiss();
        }
      });
      return rootView;
    }

    public void setMessage(String message) {
      mMessage = message;
    }
  }

  /**
   * Shows the server's success message. The view button opens the bookings screen in MainActivity
   * with argument 1, and done only closes the dialog.
   */
  public static class PromoCodeSuccessDialogFragment extends OPDialogFragment {
    private String mSuccessMessage;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.dialog_promocode_success, container, false);

      Button doneButton = (Button) rootView.findViewById(R.id.fragment_dialog_success_done_button);
      final Button viewButton = (Button) rootView.findViewById(R.id.fragment_dialog_success_view_button);
      final TextView successMessageTextView = (TextView) rootView.findViewById(R.id.fragment_dialog_promocode_success_message);

      successMessageTextView.setText(mSuccessMessage);

      doneButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // getDialog is checked for null before dismissing in both buttons of this fragment.
          if (getDialog() != null) {
            getDialog().dismiss();
          }
        }
      });

      viewButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Dismiss the dialog
          if (getDialog() != null) {
            getDialog().dismiss();
          }
          // Redirect to bookings fragment

          ServiceHost.handleEventTrackingAnalytics("PromoCodeSuccessFragment", "View-Click", "Show-Vouchers-List-Fragment");
          // The cast in the next statement requires the host to be a MainActivity, and
          // requireNonNull throws if the fragment has been detached by then.
          FirebaseTracking.INSTANCE.addEvent("promo_code_success_view_vouchers", null);
          ((MainActivity) Objects.requireNonNull(getActivity())).showBookingsFragment(1);
        }
      });
      return rootView;
    }

    public void setSuccessMessage(String successMessage) {
      mSuccessMessage = successMessage;
    }
  }

  /**
   * Retry dialog for a rejected promo code. A new failure stays here, clearing the field and
   * showing the new message. A success hands over to the success dialog and closes this one.
   */
  public static class PromoCodeErrorDialogFragment extends OPDialogFragment {
    private String mErrorMessage;
    private boolean mSubmitStatus = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.dialog_promocode_error, container, false);
      final TextView errMsgTextView = (TextView) rootView.findViewById(R.id.fragment_dialog_promocode_error_message);
      Button cancelButton = (Button) rootView.findViewById(R.id.fragment_dialog_promocode_error_cancel_button);
      final Button submitButton = (Button) rootView.findViewById(R.id.fragment_dialog_promocode_error_submit_button);
      final EditText enterCodeEditText = (EditText) rootView.findViewById(R.id.fragment_dialog_promocode_error_try_again_et);

      // Starts with the error text passed by showPromoCodeErrorDialog, and each later failure
      // replaces it with the server's message.
      errMsgTextView.setText(mErrorMessage);

      // Only after user enter the promo code, then user can press submit button
      enterCodeEditText.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
          String code = s.toString();
          // An empty code greys the submit button and disables submit, and any other text enables
          // it.
          if (code.equals(null) || code.equals("")) {
            submitButton.setTextColor(getResources().getColor(R.color.iconGrey));
            mSubmitStatus = false;
          } else {
            submitButton.setTextColor(getResources().getColor(R.color.lightRed));
            mSubmitStatus = true;
          }
        }
      });

      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          getDialog().dismiss();
        }
      });


      submitButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Not ready to submit
          if (!mSubmitStatus) {
            return;
          }
          // Get user promo code
          final String code = enterCodeEditText.getText().toString();

          // The code is sent exactly as typed, without trimming, together with the active user
          // from ServiceHost.
          NetworkingClient.sharedInstance().validatePromoCode(code, ServiceHost.getActiveUser(), new NetworkingObjectListener<String>() {
            @Override
            public void onSuccess(@Nullable String newMessage) {
              ServiceHost.handleEventTrackingAnalytics("PromoCodeErrorFragment", "Submit-PromoCode-Click-Success", "PromoCode-Submit-Success-" + code + "-userID-" + UserController.getShared().getCurrentUser().userId);
              // The feed entry's title is the fragment_feed_promocode format filled with the code,
              // and its body is the server's message.
              String merchantCashback = String.format(PromoCodeErrorDialogFragment.this.getString(R.string.fragment_feed_promocode), code);
              FeedItem feedItem = new FeedItem(merchantCashback, newMessage, FeedItem.Type.userGeneral, new Date());
              FeedController.INSTANCE.addFeedItem(feedItem);

              ((OPBaseActivity) Objects.requireNonNull(getActivity())).showPromoCodeSuccessDialog(newMessage);

              // Posts a voucherListRefresh notification with no payload so that observers reload
              // vouchers after a successful claim.
              NotificationCenterObserver.postNotification(OffpeakApplication.getContext(),
                      NotificationCenterObserver.NotificationType.voucherListRefresh, null);

              // Success, dismiss the error dialog
              if (getDialog() != null) {
                getDialog().dismiss();
              }

            }

            @Override
            public void onError(int errorCode, String msg) {
              // A failure logs the attempted code and user id, then keeps this dialog open for
              // another try.
              ServiceHost.handleEventTrackingAnalytics("PromoCodeErrorFragment", "Submit-PromoCode-Click-Error", "PromoCode-Submit-Error-" + code + "-userID-" + UserController.getShared().getCurrentUser().userId);
              // Clearing the field fires afterTextChanged with "", which greys the button and sets
              // mSubmitStatus to false, so the user has to type a new code before submitting
              // again.
              enterCodeEditText.getText().clear();
              errMsgTextView.setText(msg);
            }
          });
        }
      });
      return rootView;
    }

    public void setErrorMessage(String errorMessage) {
      mErrorMessage = errorMessage;
    }
  }

  /**
   * First promo-code dialog. Two fixed codes switch developer mode locally. Any other code is
   * validated by the server, and the result opens either the success or the error dialog, after
   * which this one closes.
   */
  public static class PromoCodeDialogFragment extends OPDialogFragment {
    /**
     * Follows the text watcher. Submit does nothing while it is false, which includes before any
     * typing.
     */
    private boolean mSubmitStatus = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.dialog_promocode, container, false);

      Button cancelButton = (Button) rootView.findViewById(R.id.fragment_dialog_promocode_cancel_button);
      final Button submitButton = (Button) rootView.findViewById(R.id.fragment_dialog_promocode_submit_button);
      final EditText enterCodeEditText = (EditText) rootView.findViewById(R.id.fragment_dialog_promocode_enter_promo_code);

      // Only after user enter the promo code, then user can press submit button
      enterCodeEditText.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
          String code = s.toString();
          // Only an empty field disables submit. A code of spaces enables it and is sent as typed.
          if (code.equals("")) {
            submitButton.setTextColor(getResources().getColor(R.color.iconGrey));
            mSubmitStatus = false;
          } else {
            submitButton.setTextColor(getResources().getColor(R.color.lightRed));
            mSubmitStatus = true;
          }
        }
      });

      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          getDialog().dismiss();
        }
      });

      submitButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Not ready to submit
          if (!mSubmitStatus) {
            return;
          }
          // Get user promo code
          final String code = enterCodeEditText.getText().toString();


          // Toggle developer mode
          if (code.equals("0pDev0n") || code.equals("0pDev0ff")) {
            // The developer-mode branch never reaches the server. It stores DEV_MODE_PREF as true
            // for the "on" code and false for the "off" code in the default shared preferences.
            SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(OffpeakApplication.getContext());
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean(DEV_MODE_PREF, code.equals("0pDev0n"));
            editor.apply();
            // The dialog is closed before logout and before the follow-up dialog, so that dialog
            // is shown on the host alone.
            getDialog().dismiss();
            // Signing out first means no session survives into the environment being switched to.
            UserController.getShared().logOut(null);
            // Switches the shared static base URL for NetworkingClient straight away, choosing one
            // of two endpoints by the same "on" test.
            NetworkingClient.baseUrl = code.equals("0pDev0n") ? "https://staging-api.example/v1/" : "https://api.example/v1/";

            // Show message
            if (getActivity() != null) {
              // The follow-up dialog goes through the host's showGeneralDialog with a listener, so
              // its OK button runs the listener below instead of finishing the activity.
              OPBaseActivity opBaseActivity = (OPBaseActivity) getActivity();
              opBaseActivity.showGeneralDialog(
                      code.equals("0pDev0n") ? getString(R.string.title_developer_on) : getString(R.string.title_developer_off),
                      getString(R.string.title_restart_apply_changes),
                      new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                          // Ends the app's own process. The DEV_MODE_PREF value persists in
                          // preferences across the restart, while the in-memory base URL set above
                          // is lost with the process.
                          android.os.Process.killProcess(android.os.Process.myPid());
                        }
                      }
              );
            }
            return;
          }


          // A success adds a feed item, shows the success dialog, posts a voucher refresh and
          // closes this dialog. A failure shows the error dialog with the server's message and
          // also closes this one.
          NetworkingClient.sharedInstance().validatePromoCode(code, ServiceHost.getActiveUser(), new NetworkingObjectListener<String>() {
            @Override
            public void onSuccess(@Nullable String newMessage) {
              ServiceHost.handleEventTrackingAnalytics("PromoCodeDialogFragment", "Submit-PromoCode-Click-Success", "PromoCode-Submit-Success-" + code + "-userID-" + UserController.getShared().getCurrentUser().userId);
              HashMap<String, String> param = new HashMap<>();
              param.put("detail", code);
              param.put("user_id", String.valueOf(UserController.getShared().getCurrentUser().userId));
              FirebaseTracking.INSTANCE.addEvent("promo_code_success", param);

              // The feed entry's title is the fragment_feed_promocode format filled with the code
              // as typed.
              String merchantCashback = String.format(PromoCodeDialogFragment.this.getString(R.string.fragment_feed_promocode), code);
              FeedItem feedItem = new FeedItem(merchantCashback, newMessage, FeedItem.Type.userGeneral, new Date());
              FeedController.INSTANCE.addFeedItem(feedItem);

              ((OPBaseActivity) Objects.requireNonNull(getActivity())).showPromoCodeSuccessDialog(newMessage);

              // Observers of voucherListRefresh reload vouchers. It is posted after the success
              // dialog is requested and before this dialog closes.
              NotificationCenterObserver.postNotification(OffpeakApplication.getContext(),
                      NotificationCenterObserver.NotificationType.voucherListRefresh, null);


              // Success, dismiss the dialog
              if (getDialog() != null) {
                getDialog().dismiss();
              }

            }

            @Override
            public void onError(int errorCode, String msg) {
              // Logs the failed code and user id to analytics and to Firebase, then passes the
              // message on to the error dialog.
              ServiceHost.handleEventTrackingAnalytics("PromoCodeDialogFragment", "Submit-PromoCode-Click-Error", "PromoCode-Submit-Error-" + code + "-userID-" + UserController.getShared().getCurrentUser().userId);
              HashMap<String, String> param = new HashMap<>();
              param.put("detail", code);
              param.put("user_id", String.valueOf(UserController.getShared().getCurrentUser().userId));
              FirebaseTracking.INSTANCE.addEvent("promo_code_error", param);
              ((OPBaseActivity) Objects.requireNonNull(getActivity())).showPromoCodeErrorDialog(msg);
              // Closes even when the error dialog was not shown because its tag was already in
              // use, so the user is left with the existing error dialog.
              if (getDialog() != null) {
                getDialog().dismiss();
              }

            }
          });
        }
      });
      return rootView;
    }
  }

  /**
   * Confirms a booking and offers done or my bookings. Each button dismisses first and then calls
   * the matching listener method when a listener is set.
   */
  public static class BookingSuccessDialogFragment extends OPDialogFragment {
    private String mSuccessMessage;
    private MyBookingsDialogListener mListener;
    /**
     * Kept as a field, although only onCreateView uses it.
     */
    private Button myBookingsButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.dialog_booking_success, container, false);
      Button doneButton = (Button) rootView.findViewById(R.id.button_done);
      myBookingsButton = (Button) rootView.findViewById(R.id.button_my_bookings);
      TextView bookingSuccessMessageTextView = (TextView) rootView.findViewById(R.id.textview_booking_success_message);
      bookingSuccessMessageTextView.setText(mSuccessMessage);

      doneButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (getDialog() != null) {
            getDialog().dismiss();
          }
          // The listener is optional here, unlike in the coupon dialogs, so a null listener only
          // closes the dialog.
          if (mListener != null) {
            mListener.onDoneTapped();
          }
        }
      });

      myBookingsButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (getDialog() != null) {
            getDialog().dismiss();
          }
          if (mListener != null) {
            mListener.onMyBookingTapped();
          }
        }
      });

      return rootView;
    }

    /**
     * Sets both values in one call. It must run before show() because onCreateView reads them when
     * the view is built.
     */
    public void set(String successMessage, MyBookingsDialogListener listener) {
      mSuccessMessage = successMessage;
      mListener = listener;
    }
  }

  public static class PromptUserFillInfoDialogFragment extends OPDialogFragment {
    /**
     * Package-private and 0 by default, so a fragment created without setType behaves as type 0
     * and keeps the host activity open after submit.
     */
    int mType;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      final View rootView = inflater.inflate(R.layout.prompt_user_fill_info_dialog, container, false);

      final EditText enterNameETView = (EditText) rootView.findViewById(R.id.prompt_user_fill_info_dialog_name_et);
      final EditText enterPhoneETView = (EditText) rootView.findViewById(R.id.prompt_user_fill_info_dialog_phone_et);
      final EditText enterEmailETView = (EditText) rootView.findViewById(R.id.prompt_user_fill_info_dialog_email_et);
      final TextView dispayCrushedTextView = (TextView) rootView.findViewById(R.id.prompt_user_fill_info_dialog_display_name_tv);
      final Button submitButton = (Button) rootView.findViewById(R.id.prompt_user_fill_info_dialog_submit_button);

      // The current user's saved values decide which fields are prefilled and locked. A field left
      // empty stays editable.
      User user = UserController.getShared().getCurrentUser();

      TrackingController.INSTANCE.addTracking(
              new Track(
                      null,
                      Track.Category.PageView,
                      Track.PageView.UserInformationPrompt.getString(),
                      null
              )
      );


      // A non-empty name is shown, locked and inserted into the display text through the
      // require_user_info_message format.
      if (user.name != null && !user.name.equals("")) {
        enterNameETView.setText(user.name);
        enterNameETView.setEnabled(false);
        enterNameETView.setTextColor(ContextCompat.getColor(OffpeakApplication.getContext(), R.color.black70));
        dispayCrushedTextView.setText(getString(R.string.require_user_info_message, user.name));
      }


      // A non-empty phone is prefilled and locked, with no format check.
      if (user.phone != null && !user.phone.equals("")) {
        enterPhoneETView.setText(user.phone);
        enterPhoneETView.setTextColor(ContextCompat.getColor(OffpeakApplication.getContext(), R.color.black70));
        enterPhoneETView.setEnabled(false);
      }

      // An email is prefilled and locked only if it also passes checkEmailValid, so a stored but
      // invalid address stays editable for correction.
      if (user.mail != null && !user.mail.equals("") && ServiceHost.checkEmailValid(user.mail)) {
        enterEmailETView.setText(user.mail);
        enterEmailETView.setTextColor(ContextCompat.getColor(OffpeakApplication.getContext(), R.color.black70));
        enterEmailETView.setEnabled(false);
      }

      submitButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // All three values are trimmed, so fields of only spaces count as empty in the check
          // below.
          String name = enterNameETView.getText().toString().trim();
          String phone = enterPhoneETView.getText().toString().trim();
          String email = enterEmailETView.getText().toString().trim();


          if(name.equals("") || phone.equals("") || email.equals("")){
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.title_fill_all_fields_94))
                    .setNeutralButton(getString(R.string.popup_notify_okay_65),
                            new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                              }
                            })
                    .show();
            return;
          }

          // The email is validated after the empty check, so the user sees the fill-all-fields
          // message before the invalid-email one.
          if(!ServiceHost.checkEmailValid(email)){
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.title_invalid_email))
                    .setNeutralButton(getString(R.string.popup_notify_okay_65),
                            new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                              }
                            })
                    .show();
            return;
          }


          ServiceHost.handleEventTrackingAnalytics("PromptUserFillInfoDialogFragment", "Submit-Information-Click", "Store-User-Information");

          // The server update gets a null listener and the local copy is updated straight after,
          // so the app uses the new values without waiting for the server to confirm.
          NetworkingClient.sharedInstance().updateUserInfo(UserController.getShared().getCurrentUser(), name, phone, email, null);
          UserController.getShared().updaterUserInformation(name, phone, email);

          // The dialog closes right after the update requests, whether or not the server call
          // succeeds.
          getDialog().dismiss();

          // A non-zero type also finishes the host. For example, type 1 closes both, and type 0
          // closes only the dialog.
          if(getActivity() != null && mType != 0){
            getActivity().finish();
          }
        }
      });

      return rootView;
    }


    public void setType(int type) {
      mType = type;
    }
  }


  /**
   * Offers cancel or proceed-anyway after a sign-in error. Cancel only dismisses.
   */
  public static class SignInErrorDialogFragment extends OPDialogFragment {
    private SignInErrorInteractionListener mListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.dialog_sign_in_error, container, false);

      Button cancelButton = rootView.findViewById(R.id.dialog_sign_in_error_cancel_button);
      Button proceedAnywayButton = rootView.findViewById(R.id.dialog_sign_in_error_proceed_anyway_button);

      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          getDialog().dismiss();
        }
      });

      proceedAnywayButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // No dismiss here, and the listener must be non-null because it is called unchecked.
          mListener.onProceedAnywayClick();

        }
      });
      return rootView;
    }

    public void setListener(SignInErrorInteractionListener listener) {
      mListener = listener;
    }

    public interface SignInErrorInteractionListener {
      void onProceedAnywayClick();
    }
  }

  /**
   * A yes/no dialog about saving the search filter. The listener is optional and is called before
   * dismiss.
   */
  public static class SearchFilterConfirmationDialogFragment extends OPDialogFragment {
    private SearchFilterAlertInteractionListener mListener;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.dialog_searchfilter_save, container, false);

      Button noButton = rootView.findViewById(R.id.no_button);
      Button yesButton = rootView.findViewById(R.id.yes_button);

      noButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // A null listener makes the button only close the dialog.
          if (mListener != null) {
            mListener.onNoTapped();
          }
          getDialog().dismiss();
        }
      });

      yesButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mListener != null) {
            mListener.onYesTapped();
          }
          getDialog().dismiss();
        }
      });
      return rootView;
    }

    public void setListener(SearchFilterAlertInteractionListener listener) {
      mListener = listener;
    }

    public interface SearchFilterAlertInteractionListener {
      void onNoTapped();

      void onYesTapped();
    }
  }



  /**
   * Shown when a filter finds nothing. Change-filter returns to the caller through the listener,
   * and search-again finishes the host activity.
   */
  public static class FilterNoResultDialogFragment extends OPDialogFragment{
    private SearchFilterCallInteractionListener mListener;

    public interface SearchFilterCallInteractionListener {
      void onDismissDialog();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.dialog_filter_no_result_found, container, false);
      Button changeFilterBtn = rootView.findViewById(R.id.dialog_filter_no_result_found_change_filter);
      Button searchAgainBtn = rootView.findViewById(R.id.dialog_filter_no_result_found_search_again);
      changeFilterBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Dismisses before calling the listener, so the callback runs with this dialog already
          // closing.
          getDialog().dismiss();
          mListener.onDismissDialog();
        }
      });

      searchAgainBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // Does not use the listener. It finishes the host activity when still attached.
          getDialog().dismiss();
          if (getActivity() != null) {
            getActivity().finish();
          }
        }
      });
      return rootView;
    }

    public void setListener(SearchFilterCallInteractionListener listener) {
      mListener = listener;
    }

  }


  /**
   * Picks the app language and saves it through LanguageAssistant. A toast then asks for a
   * restart, because locales are applied in attachBaseContext when each activity is created.
   */
  public static class LanguageDialogFragment extends OPDialogFragment {

    @Override
    public
    @Nullable
    View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      final View rootView = inflater.inflate(R.layout.fragment_language_popup, container, false);

      final ImageView englishImageView = (ImageView) rootView.findViewById(R.id.fragment_language_popup_english_choice);
      final ImageView thailandImageView = (ImageView) rootView.findViewById(R.id.fragment_language_popup_thailand_choice);
      final ImageView vnImageView = (ImageView) rootView.findViewById(R.id.fragment_language_popup_vietnam_choice);
      final ImageView chineseImageView = (ImageView) rootView.findViewById(R.id.fragment_language_popup_chinese_choice);

      final LinearLayout englishLayout = (LinearLayout) rootView.findViewById(R.id.fragment_language_popup_english_ll);
      final LinearLayout thailandLayout = (LinearLayout) rootView.findViewById(R.id.fragment_language_popup_thailand_ll);
      final LinearLayout vnLayout = (LinearLayout) rootView.findViewById(R.id.fragment_language_popup_vietnam_ll);
      final LinearLayout chineseLayout = (LinearLayout) rootView.findViewById(R.id.fragment_language_popup_chinese_ll);

      // Marks the image for the current language as selected. A language outside these four cases
      // leaves none selected.
      LanguageAssistant.Language language = LanguageAssistant.sharedInstance().getLanguage();
      switch (language) {
        case THAI:
          thailandImageView.setSelected(true);
          break;
        case VIET:
          vnImageView.setSelected(true);
          break;
        case ENGLISH:
          englishImageView.setSelected(true);
          break;
        case CHINESE:
          chineseImageView.setSelected(true);
          break;
      }

      View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          // ENGLISH is the fallback if the clicked view matches no branch. Only the four layouts
          // are registered, so one branch matches in practice.
          LanguageAssistant.Language lang = LanguageAssistant.Language.ENGLISH;

          // Each branch logs an analytics event and a Firebase language_select event with its
          // short code before choosing the language.
          if (view == thailandLayout || view == thailandImageView) {
            ServiceHost.handleEventTrackingAnalytics("LanguageDialogFragment", "Thailand-Language-Click", "Change-Language-To-Thai");
            HashMap<String, String> param = new HashMap<>();
            param.put("language", "th");
            FirebaseTracking.INSTANCE.addEvent("language_select", param);
            lang = LanguageAssistant.Language.THAI;
          } else if (view == vnLayout || view == vnImageView) {
            ServiceHost.handleEventTrackingAnalytics("LanguageDialogFragment", "Vietnam-Language-Click", "Change-Language-To-Vietnam");
            HashMap<String, String> param = new HashMap<>();
            param.put("language", "vn");
            FirebaseTracking.INSTANCE.addEvent("language_select", param);

            lang = LanguageAssistant.Language.VIET;
          } else if (view == englishLayout || view == englishImageView) {
            ServiceHost.handleEventTrackingAnalytics("LanguageDialogFragment", "English-Language-Click", "Change-Language-To-English");
            HashMap<String, String> param = new HashMap<>();
            param.put("language", "en");
            FirebaseTracking.INSTANCE.addEvent("language_select", param);

            lang = LanguageAssistant.Language.ENGLISH;
          } else if (view == chineseLayout || view == chineseImageView) {
            ServiceHost.handleEventTrackingAnalytics("LanguageDialogFragment", "Chinese-Language-Click", "Change-Language-To-Chinese");
            HashMap<String, String> param = new HashMap<>();
            param.put("language", "cn");
            FirebaseTracking.INSTANCE.addEvent("language_select", param);

            lang = LanguageAssistant.Language.CHINESE;
          }

          // The language is saved before the dialog closes. The running activity keeps its current
          // locale until it is recreated.
          LanguageAssistant.sharedInstance().setLanguage(lang);
          getDialog().dismiss();

          // Uses the application context, so the toast does not depend on this dialog or its
          // activity staying alive.
          Toast.makeText(OffpeakApplication.getContext(), R.string.title_restart_app, Toast.LENGTH_SHORT).show();

        }
      };

      // Only the layouts receive the listener. The image-view checks in onClick cover views that
      // never get this listener.
      englishLayout.setOnClickListener(listener);
      thailandLayout.setOnClickListener(listener);
      vnLayout.setOnClickListener(listener);
      chineseLayout.setOnClickListener(listener);

      return rootView;
    }
  }

}
