/*
 * Chooses each language offered in the Settings dialog in turn (Thai, Vietnamese, Chinese, then
 * English). After each choice it starts a new process and checks that Home and Settings show that
 * language's strings. shown holds the check mark expected to be selected when the dialog next
 * opens: English at first, then the previous round's choice. The rows of choices and labels line
 * up by index, so a new language needs a row in both.
 */
package com.ixvero.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixvero.android.AppRun;
import com.ixvero.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Each language that Settings offers is kept, and the app opened again speaks it on Home and Settings. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void eachLanguageChosenInSettingsIsTheAppsAtItsNextStart() throws Exception {
        // Each row holds the row to tap, then the check mark view that shows that language as
        // selected.
        int[][] choices = {
                {R.id.fragment_language_popup_thailand_ll, R.id.fragment_language_popup_thailand_choice},
                {R.id.fragment_language_popup_vietnam_ll, R.id.fragment_language_popup_vietnam_choice},
                {R.id.fragment_language_popup_chinese_ll, R.id.fragment_language_popup_chinese_choice},
                {R.id.fragment_language_popup_english_ll, R.id.fragment_language_popup_english_choice}};
        // Home's themes heading, then Settings' language row and sign-in button, as values-th, -vi, -zh and values hold them
        String[][] labels = {
                {"หมวดหมู่", "ภาษา", "เข้าสู่ระบบ"},
                {"Bộ sưu tập", "Ngôn ngữ", "Đăng nhập"},
                {"特色主题", "语言", "登录"},
                {"Special themes", "Language", "Sign in"}};
        // English is selected before any choice is made.
        int shown = R.id.fragment_language_popup_english_choice;
        MainActivity main = run.launch();
        for (int i = 0; i < choices.length; i++) {
            main.findViewById(R.id.topMenu_settings_button).performClick();
            main.findViewById(R.id.fragment_setting_language_ll).performClick();
            View dialog = AppRun.dialog(main, "LANGUAGE DIALOG");
            // The label serves only as the failure message.
            assertTrue(labels[i][1], dialog.findViewById(shown).isSelected());
            dialog.findViewById(choices[i][0]).performClick();
            // main is reassigned below, so the lambda gets a copy that stays fixed.
            MainActivity before = main;
            AppRun.waitFor("the dialog to close", () -> before.getSupportFragmentManager().findFragmentByTag("LANGUAGE DIALOG") == null);
            // The choice shows a restart toast; the running screens are not checked for the new
            // language.
            assertEquals(OffpeakApplication.getContext().getString(R.string.title_restart_app), ShadowToast.getTextOfLatestToast());

            // The language is checked only after a new process and a fresh launch.
            AppRun.newProcess();
            main = run.launch();
            // scrollTo gives null when no view shows the heading, which fails the check.
            assertNotNull(labels[i][0], AppRun.scrollTo(main.getWindow().getDecorView(), labels[i][0]));
            main.findViewById(R.id.topMenu_settings_button).performClick();
            // The root view holds the whole Settings screen, so the label search covers all of it.
            View settings = main.findViewById(R.id.fragment_setting_language_ll).getRootView();
            assertNotNull(labels[i][1], AppRun.withText(settings, labels[i][1]));
            assertNotNull(labels[i][2], AppRun.withText(settings, labels[i][2]));
            // This round's choice is expected as selected next round; English comes last, so the
            // loop ends where it began.
            shown = choices[i][1];
        }
    }
}
