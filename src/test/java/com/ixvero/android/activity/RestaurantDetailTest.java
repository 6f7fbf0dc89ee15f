/*
 * Opens restaurants through the search and checks what their detail screens show and what their
 * buttons and rows open. Started intents are taken from the application shadow, and follow-on
 * screens are taken with run.follow. Opening hours are checked both from the server's data and
 * from an "osm-hour" string passed straight to OpeningHoursActivity. The open/closed label is
 * checked by moving the JVM's default time zone so that the local time becomes a chosen time of
 * day. Favourites are checked on the server through the app's own listener-based call, polled with
 * waitFor.
 */
package com.ixvero.android.activity;

import static com.ixvero.android.AppRun.waitFor;
import static com.ixvero.android.AppRun.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvero.android.AppRun;
import com.ixvero.android.Models.Service.NetworkingArrayListener;
import com.ixvero.android.R;
import com.ixvero.android.controller.UserController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Job 9: a restaurant's detail, opened from the search, and what its buttons and rows open. */
@RunWith(RobolectricTestRunner.class)
public class RestaurantDetailTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void guestSeesTheRestaurantAndIsAskedToLogInToFavouriteAndItsRowsOpenWhatTheyName() {
        RestaurantDetailActivity detail = SearchScreen.openRestaurant(run, run.launch(), "Nasi Lemak Corner");
        View root = detail.getWindow().getDecorView();
        // Each value must appear as the exact text of some view under the decor view; the value
        // itself is the failure message.
        for (String shown : new String[]{"Malay", "Halal", "+60 3-2141 0101", "https://www.example/restaurants/101"}) {
            assertNotNull(shown, withText(root, shown));
        }
        assertFinePrint(root, "Breakfast sets are not discounted. One discount per table.");

        ImageView heart = detail.findViewById(R.id.restaurantDetail_favourite_button);
        // getCreatedFromResId identifies which drawable the heart shows. A guest starts with the
        // empty heart, and the click asks them to sign up instead of toggling it.
        assertEquals(R.drawable.ic_restaurantdetails_nofavourite, shadowOf(heart.getDrawable()).getCreatedFromResId());
        heart.performClick();
        assertNotNull(AppRun.dialog(detail, "SIGN UP LOGIN DIALOG"));

        detail.findViewById(R.id.restaurantDetail_share_btn).performClick();
        // The share is started as a chooser, so the text lives in the wrapped EXTRA_INTENT.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Check out Nasi Lemak Corner: https://www.example/restaurants/101 (offpeak.my)",
                share.getStringExtra(Intent.EXTRA_TEXT));

        detail.findViewById(R.id.row_phone).performClick();
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+60 3-2141 0101", call.getDataString());

        detail.findViewById(R.id.row_website).performClick();
        // The page is the info panel's first child, cast to WebView so the shadow can report the
        // last URL it loaded.
        WebView site = (WebView) ((ViewGroup) run.follow(WebsiteActivity.class).findViewById(R.id.website_act_infoPanel)).getChildAt(0);
        assertEquals("https://www.example/restaurants/101", shadowOf(site).getLastLoadedUrl());

        detail.findViewById(R.id.row_about).performClick();
        // Trimmed, because the about text may carry surrounding whitespace.
        assertEquals("Nasi Lemak Corner serves Malay food in Bukit Bintang.",
                text(run.follow(RestaurantAboutActivity.class), R.id.activity_about_content_tv).trim());

        detail.findViewById(R.id.row_openinghours).performClick();
        OpeningHoursActivity hours = run.follow(OpeningHoursActivity.class);
        assertEquals("Monday: 7:00AM-10:00PM", text(hours, R.id.opening_hour_activity_monday_tv));
        assertEquals("Sunday: Closed", text(hours, R.id.opening_hour_activity_sunday_tv));
        assertEquals("Public holidays: 8:00AM-8:00PM", text(hours, R.id.opening_hour_activity_holiday_tv));
    }

    @Test
    public void eachRestaurantHasItsOwnHoursAndFinePrintAndItsStatusFollowsTheDeviceClock() {
        MainActivity main = run.launch();
        RestaurantDetailActivity penang = SearchScreen.openRestaurant(run, main, "Penang Spice Kitchen");
        assertFinePrint(penang.getWindow().getDecorView(), "The discount is on à la carte dishes only. Tables are held for 15 minutes.");
        penang.findViewById(R.id.row_openinghours).performClick();
        OpeningHoursActivity hours = run.follow(OpeningHoursActivity.class);
        assertEquals("Monday: Closed", text(hours, R.id.opening_hour_activity_monday_tv));
        assertEquals("Sunday: 11:00AM-3:00PM, 5:30PM-10:30PM", text(hours, R.id.opening_hour_activity_sunday_tv));

        // Golden Dragon opens 08:00-15:00 and 18:00-22:00 every day
        String[][] clock = {{"12:30", "Open now"}, {"16:30", "Closed now"}, {"17:45", "Opening soon"}, {"21:45", "Closing soon"}};
        for (String[] at : clock) {
            // The zone is changed before each opening, and the detail is opened anew, so its
            // status is computed at the new local time.
            deviceTime(at[0]);
            RestaurantDetailActivity detail = SearchScreen.openRestaurant(run, main, "Golden Dragon Dim Sum");
            assertEquals(at[0], at[1], text(detail, R.id.row_openinghours_tv));
        }
    }

    @Test
    public void laterHoursRulesOverrideEarlierOnesAndADayRangeMayRunOverTheWeekend() {
        // a rule without days holds every day, "Tu off" overrides it, and Fr-Mo runs from Friday to Monday
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OpeningHoursActivity.class)
                .putExtra("osm-hour", "10:00-22:00; Tu off; Fr-Mo 12:00-23:00;");
        // Built directly with the extra, so the hours come only from this string and not from the
        // server.
        OpeningHoursActivity hours = Robolectric.buildActivity(OpeningHoursActivity.class, intent).setup().get();
        // Tuesday: "Tu off" overrides the everyday 10:00-22:00. Wednesday keeps that rule only.
        // Friday and Monday both fall in Fr-Mo (Fr, Sa, Su, Mo), so 12:00-23:00 overrides.
        assertEquals("Tuesday: Closed", text(hours, R.id.opening_hour_activity_tuesday_tv));
        assertEquals("Wednesday: 10:00AM-10:00PM", text(hours, R.id.opening_hour_activity_wednesday_tv));
        assertEquals("Friday: 12:00PM-11:00PM", text(hours, R.id.opening_hour_activity_friday_tv));
        assertEquals("Monday: 12:00PM-11:00PM", text(hours, R.id.opening_hour_activity_monday_tv));
    }

    private static void assertFinePrint(View root, String finePrint) {
        // Each view's text is trimmed before comparing, so padding around the fine print does not
        // matter.
        assertTrue(finePrint, AppStartTest.texts(root).stream().anyMatch(t -> t.trim().equals(finePrint)));
    }

    /** Sets the device's clock to the zone in which it is now that time of day. */
    private static void deviceTime(String hhmm) {
        // currentTimeMillis modulo a day is the UTC time of day, so the offset is wanted minus
        // that, folded into −12h..+12h. Example: at 02:00 UTC, for 21:45 the difference is 19h45
        // mod 24h, which is above 12h and becomes −4h15, i.e. 21:45 the previous day.
        long dayMs = 86_400_000L, wanted = java.time.LocalTime.parse(hhmm).toSecondOfDay() * 1000L;
        long offset = Math.floorMod(wanted - System.currentTimeMillis(), dayMs);
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone((int) (offset > dayMs / 2 ? offset - dayMs : offset), "device"));
    }

    @Test
    public void userFavouritesAndUnfavouritesTheRestaurantOnTheServer() {
        MainActivity main = run.launch();
        AppRun.logIn();
        RestaurantDetailActivity detail = SearchScreen.openRestaurant(run, main, "Golden Dragon Dim Sum");
        ImageView heart = detail.findViewById(R.id.restaurantDetail_favourite_button);

        heart.performClick();
        // The icon changes at once on the click, while the server update is asynchronous, hence
        // the wait.
        assertEquals(R.drawable.ic_restaurantdetails_favourite, shadowOf(heart.getDrawable()).getCreatedFromResId());
        waitFor("the favourite", () -> favourites().contains(102));

        heart.performClick();
        assertEquals(R.drawable.ic_restaurantdetails_nofavourite, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // Empty, not just free of 102, so this relies on the user having no other favourites.
        waitFor("the favourite's removal", () -> favourites().isEmpty());
    }

    /**
     * Pops the next activity start recorded by the application's shadow, or null if none is left.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The user's favourite restaurants as the server holds them, through the app's own call. */
    private static List<Integer> favourites() {
        List<Integer> ids = new ArrayList<>();
        boolean[] done = {false};
        UserController.getShared().loadFavouriteRestaurantIds(new NetworkingArrayListener<Integer>() {
            @Override public void onSuccess(ArrayList<Integer> list) { ids.addAll(list); done[0] = true; }
            @Override public void onError(int code, String message) { throw new AssertionError(message); }
        });
        waitFor("the favourite ids", () -> done[0]);
        return ids;
    }
}
