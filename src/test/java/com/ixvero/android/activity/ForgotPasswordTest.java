/*
 * From the sign-in screen reached through Settings, opens forgot password and sends a reset, first
 * for an unknown address and then for a known one. The notice text shows either the server's code
 * and message or the sent confirmation. The send label hides while a request is under way and
 * shows again when it ends. send sets the mail field and taps send.
 */
package com.ixvero.android.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvero.android.AppRun;
import com.ixvero.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forgot password, from the log-in screen's link. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void resetIsSentForAKnownMailAndRefusedForAnUnknownOne() {
        MainActivity main = run.launch();
        main.findViewById(R.id.topMenu_settings_button).performClick();
        main.findViewById(R.id.fragment_setting_sign_in_button).performClick();
        run.follow(LoginActivity.class).findViewById(R.id.login_act_forgot_pass_txt).performClick();
        ForgotPasswordActivity forgot = run.follow(ForgotPasswordActivity.class);
        TextView notice = forgot.findViewById(R.id.forgot_pass_email_txt);
        View label = forgot.findViewById(R.id.forgot_pass_send_txt);

        send(forgot, "nobody@example.com");
        // A refusal shows as the code, a colon, then the server's message.
        AppRun.waitFor("the refusal", () -> notice.getText().toString().equals("422:User does not exist."));
        assertEquals(View.VISIBLE, label.getVisibility());

        send(forgot, "demo@example.com");
        // Checked straight after the tap, before any answer: the label is hidden while the request
        // runs.
        assertEquals(View.GONE, label.getVisibility());
        AppRun.waitFor("the reset", () -> label.getVisibility() == View.VISIBLE);
        assertEquals(forgot.getString(R.string.fragment_welcome_new_password_sent_41), notice.getText().toString());
    }

    /**
     * Replaces any earlier text in the same field, so calls can repeat on one screen.
     */
    private static void send(ForgotPasswordActivity forgot, String mail) {
        ((EditText) forgot.findViewById(R.id.forgot_pass_email_ed)).setText(mail);
        forgot.findViewById(R.id.forgot_pass_send_btn).performClick();
    }
}
