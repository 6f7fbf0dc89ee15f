/*
 * Screen that asks the server to email a password reset. The email field's watcher swaps the icon
 * and sets mIsActive, which enables the send button, whenever the text becomes non-empty. A click
 * while active and not already pending sets mOnClick, logs analytics, replaces the button label
 * with a spinner and calls resetPassword. The networking callback reaches resetPasswordFinish or
 * resetPasswordError, which restore the button on the main thread and clear mOnClick so the user
 * can send again.
 */
package com.ixvero.android.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvero.android.MPView.Indicator.AVLoadingIndicatorView;
import com.ixvero.android.MPView.NavigationBar;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.Models.Service.NetworkingClient;
import com.ixvero.android.Models.Service.NetworkingObjectListener;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.R;
import com.ixvero.android.controller.FirebaseTracking;

public class ForgotPasswordActivity extends OPBaseActivity {
	// View
	private ImageView mEmailIc;

	private EditText mEmailEd;

	private TextView mNotifyEmailTxt;

	private FrameLayout mSendBtn;

	private TextView mSendForgetPassTxt;

	private AVLoadingIndicatorView mLoadingIndicatorView;

	// Property
	private boolean mIsActive = false;
	/**
	 * True while a reset request is in flight; blocks duplicate requests from repeated taps.
	 */
	private boolean mOnClick = false;

	// Lifecycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set View helper
		ViewHelper.activitySelect = this;

		// Main view
		setContentView(R.layout.activity_forgot_pass);

		// Setup views
		iniUI();
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Set View helper
		ViewHelper.activitySelect = this;
	}

	// Setup
	private void iniUI() {
		NavigationBar navigationBar = (NavigationBar) findViewById(R.id.forgot_pass_act_nv);
		navigationBar
				.setListener(new NavigationBar.OnBackButtonClickListener() {
					@Override
					public void onBackButtonClick() {
						finish();
					}
				});

		// Email EditText
		iniEmail();

		// Notify email txt
		mNotifyEmailTxt = (TextView) findViewById(R.id.forgot_pass_email_txt);
		mSendBtn = (FrameLayout) findViewById(R.id.forgot_pass_send_btn);
		mSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both guards must pass: an empty field or a pending request makes the click do
				// nothing.
				if (mIsActive && !mOnClick) {
					// Start loading
					mOnClick = true;

					String content = String.format("Send-Forgot-Password-Email");
					ServiceHost.handleEventTrackingAnalytics("ForgotPasswordActivity", "Send-Button-Click", content);

					FirebaseTracking firebaseTracking = FirebaseTracking.INSTANCE;
					firebaseTracking.addEvent("forgot_password", null);
					// Reset password
					String email = mEmailEd.getText().toString();
					if (email.equals("")) {
						showGeneralErrorDialog(
								getString(R.string.title_error_message_69),
								getString(R.string.title_enter_email_95));
					} else {
						// Notify success
						mNotifyEmailTxt
								.setText(R.string.fragment_welcome_new_password_sent_41);
						// Hide keyboard
						hidenKeyboard();
						// Replace view
						mLoadingIndicatorView.setVisibility(View.VISIBLE);
						mSendForgetPassTxt.setVisibility(View.GONE);
						// Request to reset password
						resetPassword(email);
					}
				}
			}
		});

		// Notify Send
		mSendForgetPassTxt = (TextView) findViewById(R.id.forgot_pass_send_txt);

		// Setup Loading Indicator
		iniLoading();
	}

	// Email
	private void iniEmail() {
		// ImageView Icon email
		mEmailIc = (ImageView) findViewById(R.id.forgot_pass_email_ic);
		mEmailIc.setImageResource(R.drawable.ic_email);

		// Email text field
		mEmailEd = (EditText) findViewById(R.id.forgot_pass_email_ed);
		mEmailEd.addTextChangedListener(new TextWatcher() {
			// Property
			private boolean isChange = false;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// empty
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Email
				String email = s.toString();

				// Dimension
				float offsetLeft = getResources().getDimension(R.dimen.dp14);
				float offsetTop = getResources().getDimension(R.dimen.dp10);

				if (!email.equals("")) {
					// Check change appearance
					if (isChange) {
						return;
					}

					// Change appearance
					isChange = true;

					// Change icon image

					mEmailIc.setImageResource(R.drawable.ic_email_act);
				} else {
					// Check change appearance
					if (!isChange) {
						return;
					}

					// Change appearance
					isChange = false;

					// Change icon image

					mEmailIc.setImageResource(R.drawable.ic_email);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Re-reads the field instead of using s; the button background mirrors mIsActive
				// (red when enabled, steel when disabled).
				if (!mEmailEd.getText().toString().equals("")) {
					mIsActive = true;
					mSendBtn.setBackground(getResources().getDrawable(
							R.drawable.corners_red));
				} else {
					mIsActive = false;
					mSendBtn.setBackground(getResources().getDrawable(
							R.drawable.corners_steel));
				}
			}
		});
	}

	private void hidenKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(
				mEmailEd.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// Loading
	private void iniLoading() {
		mLoadingIndicatorView = new AVLoadingIndicatorView(this,
				1, Color.WHITE);
		// The spinner is a dp30 square centred inside the send button and stays hidden until a
		// request starts.
		int size = (int) getResources().getDimension(R.dimen.dp30);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size,
				size);
		params.gravity = Gravity.CENTER;
		mLoadingIndicatorView.setLayoutParams(params);
		mLoadingIndicatorView.setVisibility(View.GONE);
		mSendBtn.addView(mLoadingIndicatorView);
	}

	// Process
	public void resetPasswordFinish() {
		// Posts to the main looper so the view changes run on the UI thread, whatever thread
		// delivers the networking callback.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Skips the view updates when the activity is already closing.
				if (isFinishing()) {
					return;
				}

				mOnClick = false;
				mLoadingIndicatorView.setVisibility(View.GONE);
				mSendForgetPassTxt.setVisibility(View.VISIBLE);
			}
		});
	}

	public void resetPasswordError(final String content) {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}

				mOnClick = false;
				mLoadingIndicatorView.setVisibility(View.GONE);
				mSendForgetPassTxt.setVisibility(View.VISIBLE);

				// Shows the text built in resetPassword's onError, for example "500:Server error".
				mNotifyEmailTxt.setText(content);
			}
		});
	}

	// Request to change password
	public void resetPassword(final String email) {
		NetworkingClient.sharedInstance().resetPassword(email,
				new NetworkingObjectListener<String>() {
					@Override
					public void onSuccess(@Nullable String result) {
						resetPasswordFinish();
					}

					@Override
					public void onError(int code, String message) {
						// Joins the code and message with a colon; code 404 and message "Not
						// found" give "404:Not found".
						resetPasswordError(code + ":" + message);
					}
				});

	}
}
