/*
 * Logs in with a Facebook answer that carries no mail, accepts "Proceed anyway", and then starts
 * the app again in a new process. At that start MainActivity shows the fill-in prompt, with the
 * name prefilled and locked. The prompt's submit is checked against an empty field and a malformed
 * mail before valid values close it. Logging in again as the same Facebook id then shows whether
 * the server kept the phone and mail.
 */
package com.ixvero.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.ixvero.android.AppRun;
import com.ixvero.android.Models.User;
import com.ixvero.android.R;
import com.ixvero.android.controller.UserController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A Facebook account that shares no mail logs in after "Proceed anyway", and at the app's next
 * start MainActivity asks it to complete its profile, which the server keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePromptTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void facebookAccountWithoutMailProceedsAnywayAndCompletesItsProfileAtTheNextStart() throws Exception {
        LoginActivity login = LogInTest.openLogIn(run, run.launch());
        LogInTest.answerFacebook(login, "fb-token-weijie", "10002");
        // With no mail in the answer, the log-in stops at this error dialog instead of finishing.
        View noMail = AppRun.dialog(login, "SIGN IN ERROR DIALOG");
        noMail.findViewById(R.id.dialog_sign_in_error_proceed_anyway_button).performClick();
        AppRun.waitFor("the log-in", login::isFinishing);
        assertEquals("Lim Wei Jie", UserController.getShared().getCurrentUser().name);

        // A new process and a fresh launch stand for the app's next start, which is when the
        // prompt is shown.
        AppRun.newProcess();
        MainActivity main = run.launch();
        View prompt = AppRun.dialog(main, "PROMPT USER FILL INFORMATION DIALOG");
        EditText name = prompt.findViewById(R.id.prompt_user_fill_info_dialog_name_et);
        EditText phone = prompt.findViewById(R.id.prompt_user_fill_info_dialog_phone_et);
        EditText mail = prompt.findViewById(R.id.prompt_user_fill_info_dialog_email_et);
        assertEquals("Lim Wei Jie", name.getText().toString());
        // The name comes from the account and cannot be edited; only phone and mail are left to
        // fill.
        assertFalse(name.isEnabled());
        assertTrue(phone.isEnabled() && mail.isEnabled());

        View submit = prompt.findViewById(R.id.prompt_user_fill_info_dialog_submit_button);
        submit.performClick();
        // Phone and mail are still empty here. Each alert is dismissed before the next submit, so
        // alertMessage reads the newest one.
        assertEquals(main.getString(R.string.title_fill_all_fields_94), AppRun.alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        phone.setText("+60 17-888 9999");
        // The mail has no dot after the "@", which the prompt rejects as invalid rather than as a
        // missing field.
        mail.setText("weijie@example");
        submit.performClick();
        assertEquals(main.getString(R.string.title_invalid_email), AppRun.alertMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        mail.setText("weijie@example.com");
        submit.performClick();
        AppRun.waitFor("the prompt to close",
                () -> main.getSupportFragmentManager().findFragmentByTag("PROMPT USER FILL INFORMATION DIALOG") == null);

        // the stand-in keeps them: the same Facebook account logs in with its phone and mail
        User facebook = new User();
        facebook.facebookId = "10002";
        facebook.name = "Lim Wei Jie";
        // The prompt saves asynchronously, so each attempt logs in afresh until the phone has
        // reached the server.
        AppRun.waitFor("the server to keep the profile", () -> {
            AppRun.logIn(facebook);
            return "+60 17-888 9999".equals(UserController.getShared().getCurrentUser().phone);
        });
        assertEquals("weijie@example.com", UserController.getShared().getCurrentUser().mail);
    }
}
