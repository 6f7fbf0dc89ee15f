/*
 * Sends feedback from three places (Settings, the booking ticket behind the floating button, and a
 * voucher's detail page) and inspects the JSON that each submission leaves on run.server. The
 * Settings bug report fills in the user's name. It refuses an empty description with a dialog and
 * sends nothing, then sends the text with the user's name, phone and mail appended and no
 * restaurant_id. The booking and voucher reports carry restaurant 101. issue picks an issue and
 * returns the form's container. received waits until the server holds the given number of feedback
 * entries and parses the newest, so the three checks must run in this order.
 */
package com.ixvero.android.activity;

import static com.ixvero.android.activity.AppStartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ixvero.android.AppRun;
import com.ixvero.android.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Feedback (FeedbackActivity: SelectIssueFragment, then CustomerFeedbackFragment) from Settings, a booking and a voucher. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void issuesReachTheServerWithTheRestaurantOfTheBookingOrVoucher() throws Exception {
        MainActivity main = run.launch();
        // The default user signed in here supplies the name, phone and mail expected in the sent
        // content.
        AppRun.logIn();
        main.findViewById(R.id.topMenu_settings_button).performClick();
        main.findViewById(R.id.fragment_setting_report_ll).performClick();
        FeedbackActivity fromSettings = run.follow(FeedbackActivity.class);
        View form = issue(fromSettings, R.id.fragment_select_issue_bug_ll);
        assertEquals("Demo User", ((EditText) form.findViewById(R.id.fragment_customer_feedback_user_name_et)).getText().toString());
        form.findViewById(R.id.fragment_customer_feedback_submit_button).performClick();
        View describe = AppRun.dialog(fromSettings, "GENERAL FEEDBACK MSG DIALOG");
        assertTrue(texts(describe).contains(fromSettings.getString(R.string.title_general_dialog_feedback_msg)));
        // The empty description is refused on the device, so nothing has reached the server yet.
        assertTrue(run.server.received("feedback").isEmpty());
        ((EditText) form.findViewById(R.id.fragment_customer_feedback_detail_et)).setText("The map does not open.");
        form.findViewById(R.id.fragment_customer_feedback_submit_button).performClick();
        assertTrue(texts(AppRun.dialog(fromSettings, "GENERAL DIALOG")).contains(fromSettings.getString(R.string.title_submit_succesfully)));
        JSONObject sent = received(1);
        assertEquals(1, sent.getInt("type"));
        // The content is the description, then "---", then name, phone and mail joined by ", ".
        assertEquals("The map does not open.---Demo User, +60 12-345 6789, demo@example.com", sent.getString("content"));
        assertFalse(sent.has("restaurant_id"));

        // from a booking's ticket: a restaurant issue needs no description
        AppRun.book(101, 2, 2);
        main = run.launch();
        View fab = main.findViewById(R.id.main_act_floatingButton);
        // The floating button is polled for, since it is not visible at once after the launch.
        AppRun.waitFor("the floating button", () -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        // Lets one second of queued main-thread work run before the panel's report row is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.main_act_bookingPanel).findViewById(R.id.bookTicket_report_issue_ll).performClick();
        FeedbackActivity fromBooking = run.follow(FeedbackActivity.class);
        issue(fromBooking, R.id.fragment_select_issue_booking_not_honour_ll)
                .findViewById(R.id.fragment_customer_feedback_submit_button).performClick();
        sent = received(2);
        assertEquals(4, sent.getInt("type"));
        assertEquals(101, sent.getInt("restaurant_id"));

        // from a voucher
        main.findViewById(R.id.main_act_bookingCloseIcon).performClick();
        View home = main.findViewById(R.id.main_act_viewpager);
        // Scrolls first, since the voucher row may lie outside the visible part of the pager.
        AppRun.scrollTo(home, "RM10 off any set meal");
        AppRun.tap(home, "RM10 off any set meal");
        CouponDetailActivity coupon = run.follow(CouponDetailActivity.class);
        coupon.findViewById(R.id.activity_coupon_detail_report_issue_ll).performClick();
        FeedbackActivity fromVoucher = run.follow(FeedbackActivity.class);
        View voucherForm = issue(fromVoucher, R.id.fragment_select_issue_restaurant_closedown_ll);
        ((EditText) voucherForm.findViewById(R.id.fragment_customer_feedback_detail_et)).setText("Closed for renovation.");
        voucherForm.findViewById(R.id.fragment_customer_feedback_submit_button).performClick();
        sent = received(3);
        assertEquals(3, sent.getInt("type"));
        assertEquals(101, sent.getInt("restaurant_id"));
    }

    /** Picks the issue, and returns the form that the activity shows for it. */
    private static View issue(FeedbackActivity feedback, int issue) {
        AppRun.waitFor("the issues", () -> feedback.findViewById(issue) != null);
        feedback.findViewById(issue).performClick();
        AppRun.waitFor("the form", () -> feedback.findViewById(R.id.fragment_customer_feedback_submit_button) != null);
        // Returns the container that holds the form fragment, so callers search only the form's
        // views.
        return feedback.findViewById(R.id.activity_feedback_linear_layout_fragment);
    }

    /** The feedback that the stand-in has stored last, once it holds that many. */
    private JSONObject received(int count) throws Exception {
        // The count is cumulative over the test, so 3 means the third submission, and index count
        // - 1 is the newest.
        AppRun.waitFor("feedback " + count, () -> run.server.received("feedback").size() == count);
        return new JSONObject(run.server.received("feedback").get(count - 1));
    }
}
