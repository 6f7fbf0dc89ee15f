/*
 * Logs in, opens the FAQ and then the privacy page from Settings, and advances the main looper ten
 * seconds after each step so that an upload happens. Tracking bodies the test server received are
 * parsed as JSON. The test checks the FAQ record's fields and that its info value "406" appears
 * only once after the FAQ is opened a second time.
 */
package com.ixvero.android.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvero.android.AppRun;
import com.ixvero.android.R;
import com.ixvero.android.activity.MainActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The page views that the user makes go to the server (data/add) every 10 seconds, each only once. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void pageViewsAreUploadedEveryTenSecondsWithoutRepeats() throws Exception {
        MainActivity main = run.launch();
        AppRun.logIn();
        main.findViewById(R.id.topMenu_settings_button).performClick();
        main.findViewById(R.id.fragment_setting_faq_ll).performClick();
        // Ten simulated seconds reach the next periodic upload; the wait that follows covers the
        // request's round trip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppRun.waitFor("the first upload", () -> pageViews().contains("406"));
        JSONObject faq = track("406");
        assertEquals(2, faq.getInt("category"));
        assertEquals(1, faq.getInt("user_id"));
        assertEquals("android", faq.getString("platform"));
        assertEquals("my", faq.getString("country_code"));

        // the FAQ again is not sent again; the privacy page is
        main.findViewById(R.id.fragment_setting_faq_ll).performClick();
        main.findViewById(R.id.fragment_setting_privacy_ll).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AppRun.waitFor("the second upload", () -> pageViews().contains("408"));
        // Counted over both uploads, so a resend of the FAQ view would make this 2.
        assertEquals(1, pageViews().stream().filter("406"::equals).count());
    }

    /**
     * Returns the info strings of the category-2 records in the order the server received them;
     * other categories are skipped.
     */
    private List<String> pageViews() throws Exception {
        List<String> infos = new ArrayList<>();
        for (String t : run.server.received("tracking")) {
            if (new JSONObject(t).getInt("category") == 2) infos.add(new JSONObject(t).getString("info"));
        }
        return infos;
    }

    /**
     * Returns the first record with this info value, of any category; if none matches it throws
     * AssertionError with the info as its message, which fails the test.
     */
    private JSONObject track(String info) throws Exception {
        for (String t : run.server.received("tracking")) {
            if (new JSONObject(t).getString("info").equals(info)) return new JSONObject(t);
        }
        throw new AssertionError(info);
    }
}
