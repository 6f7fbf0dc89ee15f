/*
 * Checks that KeyDatabase keeps values under the application context until they are removed. A
 * saved topic name is read back, then reads as null after removeSubscribeToTopic. A restaurant
 * handed only to ServiceHost.updateRestaurantItemByGetDetails can then be fetched from KeyDatabase
 * by id and country code, until removeRestaurant drops it.
 */
package com.ixvero.android.Models.Service;

import android.content.Context;

import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.activity.OffpeakApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class KeyDatabaseTest {

    @Test
    public void subscribedTopicIsReadAndRemovedWhereItWasSaved() {
        // The save, the read and the removal all use this one application context, so the read
        // sees what the save wrote.
        Context context = OffpeakApplication.getContext();
        KeyDatabase.saveSubscribeToTopic("offpeak_my", context);
        assertEquals("offpeak_my", KeyDatabase.getSubscribeToTopic(context));

        KeyDatabase.removeSubscribeToTopic(context);
        // After removal the getter gives null, not an empty string.
        assertNull(KeyDatabase.getSubscribeToTopic(context));
    }

    @Test
    public void restaurantDetailsAreCachedUntilRemoved() throws Exception {
        // A restaurant/detail reply, as NetworkingClient.getDetailsForRestaurant reads it.
        JSONObject json = new JSONObject().put("id", 12).put("name", "Nasi").put("cuisineName", "Malay")
                .put("value_id", 2).put("best_offer", 30).put("website", "").put("url", "").put("state", "KL")
                .put("country_code", "my").put("is_halal", "y").put("lat", 3.1).put("lng", 101.7)
                .put("phone", "+60 3 1234").put("status", "Live").put("listRestaurant_Gallery", new JSONArray())
                .put("listRestaurant_Banner", new JSONArray()).put("packages", new JSONArray())
                .put("opening_hour", "").put("osm_hours", "").put("about", "").put("fine_print", "");
        Context context = OffpeakApplication.getContext();

        // Nothing here writes the restaurant to KeyDatabase directly, so the next read shows that
        // this ServiceHost call caches it there.
        ServiceHost.updateRestaurantItemByGetDetails(new Restaurant(json, true));
        // The lookup key is id 12 with country code "my", both as put in the JSON above.
        assertEquals("+60 3 1234", KeyDatabase.getRestaurant(context, 12, "my").getPhoneNumber());

        // Removal takes only the id, yet the read with the same id and country afterwards finds
        // nothing.
        KeyDatabase.removeRestaurant(context, 12);
        assertNull(KeyDatabase.getRestaurant(context, 12, "my"));
    }
}
