/*
 * Books two upcoming slots for the seed user, brings the main screen back so it picks up the
 * bookings, then opens the ticket panel from the floating button. It checks the ticket counter,
 * both booking codes, a restaurant name and a drawn barcode. It also checks that tapping a name on
 * a ticket starts that restaurant's detail.
 */
package com.ixvero.android.MPView;

import static com.ixvero.android.AppRun.waitFor;
import static com.ixvero.android.AppRun.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.ixvero.android.AppRun;
import com.ixvero.android.R;
import com.ixvero.android.activity.MainActivity;
import com.ixvero.android.activity.RestaurantDetailActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The upcoming booking tickets (BookingFrag) with their barcodes, from the floating button. */
@RunWith(RobolectricTestRunner.class)
public class BookingTicketsTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void floatingButtonShowsEachUpcomingBookingAsATicketWithItsBarcode() {
        MainActivity main = run.launch();
        AppRun.logIn();
        AppRun.book(101, 2, 2);
        AppRun.book(103, 3, 5);
        // the user comes back to the main screen from the booking screen
        run.comeBack(main);
        View fab = main.findViewById(R.id.main_act_floatingButton);
        // The button can still be hidden right after comeBack, so the test runs the looper until
        // it shows.
        waitFor("the floating button", () -> fab.getVisibility() == View.VISIBLE);

        fab.performClick();
        // a second tap while the button flies is ignored
        fab.performClick();
        // One second of looper time lets the opening animation end before the panel is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View panel = main.findViewById(R.id.main_act_bookingPanel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Two bookings give "1/2", the first ticket of two.
        assertEquals("1/2", ((android.widget.TextView) main.findViewById(R.id.main_act_numberBookingTxt)).getText().toString());
        assertNotNull(withText(panel, "BK1000"));
        assertNotNull(withText(panel, "BK1001"));
        assertNotNull(withText(panel, "Penang Spice Kitchen"));
        ImageView barcode = (ImageView) panel.findViewById(R.id.bookTicket_barCodeImg);
        assertNotNull(barcode.getDrawable());

        // the restaurant's name on the ticket opens its detail
        View name = withText(panel, "Nasi Lemak Corner");
        name.performClick();
        RestaurantDetailActivity detail = run.follow(RestaurantDetailActivity.class);
        // The name tapped belongs to the booking made for restaurant 101.
        assertEquals(101L, detail.getIntent().getLongExtra("RESTAURANT_ID", 0));
    }
}
