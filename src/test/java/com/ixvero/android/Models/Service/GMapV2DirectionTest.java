package com.ixvero.android.Models.Service;

import com.google.android.gms.maps.model.LatLng;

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

    @Test
    public void routeAskedForOnTheMainThreadReachesTheMapAsPoints() throws Exception {
        String reply = "{\"status\":\"OK\",\"routes\":[{\"overview_polyline\":{\"points\":\"_p~iF~ps|U_ulLnnqC_mqNvxq`@\"},"
                + "\"legs\":[{\"distance\":{\"value\":1},\"duration\":{\"value\":1},\"start_address\":\"A\",\"end_address\":\"B\",\"steps\":[]}]}]}";
        ArrayList<LatLng> points;
        try (ReplyServer server = new ReplyServer(200, reply)) {
            GMapV2Direction direction = new GMapV2Direction();
            Document document = direction.getDocument(new LatLng(38.5, -120.2), new LatLng(43.252, -126.453), "walking");
            points = direction.getDirection(document);
            assertTrue(server.lastRequest, server.lastRequest.contains("origin=38.5,-120.2&destination=43.252,-126.453&mode=walking"));
        }

        assertEquals(3, points.size());
        assertEquals(38.5, points.get(0).latitude, 1e-6);
        assertEquals(-120.95, points.get(1).longitude, 1e-6);
        assertEquals(43.252, points.get(2).latitude, 1e-6);
        assertEquals(-126.453, points.get(2).longitude, 1e-6);
    }

    @Test
    public void noRouteGivesNoDocument() throws Exception {
        try (ReplyServer ignored = new ReplyServer(200, "{\"status\":\"ZERO_RESULTS\",\"routes\":[]}")) {
            assertNull(new GMapV2Direction().getDocument(new LatLng(1, 2), new LatLng(3, 4), "walking"));
        }
    }
}
