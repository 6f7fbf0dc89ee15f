/*
 * Calls NetworkingClient through its shared instance with listener callbacks, while the AppRun
 * rule serves the replies. Each listener appends to results on success and on error, and the test
 * waits until that list is non-empty before checking its order and contents.
 */
package com.ixvero.android.Models.Service;

import static org.junit.Assert.assertEquals;

import android.support.annotation.NonNull;

import com.ixvero.android.AppRun;
import com.ixvero.android.Models.Restaurant.Restaurant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** NetworkingClient as the app calls it, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NetworkingClientTest {
    /**
     * Sets up and tears down the app's environment and its replies for each test.
     */
    @Rule public AppRun run = new AppRun();

    /**
     * JUnit makes a new instance for each test, so this list starts empty every time.
     */
    private final List<String> results = new ArrayList<>();

    @Test
    public void nearbyRestaurantsArriveAsModelsSortedByDistance() {
        // Longitude is passed before latitude.
        NetworkingClient.sharedInstance().getNearbyRestaurants(AppRun.LNG, AppRun.LAT, null, 0,
                new NetworkingArrayListener<Restaurant>() {
                    @Override public void onSuccess(@NonNull ArrayList<Restaurant> restaurants) {
                        for (Restaurant restaurant : restaurants) results.add(restaurant.getName());
                    }
                    // An error also adds an entry, so the wait ends and the assertion fails
                    // showing the code instead of timing out.
                    @Override public void onError(int code, String message) { results.add("error " + code); }
                });
        // The reply is delivered asynchronously, so the condition is polled rather than checked
        // once.
        AppRun.waitFor("the nearby restaurants", () -> !results.isEmpty());
        assertEquals("Golden Dragon Dim Sum", results.get(0));
        assertEquals("Nasi Lemak Corner", results.get(1));
    }

    @Test
    public void resetForAnUnknownMailTellsTheUserSo() {
        NetworkingClient.sharedInstance().resetPassword("nobody@example.com", new NetworkingObjectListener<String>() {
            @Override public void onSuccess(String text) { results.add(text); }
            @Override public void onError(int code, String message) { results.add(code + " " + message); }
        });
        AppRun.waitFor("the reset's answer", () -> !results.isEmpty());
        // The error listener joins the code and the message with a space, so this is a 422 code
        // with the server's text.
        assertEquals("422 User does not exist.", results.get(0));
    }
}
