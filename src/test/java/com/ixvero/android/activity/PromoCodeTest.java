/*
 * Enters promo codes through the Settings row's dialog as the logged-in demo user. A refused code
 * opens an error dialog whose own field retries, and the success dialog's view button moves the
 * home pager to page 3. Two hidden codes switch NetworkingClient.baseUrl between the staging and
 * main hosts. The first also signs the user out, and a relaunch then shows "DEBUG" in the top
 * menu. enter opens the dialog, types a code and submits it; the result is read from the dialog
 * that follows.
 */
package com.ixvero.android.activity;

import static com.ixvero.android.activity.AppStartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvero.android.AppRun;
import com.ixvero.android.Models.Service.NetworkingClient;
import com.ixvero.android.R;
import com.ixvero.android.controller.UserController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Promo codes from Settings, and the hidden codes that switch the app to the staging host. */
@RunWith(RobolectricTestRunner.class)
public class PromoCodeTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void aWrongCodeIsRetriedInItsDialogAndTheStagingSwitchReachesTheServerStandIn() {
        MainActivity main = run.launch();
        AppRun.logIn("demo@example.com", "secret123");
        main.findViewById(R.id.topMenu_settings_button).performClick();
        enter(main, "NOPE");
        // The server's answer is asynchronous, so the test waits for the fragment before reading
        // the dialog's views.
        AppRun.waitFor("the refusal", () -> main.getSupportFragmentManager().findFragmentByTag("PROMO CODE DIALOG ERROR CLAIMED") != null);
        View error = AppRun.dialog(main, "PROMO CODE DIALOG ERROR CLAIMED");
        assertEquals("This promo code is not valid.", ((TextView) error.findViewById(R.id.fragment_dialog_promocode_error_message)).getText().toString());
        ((EditText) error.findViewById(R.id.fragment_dialog_promocode_error_try_again_et)).setText("WELCOME");
        error.findViewById(R.id.fragment_dialog_promocode_error_submit_button).performClick();
        View success = AppRun.dialog(main, "PROMO CODE DIALOG SUCCESS");
        assertTrue(texts(success).contains("Welcome! A voucher has been added to your account."));
        success.findViewById(R.id.fragment_dialog_success_view_button).performClick();
        assertEquals(3, ((ViewPager) main.findViewById(R.id.main_act_viewpager)).getCurrentItem());

        // the hidden switch: signed out, and the staging host is served by the stand-in as well
        main.findViewById(R.id.topMenu_settings_button).performClick();
        // Settings is opened again first because enter starts from its promo code row.
        enter(main, "0pDev0n");
        View restart = AppRun.dialog(main, "GENERAL DIALOG");
        assertTrue(texts(restart).contains(main.getString(R.string.title_developer_on)));
        assertNull(UserController.getShared().getCurrentUser());
        assertEquals("https://staging-api.example/v1/", NetworkingClient.baseUrl);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("GENERAL DIALOG")).dismiss();
        // The log-in now goes to the staging host, which the local server must also answer.
        AppRun.logIn("demo@example.com", "secret123");
        // Only a fresh launch shows the "DEBUG" label; the switch itself does not change the
        // already open screen.
        MainActivity restarted = run.launch();
        assertEquals("DEBUG", ((TextView) restarted.findViewById(R.id.topMenu_beta_tv)).getText().toString());

        restarted.findViewById(R.id.topMenu_settings_button).performClick();
        enter(restarted, "0pDev0ff");
        AppRun.dialog(restarted, "GENERAL DIALOG");
        // The second code restores the main host without another relaunch.
        assertEquals("https://api.example/v1/", NetworkingClient.baseUrl);
    }

    private static View enter(MainActivity main, String code) {
        main.findViewById(R.id.fragment_setting_promocode_ll).performClick();
        View dialog = AppRun.dialog(main, "PROMO CODE DIALOG");
        ((EditText) dialog.findViewById(R.id.fragment_dialog_promocode_enter_promo_code)).setText(code);
        dialog.findViewById(R.id.fragment_dialog_promocode_submit_button).performClick();
        return dialog;
    }
}
