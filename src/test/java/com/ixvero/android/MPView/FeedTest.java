/*
 * Drives the feed tab end to end under Robolectric. The AppRun rule launches MainActivity, logs
 * in, books a table and claims a voucher on its server, and then three feed items are added
 * straight to FeedController's shared instance. Each item is tapped and checked against where it
 * leads: a booking id opens the booking panel on the main screen, a voucher code starts
 * CouponDetailActivity, and a booking item with no id switches the main pager to the tab of
 * bookings.
 */
package com.ixvero.android.MPView;

import static com.ixvero.android.AppRun.tap;
import static com.ixvero.android.AppRun.waitFor;
import static com.ixvero.android.AppRun.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.ixvero.android.AppRun;
import com.ixvero.android.Models.FeedItem;
import com.ixvero.android.R;
import com.ixvero.android.activity.CouponDetailActivity;
import com.ixvero.android.activity.MainActivity;
import com.ixvero.android.controller.FeedController;
import com.ixvero.android.controller.UserController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Date;

/** The feed inbox (FeedFragment): its items open a booking's ticket or a voucher. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void feedItemsOpenTheirBookingAndVoucher() {
        MainActivity main = run.launch();
        AppRun.logIn();
        AppRun.book(101, 2, 2);
        // Takes the fourth piece of the reply split on double quotes, which is the value of its
        // first string field; a reply such as {"code":"X7","id":3} splits into {, code, :, X7 and
        // so on, which gives X7.
        String code = run.post("coupon/claim", "{\"user_id\": 1, \"coupon_id\": 1011}").split("\"")[3];
        // The booking just made is the user's only one, so index 0 is its id, and that id is the
        // destination the first item carries.
        String bookingId = Long.toString(UserController.getShared().getAllBookings().get(0).getBookingId());
        // the items that the booking screen and the voucher screen add
        FeedController.INSTANCE.addFeedItem(new FeedItem("Booked -40% at Nasi Lemak Corner", "Your table", FeedItem.Type.booking, new Date(), null, bookingId, true));
        FeedController.INSTANCE.addFeedItem(new FeedItem("RM10 off any set meal", "Claimed", FeedItem.Type.voucher, new Date(), null, code, true));
        FeedController.INSTANCE.addFeedItem(new FeedItem("Your bookings", "Without a booking named", FeedItem.Type.booking, new Date(), null, null, true));

        main.findViewById(R.id.topMenu_feed_button).performClick();
        // The fragment's view is taken before refreshFeeds, which makes the fragment reload its
        // items so that those added to FeedController above reach that view.
        View feed = main.fragItemGet(2).getView();
        ((FeedFragment) main.fragItemGet(2)).refreshFeeds();
        waitFor("the feed items", () -> withText(feed, "Your bookings") != null);
        assertNotNull(withText(feed, "RM10 off any set meal"));

        tap(feed, "Booked -40% at Nasi Lemak Corner");
        View panel = main.findViewById(R.id.main_act_bookingPanel);
        waitFor("the booking's ticket", () -> panel.getVisibility() == View.VISIBLE && withText(panel, "BK1000") != null);
        main.findViewById(R.id.main_act_bookingCloseIcon).performClick();
        // Advances the main looper by a second so that any work the close button posted has run
        // before the feed is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        tap(feed, "RM10 off any set meal");
        waitFor("the voucher", () -> shadowOf(main).peekNextStartedActivity() != null);
        CouponDetailActivity voucher = run.follow(CouponDetailActivity.class);
        // The voucher screen must be opened with TYPE 1; a result of -1 would mean the extra was
        // not set at all.
        assertEquals(1, voucher.getIntent().getIntExtra("TYPE", -1));
        assertEquals(View.VISIBLE, voucher.findViewById(R.id.activity_coupon_detail_swipe_button).getVisibility());

        // an item that names no booking opens the list of bookings
        tap(feed, "Your bookings");
        // The item with a null destination lands on page 0 of the tabs fragment, while the main
        // pager shows index 3, the same page that fragItemGet(3) returns.
        assertEquals(0, ((FavouritePagerFragment) main.fragItemGet(3)).getCurrentPage());
        assertEquals(3, com.ixvero.android.MPView.ViewLib.CustomViewPager.ins.getCurrentItem());
    }
}
