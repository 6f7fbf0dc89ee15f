/*
 * Drives a logged-in user through Settings, then personal details, then change password. It first
 * checks that a mismatched confirmation is refused with an alert. After a save, it checks that
 * only the new password gets through the log-in call, and then signs out through the confirmation
 * dialog. save fills both password fields and taps save. logIn calls NetworkingClient directly and
 * polls with AppRun.waitFor until one of its listener callbacks has recorded an answer. The
 * sign-out steps reuse the main activity's Settings views opened at the start, so they must come
 * after the password steps.
 */
package com.ixvero.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.ixvero.android.AppRun;
import com.ixvero.android.Models.Service.KeyDatabase;
import com.ixvero.android.Models.Service.NetworkingClient;
import com.ixvero.android.Models.Service.NetworkingObjectListener;
import com.ixvero.android.Models.User;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.R;
import com.ixvero.android.controller.UserController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Change password from the personal details, then sign out from Settings. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void theNewPasswordLogsInAndSignOutLeavesAGuest() {
        MainActivity main = run.launch();
        AppRun.logIn("demo@example.com", "secret123");
        main.findViewById(R.id.topMenu_settings_button).performClick();
        main.findViewById(R.id.fragment_setting_profile_ll).performClick();
        run.follow(PersonalActivity.class).findViewById(R.id.personal_act_change_password).performClick();
        ChangePasswordActivity change = run.follow(ChangePasswordActivity.class);

        save(change, "nasi-lemak", "nasi-lemak!");
        // The confirmation differs by one trailing character, so the activity stays open and shows
        // the mismatch alert instead of saving.
        assertEquals(change.getString(R.string.title_password_not_match_101), AppRun.alertMessage());
        save(change, "nasi-lemak", "nasi-lemak");
        // The save counts as done once the activity is finishing; the log-in checks below only
        // hold after that.
        AppRun.waitFor("the change", change::isFinishing);
        // The old password now gets the server's refusal message instead of null.
        assertEquals("old password", "Incorrect e-mail or password.", logIn("secret123"));
        assertNull(logIn("nasi-lemak"));

        // sign out: the confirmation, then the guest's Settings
        main.findViewById(R.id.fragment_setting_logout_ll).performClick();
        // The dialog is found by its fragment tag, and only its yes button goes on to sign out.
        AppRun.dialog(main, "SIGN OUT DIALOG").findViewById(R.id.dialog_sign_out_yes_button).performClick();
        // The guest row is polled for, since it may not be visible yet right after the tap.
        AppRun.waitFor("the guest's Settings",
                () -> main.findViewById(R.id.fragment_setting_without_login_ll).getVisibility() == View.VISIBLE);
        assertNull(UserController.getShared().getCurrentUser());
        assertEquals(View.GONE, main.findViewById(R.id.fragment_setting_login_info_ll).getVisibility());
        // The stored log-in in KeyDatabase is polled separately from the screen, since it may go
        // later.
        AppRun.waitFor("the stored log-in to go", () -> KeyDatabase.getUserLogin(main) == null);
        // After sign-out the shared controller holds no vouchers.
        assertTrue(UserController.getShared().getVouchers().isEmpty());
    }

    /**
     * Both fields are set before the tap, so the activity compares them as typed; a second call on
     * the same activity overwrites the first call's text.
     */
    private static void save(ChangePasswordActivity change, String password, String again) {
        ((EditText) change.findViewById(R.id.activity_change_password_enter_password_et)).setText(password);
        ((EditText) change.findViewById(R.id.activity_change_password_confirm_password_et)).setText(again);
        change.findViewById(R.id.activity_change_password_save_button).performClick();
    }

    /** The stand-in's answer to a log-in with the password: null when it lets the user in. */
    private static String logIn(String password) {
        User user = new User();
        user.mail = "demo@example.com";
        // The password is sent as ViewHelper.md5 of the plain text, not as typed.
        user.pass = ViewHelper.md5(password);
        // Slot 0 marks that an answer came ("in" or "out") and slot 1 keeps the error message; an
        // array lets the anonymous listener write to them.
        String[] answer = {null, null};
        NetworkingClient.sharedInstance().login(user, new NetworkingObjectListener<User>() {
            @Override
            public void onSuccess(User result) {
                answer[0] = "in";
            }

            @Override
            public void onError(int code, String message) {
                answer[0] = "out";
                answer[1] = message;
            }
        });
        // Returns only after either callback has run; a success leaves slot 1 null, which is how
        // callers tell an accepted password.
        AppRun.waitFor("the log-in's answer", () -> answer[0] != null);
        return answer[1];
    }
}
