/*
 * Checks a sign-up form, makes the account with NetworkingClient.signUp and then logs it in
 * through UserController with the same User. The country starts as LocationClient's current one,
 * can be changed in a selection dialog, and is written back to LocationClient before the request.
 * mOnClick and the disabled button keep a single request in flight, and a failure of either call
 * goes through signUpError. A "goHomePage" result is set when the screen opens and replaced by
 * "loginFinish" on success.
 */
package com.ixvero.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvero.android.MPView.NavigationBar;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.Models.Service.LocationClient;
import com.ixvero.android.Models.Service.NetworkingClient;
import com.ixvero.android.Models.Service.NetworkingObjectListener;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.Models.User;
import com.ixvero.android.R;
import com.ixvero.android.controller.FirebaseTracking;
import com.ixvero.android.controller.UserController;

/**
 * Makes a mail account through NetworkingClient.signUp in the country the user picks, then logs
 * it in. It answers MainActivity's GO_HOME_PAGE request as LoginActivity does.
 */
public class SignUpActivity extends OPBaseActivity {
	// View
	private EditText mNameEd;
	private EditText mEmailEd;
	private EditText mPhoneEd;
	private EditText mPasswordEd;
	private EditText mConfirmPasswordEd;
	private TextView mCountryTxt;
	/**
	 * Disabled while the sign-up and log-in run; signUpError enables it again.
	 */
	private Button mSignUpBtn;

	// Property
	private LocationClient.Country mCountry;
	/**
	 * True from the start of signUp until the log-in succeeds or either call fails.
	 */
	private boolean mOnClick = false;

	// Lifecycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewHelper.activitySelect = this;
		setContentView(R.layout.activity_sign_up);
		ServiceHost.handleScreenTrackingAnalytics("SignUp");
		// MainActivity reads the "result" extra of every GO_HOME_PAGE result, so one is always set.
		setSignUpResult(MainActivity.activeFavoritePage ? RESULT_OK : RESULT_CANCELED, "goHomePage");
		// Defaults to the app's current country, shown in mCountryTxt until the user picks
		// another.
		mCountry = LocationClient.sharedInstance().getCountry();
		iniUI();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ViewHelper.activitySelect = this;
	}

	// Setup
	private void iniUI() {
		NavigationBar navigationBar = (NavigationBar) findViewById(R.id.sign_up_act_nv);
		navigationBar.setListener(new NavigationBar.OnBackButtonClickListener() {
			@Override
			public void onBackButtonClick() {
				finish();
			}
		});

		mNameEd = (EditText) findViewById(R.id.sign_up_act_name_ed);
		mEmailEd = (EditText) findViewById(R.id.sign_up_act_email_ed);
		mPhoneEd = (EditText) findViewById(R.id.sign_up_act_phone_ed);
		mPasswordEd = (EditText) findViewById(R.id.sign_up_act_password_ed);
		mConfirmPasswordEd = (EditText) findViewById(R.id.sign_up_act_confirm_password_ed);

		mCountryTxt = (TextView) findViewById(R.id.sign_up_act_country_txt);
		// The label shows the country's toString text.
		mCountryTxt.setText(mCountry.toString());
		mCountryTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCountrySelectionDialogSignUp(new CountrySelectionDialogFragment.CountrySelectionListener() {
					@Override
					public void onCountrySelected(LocationClient.Country selectedCountry) {
						// Only the field and label change here; LocationClient is updated when the
						// sign-up is sent.
						mCountry = selectedCountry;
						mCountryTxt.setText(mCountry.toString());
					}
				});
			}
		});

		mSignUpBtn = (Button) findViewById(R.id.sign_up_act_sign_up_btn);
		mSignUpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Drops taps while a request is running.
				if (mOnClick) return;
				String name = mNameEd.getText().toString().trim();
				String email = mEmailEd.getText().toString().trim();
				String phone = mPhoneEd.getText().toString().trim();
				String password = mPasswordEd.getText().toString();
				String confirmPassword = mConfirmPasswordEd.getText().toString();

				// The checks run in order and only the first failure is shown; for example, a
				// five-character password with a valid mail gets the length message even if the
				// confirmation differs.
				if (name.equals("") || email.equals("") || phone.equals("") || password.equals("") || confirmPassword.equals("")) {
					showErrorPopup(getString(R.string.title_fill_all_fields_94));
				} else if (!ServiceHost.checkEmailValid(email)) {
					showErrorPopup(getString(R.string.title_invalid_email));
				} else if (password.length() < 6) {
					showErrorPopup(getString(R.string.activity_personal_password_length_134));
				} else if (!password.equals(confirmPassword)) {
					showErrorPopup(getString(R.string.title_password_not_match_101));
				} else {
					ServiceHost.handleEventTrackingAnalytics("SignUpActivity", "Sign-Up-Button-Click", "Sign-Up-By-Email");
					FirebaseTracking.INSTANCE.addEvent("sign_up_email", null);
					User user = new User();
					user.name = name;
					user.mail = email;
					user.phone = phone;
					// Passwords are kept as MD5, as ChangePasswordActivity sets them.
					user.pass = ViewHelper.md5(password);
					signUp(user);
				}
			}
		});
	}

	// Process
	private void signUp(final User user) {
		mOnClick = true;
		mSignUpBtn.setEnabled(false);
		// signUp sends the app's country, so the picked one becomes the app's country first.
		if (mCountry != LocationClient.sharedInstance().getCountry())
			LocationClient.sharedInstance().setCountry(mCountry.countryCode(), true);

		NetworkingClient.sharedInstance().signUp(user, new NetworkingObjectListener<User>() {
			@Override
			public void onSuccess(@Nullable User result) {
				// signUp stores nothing, so the new account is logged in like any other.
				UserController.getShared().logIn(user, new NetworkingObjectListener<User>() {
					@Override
					public void onSuccess(@Nullable User loggedIn) {
						mOnClick = false;
						// Marks the account as new for other screens; a log-in in LoginActivity
						// clears the flag again.
						LoginActivity.isNewUser = true;
						// Replaces the "goHomePage" result set in onCreate, so MainActivity sees
						// "loginFinish" with RESULT_OK.
						setSignUpResult(RESULT_OK, "loginFinish");
						finish();
					}

					@Override
					public void onError(int code, String message) {
						// A failed log-in after the sign-up succeeded is reported through the same
						// path as a sign-up error.
						signUpError(message);
					}
				});
			}

			@Override
			public void onError(int code, String message) {
				signUpError(message);
			}
		});
	}

	private void signUpError(String message) {
		mOnClick = false;
		// mOnClick is reset even after the user has left, but the views are touched only while the
		// activity is still open.
		if (isFinishing()) return;
		mSignUpBtn.setEnabled(true);
		showErrorPopup(message);
	}

	private void setSignUpResult(int resultCode, String result) {
		Intent data = new Intent();
		data.putExtra("result", result);
		setResult(resultCode, data);
	}

	@Override
	public void finish() {
		// Each close through finish clears the favourites flag, so a later sign-up opened from
		// elsewhere starts with RESULT_CANCELED.
		MainActivity.activeFavoritePage = false;
		super.finish();
	}
}
