/*
 * Signs a user in by three routes that all end in logIn, which hands a User to UserController and
 * allows only one request at a time through mOnClick. The mail route hashes the typed password.
 * The Facebook route goes through LoginManager and a Graph "me" request. The Google route starts
 * the sign-in activity and reads the account in onActivityResult, and socialLogIn asks the user
 * before going on with an account that shares no mail. A "result" extra is set as soon as the
 * screen opens and replaced on success, and finish clears MainActivity.activeFavoritePage on every
 * exit.
 */
package com.ixvero.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.ixvero.android.MPView.NavigationBar;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.Models.Service.NetworkingObjectListener;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.Models.User;
import com.ixvero.android.R;
import com.ixvero.android.controller.FirebaseTracking;
import com.ixvero.android.controller.UserController;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Logs in by mail and password, or with a Facebook or Google account, through UserController.
 * The result for MainActivity's GO_HOME_PAGE request is "loginFinish" after a log-in, and
 * "goHomePage" when a guest leaves from the favourites page.
 */
public class LoginActivity extends OPBaseActivity {
	/**
	 * Set by SignUpActivity after a new account is made, cleared by a log-in here.
	 */
	public static boolean isNewUser = false;

	/**
	 * Request code for the Google sign-in activity; results with any other request code go to the
	 * Facebook CallbackManager.
	 */
	private static final int GOOGLE_SIGN_IN = 9001;

	// View
	private EditText mEmailEd;
	private EditText mPasswordEd;
	/**
	 * Only this button is disabled during a request; the Facebook and Google buttons check
	 * mOnClick instead.
	 */
	private Button mLoginBtn;

	// Property
	private CallbackManager mCallbackManager;
	/**
	 * Set while a log-in request is in flight, so further taps are ignored.
	 */
	private boolean mOnClick = false;

	// Lifecycle
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewHelper.activitySelect = this;
		setContentView(R.layout.activity_login);
		ServiceHost.handleScreenTrackingAnalytics("Login");
		// MainActivity reads the "result" extra of every GO_HOME_PAGE result, so one is always set.
		if (MainActivity.activeFavoritePage)
			setLoginResult(RESULT_OK, "goHomePage");
		else
			setLoginResult(RESULT_CANCELED, "goHomePage");
		iniUI();
		// Creates mCallbackManager, which onActivityResult needs for every non-Google result, and
		// registers the Facebook callback once for this activity.
		iniFacebook();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ViewHelper.activitySelect = this;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GOOGLE_SIGN_IN) {
			// A cancelled sign-in just leaves the screen as it is.
			if (resultCode != RESULT_OK) return;
			// The Task returned here is already complete, so isSuccessful can be checked at once
			// without a listener.
			Task<GoogleSignInAccount> signIn = GoogleSignIn.getSignedInAccountFromIntent(data);
			if (!signIn.isSuccessful()) {
				showErrorPopup(getString(R.string.title_error));
				return;
			}
			GoogleSignInAccount account = signIn.getResult();
			User user = new User();
			// The Google id, name and mail fill the User; the photo URL is copied only when the
			// account has one.
			user.googleId = account.getId();
			user.name = account.getDisplayName();
			user.mail = account.getEmail();
			if (account.getPhotoUrl() != null)
				user.avatarUrl = account.getPhotoUrl().toString();
			socialLogIn(user);
		} else {
			// Hands the result to the callback registered in iniFacebook, which runs the Graph
			// request on success.
			mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	// Setup
	private void iniUI() {
		NavigationBar navigationBar = (NavigationBar) findViewById(R.id.login_act_nv);
		navigationBar.setListener(new NavigationBar.OnBackButtonClickListener() {
			@Override
			public void onBackButtonClick() {
				finish();
			}
		});

		mEmailEd = (EditText) findViewById(R.id.login_act_email_ed);
		mPasswordEd = (EditText) findViewById(R.id.login_act_password_ed);

		mLoginBtn = (Button) findViewById(R.id.login_act_login_btn);
		mLoginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The mail is trimmed but the password is not, so leading or trailing spaces count
				// as part of the password.
				String email = mEmailEd.getText().toString().trim();
				String password = mPasswordEd.getText().toString();
				// The empty check runs before the format check, so an empty mail gets the
				// fill-all-fields message rather than the invalid-mail one.
				if (email.equals("") || password.equals("")) {
					showErrorPopup(getString(R.string.title_fill_all_fields_94));
					return;
				}
				if (!ServiceHost.checkEmailValid(email)) {
					showErrorPopup(getString(R.string.title_invalid_email));
					return;
				}
				ServiceHost.handleEventTrackingAnalytics("LoginActivity", "Login-Button-Click", "Login-By-Email");
				FirebaseTracking.INSTANCE.addEvent("login_email", null);
				User user = new User();
				user.mail = email;
				// Passwords are kept as MD5, as ChangePasswordActivity sets them.
				user.pass = ViewHelper.md5(password);
				// logIn drops the tap if a request is already running.
				logIn(user);
			}
		});

		findViewById(R.id.login_act_facebook_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These buttons stay enabled during a request, so this flag is what stops a second
				// log-in from starting.
				if (mOnClick) return;
				ServiceHost.handleEventTrackingAnalytics("LoginActivity", "Facebook-Button-Click", "Login-By-Facebook");
				FirebaseTracking.INSTANCE.addEvent("login_facebook", null);
				// Asks for the profile and mail read permissions; the answer comes back through
				// onActivityResult to mCallbackManager.
				LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("public_profile", "email"));
			}
		});

		findViewById(R.id.login_act_google_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnClick) return;
				ServiceHost.handleEventTrackingAnalytics("LoginActivity", "Google-Button-Click", "Login-By-Google");
				FirebaseTracking.INSTANCE.addEvent("login_google", null);
				// requestEmail makes the account carry its mail; without it getEmail gives null
				// and socialLogIn would ask the user to go on without one.
				GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
						.requestEmail()
						.build();
				startActivityForResult(GoogleSignIn.getClient(LoginActivity.this, options).getSignInIntent(), GOOGLE_SIGN_IN);
			}
		});

		findViewById(R.id.login_act_forgot_pass_txt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, ForgotPasswordActivity.class));
			}
		});
	}

	private void iniFacebook() {
		mCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				// The id, name and mail come from the Graph API's own profile of the user.
				GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						// A null object means the Graph request returned no profile.
						if (object == null) {
							showErrorPopup(getString(R.string.title_error));
							return;
						}
						User user = new User();
						user.facebookId = object.optString("id");
						user.name = object.optString("name");
						// The null fallback leaves mail null when the profile has no mail, which
						// socialLogIn treats as no mail.
						user.mail = object.optString("email", null);
						// The avatar URL is built by putting the Facebook id into a string
						// resource format.
						user.avatarUrl = getString(R.string.get_profile_image_with_id, user.facebookId);
						socialLogIn(user);
					}
				});
				Bundle parameters = new Bundle();
				parameters.putString("fields", "id,name,email");
				request.setParameters(parameters);
				request.executeAsync();
			}

			// Closing the Facebook dialog leaves the screen as it is.
			@Override
			public void onCancel() {
			}

			@Override
			public void onError(FacebookException error) {
				showErrorPopup(error.getMessage());
			}
		});
	}

	// Process
	/**
	 * An account that shares no mail may still log in, once the user agrees.
	 */
	private void socialLogIn(final User user) {
		// A null mail and an empty mail both count as no mail.
		if (user.mail != null && !user.mail.equals("")) {
			logIn(user);
			return;
		}
		showSignInErrorDialog(new SignInErrorDialogFragment.SignInErrorInteractionListener() {
			@Override
			public void onProceedAnywayClick() {
				// Closes the dialog found under this tag, if any, before the log-in starts.
				Fragment dialog = getSupportFragmentManager().findFragmentByTag("SIGN IN ERROR DIALOG");
				if (dialog instanceof DialogFragment)
					((DialogFragment) dialog).dismiss();
				logIn(user);
			}
		});
	}

	private void logIn(User user) {
		// mOnClick is cleared in both callbacks, so a failed attempt can be retried.
		if (mOnClick) return;
		mOnClick = true;
		mLoginBtn.setEnabled(false);
		UserController.getShared().logIn(user, new NetworkingObjectListener<User>() {
			@Override
			public void onSuccess(@Nullable User result) {
				mOnClick = false;
				isNewUser = false;
				// Replaces the "goHomePage" result set in onCreate, so MainActivity sees
				// "loginFinish" with RESULT_OK.
				setLoginResult(RESULT_OK, "loginFinish");
				finish();
			}

			@Override
			public void onError(int code, String message) {
				mOnClick = false;
				// mOnClick is reset even after the user has left, but the views are touched only
				// while the activity is still open.
				if (isFinishing()) return;
				mLoginBtn.setEnabled(true);
				showErrorPopup(message);
			}
		});
	}

	private void setLoginResult(int resultCode, String result) {
		Intent data = new Intent();
		data.putExtra("result", result);
		setResult(resultCode, data);
	}

	@Override
	public void finish() {
		// Each close through finish clears the favourites flag, so a later log-in opened from
		// elsewhere starts with RESULT_CANCELED.
		MainActivity.activeFavoritePage = false;
		super.finish();
	}
}
