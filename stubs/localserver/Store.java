/*
 * Stand-in for the app's server-side data and logic (api.example/v1 and its staging hosts, plus the
 * place search of nominatim.openstreetmap.org). It holds the seed data of data.json in memory and
 * answers each endpoint that NetworkingClient calls, in the shapes its parsers read.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the seed data, and everything the app changes, in memory and answers the API from it. It
 * also imitates parts of four public services: Nominatim's place search, an S3 browser-form
 * upload, Graph's me and Google's Directions. For those services only the parameters named in each
 * method are read and the rest are ignored, so the services' other options, checks and reply
 * fields are missing, as noted at those methods.
 */
final class Store {
    static final String IMG = "https://img.example/img/";
    static final String UPLOAD = "https://uploads.example/";
    private static final int PAGE = 10;
    private static final String ACCESS_KEY = "LOCALSTANDIN";
    private static final String SECRET = "local-stand-in-secret";

    /** An error reply: the HTTP status and the message that NetworkingClient shows. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final JsonObject data;
    private final List<JsonObject> restaurants = new ArrayList<>();
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> bookings = new ArrayList<>();
    private final List<JsonObject> vouchers = new ArrayList<>();
    private final Map<Long, Set<Long>> favourites = new HashMap<>();
    private final Map<Long, Integer> taken = new HashMap<>();
    private final Set<String> usedPromos = new LinkedHashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, List<JsonObject>> received = Map.of("feedback", new ArrayList<>(), "tracking", new ArrayList<>(),
            "deviceTokens", new ArrayList<>());
    private long nextId = 1000;

    Store() {
        data = JsonParser.parseReader(new InputStreamReader(Store.class.getResourceAsStream("data.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        data.getAsJsonArray("restaurants").forEach(r -> restaurants.add(r.getAsJsonObject()));
        data.getAsJsonArray("users").forEach(u -> users.add(u.getAsJsonObject().deepCopy()));
    }

    /** Answers a call on the API base URL; path is relative to /v1/. */
    synchronized JsonElement api(String method, String path, JsonObject p) {
        switch (method + " " + path) {
            case "POST user/login": return login(p);
            case "POST User/AddUser": return addUser(p);
            case "POST User/ResetPassword": return resetPassword(p);
            case "POST User/UpdateUser": return updateUser(p);
            case "POST notification/add_device_token": received.get("deviceTokens").add(p); return new JsonArray();
            case "POST user/feedback": received.get("feedback").add(p); return new JsonArray();
            case "POST data/add":
                p.getAsJsonArray("data").forEach(t -> received.get("tracking").add(t.getAsJsonObject()));
                return new JsonArray();
            case "POST promocode/validate": return promoCode(p);
            case "POST restaurant/distanceWithFilters":
                return page(sortByDistance(filtered(p), dbl(p, "lat"), dbl(p, "lon")), p, this::listShape);
            case "GET restaurant/trending": return page(trending(filtered(p)), p, this::listShape);
            case "POST restaurant/hotpickWithFilters": return page(byOffer(filtered(p)), p, this::listShape);
            case "GET restaurant/inbound": return inbound(p);
            case "GET restaurant/by-theme-name": return themeRestaurants(p, "Name", "theme_name");
            case "POST restaurant/theme-filter": return themeRestaurants(p, "id", "theme_id");
            case "GET restaurant/detail": return detailShape(restaurant(lng(p, "restaurant_id")));
            case "POST Restaurant/SearchRestaurantByStringAndFilter": return search(p);
            case "GET Restaurant/GetByCuisine": return rows(r -> cuisineName(r).equalsIgnoreCase(str(p, "cuisine")), p);
            case "GET Restaurant/GetByCategory":
                return rows(r -> categories(r).stream().anyMatch(c -> c.equalsIgnoreCase(str(p, "category"))), p);
            case "GET Restaurant/GetByLocation": return rows(r -> stateName(r).equalsIgnoreCase(str(p, "location")), p);
            case "GET Restaurant/GetBookingInfoWithHoliday": return fifteenDays(restaurant(lng(p, "restaurant_id")));
            case "POST Booking/CreateBooking": return createBooking(p);
            case "POST Booking/CancelBooking": return cancelBooking(p);
            case "GET Booking/GetByUserEmail": return myBookings(p);
            case "GET favourite": return page(sortByDistance(favouriteRestaurants(p), dbl(p, "lat"), dbl(p, "lon")), p, this::listShape);
            case "GET favourite/restaurant-ids": return favouriteIds(p);
            case "GET Favourite/GetListFavouriteByUserId": return favouriteList(lng(p, "user_id"));
            case "POST Favourite/CreateFavourite": return editFavourite(p, true);
            case "POST Favourite/RemoveFavourite": return editFavourite(p, false);
            case "GET coupon": return page(vouchersOf(lng(p, "user_id")), p, this::voucherShape);
            case "GET coupon/GetByCode": return voucherShape(voucher(lng(p, "user_id"), str(p, "code")));
            case "POST coupon/claim": return claim(lng(p, "user_id"), lng(p, "coupon_id"));
            case "POST coupon/redeem": return redeem(p);
            case "GET banner/app": return banners(str(p, "country_code"));
            case "GET theme/GetAll": return themes(str(p, "country_code"));
            case "GET upload/avatar": return uploadFields(p);
            default:
        }
        if (method.equals("GET") && path.startsWith("recommend/")) return recommend(path.substring(10));
        if (method.equals("GET") && path.startsWith("info/")) return info(path.substring(5), str(p, "country_code"));
        if (method.equals("GET") && path.startsWith("Booking/")) return booking(path.substring(8), lng(p, "user_id"));
        throw new Fail(404, "No such endpoint: " + method + " " + path);
    }

    /** What was stored of the calls whose reply is empty: "feedback", "tracking" or "deviceTokens", as JSON texts. */
    synchronized List<String> received(String kind) {
        return received.get(kind).stream().map(JsonObject::toString).collect(Collectors.toList());
    }

    // ---- parameters (query values arrive as strings, POST bodies as JSON values)

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String need(JsonObject o, String key) {
        String s = str(o, key);
        if (s == null) throw new Fail(400, key + " is required");
        return s;
    }

    private static long lng(JsonObject o, String key) {
        try {
            return (long) Double.parseDouble(need(o, key));
        } catch (NumberFormatException e) {
            throw new Fail(400, key + " must be a number");
        }
    }

    private static double dbl(JsonObject o, String key) {
        return Double.parseDouble(need(o, key));
    }

    private static int num(JsonObject o, String key, int otherwise) {
        return o.has(key) ? (int) lng(o, key) : otherwise;
    }

    private static Set<Long> ids(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e != null && e.isJsonPrimitive()) e = JsonParser.parseString(e.getAsString());
        Set<Long> out = new LinkedHashSet<>();
        if (e != null && e.isJsonArray()) e.getAsJsonArray().forEach(i -> out.add(i.getAsLong()));
        return out;
    }

    private static String plain(String s) {
        return s == null ? "" : Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
    }

    // ---- restaurants

    private long id(JsonObject r) { return r.get("id").getAsLong(); }
    private String cc(JsonObject r) { return r.get("country").getAsString(); }
    private String name(JsonObject r) { return r.get("name").getAsString(); }
    private String halal(JsonObject r) { return r.get("halal").getAsString(); }
    private String cuisineName(JsonObject r) { return data.getAsJsonObject("cuisines").get(r.get("cuisine").getAsString()).getAsString(); }
    private String banner(JsonObject r) { return IMG + "r" + id(r) + "-banner.png"; }

    private List<String> categories(JsonObject r) {
        List<String> out = new ArrayList<>();
        r.getAsJsonArray("categories").forEach(c -> out.add(c.getAsString()));
        return out;
    }

    private JsonObject state(long stateId) {
        for (JsonElement s : data.getAsJsonArray("states")) {
            if (s.getAsJsonObject().get("id").getAsLong() == stateId) return s.getAsJsonObject();
        }
        throw new Fail(500, "Unknown state " + stateId);
    }

    private String stateName(JsonObject r) { return state(r.get("state").getAsLong()).get("name").getAsString(); }

    private JsonObject restaurant(long id) {
        for (JsonObject r : restaurants) if (id(r) == id) return r;
        throw new Fail(404, "Restaurant not found.");
    }

    private JsonArray coupons(JsonObject r) {
        return r.has("coupons") ? r.getAsJsonArray("coupons") : new JsonArray();
    }

    private int bestOffer(JsonObject r) {
        int best = 0;
        for (JsonObject s : slots(r)) best = Math.max(best, s.get("discount").getAsInt());
        return best;
    }

    /** Weekly slots: one per day id (0 = Sunday .. 6, 7 = public holiday) of each slot in the data. */
    private List<JsonObject> slots(JsonObject r) {
        List<JsonObject> out = new ArrayList<>();
        JsonArray spec = r.getAsJsonArray("slots");
        for (int i = 0; i < spec.size(); i++) {
            JsonArray s = spec.get(i).getAsJsonArray();
            String days = s.size() > 3 ? s.get(3).getAsString() : "01234567";
            int max = s.get(2).getAsInt();
            for (char day : days.toCharArray()) {
                long slotId = id(r) * 100 + (day - '0') * 10 + i;
                JsonObject o = new JsonObject();
                o.addProperty("id", slotId);
                o.addProperty("day_id", day - '0');
                o.addProperty("time_id", s.get(0).getAsInt());
                o.addProperty("discount", s.get(1).getAsInt());
                o.addProperty("max_pax", max);
                o.addProperty("available_pax", Math.max(0, max - taken.getOrDefault(slotId, 0)));
                out.add(o);
            }
        }
        return out;
    }

    private ZoneOffset zone(String cc) {
        return ZoneOffset.ofHours(data.getAsJsonObject("countries").getAsJsonObject(cc).get("tz").getAsInt());
    }

    /** Month/day entries of the data as "M/D/YYYY" in this and next year, each with its title. */
    private Map<String, String> dated(JsonArray monthDays, String cc) {
        Map<String, String> out = new TreeMap<>();
        int year = LocalDate.now(zone(cc)).getYear();
        for (int y = year; y <= year + 1; y++) {
            for (JsonElement e : monthDays) out.put(e.getAsJsonArray().get(0).getAsString() + "/" + y, e.getAsJsonArray().get(1).getAsString());
        }
        return out;
    }

    private Map<String, String> holidays(String cc) {
        return dated(data.getAsJsonObject("countries").getAsJsonObject(cc).getAsJsonArray("holidays"), cc);
    }

    private Map<String, String> blockDays(JsonObject r) {
        return r.has("block_days") ? dated(r.getAsJsonArray("block_days"), cc(r)) : new TreeMap<>();
    }

    private static String monthDayYear(LocalDate d) {
        return d.getMonthValue() + "/" + d.getDayOfMonth() + "/" + d.getYear();
    }

    /** The day id whose slots serve this date: 7 on a public holiday, else 0..6 from Sunday. */
    private int dayId(JsonObject r, LocalDate d) {
        return holidays(cc(r)).containsKey(monthDayYear(d)) ? 7 : d.getDayOfWeek().getValue() % 7;
    }

    private JsonObject day(JsonObject r, LocalDate d) {
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        String reason = blockDays(r).get(monthDayYear(d));
        if (reason != null) {
            o.addProperty("reason", reason);
        } else {
            int dayId = dayId(r, d);
            LocalDateTime now = LocalDateTime.now(zone(cc(r)));
            slots(r).stream().filter(s -> s.get("day_id").getAsInt() == dayId)
                    .filter(s -> d.atTime((s.get("time_id").getAsInt() - 1) / 2, (s.get("time_id").getAsInt() - 1) % 2 * 30).isAfter(now))
                    .forEach(list::add);
        }
        o.add("time_slots", list);
        return o;
    }

    private JsonObject twoDays(JsonObject r) {
        LocalDate today = LocalDate.now(zone(cc(r)));
        JsonObject o = new JsonObject();
        o.add("today", day(r, today));
        o.add("tomorrow", day(r, today.plusDays(1)));
        return o;
    }

    private JsonObject fifteenDays(JsonObject r) {
        JsonObject o = new JsonObject();
        JsonArray slots = new JsonArray(), block = new JsonArray(), holiday = new JsonArray();
        slots(r).forEach(slots::add);
        blockDays(r).forEach((date, reason) -> block.add(obj("date", date, "reason", reason)));
        holidays(cc(r)).forEach((date, title) -> holiday.add(obj("date", date, "holiday", title)));
        o.add("timetable", slots);
        o.add("blockDay", block);
        o.add("holiday", holiday);
        return o;
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private JsonArray packages(JsonObject r) {
        JsonArray a = new JsonArray();
        if (r.getAsJsonArray("slots").size() > 0) a.add("1");
        if (r.has("promos")) a.add("2");
        if (coupons(r).size() > 0) a.add("3");
        return a;
    }

    private JsonArray gallery(JsonObject r) {
        JsonArray a = new JsonArray();
        for (int i = 1; i <= r.get("gallery").getAsInt(); i++) {
            String base = IMG + "r" + id(r) + "-g" + i;
            a.add(obj("image_thumbnail", base + "-small.png", "image_large", base + ".png", "caption", name(r) + " " + i));
        }
        return a;
    }

    private JsonArray promos(JsonObject r) {
        JsonArray a = new JsonArray();
        if (!r.has("promos")) return a;
        int i = 1;
        for (JsonElement caption : r.getAsJsonArray("promos")) {
            String base = IMG + "r" + id(r) + "-promo" + i++;
            a.add(obj("image_thumbnail", base + "-small.png", "image", base + ".png", "caption", caption.getAsString()));
        }
        return a;
    }

    private JsonObject coupon(JsonObject r, JsonObject c) {
        String base = IMG + "coupon" + c.get("id").getAsLong();
        return obj("id", c.get("id"), "title", c.get("title"), "fine_print", c.get("fine_print"), "expired_at", c.get("expired_at"),
                "image", base + ".png", "image_thumbnail", base + "-small.png", "restaurant_id", id(r), "restaurant_name", name(r));
    }

    private JsonArray couponList(JsonObject r) {
        JsonArray a = new JsonArray();
        coupons(r).forEach(c -> a.add(coupon(r, c.getAsJsonObject())));
        return a;
    }

    /** Keys both restaurant shapes share. */
    private JsonObject common(JsonObject r) {
        JsonObject o = obj("name", name(r), "value_id", r.get("value"), "best_offer", bestOffer(r),
                "address1", r.get("address1"), "address2", r.get("address2"), "state", stateName(r),
                "country_code", cc(r), "lat", r.get("lat"), "lng", r.get("lng"), "packages", packages(r));
        if (r.getAsJsonArray("slots").size() > 0) o.add("timetables", twoDays(r));
        return o;
    }

    /** S-RL, the list shape. */
    private JsonObject listShape(JsonObject r) {
        JsonObject o = common(r);
        o.addProperty("restaurantId", id(r));
        o.addProperty("cuisine", cuisineName(r));
        o.addProperty("isHalal", halal(r));
        o.addProperty("banner", banner(r));
        o.add("ListGallery", gallery(r));
        o.add("ListPromo", promos(r));
        o.add("ListCoupon", couponList(r));
        return o;
    }

    /** S-RD, the detail shape. */
    private JsonObject detailShape(JsonObject r) {
        JsonObject o = common(r);
        String site = "https://www.example/restaurants/" + id(r);
        o.addProperty("id", id(r));
        o.addProperty("cuisineName", cuisineName(r));
        o.addProperty("is_halal", halal(r));
        o.addProperty("website", site);
        o.addProperty("url", site);
        o.addProperty("is_public_holiday", dayId(r, LocalDate.now(zone(cc(r)))) == 7);
        o.addProperty("phone", r.get("phone").getAsString());
        o.addProperty("status", "Live");
        o.add("listRestaurant_Gallery", gallery(r));
        JsonArray banners = new JsonArray();
        banners.add(obj("imageFullUrl", banner(r)));
        o.add("listRestaurant_Banner", banners);
        o.add("listRestaurant_Promo", promos(r));
        o.add("listRestaurant_Coupon", couponList(r));
        if (r.has("menu")) {
            o.add("listRestaurant_Menu", r.get("menu"));
            JsonArray menuImages = new JsonArray();
            menuImages.add(obj("imageFullUrl", IMG + "r" + id(r) + "-menu.png"));
            o.add("listRestaurant_Menu_Image", menuImages);
        }
        String hours = r.get("hours").getAsString();
        o.addProperty("opening_hour", "<p>" + hours + "</p>");
        o.addProperty("osm_hours", hours);
        o.addProperty("about", "<p>" + name(r) + " serves " + cuisineName(r) + " food in " + r.get("address2").getAsString() + ".</p>");
        o.add("fine_print", r.get("fine_print"));
        return o;
    }

    /** S-SI, a search row for a restaurant; distance in metres from the position, when one is sent. */
    private JsonObject row(JsonObject r, JsonObject p) {
        JsonObject o = obj("restaurantId", id(r), "restaurantName", name(r), "imageThumbUrl", banner(r),
                "latitude", r.get("lat"), "longitude", r.get("lng"), "address", r.get("address1").getAsString() + ", " + r.get("address2").getAsString(),
                "countryCode", cc(r), "state", stateName(r), "title", name(r), "CuisineName", cuisineName(r),
                "CategoryName", categories(r).get(0), "best_offer", bestOffer(r));
        if (p.has("latitude") && p.has("longitude")) o.addProperty("distance", distance(r, dbl(p, "latitude"), dbl(p, "longitude")));
        return o;
    }

    private JsonArray rows(java.util.function.Predicate<JsonObject> which, JsonObject p) {
        JsonArray a = new JsonArray();
        filtered(p).stream().filter(which).sorted(Comparator.comparing(this::name)).forEach(r -> a.add(row(r, p)));
        return a;
    }

    /** The restaurants that pass the country and the filter parameters sent. */
    private List<JsonObject> filtered(JsonObject p) {
        String cc = str(p, "country_code");
        Set<String> diets = null;
        if (p.has("listResType")) diets = Set.of(str(p, "listResType").split(","));
        else if (num(p, "dietary_int", 0) == 1) diets = Set.of("Y");
        else if (num(p, "dietary_int", 0) == 2) diets = Set.of("Y", "P");
        Set<Long> cuisines = ids(p, "cuisines_ids"), states = ids(p, "states_ids");
        int minimum = num(p, "minimum_discount", 0), type = num(p, "discount_type", 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : restaurants) {
            if (cc != null && !cc.equals(cc(r))) continue;
            if (diets != null && !diets.contains(halal(r).toUpperCase())) continue;
            if (!cuisines.isEmpty() && !cuisines.contains(r.get("cuisine").getAsLong())) continue;
            if (!states.isEmpty() && !states.contains(r.get("state").getAsLong())) continue;
            if (bestOffer(r) < minimum) continue;
            if (type == 1 && r.getAsJsonArray("slots").size() == 0 || type == 2 && coupons(r).size() == 0) continue;
            out.add(r);
        }
        return out;
    }

    private double distance(JsonObject r, double lat, double lng) {
        return Math.round(Geo.metres(lat, lng, r.get("lat").getAsDouble(), r.get("lng").getAsDouble()));
    }

    private List<JsonObject> sortByDistance(List<JsonObject> list, double lat, double lng) {
        list.sort(Comparator.comparingDouble(r -> distance(r, lat, lng)));
        return list;
    }

    private List<JsonObject> byOffer(List<JsonObject> list) {
        list.sort(Comparator.comparingInt((JsonObject r) -> -bestOffer(r)).thenComparingLong(this::id));
        return list;
    }

    /** Most booked first (bookings not cancelled), then the best offer. */
    private List<JsonObject> trending(List<JsonObject> list) {
        Map<Long, Long> counts = bookings.stream().filter(b -> b.get("status").getAsInt() == 1)
                .collect(Collectors.groupingBy(b -> b.get("restaurant_id").getAsLong(), Collectors.counting()));
        byOffer(list).sort(Comparator.comparingLong(r -> -counts.getOrDefault(id(r), 0L)));
        return list;
    }

    /** One 1-based page of PAGE items; a page past the end is empty. */
    private static JsonArray page(List<JsonObject> list, JsonObject p, Function<JsonObject, JsonObject> shape) {
        int from = (Math.max(1, num(p, "page", 1)) - 1) * PAGE;
        JsonArray a = new JsonArray();
        for (int i = from; i < Math.min(list.size(), from + PAGE); i++) a.add(shape.apply(list.get(i)));
        return a;
    }

    private JsonArray inbound(JsonObject p) {
        double south = Math.min(dbl(p, "latitudeA"), dbl(p, "latitudeB")), north = Math.max(dbl(p, "latitudeA"), dbl(p, "latitudeB"));
        double west = Math.min(dbl(p, "longitudeA"), dbl(p, "longitudeB")), east = Math.max(dbl(p, "longitudeA"), dbl(p, "longitudeB"));
        JsonArray a = new JsonArray();
        for (JsonObject r : restaurants) {
            double lat = r.get("lat").getAsDouble(), lng = r.get("lng").getAsDouble();
            if (lat >= south && lat <= north && lng >= west && lng <= east) a.add(listShape(r));
        }
        return a;
    }

    private JsonArray themeRestaurants(JsonObject p, String themeKey, String param) {
        JsonArray a = new JsonArray();
        for (JsonElement t : data.getAsJsonArray("themes")) {
            JsonObject theme = t.getAsJsonObject();
            if (!theme.get(themeKey).getAsString().equalsIgnoreCase(need(p, param))) continue;
            if (p.has("country_code") && !theme.get("country").getAsString().equals(str(p, "country_code"))) continue;
            Set<Long> members = ids(theme, "restaurants");
            filtered(p).stream().filter(r -> members.contains(id(r))).forEach(r -> a.add(listShape(r)));
        }
        return a;
    }

    private JsonObject search(JsonObject p) {
        String text = plain(str(p, "restaurantName")).trim();
        List<JsonObject> found = filtered(p);
        int sort = num(p, "sort_int", 0);
        if (sort == 0 && p.has("latitude") && p.has("longitude")) sortByDistance(found, dbl(p, "latitude"), dbl(p, "longitude"));
        else if (sort == 2) byOffer(found);
        else found.sort(Comparator.comparing(this::name));
        JsonArray names = new JsonArray(), locations = new JsonArray(), cuisines = new JsonArray(), categories = new JsonArray();
        found.stream().filter(r -> plain(name(r)).contains(text)).forEach(r -> names.add(row(r, p)));
        Map<String, Integer> byState = new TreeMap<>(), byCuisine = new TreeMap<>(), byCategory = new TreeMap<>();
        for (JsonObject r : found) {
            byState.merge(stateName(r), 1, Integer::sum);
            byCuisine.merge(cuisineName(r), 1, Integer::sum);
            categories(r).forEach(c -> byCategory.merge(c, 1, Integer::sum));
        }
        byState.forEach((s, n) -> { if (plain(s).contains(text)) locations.add(obj("state", s, "title", s, "countResult", n)); });
        byCuisine.forEach((c, n) -> { if (plain(c).contains(text)) cuisines.add(obj("title", c, "countResult", n)); });
        byCategory.forEach((c, n) -> { if (plain(c).contains(text)) categories.add(obj("title", c, "countResult", n)); });
        return obj("listRestaurant", names, "listLocation", locations, "listCuisine", cuisines, "listCategory", categories);
    }

    private JsonObject recommend(String cc) {
        JsonArray list = new JsonArray(), cuisines = new JsonArray(), locations = new JsonArray();
        List<JsonObject> here = filtered(obj("country_code", cc));
        for (JsonObject r : byOffer(new ArrayList<>(here))) {
            list.add(obj("id", id(r), "name", name(r), "image", banner(r), "cuisineName", cuisineName(r), "is_halal", halal(r),
                    "stateName", stateName(r), "lat", r.get("lat"), "lng", r.get("lng")));
        }
        here.stream().map(r -> r.get("cuisine").getAsString()).distinct().forEach(c -> cuisines.add(obj("id", c,
                "name", data.getAsJsonObject("cuisines").get(c).getAsString(), "image", IMG + "cuisine" + c + ".png")));
        here.stream().map(r -> r.get("state").getAsLong()).distinct().map(this::state).forEach(s -> locations.add(obj("id", s.get("id"),
                "name", s.get("name"), "image", IMG + "state" + s.get("id").getAsString() + ".png", "lat", s.get("lat"), "lng", s.get("lng"))));
        return obj("restaurants", list, "cuisines", cuisines, "locations", locations);
    }

    private JsonArray banners(String cc) {
        JsonArray a = new JsonArray();
        int i = 1;
        for (JsonElement e : data.getAsJsonArray("banners")) {
            JsonObject b = e.getAsJsonObject();
            if (!b.get("country").getAsString().equals(cc)) continue;
            JsonObject o = obj("imageFullUrl", IMG + "banner-" + cc + "-" + i++ + ".png", "type", b.get("type"));
            if (b.has("keywords")) o.add("keywords", b.get("keywords"));
            a.add(o);
        }
        return a;
    }

    private JsonArray themes(String cc) {
        JsonArray a = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("themes")) {
            JsonObject t = e.getAsJsonObject();
            if (!t.get("country").getAsString().equals(cc)) continue;
            a.add(obj("id", t.get("id"), "Name", t.get("Name"), "Decription", t.get("Decription"),
                    "Img", IMG + "theme" + t.get("id").getAsString() + ".png", "Count", t.getAsJsonArray("restaurants").size()));
        }
        return a;
    }

    private JsonObject info(String type, String cc) {
        JsonObject country = data.getAsJsonObject("countries").getAsJsonObject(cc == null ? "my" : cc);
        if (!data.getAsJsonObject("info").has(type) || country == null) throw new Fail(404, "No such page.");
        return obj("content", String.format(data.getAsJsonObject("info").get(type).getAsString(), country.get("name").getAsString()));
    }

    // ---- users

    private JsonObject user(long id) {
        for (JsonObject u : users) if (u.get("id").getAsLong() == id) return u;
        throw new Fail(404, "User not found.");
    }

    private JsonObject userByLogin(String key) {
        for (JsonObject u : users) {
            if (key != null && (key.equalsIgnoreCase(str(u, "keyLogin")) || key.equalsIgnoreCase(str(u, "email")))) return u;
        }
        return null;
    }

    /** S-U without the password. */
    private JsonObject userShape(JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("pass");
        o.add("listFavourite", favouriteList(u.get("id").getAsLong()));
        return o;
    }

    private JsonObject login(JsonObject p) {
        JsonObject u = userByLogin(need(p, "keyLogin"));
        if (u == null || !need(p, "pass").equals(str(u, "pass"))) throw new Fail(400, "Incorrect e-mail or password.");
        return userShape(u);
    }

    /** Sign-up; for Facebook and Google accounts (typeLoginAccount 1, 2) it also logs in. */
    private JsonObject addUser(JsonObject p) {
        String key = need(p, "keyLogin");
        JsonObject u = userByLogin(key);
        boolean social = num(p, "typeLoginAccount", 0) != 0;
        if (u != null && social) return userShape(u);
        if (u != null || userByLogin(str(p, "mail")) != null) throw new Fail(409, "This e-mail is already registered.");
        if (!social && (str(p, "pass") == null || str(p, "pass").isBlank())) throw new Fail(400, "A password is required.");
        // a Facebook or Google account that shares no mail signs up without one
        String mail = social && str(p, "mail") == null ? "" : need(p, "mail");
        u = obj("id", users.stream().mapToLong(x -> x.get("id").getAsLong()).max().orElse(0) + 1, "keyLogin", key,
                "email", mail, "name", need(p, "name"), "country_code", need(p, "country_code"));
        for (String k : new String[] {"pass", "phone", "avatar"}) if (p.has(k)) u.add(k, p.get(k));
        if (key.startsWith("f_")) u.addProperty("facebookId", key.substring(2));
        if (key.startsWith("g_")) u.addProperty("googleId", key.substring(2));
        users.add(u);
        JsonObject o = userShape(u);
        o.addProperty("action", "signup");
        return o;
    }

    private JsonObject resetPassword(JsonObject p) {
        if (userByLogin(need(p, "mail")) == null) throw new Fail(422, "User does not exist.");
        return obj("intStatus", 1);
    }

    /** Changes the stored user; refusals are 2xx replies with strError, as NetworkingClient reads them. */
    private JsonObject updateUser(JsonObject p) {
        long id = num(p, "user_id", 0);
        if (id <= 0) return obj("strError", "OUU004");
        JsonObject u = users.stream().filter(x -> x.get("id").getAsLong() == id).findFirst().orElse(null);
        if (u == null) return obj("strError", "OUU005");
        if (str(p, "name") == null || str(p, "name").isBlank()) return obj("strError", "OUU003");
        if (p.has("pass") && str(p, "pass").isBlank()) return obj("strError", "OUU006");
        String mail = p.has("email") ? str(p, "email") : str(p, "mail");
        if (mail != null && !mail.isBlank()) {
            if (str(u, "email").equals(str(u, "keyLogin"))) u.addProperty("keyLogin", mail);
            u.addProperty("email", mail);
        }
        for (String k : new String[] {"name", "phone", "avatar", "dob", "pass"}) if (p.has(k)) u.add(k, p.get(k));
        return userShape(u);
    }

    private JsonObject promoCode(JsonObject p) {
        long userId = lng(p, "user_id");
        user(userId);
        for (JsonElement e : data.getAsJsonArray("promo_codes")) {
            JsonObject code = e.getAsJsonObject();
            if (!code.get("code").getAsString().equalsIgnoreCase(need(p, "promo_code").trim())) continue;
            String use = userId + "/" + code.get("code").getAsString();
            if (usedPromos.contains(use)) throw new Fail(409, "You have already used this promo code.");
            if (code.has("coupon_id")) claim(userId, code.get("coupon_id").getAsLong());
            usedPromos.add(use);
            return obj("message", code.get("message"));
        }
        throw new Fail(404, "This promo code is not valid.");
    }

    // ---- favourites

    private Set<Long> favouritesOf(long userId) {
        return favourites.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    /** S-F */
    private JsonObject favouriteShape(long userId, JsonObject r) {
        return obj("user_id", userId, "restaurant_id", id(r), "country_code", cc(r), "restName", name(r), "bannerUrl", banner(r),
                "lat", r.get("lat").getAsString(), "lng", r.get("lng").getAsString());
    }

    private JsonArray favouriteList(long userId) {
        JsonArray a = new JsonArray();
        favouritesOf(userId).forEach(id -> a.add(favouriteShape(userId, restaurant(id))));
        return a;
    }

    private JsonArray favouriteIds(JsonObject p) {
        JsonArray a = new JsonArray();
        favouritesOf(lng(p, "user_id")).forEach(a::add);
        return a;
    }

    private List<JsonObject> favouriteRestaurants(JsonObject p) {
        return favouritesOf(lng(p, "user_id")).stream().map(this::restaurant).collect(Collectors.toList());
    }

    private JsonObject editFavourite(JsonObject p, boolean add) {
        long userId = lng(p, "user_id");
        user(userId);
        JsonObject r = restaurant(lng(p, "restaurant_id"));
        if (add) favouritesOf(userId).add(id(r));
        else favouritesOf(userId).remove(id(r));
        return favouriteShape(userId, r);
    }

    // ---- bookings

    private static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private JsonObject createBooking(JsonObject p) {
        user(lng(p, "user_id"));
        JsonObject r = restaurant(lng(p, "restaurant_id"));
        long slotId = lng(p, "timetable_id");
        int pax = (int) lng(p, "pax");
        JsonObject slot = slots(r).stream().filter(s -> s.get("id").getAsLong() == slotId).findFirst()
                .orElseThrow(() -> new Fail(404, "This time slot does not exist."));
        LocalDateTime at;
        try {
            at = LocalDateTime.parse(need(p, "date"), SENT);
        } catch (java.time.format.DateTimeParseException e) {
            throw new Fail(400, "date must be yyyy-MM-dd HH:mm");
        }
        int timeId = slot.get("time_id").getAsInt();
        if (at.getHour() != (timeId - 1) / 2 || at.getMinute() != (timeId - 1) % 2 * 30 || dayId(r, at.toLocalDate()) != slot.get("day_id").getAsInt()) {
            throw new Fail(400, "This time slot is not offered at that date and time.");
        }
        if (at.isBefore(LocalDateTime.now(zone(cc(r))))) throw new Fail(400, "This time slot has passed.");
        if (blockDays(r).containsKey(monthDayYear(at.toLocalDate()))) throw new Fail(400, "The restaurant takes no bookings on that day.");
        int max = slot.get("max_pax").getAsInt();
        if (pax < 1) throw new Fail(400, "pax must be at least 1");
        if (max > 0 && pax > slot.get("available_pax").getAsInt()) throw new Fail(400, "Sorry, not enough places are left in this time slot.");
        if (max > 0) taken.merge(slotId, pax, Integer::sum);
        long id = nextId++;
        JsonObject b = obj("id", id, "book_code", "BK" + id, "user_id", lng(p, "user_id"), "restaurant_id", id(r),
                "restaurant_name", name(r), "timetable_id", String.valueOf(slotId), "pax", pax, "discount", slot.get("discount"),
                "booking_at", at.format(SHOWN), "email", need(p, "mail"), "name", need(p, "name"), "phone", need(p, "phone"),
                "image", banner(r), "country_code", cc(r), "status", 1);
        bookings.add(0, b);
        return bookingShape(b);
    }

    /** Both booking shapes in one object: S-BS (snake_case) and S-BL (camelCase). */
    private static JsonObject bookingShape(JsonObject b) {
        JsonObject o = b.deepCopy();
        String[][] same = {{"user_id", "userId"}, {"id", "bookingId"}, {"book_code", "bookCode"}, {"restaurant_id", "restaurantId"},
                {"restaurant_name", "restaurantName"}, {"timetable_id", "timetableId"}, {"booking_at", "date"}, {"email", "mail"}, {"country_code", "countryCode"}};
        for (String[] k : same) o.add(k[1], b.get(k[0]));
        return o;
    }

    private JsonObject cancelBooking(JsonObject p) {
        long userId = lng(p, "user_id");
        String code = need(p, "book_code");
        JsonObject b = bookings.stream().filter(x -> x.get("book_code").getAsString().equals(code) && x.get("user_id").getAsLong() == userId)
                .findFirst().orElseThrow(() -> new Fail(404, "Booking not found."));
        if (b.get("status").getAsInt() != 1) throw new Fail(400, "This booking is already cancelled.");
        b.addProperty("status", 2);
        long slotId = b.get("timetable_id").getAsLong();
        taken.computeIfPresent(slotId, (k, n) -> Math.max(0, n - b.get("pax").getAsInt()));
        return bookingShape(b);
    }

    /** The user's bookings that are not cancelled, newest first. */
    private JsonArray myBookings(JsonObject p) {
        String mail = need(p, "email");
        JsonArray a = new JsonArray();
        bookings.stream().filter(b -> b.get("status").getAsInt() == 1 && b.get("email").getAsString().equalsIgnoreCase(mail))
                .forEach(b -> a.add(bookingShape(b)));
        return a;
    }

    /** One booking, by id (what the app sends) or by booking code. */
    private JsonObject booking(String idOrCode, long userId) {
        return bookings.stream().filter(b -> b.get("user_id").getAsLong() == userId
                && (b.get("id").getAsString().equals(idOrCode) || b.get("book_code").getAsString().equals(idOrCode)))
                .findFirst().map(Store::bookingShape).orElseThrow(() -> new Fail(404, "Booking not found."));
    }

    // ---- vouchers

    private List<JsonObject> vouchersOf(long userId) {
        return vouchers.stream().filter(v -> v.get("user_id").getAsLong() == userId).collect(Collectors.toList());
    }

    private JsonObject voucher(long userId, String code) {
        return vouchersOf(userId).stream().filter(v -> v.get("code").getAsString().equals(code)).findFirst()
                .orElseThrow(() -> new Fail(404, "Voucher not found."));
    }

    /** S-V0 and S-V1: the coupon with the user's code and status (0 unused, 1 used). */
    private JsonObject voucherShape(JsonObject v) {
        for (JsonObject r : restaurants) {
            for (JsonElement c : coupons(r)) {
                if (c.getAsJsonObject().get("id").getAsLong() == v.get("coupon_id").getAsLong()) {
                    JsonObject o = coupon(r, c.getAsJsonObject());
                    o.add("code", v.get("code"));
                    o.add("status", v.get("status"));
                    return o;
                }
            }
        }
        throw new Fail(404, "Voucher not found.");
    }

    private JsonObject claim(long userId, long couponId) {
        user(userId);
        boolean exists = restaurants.stream().anyMatch(r -> {
            for (JsonElement c : coupons(r)) if (c.getAsJsonObject().get("id").getAsLong() == couponId) return true;
            return false;
        });
        if (!exists) throw new Fail(404, "Voucher not found.");
        if (vouchersOf(userId).stream().anyMatch(v -> v.get("coupon_id").getAsLong() == couponId)) {
            throw new Fail(409, "You have already claimed this voucher.");
        }
        String code = "V" + couponId + "-" + nextId++;
        vouchers.add(0, obj("user_id", userId, "coupon_id", couponId, "code", code, "status", 0));
        return obj("coupon_code", code);
    }

    private JsonObject redeem(JsonObject p) {
        JsonObject v = voucher(lng(p, "user_id"), need(p, "code"));
        if (v.get("status").getAsInt() != 0) throw new Fail(409, "This voucher has already been used.");
        v.addProperty("status", 1);
        return voucherShape(v);
    }

    // ---- avatar upload (the S3-style browser POST that AmazonProcess sends)

    private static String sign(String policy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(policy.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The AmazonImage fields for one avatar upload of this user. */
    private JsonObject uploadFields(JsonObject p) {
        long userId = lng(p, "user_id");
        user(userId);
        String key = "avatars/" + userId + "-" + nextId++ + ".jpg";
        // The policy holds only key and acl, with no expiration and no conditions list, both of
        // which S3 requires of a POST policy. The upload method below accepts it because it checks
        // neither.
        String policy = Base64.getEncoder().encodeToString(obj("key", key, "acl", "public-read").toString().getBytes(StandardCharsets.UTF_8));
        return obj("uploadURL", UPLOAD + "upload", "downloadURL", UPLOAD + "files/", "key", key,
                "policy", policy, "signature", sign(policy), "accessKey", ACCESS_KEY);
    }

    /** Stores the file when the form carries a policy signed here for the same key; false otherwise. */
    synchronized boolean upload(Map<String, byte[]> form) {
        // Form parts are looked up by name in any order. S3 ignores every field that comes after
        // the file field, while here a key, policy or signature placed after the file still
        // counts.
        String key = text(form, "key"), policy = text(form, "policy");
        if (key == null || policy == null || form.get("file") == null || !ACCESS_KEY.equals(text(form, "AWSAccessKeyId"))
                || !sign(policy).equals(text(form, "signature"))) {
            return false;
        }
        JsonObject signed = JsonParser.parseString(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!key.equals(str(signed, "key"))) return false;
        files.put(key, form.get("file"));
        return true;
    }

    private static String text(Map<String, byte[]> form, String name) {
        return form.containsKey(name) ? new String(form.get(name), StandardCharsets.UTF_8) : null;
    }

    synchronized byte[] file(String key) {
        return files.get(key);
    }

    // ---- place search (Nominatim) and the addresses of the directions stand-in

    /** Places and restaurants of the data whose name holds the text, in Nominatim's reply shape. */
    synchronized JsonArray places(JsonObject p) {
        // Matching is a plain substring test on accent-stripped, lower-cased names of the data's
        // places and restaurants only. Nominatim parses the query and geocodes it against
        // OpenStreetMap data, so free-form addresses that name nothing in the data find nothing
        // here.
        String q = plain(str(p, "q")).trim();
        String codes = str(p, "countrycodes");
        JsonArray a = new JsonArray();
        if (q.isEmpty()) return a;
        List<JsonObject> candidates = new ArrayList<>();
        data.getAsJsonArray("places").forEach(e -> candidates.add(e.getAsJsonObject()));
        for (JsonObject r : restaurants) {
            candidates.add(obj("id", 900000 + id(r), "name", placeName(r), "country", cc(r), "type", "restaurant", "lat", r.get("lat"), "lon", r.get("lng")));
        }
        for (JsonObject c : candidates) {
            if (codes != null && !codes.isBlank() && !List.of(codes.toLowerCase().split(",")).contains(c.get("country").getAsString())) continue;
            // The cap of 10 results is fixed. The limit parameter is never read, where Nominatim
            // honours it.
            if (!plain(c.get("name").getAsString()).contains(q) || a.size() == 10) continue;
            String type = c.get("type").getAsString();
            // Rows carry a fixed importance of 0.5 and keep the data's order, while Nominatim
            // ranks results. They also lack Nominatim's boundingbox, osm_type and osm_id, and
            // licence holds a fixed text instead of the OpenStreetMap attribution.
            a.add(obj("place_id", c.get("id"), "licence", "Local stand-in data", "lat", c.get("lat").getAsString(), "lon", c.get("lon").getAsString(),
                    "display_name", c.get("name"), "class", type.equals("restaurant") ? "amenity" : "place", "type", type,
                    "importance", 0.5, "icon", IMG + "poi-" + type + ".png"));
        }
        return a;
    }

    private String placeName(JsonObject r) {
        return name(r) + ", " + r.get("address1").getAsString() + ", " + r.get("address2").getAsString() + ", " + stateName(r) + ", "
                + data.getAsJsonObject("countries").getAsJsonObject(cc(r)).get("name").getAsString();
    }

    /** The nearest restaurant or place within 300 m, else the coordinates. */
    private String addressAt(double lat, double lng) {
        String best = String.format(java.util.Locale.ROOT, "%.6f,%.6f", lat, lng);
        double nearest = 300;
        for (JsonObject r : restaurants) {
            double d = Geo.metres(lat, lng, r.get("lat").getAsDouble(), r.get("lng").getAsDouble());
            if (d < nearest) { nearest = d; best = placeName(r); }
        }
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonObject c = e.getAsJsonObject();
            double d = Geo.metres(lat, lng, c.get("lat").getAsDouble(), c.get("lon").getAsDouble());
            if (d < nearest) { nearest = d; best = c.get("name").getAsString(); }
        }
        return best;
    }

    /**
     * Facebook's Graph "me": the profile that data.json's facebook_accounts hold for the access
     * token, with the fields asked for (the mail only where the account shares one), or null
     * for a token that it does not know.
     */
    synchronized JsonObject facebookMe(JsonObject p) {
        for (JsonElement e : data.getAsJsonArray("facebook_accounts")) {
            JsonObject account = e.getAsJsonObject();
            if (!account.get("access_token").getAsString().equals(str(p, "access_token"))) continue;
            JsonObject o = obj("id", account.get("id"));
            // Without a fields parameter, String.valueOf(null) yields "null", which names no
            // account key, so the reply holds only id. Graph returns id and name by default.
            for (String field : String.valueOf(str(p, "fields")).split(",")) {
                if (!field.equals("access_token") && account.has(field)) o.add(field, account.get(field));
            }
            return o;
        }
        return null;
    }

    synchronized JsonObject directions(JsonObject p) {
        String[] from = String.valueOf(str(p, "origin")).split(","), to = String.valueOf(str(p, "destination")).split(",");
        // Only an origin and a destination written as two comma-separated numbers are read. Google
        // also geocodes place names and addresses and honours waypoints and alternatives, which
        // are ignored here. The key parameter is never checked, whereas Google answers
        // REQUEST_DENIED without a valid one.
        if (from.length != 2 || to.length != 2) return obj("status", "INVALID_REQUEST", "routes", new JsonArray());
        // Text with exactly one comma that is not two numbers makes parseDouble throw, which
        // LocalServer turns into an HTTP 400 JSON reply. Google instead answers HTTP 200 with
        // status NOT_FOUND for a location it cannot geocode.
        double[] a = {Double.parseDouble(from[0].trim()), Double.parseDouble(from[1].trim())};
        double[] b = {Double.parseDouble(to[0].trim()), Double.parseDouble(to[1].trim())};
        String mode = str(p, "mode") == null ? "driving" : str(p, "mode");
        // The two address texts handed to Geo.directions come from the nearest data point within
        // 300 m, or are the coordinates themselves as text. Google derives start and end addresses
        // by reverse geocoding.
        return Geo.directions(a, b, mode, addressAt(a[0], a[1]), addressAt(b[0], b[1]));
    }
}
