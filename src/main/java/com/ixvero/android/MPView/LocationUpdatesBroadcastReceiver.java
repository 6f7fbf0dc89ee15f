/*
 * Receives fused location broadcasts and hands the first location of each result to the shared
 * LocationClient.
 */
package com.ixvero.android.MPView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.LocationResult;
import com.ixvero.android.Models.Service.LocationClient;

import java.util.List;

/**
 * Receiver for "Fused Location Provider" events.
 */
public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {

  public static final String ACTION_PROCESS_UPDATES =
      "com.google.android.gms.location.sample.locationupdatespendingintent.action" + ".PROCESS_UPDATES";
  private static final String TAG = "BroadcastReceiver";

  @Override
  public void onReceive(Context context, Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();
      // Intents with any other action are ignored.
      if (ACTION_PROCESS_UPDATES.equals(action)) {
        LocationResult result = LocationResult.extractResult(intent);
        // extractResult gives null when the intent carries no location result.
        if (result == null) {
          return;
        }
        // Get the location results.
        List<Location> locations = result.getLocations();
        if (locations.isEmpty()) {
          return;
        }
          // Only the first location of the batch is passed on, and any others are dropped.
          LocationClient.sharedInstance().setUserLatLng(locations.get(0));
      }
    }
  }

}
