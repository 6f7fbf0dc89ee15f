/*
 * Checks that choosing halal in the Settings preference dialog removes a non-halal restaurant from
 * the first home fragment's list while a halal one stays. It then checks that show all brings the
 * removed restaurant back, and that reopening the dialog shows that option selected. choose opens
 * the dialog by its tag, taps the option and waits for the dialog fragment to be removed, so each
 * later check sees the applied preference.
 */
package com.ixvero.android.activity;

import static com.ixvero.android.activity.AppStartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixvero.android.AppRun;
import com.ixvero.android.R;
import com.ixvero.android.controller.UserController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The dietary preference from Settings filters the home lists, and "show all" lifts it. */
@RunWith(RobolectricTestRunner.class)
public class DietaryPreferenceTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void halalOnlyHidesTheOtherRestaurantsUntilShowAll() {
        MainActivity main = run.launch();
        // Home is fragment 0; its view is kept and read again by texts, so later polls see the
        // list after it refreshes.
        View home = main.fragItemGet(0).getView();
        // Golden Dragon must first be present in the unfiltered list, or its later absence would
        // prove nothing.
        AppRun.waitFor("the home list", () -> texts(home).contains("Golden Dragon Dim Sum"));
        main.findViewById(R.id.topMenu_settings_button).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_setting_halal_ll).getVisibility());

        choose(main, R.id.fragment_halal_preference_halal_ll);
        assertEquals(UserController.HalalPreference.HALAL, UserController.getShared().getHalalPreference());
        AppRun.waitFor("the halal list", () -> !texts(home).contains("Golden Dragon Dim Sum"));
        // Nasi Lemak Corner stays, so the filter hides some rows instead of emptying the list.
        assertTrue(texts(home).contains("Nasi Lemak Corner"));

        choose(main, R.id.fragment_halal_preference_show_all_ll);
        AppRun.waitFor("the whole list", () -> texts(home).contains("Golden Dragon Dim Sum"));
        main.findViewById(R.id.fragment_setting_halal_ll).performClick();
        // Reopening the dialog shows the saved choice: show all selected, halal only not.
        assertTrue(AppRun.dialog(main, "HALAL PREFERENCE DIALOG").findViewById(R.id.fragment_halal_preference_show_all).isSelected());
        assertFalse(AppRun.dialog(main, "HALAL PREFERENCE DIALOG").findViewById(R.id.fragment_halal_preference_halal_only).isSelected());
    }

    private static void choose(MainActivity main, int option) {
        main.findViewById(R.id.fragment_setting_halal_ll).performClick();
        AppRun.dialog(main, "HALAL PREFERENCE DIALOG").findViewById(option).performClick();
        // The fragment is looked up by its tag until it is gone.
        AppRun.waitFor("the dialog to close", () -> main.getSupportFragmentManager().findFragmentByTag("HALAL PREFERENCE DIALOG") == null);
    }
}
