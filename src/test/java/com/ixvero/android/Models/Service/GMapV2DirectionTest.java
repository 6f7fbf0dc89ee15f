/*
 * Asks GMapV2Direction for a walking route and turns the returned document into points, checking
 * that the path starts at the first position and ends at the second within 1e-5 degrees. A reply
 * with no routes must instead give a null document.
 */
package com.ixvero.android.Models.Service;

import com.google.android.gms.maps.model.LatLng;

import com.ixvero.android.AppRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GMapV2DirectionTest {

    @Rule public AppRun run = new AppRun();

    @Test
    public void routeAskedForOnTheMainThreadReachesTheMapAsPoints() throws Exception {
        GMapV2Direction direction = new GMapV2Direction();
        // The start is AppRun's device position.
        LatLng from = new LatLng(AppRun.LAT, AppRun.LNG), to = new LatLng(3.1466, 101.7101);
        Document document = direction.getDocument(from, to, "walking");
        ArrayList<LatLng> points = direction.getDirection(document);

        assertTrue(points.size() >= 2);
        assertEquals(from.latitude, points.get(0).latitude, 1e-5);
        assertEquals(from.longitude, points.get(0).longitude, 1e-5);
        assertEquals(to.latitude, points.get(points.size() - 1).latitude, 1e-5);
        assertEquals(to.longitude, points.get(points.size() - 1).longitude, 1e-5);
    }

    @Test
    public void noRouteGivesNoDocument() throws Exception {
        // While a ReplyServer answers 200 with an empty routes list, getDocument must return null;
        // try-with-resources closes that server even when the assertion fails.
        try (ReplyServer ignored = new ReplyServer(200, "{\"status\":\"ZERO_RESULTS\",\"routes\":[]}")) {
            assertNull(new GMapV2Direction().getDocument(new LatLng(1, 2), new LatLng(3, 4), "walking"));
        }
    }
}
