package com.ixvero.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvero.android.activity.FirstActivity;
import com.ixvero.android.activity.MainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import localserver.HostRedirect;
import localserver.LocalServer;

/**
 * A run of the app as Android gives it here: the server stand-in on this machine and the setting
 * that points the app's hosts at it, the device's position in LocationManager, and the permissions
 * that the app asks for allowed, as a user would.
 */
public class AppRun extends ExternalResource {
    /** Kuala Lumpur, where the stand-in's Malaysian restaurants are. */
    public static final double LAT = 3.1478, LNG = 101.6953;

    public LocalServer server;
    private java.util.TimeZone deviceZone;
    private final java.util.Map<Activity, ActivityController<?>> controllers = new java.util.HashMap<>();

    /**
     * Each test is a new process to the app: its process-wide singletons, which keep the first
     * Application that they see, start again from this test's Application.
     */
    public static void newProcess() throws Exception {
        String[][] singletons = {
                {"com.ixvero.android.Models.Service.NetworkingClient", "instance"},
                {"com.ixvero.android.Models.Service.LocationClient", "sInstance"},
                {"com.ixvero.android.controller.UserController", "mInstance"},
                {"com.ixvero.android.MPView.LanguageAssistant", "sInstance"},
                {"com.ixvero.android.activity.OffpeakApplication", "sInstance"},
                // the app's notices go through it: the receivers of an earlier run would answer too
                {"android.support.v4.content.LocalBroadcastManager", "mInstance"}};
        for (String[] singleton : singletons) {
            Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // TrackingController is a Kotlin object, which cannot be dropped: its state starts again
        for (String set : new String[] {"mTracks", "mTracksComparing"}) {
            Field field = com.ixvero.android.controller.TrackingController.class.getDeclaredField(set);
            field.setAccessible(true);
            field.set(null, new java.util.LinkedHashSet<>());
        }
        Field firstSend = com.ixvero.android.controller.TrackingController.class.getDeclaredField("firstSend");
        firstSend.setAccessible(true);
        firstSend.set(null, true);
        com.ixvero.android.activity.SearchKeyWordActivity.mType = 0;
        RuntimeEnvironment.getApplication().onCreate();
        // the loaded nearby restaurants and themes, and Home's page counters, start again too
        com.ixvero.android.Models.Service.ServiceHost.allRestaurant = null;
        com.ixvero.android.Models.Service.ServiceHost.allThemes = null;
        for (String page : new String[] {"mPageLookAround", "mPageTrending", "mPageHotPick"}) {
            Field field = com.ixvero.android.MPView.HomeFragment.class.getDeclaredField(page);
            field.setAccessible(true);
            field.setInt(null, 0);
        }
    }

    @Override
    protected void before() throws Exception {
        newProcess();
        server = LocalServer.start();
        // the device's clock is set to the zone of its position, as a phone in Kuala Lumpur is
        deviceZone = java.util.TimeZone.getDefault();
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
        HostRedirect.install(server.port());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_CALENDAR,
                Manifest.permission.WRITE_CALENDAR);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(LAT);
        location.setLongitude(LNG);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).simulateLocation(location);
    }

    @Override
    protected void after() {
        server.stop();
        java.util.TimeZone.setDefault(deviceZone);
    }

    /** The start: FirstActivity as the launcher opens it, then the activity that it starts. */
    public MainActivity launch() {
        Robolectric.buildActivity(FirstActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        return follow(MainActivity.class);
    }

    /** Builds the activity that the app started last, which must be of the given class. */
    public <T extends Activity> T follow(Class<T> type) {
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || !type.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, next).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** Runs the main looper until the condition holds (replies reach their listeners there), or fails. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The shown TextView of the tree whose text is the given one, or null. */
    public static TextView withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the text as a user does: the click goes to the nearest clickable view that holds it. */
    public static void tap(View root, String text) {
        View view = withText(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" shown");
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    /** The view of the dialog that the activity shows under the tag, once it is shown. */
    public static View dialog(android.support.v4.app.FragmentActivity activity, String tag) {
        waitFor(tag, () -> {
            android.support.v4.app.Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getView() != null;
        });
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Logs the mail account in through UserController.logIn, as LoginActivity does, and waits for it. */
    public static void logIn(String mail, String password) {
        com.ixvero.android.Models.User user = new com.ixvero.android.Models.User();
        user.mail = mail;
        user.pass = com.ixvero.android.MPView.ViewHelper.md5(password);
        logIn(user);
    }

    /** Logs the user in through UserController.logIn, and waits for the stand-in's answer. */
    public static void logIn(com.ixvero.android.Models.User user) {
        boolean[] done = {false};
        com.ixvero.android.controller.UserController.getShared().logIn(user,
                new com.ixvero.android.Models.Service.NetworkingObjectListener<com.ixvero.android.Models.User>() {
                    @Override
                    public void onSuccess(com.ixvero.android.Models.User result) {
                        done[0] = true;
                    }

                    @Override
                    public void onError(int code, String message) {
                        throw new AssertionError("log-in refused: " + message);
                    }
                });
        waitFor("the log-in", () -> done[0]);
    }

    /** The message of the alert shown last (the app's error popups), or null. */
    public static String alertMessage() {
        android.app.AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        return alert == null || !alert.isShowing() ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    /** Logs the seed user in through UserController, as LoginActivity does, and waits for the reply. */
    public static void logIn() {
        logIn("demo@example.com", "secret123");
    }

    /**
     * Books, for the logged-in user, the first slot of the restaurant's timetable that many days
     * ahead, through the app's client as the booking screen does, then reloads the user's bookings.
     */
    public static void book(long restaurantId, int daysAhead, int pax) {
        com.ixvero.android.Models.Service.NetworkingClient client = com.ixvero.android.Models.Service.NetworkingClient.sharedInstance();
        com.ixvero.android.Models.TimeSlot[] slot = {null};
        client.getTimetableInformationForRestaurant((int) restaurantId,
                new com.ixvero.android.Models.Service.NetworkingObjectListener<com.ixvero.android.Models.Restaurant.RestaurantTimetable>() {
                    @Override public void onSuccess(com.ixvero.android.Models.Restaurant.RestaurantTimetable t) {
                        com.ixvero.android.Models.OPDate day = com.ixvero.android.Models.OPDate.next15Days().get(daysAhead);
                        slot[0] = t.getTimetableDayForDate(day).getTimeSlots().get(0);
                    }
                    @Override public void onError(int code, String message) { throw new AssertionError(message); }
                });
        waitFor("the timetable", () -> slot[0] != null);
        boolean[] done = {false, false};
        com.ixvero.android.Models.User user = com.ixvero.android.controller.UserController.getShared().getCurrentUser();
        client.createBooking(slot[0], restaurantId, pax, user.name, user.phone, user.mail,
                new com.ixvero.android.Models.Service.NetworkingRequestListener() {
                    @Override public void onSuccess() { done[0] = true; }
                    @Override public void onError(int code, String message) { throw new AssertionError(message); }
                });
        waitFor("the booking", () -> done[0]);
        com.ixvero.android.controller.UserController.getShared().refreshBooking(
                new com.ixvero.android.Models.Service.NetworkingArrayListener<com.ixvero.android.Models.Booking>() {
                    @Override public void onSuccess(java.util.ArrayList<com.ixvero.android.Models.Booking> list) { done[1] = true; }
                    @Override public void onError(int code, String message) { throw new AssertionError(message); }
                });
        waitFor("the bookings", () -> done[1]);
    }

    /** Posts the JSON body to the stand-in's API path (under /v1/), as the seed data would hold it, and returns the reply. */
    public String post(String path, String json) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                    new java.net.URL("http://127.0.0.1:" + server.port() + "/v1/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "application/json");
            c.setDoOutput(true);
            c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Scrolls the lists under root down, as a user does, until the text is shown, and returns it. */
    public static TextView scrollTo(View root, String text) {
        waitFor("\"" + text + "\"", () -> {
            if (withText(root, text) != null) return true;
            scrollDown(root);
            return false;
        });
        return withText(root, text);
    }

    private static void scrollDown(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof android.support.v7.widget.RecyclerView && view.canScrollVertically(1)) view.scrollBy(0, view.getHeight() / 2);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) scrollDown(((ViewGroup) view).getChildAt(i));
        }
    }

    /** The user leaves the activity (another screen covers it) and comes back to it. */
    public void comeBack(Activity activity) {
        controllers.get(activity).pause().stop().restart().start().resume();
    }

    /** The activity is finished, and Android destroys it. */
    public void close(Activity activity) {
        activity.finish();
        controllers.get(activity).pause().stop().destroy();
    }

    /** How many receivers or listeners an object holds in the given map or list field. */
    public static int registered(Object owner, String field) throws Exception {
        Field held = owner.getClass().getDeclaredField(field);
        held.setAccessible(true);
        Object value = held.get(owner);
        return value instanceof java.util.Map ? ((java.util.Map<?, ?>) value).size() : ((java.util.Collection<?>) value).size();
    }

    /** How many receivers the app's notices (LocalBroadcastManager) hold. */
    public static int receivers() throws Exception {
        return registered(android.support.v4.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()), "mReceivers");
    }
}
