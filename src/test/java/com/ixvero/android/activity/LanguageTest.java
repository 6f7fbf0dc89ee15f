package com.ixvero.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ixvero.android.AppRun;
import com.ixvero.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Each language that Settings offers is kept, and the screens opened after it speak it. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void eachLanguageChosenInSettingsIsTheOneOfTheNextScreen() {
        MainActivity main = run.launch();
        main.findViewById(R.id.topMenu_settings_button).performClick();
        int[][] choices = {
                {R.id.fragment_language_popup_thailand_ll, R.id.fragment_language_popup_thailand_choice},
                {R.id.fragment_language_popup_vietnam_ll, R.id.fragment_language_popup_vietnam_choice},
                {R.id.fragment_language_popup_chinese_ll, R.id.fragment_language_popup_chinese_choice},
                {R.id.fragment_language_popup_english_ll, R.id.fragment_language_popup_english_choice}};
        String[] codes = {"th", "vi", "zh", "en"};
        int shown = R.id.fragment_language_popup_english_choice;
        for (int i = 0; i < codes.length; i++) {
            main.findViewById(R.id.fragment_setting_language_ll).performClick();
            View dialog = AppRun.dialog(main, "LANGUAGE DIALOG");
            assertTrue(codes[i], dialog.findViewById(shown).isSelected());
            dialog.findViewById(choices[i][0]).performClick();
            AppRun.waitFor("the dialog to close", () -> main.getSupportFragmentManager().findFragmentByTag("LANGUAGE DIALOG") == null);
            assertEquals(main.getString(R.string.title_restart_app), ShadowToast.getTextOfLatestToast());

            main.findViewById(R.id.fragment_setting_intro_ll).performClick();
            HowToUseActivity next = run.follow(HowToUseActivity.class);
            assertEquals(codes[i], next.getResources().getConfiguration().getLocales().get(0).getLanguage());
            next.finish();
            shown = choices[i][1];
        }
    }
}
