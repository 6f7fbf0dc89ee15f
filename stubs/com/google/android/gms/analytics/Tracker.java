// Stand-in for Google Play services' com.google.android.gms.analytics.Tracker: keeps the screen
// name and sends no hits.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
    private String mScreenName;

    Tracker() {
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
    }
}
