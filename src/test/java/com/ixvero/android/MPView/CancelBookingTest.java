package com.ixvero.android.MPView;

import static com.ixvero.android.AppRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.ixvero.android.AppRun;
import com.ixvero.android.Models.OPDate;
import com.ixvero.android.Models.Restaurant.RestaurantTimetable;
import com.ixvero.android.Models.Service.NetworkingClient;
import com.ixvero.android.Models.Service.NetworkingObjectListener;
import com.ixvero.android.R;
import com.ixvero.android.activity.MainActivity;
import com.ixvero.android.controller.UserController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Cancelling a booking from its ticket (CancelBookingControl), with the reason survey. */
@RunWith(RobolectricTestRunner.class)
public class CancelBookingTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void cancelledBookingFreesItsPlacesAndLeavesTheList() {
        MainActivity main = run.launch();
        AppRun.logIn();
        AppRun.book(103, 3, 5);
        // the newest booking shows first
        AppRun.book(101, 2, 4);
        // Booking 4 places in that first slot leaves 6, so the slot holds 10 beforehand; the same
        // count is checked again after the cancellation.
        assertEquals(6, placesLeft(101, 2));
        run.comeBack(main);
        View fab = main.findViewById(R.id.main_act_floatingButton);
        waitFor("the floating button", () -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        idle();
        View panel = main.findViewById(R.id.main_act_bookingPanel);
        View cancelPanel = main.findViewById(R.id.main_act_cancelBookingPanel);

        // "Cancel", then "No": the panel closes and the booking stays
        panel.findViewById(R.id.button_cancel_booking).performClick();
        idle();
        assertEquals(View.VISIBLE, cancelPanel.getVisibility());
        cancelPanel.findViewById(R.id.cancelBookingLayer01_NoBt).performClick();
        assertEquals(View.GONE, cancelPanel.getVisibility());
        assertEquals(2, UserController.getShared().getAllBookings().size());

        // the first ticket again, "Yes", and the survey: a reason of one's own
        fab.performClick();
        idle();
        panel.findViewById(R.id.button_cancel_booking).performClick();
        idle();
        cancelPanel.findViewById(R.id.cancelBookingLayer01_YesBt).performClick();
        // The cancellation is waited for right after the first "Yes", before any survey layer is
        // touched.
        waitFor("the cancellation", () -> UserController.getShared().getAllBookings().size() == 1);
        idle();
        // The layers are pressed in order, each after a second of looper time, so that its
        // transition has ended before the next view is clicked.
        cancelPanel.findViewById(R.id.cancelBookingLayer02_YesBt).performClick();
        idle();
        cancelPanel.findViewById(R.id.cancelBooking_layer03_bt03).performClick();
        idle();
        ((android.widget.EditText) cancelPanel.findViewById(R.id.cancelBooking_layer04_editText)).setText("Plans changed");
        cancelPanel.findViewById(R.id.cancelBooking_layer04_OkButton).performClick();
        idle();
        cancelPanel.findViewById(R.id.cancelBooking_layer05).performClick();
        assertEquals(View.GONE, cancelPanel.getVisibility());

        // The cancelled booking was the newest one, for restaurant 101, so the booking left is the
        // earlier one for 103.
        assertEquals("Penang Spice Kitchen", UserController.getShared().getAllBookings().get(0).getRestaurantName());
        // The 4 places return to the slot: 6 + 4 = 10.
        assertEquals(10, placesLeft(101, 2));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The places left in the first slot of the restaurant's day, as the app reads its timetable. */
    private static int placesLeft(long restaurantId, int daysAhead) {
        // The value -1 marks that no answer has arrived yet, since 0 places left is a valid count.
        // waitFor runs the looper until the listener writes a value.
        int[] left = {-1};
        NetworkingClient.sharedInstance().getTimetableInformationForRestaurant((int) restaurantId,
                new NetworkingObjectListener<RestaurantTimetable>() {
                    @Override public void onSuccess(RestaurantTimetable t) {
                        // The first slot of that day is the one AppRun.book takes, so the count is
                        // for the booked slot.
                        left[0] = t.getTimetableDayForDate(OPDate.next15Days().get(daysAhead)).getTimeSlots().get(0).getAvailablePax();
                    }
                    @Override public void onError(int code, String message) { throw new AssertionError(message); }
                });
        waitFor("the timetable", () -> left[0] >= 0);
        return left[0];
    }
}
