/*
 * Covers the Settings information pages in two tests. The first opens FAQ, privacy and terms and
 * checks that each WebView was given data containing that page's text for Malaysia. The second
 * registers apps for four intents with the package manager and turns on checkActivities, so only
 * those intents can start. It then checks the about us links, the how-to-use tutorial's Next and
 * Skip, and the rate row. next takes the next started intent from the application, so its calls
 * must follow the taps in the same order.
 */
package com.ixvero.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.ixvero.android.AppRun;
import com.ixvero.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The information pages of Settings: FAQ, privacy and terms from the server, about us, how to use, rate the app. */
@RunWith(RobolectricTestRunner.class)
public class InformationPagesTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void faqPrivacyAndTermsShowTheServersTextForTheCountry() {
        MainActivity main = run.launch();
        main.findViewById(R.id.topMenu_settings_button).performClick();
        main.findViewById(R.id.fragment_setting_faq_ll).performClick();
        // The text must be in the data passed to loadDataWithBaseURL; a page loaded any other way
        // would keep the wait polling.
        page(run.follow(FAQActivity.class).findViewById(R.id.faq_act_webView), "<h3>How do I book?</h3><p>Pick a restaurant in Malaysia");
        main.findViewById(R.id.fragment_setting_privacy_ll).performClick();
        page(run.follow(PrivacyActivity.class).findViewById(R.id.privacy_act_webView), "manage your bookings in Malaysia.");
        main.findViewById(R.id.fragment_setting_terms_ll).performClick();
        page(run.follow(TermsOfUseActivity.class).findViewById(R.id.terms_act_webView), "Vouchers are valid once, in Malaysia.");
    }

    @Test
    public void aboutUsLinksHowToUseAndRatingOpenTheirApps() {
        // With this on, starting an intent that no registered app resolves throws instead of being
        // recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // a browser and a dialer are the apps that this device has
        handled(Intent.ACTION_VIEW, "https://www.instagram.com/example.brand.sg/");
        // Only these four action and address pairs resolve, so each link below must match one
        // exactly.
        handled(Intent.ACTION_VIEW, "https://www.facebook.com/example.brand.my");
        handled(Intent.ACTION_VIEW, "http://play.google.com/store/apps/details?id=com.ixvero.android");
        handled(Intent.ACTION_DIAL, "tel:+60 3 0000 0000");
        MainActivity main = run.launch();
        main.findViewById(R.id.topMenu_settings_button).performClick();

        // about us: no Facebook or Instagram app here, so their pages open in the browser
        main.findViewById(R.id.fragment_setting_contact_ll).performClick();
        AboutUsActivity about = run.follow(AboutUsActivity.class);
        about.findViewById(R.id.aboutus_my).findViewById(R.id.aboutus_facebook).performClick();
        // The Facebook page goes out as a plain view intent for its web address.
        assertEquals("https://www.facebook.com/example.brand.my", next().getDataString());
        about.findViewById(R.id.aboutus_sg).findViewById(R.id.aboutus_instagram).performClick();
        Intent instagram = next();
        assertEquals("https://www.instagram.com/example.brand.sg/", instagram.getDataString());
        // No package is set, so whichever app resolves the address may take it.
        assertEquals(null, instagram.getPackage());
        about.findViewById(R.id.aboutus_my).findViewById(R.id.aboutus_web_layout).performClick();
        // The website row stays inside the app: WebsiteActivity gets the address as an extra.
        assertEquals("https://my.example", run.follow(WebsiteActivity.class).getIntent().getStringExtra("RESTAURANT_WEBSITE"));
        about.findViewById(R.id.aboutus_my).findViewById(R.id.aboutus_telephone_layout).performClick();
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The resource number must equal the "+60 3 0000 0000" registered above, or the dial
        // intent would not resolve.
        assertEquals("tel:" + about.getString(R.string.offpeak_my_telephone), dial.getDataString());

        // how to use: Next walks the tutorial's pages, Skip ends it
        main.findViewById(R.id.fragment_setting_intro_ll).performClick();
        HowToUseActivity howTo = run.follow(HowToUseActivity.class);
        // Six taps of Next from the first page leave the pager at index 1, not at a later page.
        for (int i = 0; i < 6; i++) howTo.findViewById(R.id.activity_how_to_use_next).performClick();
        assertEquals(1, ((ViewPager) howTo.findViewById(R.id.activity_how_to_use_view_pager)).getCurrentItem());
        howTo.findViewById(R.id.activity_how_to_use_skip).performClick();
        assertTrue(howTo.isFinishing());

        // rate the app: no store app here, so the store's web page
        main.findViewById(R.id.fragment_setting_rate_ll).performClick();
        // The http store address registered above is the one started.
        assertEquals("http://play.google.com/store/apps/details?id=com.ixvero.android", next().getDataString());
    }

    private static void page(WebView view, String text) {
        // Polls until the WebView has been given data at all.
        AppRun.waitFor("the page", () -> shadowOf(view).getLastLoadDataWithBaseURL() != null);
        String shown = shadowOf(view).getLastLoadDataWithBaseURL().data;
        // The page's data is the failure message, so a mismatch shows what was loaded.
        assertTrue(shown, shown.contains(text));
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** An app of the device that answers the action on the address. */
    private static void handled(String action, String uri) {
        // Any package and activity name serve; the package manager only needs an entry for the
        // intent.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "org.example.app";
        info.activityInfo.name = "App";
        // The entry is registered for an intent with exactly this action and data, so only that
        // address resolves.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(action, Uri.parse(uri)), info);
    }
}
