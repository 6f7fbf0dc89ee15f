package com.ixvero.android.Models.Service;

import android.support.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The route between two points from Google's Directions service, read into the points of its
 * line.
 */
public class GMapV2Direction {

    private static final String DIRECTIONS_URL = "https://maps.googleapis.com/maps/api/directions/json";

    private static final int TIMEOUT_MS = 10000;

    /**
     * The route from start to end for the travel mode ("walking", "driving"), as a document whose
     * "points" elements hold the route's encoded polyline. Null when the request fails or no
     * route is found. The request runs on a worker thread that this waits for, since Android
     * refuses network on the main thread, where the map asks for it.
     */
    @Nullable
    public Document getDocument(final LatLng start, final LatLng end, final String mode) {
        FutureTask<Document> request = new FutureTask<>(new Callable<Document>() {
            @Override
            public Document call() throws Exception {
                return fetch(start, end, mode);
            }
        });
        new Thread(request).start();
        try {
            return request.get(2 * TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
            request.cancel(true);
            return null;
        }
    }

    private Document fetch(LatLng start, LatLng end, String mode) throws Exception {
        String url = DIRECTIONS_URL + "?origin=" + start.latitude + "," + start.longitude
                + "&destination=" + end.latitude + "," + end.longitude + "&mode=" + mode;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            byte[] buffer = new byte[4096];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                body.write(buffer, 0, n);
            }
        } finally {
            connection.disconnect();
        }

        JSONArray routes = new JSONObject(body.toString("UTF-8")).optJSONArray("routes");
        if (routes == null || routes.length() == 0) {
            return null;
        }
        String points = routes.getJSONObject(0).getJSONObject("overview_polyline").getString("points");

        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = document.createElement("DirectionsResponse");
        Element polyline = document.createElement("overview_polyline");
        Element pointsElement = document.createElement("points");
        pointsElement.setTextContent(points);
        polyline.appendChild(pointsElement);
        root.appendChild(polyline);
        document.appendChild(root);
        return document;
    }

    /**
     * The points of the route's line, in order from start to end.
     */
    public ArrayList<LatLng> getDirection(Document document) {
        ArrayList<LatLng> result = new ArrayList<>();
        NodeList polylines = document.getElementsByTagName("points");
        for (int i = 0; i < polylines.getLength(); i++) {
            result.addAll(decodePolyline(polylines.item(i).getTextContent()));
        }
        return result;
    }

    /**
     * Google's encoded polyline: each coordinate is the difference from the previous one, in
     * 1e-5 degrees, zig-zag signed and written five bits a character from '?'.
     */
    private static ArrayList<LatLng> decodePolyline(String encoded) {
        ArrayList<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length()) {
            int[] value = new int[2];
            for (int k = 0; k < 2; k++) {
                int shift = 0;
                int result = 0;
                int b;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                value[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += value[0];
            lng += value[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
