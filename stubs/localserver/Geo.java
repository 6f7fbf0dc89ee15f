/*
 * Stand-in for Google's Directions service (maps.googleapis.com/maps/api/directions/json): with no
 * road map here, a route is the two legs of a right angle (north-south, then east-west) between
 * the two points, in the plain Directions JSON shape with encoded polylines. Also the distance
 * helper of the local server.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class Geo {
    private Geo() {
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Google's encoded polyline format (5 decimal places, zig-zag, 5-bit chunks plus 63). */
    static String encode(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            encode(lat - lastLat, sb);
            encode(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encode(long value, StringBuilder sb) {
        long v = value < 0 ? ~(value << 1) : value << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    private static JsonObject point(double[] p) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", p[0]);
        o.addProperty("lng", p[1]);
        return o;
    }

    private static JsonObject amount(long value, String text) {
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", value);
        return o;
    }

    private static JsonObject metresText(long m) {
        return amount(m, m < 1000 ? m + " m" : String.format(java.util.Locale.ROOT, "%.1f km", m / 1000.0));
    }

    private static JsonObject secondsText(long s) {
        long mins = Math.max(1, Math.round(s / 60.0));
        return amount(s, (mins >= 60 ? mins / 60 + (mins >= 120 ? " hours " : " hour ") : "") + mins % 60 + (mins % 60 == 1 ? " min" : " mins"));
    }

    static JsonObject directions(double[] from, double[] to, String mode, String fromAddress, String toAddress) {
        // These speeds are fixed per mode and taken as metres per second by the durations below
        // (walking 1.4, bicycling 4.2, any other mode 8.3), where the real service times the route
        // from its road data.
        double speed = mode.equals("walking") ? 1.4 : mode.equals("bicycling") ? 4.2 : 8.3;
        double[] corner = {to[0], from[1]};
        List<double[]> points = List.of(from, corner, to);
        JsonArray steps = new JsonArray();
        long total = 0, seconds = 0;
        for (int i = 0; i < 2; i++) {
            double[] a = points.get(i), b = points.get(i + 1);
            long m = Math.round(metres(a[0], a[1], b[0], b[1]));
            if (m == 0) continue;
            long s = Math.round(m / speed);
            String heading = i == 0 ? (b[0] > a[0] ? "north" : "south") : (b[1] > a[1] ? "east" : "west");
            JsonObject step = new JsonObject();
            step.addProperty("travel_mode", mode.toUpperCase(java.util.Locale.ROOT));
            step.add("start_location", point(a));
            step.add("end_location", point(b));
            step.add("distance", metresText(m));
            step.add("duration", secondsText(s));
            step.addProperty("html_instructions", (steps.size() == 0 ? "Head <b>" : "Turn towards the <b>") + heading + "</b>");
            JsonObject line = new JsonObject();
            line.addProperty("points", encode(List.of(a, b)));
            step.add("polyline", line);
            steps.add(step);
            total += m;
            seconds += s;
        }
        JsonObject leg = new JsonObject();
        leg.add("distance", metresText(total));
        leg.add("duration", secondsText(seconds));
        leg.addProperty("start_address", fromAddress);
        leg.addProperty("end_address", toAddress);
        leg.add("start_location", point(from));
        leg.add("end_location", point(to));
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);
        JsonObject bounds = new JsonObject();
        bounds.add("northeast", point(new double[] {Math.max(from[0], to[0]), Math.max(from[1], to[1])}));
        bounds.add("southwest", point(new double[] {Math.min(from[0], to[0]), Math.min(from[1], to[1])}));
        JsonObject overview = new JsonObject();
        overview.addProperty("points", encode(points));
        JsonObject route = new JsonObject();
        route.addProperty("summary", toAddress);
        route.add("bounds", bounds);
        route.add("legs", legs);
        route.add("overview_polyline", overview);
        route.add("warnings", new JsonArray());
        JsonArray routes = new JsonArray();
        routes.add(route);
        JsonObject reply = new JsonObject();
        // The status here is always OK for any two points, unlike the real service, which can
        // answer ZERO_RESULTS or NOT_FOUND.
        reply.addProperty("status", "OK");
        reply.add("routes", routes);
        return reply;
    }
}
