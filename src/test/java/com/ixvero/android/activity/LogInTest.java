/*
 * Logs in by mail, Facebook and Google, and checks the shared UserController and the Settings info
 * row afterwards. The mail test starts from the guest prompt of Favourites and expects
 * LoginActivity to be started for a result with GO_HOME_PAGE; it then hands that result back to
 * MainActivity itself. The Facebook and Google tests reach the log-in screen through openLogIn and
 * feed it the answers of the sign-in screens. answerFacebook builds an AccessToken and a
 * LoginClient result through reflection, and the Google test passes a Bundle of account fields. In
 * both, an unusable answer shows the error alert and leaves no current user before a good answer
 * logs in.
 */
package com.ixvero.android.activity;

import static com.ixvero.android.activity.AppStartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.ixvero.android.AppRun;
import com.ixvero.android.R;
import com.ixvero.android.controller.UserController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.util.Arrays;

/** Log in by mail, Facebook and Google from the screens that open LoginActivity. */
@RunWith(RobolectricTestRunner.class)
public class LogInTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void mailLogInFromTheGuestPromptGoesBackToMainActivityLoggedIn() {
        MainActivity main = run.launch();
        main.findViewById(R.id.topMenu_favourites_button).performClick();
        AppRun.dialog(main, "SIGN UP LOGIN DIALOG").findViewById(R.id.dialog_sign_in_login_signin_button).performClick();
        LoginActivity login = run.follow(LoginActivity.class);
        // MainActivity started the log-in for a result, and its request code must be GO_HOME_PAGE.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.GO_HOME_PAGE, request.requestCode);

        type(login, "demo@example.com", "wrong-password");
        // A wrong password shows the server's refusal in an alert; the test polls for that text.
        AppRun.waitFor("the refusal", () -> "Incorrect e-mail or password.".equals(AppRun.alertMessage()));
        type(login, "demo@example.com", "secret123");
        // A successful log-in finishes LoginActivity.
        AppRun.waitFor("the log-in", login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // Robolectric does not deliver the result by itself, so the test passes the log-in's
        // result code and intent to MainActivity.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertEquals("Demo User", UserController.getShared().getCurrentUser().name);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_setting_login_info_ll).getVisibility());
        assertTrue(texts(main.findViewById(R.id.fragment_setting_login_info_ll)).contains("Demo User"));
    }

    @Test
    public void facebookAccountLogsInAndSettingsShowsItsNameAndAnUnknownTokenShowsTheError() throws Exception {
        MainActivity main = run.launch();
        LoginActivity login = openLogIn(run, main);

        // This token is refused, so the alert title must be the general error.
        answerFacebook(login, "token-unknown", "99999");
        AppRun.waitFor("Graph's refusal", () -> AppRun.alertMessage() != null);
        assertEquals(login.getString(R.string.title_error), AppRun.alertMessage());
        // Dismissed before the next attempt, which looks at alerts again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertNull(UserController.getShared().getCurrentUser());

        answerFacebook(login, "fb-token-aisyah", "10001");
        AppRun.waitFor("the log-in", login::isFinishing);
        // keyLogin is "f_" and the Facebook user id: 10001 gives "f_10001".
        assertEquals("f_10001", UserController.getShared().getCurrentUser().keyLogin);
        assertEquals("aisyah@example.com", UserController.getShared().getCurrentUser().mail);
        settingsShow(main, "Nur Aisyah");
    }

    @Test
    public void googleAccountThatTheSignInScreenAnswersWithLogsInAndSettingsShowsItsName() {
        MainActivity main = run.launch();
        LoginActivity login = openLogIn(run, main);

        // a cancel leaves the screen as it is; an answer without an account shows the error
        login.findViewById(R.id.login_act_google_btn).performClick();
        ShadowActivity.IntentForResult google = shadowOf(login).getNextStartedActivityForResult();
        // The Google button starts the sign-in screen through this action.
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", google.intent.getAction());
        // A cancel shows no alert and changes nothing.
        shadowOf(login).receiveResult(google.intent, Activity.RESULT_CANCELED, null);
        assertNull(AppRun.alertMessage());
        // An OK result without an account extra shows the error instead.
        shadowOf(login).receiveResult(google.intent, Activity.RESULT_OK, new Intent());
        assertEquals(login.getString(R.string.title_error), AppRun.alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertNull(UserController.getShared().getCurrentUser());

        // the run plays Google's sign-in screen: it answers with the account's id, name and mail
        Bundle account = new Bundle();
        account.putString("id", "30003");
        account.putString("displayName", "Siti Rahman");
        account.putString("email", "siti@example.com");
        // The account goes in under "googleSignInAccount"; keyLogin becomes "g_" and its id, so
        // 30003 gives "g_30003".
        shadowOf(login).receiveResult(google.intent, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        AppRun.waitFor("the log-in", login::isFinishing);
        assertEquals("g_30003", UserController.getShared().getCurrentUser().keyLogin);
        settingsShow(main, "Siti Rahman");
    }

    /** Settings → Sign in. */
    static LoginActivity openLogIn(AppRun run, MainActivity main) {
        main.findViewById(R.id.topMenu_settings_button).performClick();
        main.findViewById(R.id.fragment_setting_sign_in_button).performClick();
        return run.follow(LoginActivity.class);
    }

    /** Taps "Log in with Facebook", and Facebook's own screen answers with the token, as its SDK does. */
    static void answerFacebook(LoginActivity login, String token, String userId) throws Exception {
        login.findViewById(R.id.login_act_facebook_btn).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        // The Facebook screen's intent carries its request in a bundle under this key; the result
        // is built from that same request.
        Parcelable request = facebook.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The token has the given user id and the public_profile and email permissions; its
        // remaining fields are null.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), userId,
                Arrays.asList("public_profile", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        // createTokenResult is reached by reflection and made accessible before the call; it is
        // called with no instance, invoke(null, ...).
        Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        // The result goes back under the key that the Facebook login screen's result is read from.
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, accessToken)));
        // Receiving the result must make this exact token the current one, before the app's own
        // log-in is checked.
        assertEquals(accessToken, AccessToken.getCurrentAccessToken());
    }

    private static void settingsShow(MainActivity main, String name) {
        View info = main.findViewById(R.id.fragment_setting_login_info_ll);
        // Polls until the row is visible and its text contains the name.
        AppRun.waitFor("Settings to show " + name, () -> info.getVisibility() == View.VISIBLE && texts(info).contains(name));
    }

    private static void type(LoginActivity login, String mail, String password) {
        ((EditText) login.findViewById(R.id.login_act_email_ed)).setText(mail);
        ((EditText) login.findViewById(R.id.login_act_password_ed)).setText(password);
        // Both fields are set before the tap; a second call overwrites the first call's text.
        login.findViewById(R.id.login_act_login_btn).performClick();
    }
}
