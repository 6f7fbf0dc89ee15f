/*
 * Launches the app through AppRun and reads every TextView under the decor view. The first test
 * checks that the home page lists a restaurant from the server with its distance. The second
 * closes the main screen, launches again, and checks that the broadcast receiver count and
 * LocationClient's two listener lists are back at their earlier sizes.
 */
package com.ixvero.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvero.android.AppRun;
import com.ixvero.android.Models.Service.LocationClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The launch: the Application and FirstActivity, as Android creates them, lead to MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Sets up and tears down the app's environment for each test.
     */
    @Rule public AppRun run = new AppRun();

    @Test
    public void launcherOpensMainActivityWhoseHomeListsRestaurantsFromTheServer() {
        MainActivity main = run.launch();
        View root = main.getWindow().getDecorView();
        // the nearest list comes first, sorted by the distance from the device's position
        AppRun.waitFor("the home page's restaurants", () -> texts(root).contains("Golden Dragon Dim Sum"));
        // The distance text is shown alongside the restaurant, formatted in metres.
        assertTrue(texts(root).contains("431 m"));
    }

    @Test
    public void appLeftWithBackAndOpenedAgainKeepsNoReceiverOrListenerOfTheClosedScreen() throws Exception {
        MainActivity first = run.launch();
        AppRun.waitFor("the home page's restaurants", () -> texts(first.getWindow().getDecorView()).contains("Golden Dragon Dim Sum"));
        // The counts are taken once the first screen is fully loaded. They match after the second
        // launch only if the closed screen removed what it added.
        int receivers = AppRun.receivers();
        // The listener lists are private fields, so AppRun reads their sizes by field name.
        int locationListeners = AppRun.registered(LocationClient.sharedInstance(), "mLocationChangeListeners");
        int countryListeners = AppRun.registered(LocationClient.sharedInstance(), "mCountryChangeListeners");
        // Closing the screen with back is what must release its receivers and listeners.
        run.close(first);
        MainActivity second = run.launch();
        AppRun.waitFor("the home page's restaurants", () -> texts(second.getWindow().getDecorView()).contains("Golden Dragon Dim Sum"));
        assertEquals(receivers, AppRun.receivers());
        assertEquals(locationListeners, AppRun.registered(LocationClient.sharedInstance(), "mLocationChangeListeners"));
        assertEquals(countryListeners, AppRun.registered(LocationClient.sharedInstance(), "mCountryChangeListeners"));
    }

    /**
     * Collects the texts of every TextView in the tree depth first, including views that are
     * hidden or off the screen. It is package-private so other tests in this package can use it.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.addAll(texts(group.getChildAt(i)));
        }
        return out;
    }
}
