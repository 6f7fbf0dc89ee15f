// Stand-in for Google Play services' com.google.android.gms.analytics.HitBuilders: builds the
// field map of a hit for Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Play services, these builders have no setValue, set or custom dimension setters.
 */
public class HitBuilders {

    public static class EventBuilder {
        private final Map<String, String> mFields = new HashMap<>();

        public EventBuilder setCategory(String category) {
            mFields.put("&ec", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            mFields.put("&ea", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            mFields.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>(mFields);
            hit.put("&t", "event");
            return hit;
        }
    }

    public static class ScreenViewBuilder {
        public Map<String, String> build() {
            Map<String, String> hit = new HashMap<>();
            hit.put("&t", "screenview");
            return hit;
        }
    }
}
