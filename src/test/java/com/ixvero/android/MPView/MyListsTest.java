/*
 * Checks the user's lists after a fresh launch. The first test books twice, claims a voucher and
 * marks two favourites through AppRun's server, launches MainActivity again and reads each tab of
 * FavouritePagerFragment. It then stops the server and launches once more to see that bookings and
 * vouchers still load without it. The second test gives the bookings loaded into
 * ServiceHost.allBooking to a ListBooking added by hand, and checks its call and calendar buttons
 * through the intents started on the application. The row helper climbs from a text to its
 * BookingItem row, and openTabs reaches the tabs fragment through the top menu.
 */
package com.ixvero.android.MPView;

import static com.ixvero.android.AppRun.tap;
import static com.ixvero.android.AppRun.waitFor;
import static com.ixvero.android.AppRun.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ixvero.android.AppRun;
import com.ixvero.android.R;
import com.ixvero.android.activity.MainActivity;
import com.ixvero.android.Models.Service.ServiceHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** My bookings, my vouchers and my favourite restaurants (FavouritePagerFragment's tabs), on line and off line. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void tabsListTheUsersBookingsVouchersAndFavouritesAndKeepCopiesOffLine() {
        // This first launch only logs in and creates data; each later run.launch() starts a new
        // MainActivity, which must load that data again.
        run.launch();
        AppRun.logIn();
        AppRun.book(101, 2, 2);
        AppRun.book(103, 3, 4);
        run.post("coupon/claim", "{\"user_id\": 1, \"coupon_id\": 1011}");
        run.post("Favourite/CreateFavourite", "{\"user_id\": 1, \"restaurant_id\": 104}");
        run.post("Favourite/CreateFavourite", "{\"user_id\": 1, \"restaurant_id\": 102}");

        // the user opens the app again, and its tabs
        FavouritePagerFragment pager = openTabs(run.launch());
        View bookings = pager.bookingsListFragment.getView();
        // Both references must show, so the wait repeats until the loaded list holds each of them.
        waitFor("my bookings", () -> withText(bookings, "BK1000") != null && withText(bookings, "BK1001") != null);
        assertNotNull(withText(bookings, "Penang Spice Kitchen"));
        // Tabs are tapped by their label, and each tab's fragment view is read only after its tap.
        tap(pager.getView(), "Vouchers");
        View vouchers = pager.vouchersListFragment.getView();
        waitFor("my vouchers", () -> withText(vouchers, "RM10 off any set meal") != null);
        tap(pager.getView(), "Favourites");
        View favourites = pager.favouriteRestaurantListFragment.getView();
        waitFor("my favourites", () -> withText(favourites, "Sakura Sushi Bar") != null
                && withText(favourites, "Golden Dragon Dim Sum") != null);

        // with the server out of reach, the app opens on its copies of the bookings and vouchers
        run.server.stop();
        // Only bookings and vouchers are expected from the kept copies; favourites are not checked
        // off line.
        FavouritePagerFragment offline = openTabs(run.launch());
        View offlineBookings = offline.bookingsListFragment.getView();
        waitFor("the copied bookings", () -> withText(offlineBookings, "BK1000") != null && withText(offlineBookings, "BK1001") != null);
        View offlineVouchers = offline.vouchersListFragment.getView();
        waitFor("the copied vouchers", () -> withText(offlineVouchers, "RM10 off any set meal") != null);
    }

    @Test
    public void legacyBookingListCallsTheRestaurantAndAddsTheBookingToTheCalendar() {
        run.launch();
        AppRun.logIn();
        AppRun.book(101, 2, 2);
        AppRun.book(103, 3, 4);
        // the app opened again loads the bookings into ServiceHost, whose lists the legacy list shows
        MainActivity main = run.launch();
        // The wait passes once at least the two bookings are present and does not need an exact
        // count.
        waitFor("the loaded bookings", () -> ServiceHost.allBooking.size() >= 2);
        // nothing in the app shows the legacy list: it is put on the main screen as a layout would
        ListBooking list = new ListBooking(main);
        ((android.view.ViewGroup) main.findViewById(R.id.main_act_rootView)).addView(list, 0,
                new android.view.ViewGroup.LayoutParams(-1, 2000));
        list.setData(ServiceHost.allBooking, false);
        waitFor("the legacy rows", () -> withText(list, "Penang Spice Kitchen") != null && withText(list, "Nasi Lemak Corner") != null);
        // Calls and the calendar are read from the application's shadow, not the activity's, since
        // that is where the started intents are recorded.
        android.app.Application app = RuntimeEnvironment.getApplication();

        View nasiLemak = row(list, "Nasi Lemak Corner");
        tap(nasiLemak, "CALL");
        waitFor("the call", () -> shadowOf(app).peekNextStartedActivity() != null);
        // The started intent wraps the call and carries it as its EXTRA_INTENT extra, so the
        // call's action and number are read from that inner intent; getNextStartedActivity also
        // removes the intent it returns.
        Intent call = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+60 3-2141 0101", call.getData().toString());

        tap(nasiLemak, "ADD TO CALENDAR");
        // Unlike the call, the calendar editor is started directly with no wrapping intent, and
        // because the call was already removed, this is the next intent in line.
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, editor.getAction());
        assertEquals("com.android.calendar", editor.getData().getAuthority());
        // the row now offers to open the calendar instead
        assertNotNull(withText(nasiLemak, "OPEN CALENDAR"));
        assertNull(withText(nasiLemak, "ADD TO CALENDAR"));
    }

    /**
     * Climbs parent by parent from the view showing the restaurant's name until it reaches the
     * enclosing BookingItem, so that the buttons tapped next belong to that row; the name must be
     * shown inside a BookingItem.
     */
    private static View row(View list, String restaurant) {
        View view = withText(list, restaurant);
        while (!(view instanceof BookingItem)) view = (View) view.getParent();
        return view;
    }

    /**
     * Switches the main pager to the tabs page through the top menu; index 3 of fragItemGet holds
     * the FavouritePagerFragment.
     */
    private static FavouritePagerFragment openTabs(MainActivity main) {
        main.findViewById(R.id.topMenu_favourites_button).performClick();
        return (FavouritePagerFragment) main.fragItemGet(3);
    }
}
