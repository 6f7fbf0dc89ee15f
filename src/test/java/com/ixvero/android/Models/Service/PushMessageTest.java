/*
 * Hands OffpeakMessagingService intents with type, destinationId, title and message extras, and
 * finds each posted notification by its title. It then replays the notification's tap through
 * FirstActivity and MainActivity to see where each type leads: 7 to a restaurant detail, 5 to the
 * booking panel, 6 to a voucher, and 2 to the store page. A login, a booking and a claimed coupon
 * come first, so real booking and voucher ids exist. Finally it checks that a message without
 * title and text posts nothing, and that OffpeakInstantIdService sends the token to deviceTokens.
 */
package com.ixvero.android.Models.Service;

import static com.ixvero.android.AppRun.waitFor;
import static com.ixvero.android.AppRun.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ixvero.android.AppRun;
import com.ixvero.android.R;
import com.ixvero.android.activity.CouponDetailActivity;
import com.ixvero.android.activity.FirstActivity;
import com.ixvero.android.activity.MainActivity;
import com.ixvero.android.activity.RestaurantDetailActivity;
import com.ixvero.android.controller.UserController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message (OffpeakMessagingService) is posted, and opening it goes through FirstActivity to what its type names. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * Sets up and tears down the app's environment for the test.
     */
    @Rule public AppRun run = new AppRun();

    @Test
    public void pushesOpenTheirRestaurantBookingVoucherAndStorePageAndTheTokenReachesTheServer() {
        run.launch();
        AppRun.logIn();
        AppRun.book(101, 2, 2);
        // Splitting the reply on double quotes makes element 3 the first key's value when that
        // value is quoted; for {"code":"ABC"} the parts are {, code, :, ABC, }.
        String code = run.post("coupon/claim", "{\"user_id\": 1, \"coupon_id\": 1011}").split("\"")[3];
        // The first listed booking's id is sent as the destinationId of the type 5 push.
        String bookingId = Long.toString(UserController.getShared().getAllBookings().get(0).getBookingId());

        RestaurantDetailActivity restaurant = open(push("7", "102", "Golden Dragon has new deals"), RestaurantDetailActivity.class);
        // The string destinationId arrives in the detail's intent as a long RESTAURANT_ID.
        assertEquals(102L, restaurant.getIntent().getLongExtra("RESTAURANT_ID", 0));

        MainActivity booking = open(push("5", bookingId, "Your booking is in an hour"), null);
        View panel = booking.findViewById(R.id.main_act_bookingPanel);
        // The booking is shown on MainActivity's panel rather than on a new screen, so the wait is
        // for the panel to be visible with the ticket's text.
        waitFor("the booking's ticket", () -> panel.getVisibility() == View.VISIBLE && withText(panel, "BK1000") != null);

        CouponDetailActivity voucher = open(push("6", code, "Your voucher expires soon"), CouponDetailActivity.class);
        // The voucher screen is opened with TYPE 1.
        assertEquals(1, voucher.getIntent().getIntExtra("TYPE", -1));

        // No destinationId is given, and open returns MainActivity, so the store intent is still
        // queued afterwards.
        open(push("2", null, "A new version is out"), null);
        // This takes the next queued start, which is the store page that the type 2 push opens.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.ixvero.android", String.valueOf(store.getData()));

        // a message with neither title nor text is not shown
        int shown = notifications().getAllNotifications().size();
        // Only type and destinationId are set, with no title or message extras.
        Robolectric.buildService(OffpeakMessagingService.class, new Intent().putExtra("type", "7").putExtra("destinationId", "101")).create().startCommand(0, 1);
        // The count is taken before and after, so any notifications from earlier pushes in this
        // test do not matter.
        assertEquals(shown, notifications().getAllNotifications().size());

        Robolectric.buildService(OffpeakInstantIdService.class).create().startCommand(0, 1);
        // Only the last body received on deviceTokens is checked, so any earlier registrations in
        // the run do not affect the result.
        assertTrue(run.server.received("deviceTokens").get(run.server.received("deviceTokens").size() - 1)
                .contains("local-firebase-instance-token"));
    }

    /** Hands the message to the service as the messaging service does, and returns its posted notification. */
    private static Notification push(String type, String destinationId, String title) {
        // Every push carries the same message text, so the title is what tells them apart.
        Intent message = new Intent().putExtra("type", type).putExtra("title", title).putExtra("message", "Tap to see");
        // A null id is left out rather than put as a null extra.
        if (destinationId != null) message.putExtra("destinationId", destinationId);
        // startCommand runs the service's handling of the intent synchronously here.
        Robolectric.buildService(OffpeakMessagingService.class, message).create().startCommand(0, 1);
        // All earlier notifications stay posted, so titles must differ between pushes for this
        // match to find the right one.
        for (Notification n : notifications().getAllNotifications()) {
            if (title.equals(shadowOf(n).getContentTitle().toString())) return n;
        }
        throw new AssertionError("not posted: " + title);
    }

    /** Taps the notification: FirstActivity, then MainActivity, then the screen that it opens (if any). */
    @SuppressWarnings("unchecked")
    private <T> T open(Notification notification, Class<? extends android.app.Activity> next) {
        // The saved intent is what the notification's PendingIntent would start when tapped.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // Every push type must go through FirstActivity first.
        assertEquals(FirstActivity.class.getName(), tap.getComponent().getClassName());
        // setup runs the activity through create, start and resume, which starts MainActivity.
        Robolectric.buildActivity(FirstActivity.class, tap).setup();
        MainActivity main = run.follow(MainActivity.class);
        // The cast is unchecked; the caller picks T, and with no next screen that must be
        // MainActivity.
        if (next == null) return (T) main;
        // peek leaves the queued start in place, so follow can then take it.
        waitFor(next.getSimpleName(), () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return (T) run.follow(next);
    }

    /**
     * The notification manager's shadow lists everything posted so far in this test.
     */
    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
