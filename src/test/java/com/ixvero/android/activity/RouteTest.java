package com.ixvero.android.activity;

import static com.ixvero.android.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import com.google.android.gms.maps.MapGiven;
import com.google.android.gms.maps.model.LatLng;
import com.ixvero.android.AppRun;
import com.ixvero.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Job 11: the route from the device to a restaurant, drawn from the directions service, and the hand-off to a maps app. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void addressRowDrawsTheWalkingRouteAndHandsTheTripToTheChosenMapsApp() {
        PackageInfo waze = new PackageInfo();
        waze.packageName = "com.waze";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(waze);

        MainActivity main = run.launch();
        RestaurantDetailActivity detail = SearchScreen.openRestaurant(run, main, "Nasi Lemak Corner");

        detail.findViewById(R.id.row_address).performClick();
        MapRoutingActivity route = run.follow(MapRoutingActivity.class);
        // the device's position and the restaurant's pin, joined by the service's walk (north-south, then east-west)
        waitFor("the route", () -> MapGiven.lines(route).size() == 1);
        assertEquals(2, MapGiven.markers(route).size());
        List<LatLng> points = MapGiven.lines(route).get(0).getPoints();
        assertEquals(new LatLng(AppRun.LAT, AppRun.LNG), points.get(0));
        assertEquals(3.1466, points.get(2).latitude, 1e-5);
        assertEquals(AppRun.LNG, points.get(2).longitude, 1e-5);
        assertEquals(new LatLng(3.1466, 101.7101), points.get(points.size() - 1));

        // with Waze on the phone, the button offers both apps; back closes the offer, not the route
        View offer = route.findViewById(R.id.act_mapRouting_popupDirection);
        route.findViewById(R.id.act_mapRouting_optionDiv).performClick();
        assertEquals(View.VISIBLE, offer.getVisibility());
        route.onBackPressed();
        assertEquals(View.GONE, offer.getVisibility());
        assertFalse(route.isFinishing());

        route.findViewById(R.id.act_mapRouting_optionDiv).performClick();
        route.findViewById(R.id.popup_direction_GoogleBtn).performClick();
        Intent maps = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        assertEquals("http://maps.google.com/maps?saddr=3.1478,101.6953&daddr=3.1466,101.7101&mode=driving", maps.getDataString());

        // back from the maps app, the route screen closes
        shadowOf(route).receiveResult(maps, android.app.Activity.RESULT_OK, null);
        assertTrue(route.isFinishing());
    }
}
