package com.ixvero.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;

import com.ixvero.android.AppRun;
import com.ixvero.android.MPView.HomeTest;
import com.ixvero.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

/** Job 1: the location permission, the GPS prompt and the country picked by hand; Home follows the country. */
@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void refusingGpsLetsTheUserPickACountryWhoseRestaurantsHomeLists() {
        String fine = Manifest.permission.ACCESS_FINE_LOCATION;
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(fine, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

        MainActivity main = run.launch();
        // the app asks for the permission; the user allows it, but location services are off
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{fine}, asked.requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(fine);
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // so it asks to turn on GPS, and the user says no
        ShadowActivity.IntentForResult prompt = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(NotifyOpenGPSAct.class.getName(), prompt.intent.getComponent().getClassName());
        NotifyOpenGPSAct gps = Robolectric.buildActivity(NotifyOpenGPSAct.class, prompt.intent).setup().get();
        gps.findViewById(R.id.act_notify_open_gps_denyBtn).performClick();
        shadowOf(main).receiveResult(prompt.intent, shadowOf(gps).getResultCode(), shadowOf(gps).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(gps).getResultCode());

        // then picks Singapore in the country dialog, and Home lists Singapore's restaurants
        AppRun.waitFor("the country dialog", () -> main.getSupportFragmentManager().findFragmentByTag("COUNTRY SELECTION DIALOG") != null);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("COUNTRY SELECTION DIALOG");
        AppRun.waitFor("the dialog's buttons", () -> dialog.getView() != null);
        dialog.getView().findViewById(R.id.dialog_country_selection_singapore_button).performClick();
        // nearest first from Singapore's default point, as no position is known
        AppRun.waitFor("Singapore's restaurants", () -> HomeTest.names(main).size() > 3);
        assertEquals(Arrays.asList("Green Leaf Vegetarian", "Marina Bay Grill", "Little India Curry House"), HomeTest.names(main).subList(0, 3));
    }
}
