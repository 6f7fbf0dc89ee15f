/*
 * Opens sign-up from Settings and sends the form twice through the same screen. The first send
 * uses a mail the server already has and waits for the refusal alert. The second uses a new mail
 * and waits for the screen to finish. It then checks the logged-in user's mail and country code,
 * looks for the new name in Settings' login area and checks that LoginActivity.isNewUser is set.
 */
package com.ixvero.android.activity;

import static com.ixvero.android.activity.AppStartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixvero.android.AppRun;
import com.ixvero.android.R;
import com.ixvero.android.controller.UserController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A new mail account from Settings' sign-up button, in the country that the device is in. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void signUpMakesTheAccountAndLogsItIn() {
        MainActivity main = run.launch();
        main.findViewById(R.id.topMenu_settings_button).performClick();
        main.findViewById(R.id.fragment_setting_sign_up_button).performClick();
        SignUpActivity signUp = run.follow(SignUpActivity.class);

        // The refused attempt leaves the screen open, so the second fill below reuses it.
        fill(signUp, "Demo Again", "demo@example.com");
        AppRun.waitFor("the refusal", () -> "This e-mail is already registered.".equals(AppRun.alertMessage()));
        fill(signUp, "Nur Aisyah", "aisyah@example.com");
        AppRun.waitFor("the sign-up", signUp::isFinishing);

        assertEquals("aisyah@example.com", UserController.getShared().getCurrentUser().mail);
        assertEquals("my", UserController.getShared().getCurrentUser().countryCode);
        AppRun.waitFor("Settings to show the new user",
                () -> texts(main.findViewById(R.id.fragment_setting_login_info_ll)).contains("Nur Aisyah"));
        assertTrue(LoginActivity.isNewUser);
    }

    /**
     * Fills all five fields with the same phone number and matching passwords, so the two attempts
     * differ only in name and mail, then presses sign-up.
     */
    private static void fill(SignUpActivity signUp, String name, String mail) {
        ((EditText) signUp.findViewById(R.id.sign_up_act_name_ed)).setText(name);
        ((EditText) signUp.findViewById(R.id.sign_up_act_email_ed)).setText(mail);
        ((EditText) signUp.findViewById(R.id.sign_up_act_phone_ed)).setText("+60 13-222 3333");
        ((EditText) signUp.findViewById(R.id.sign_up_act_password_ed)).setText("kopi-o-kosong");
        ((EditText) signUp.findViewById(R.id.sign_up_act_confirm_password_ed)).setText("kopi-o-kosong");
        signUp.findViewById(R.id.sign_up_act_sign_up_btn).performClick();
    }
}
