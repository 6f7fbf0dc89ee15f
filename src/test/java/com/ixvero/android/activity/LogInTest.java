package com.ixvero.android.activity;

import static com.ixvero.android.activity.AppStartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.GO_HOME_PAGE, request.requestCode);

        type(login, "demo@example.com", "wrong-password");
        AppRun.waitFor("the refusal", () -> "Incorrect e-mail or password.".equals(AppRun.alertMessage()));
        type(login, "demo@example.com", "secret123");
        AppRun.waitFor("the log-in", login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        assertEquals("Demo User", UserController.getShared().getCurrentUser().name);
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_setting_login_info_ll).getVisibility());
        assertTrue(texts(main.findViewById(R.id.fragment_setting_login_info_ll)).contains("Demo User"));
    }

    @Test
    public void facebookAndGoogleSignInsHandTheirAnswerToTheApp() throws Exception {
        MainActivity main = run.launch();
        main.findViewById(R.id.topMenu_settings_button).performClick();
        main.findViewById(R.id.fragment_setting_sign_in_button).performClick();
        LoginActivity login = run.follow(LoginActivity.class);

        // Facebook's own screen answers with a token, as its SDK does
        login.findViewById(R.id.login_act_facebook_btn).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(login).getNextStartedActivityForResult();
        Parcelable request = facebook.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        AccessToken token = new AccessToken("token-1", FacebookSdk.getApplicationId(), "10001",
                Arrays.asList("public_profile", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        result.setAccessible(true);
        shadowOf(login).receiveResult(facebook.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, request, token)));
        assertEquals(token, AccessToken.getCurrentAccessToken());
        // the app asks Facebook's Graph for the profile, which no server here gives
        AppRun.waitFor("the Graph's answer", () -> AppRun.alertMessage() != null);
        assertEquals(login.getString(R.string.title_error), AppRun.alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // Google's sign-in screen: a cancel leaves the screen as it is; the stand-in signs no account in
        login.findViewById(R.id.login_act_google_btn).performClick();
        ShadowActivity.IntentForResult google = shadowOf(login).getNextStartedActivityForResult();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", google.intent.getAction());
        shadowOf(login).receiveResult(google.intent, Activity.RESULT_CANCELED, null);
        assertEquals(null, AppRun.alertMessage());
        shadowOf(login).receiveResult(google.intent, Activity.RESULT_OK, new Intent());
        assertEquals(login.getString(R.string.title_error), AppRun.alertMessage());
        assertEquals(null, UserController.getShared().getCurrentUser());
        assertTrue(!login.isFinishing());
    }

    private static void type(LoginActivity login, String mail, String password) {
        ((EditText) login.findViewById(R.id.login_act_email_ed)).setText(mail);
        ((EditText) login.findViewById(R.id.login_act_password_ed)).setText(password);
        login.findViewById(R.id.login_act_login_btn).performClick();
    }
}
