/*
 * Claims a voucher from its home card, fails to claim it again from the restaurant detail, then
 * redeems it by swiping on the copy in my vouchers. It takes the receiver count before the first
 * voucher screen opens and compares it once the voucher and detail screens are closed. The swipe
 * helper sends a down, a move and an up event, then idles the looper so the thumb's settle
 * animation ends before anything is checked.
 */
package com.ixvero.android.activity;

import static com.ixvero.android.AppRun.tap;
import static com.ixvero.android.AppRun.waitFor;
import static com.ixvero.android.AppRun.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ebanx.swipebtn.SwipeButton;
import com.ixvero.android.AppRun;
import com.ixvero.android.R;
import com.ixvero.android.controller.UserController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A voucher (CouponDetailActivity): claimed from a home card, claimed again from the detail, redeemed from my vouchers. */
@RunWith(RobolectricTestRunner.class)
public class VoucherTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void voucherIsClaimedOnceAndRedeemedWithTheSwipeButton() throws Exception {
        MainActivity main = run.launch();
        AppRun.logIn();
        View home = main.getWindow().getDecorView();
        // Scrolls the home screen until a view with that text is reached, so the tap below can
        // find it.
        AppRun.scrollTo(home, "RM10 off any set meal");

        tap(home, "RM10 off any set meal");
        // The receiver count is taken before any voucher screen exists; the assertion after
        // closing them requires the same count.
        int receivers = AppRun.receivers();
        CouponDetailActivity coupon = run.follow(CouponDetailActivity.class);
        coupon.findViewById(R.id.activity_coupon_detail_claim_button).performClick();
        // The claimed dialog's button closes the coupon screen, as the next assertion checks.
        AppRun.dialog(coupon, "COUPON CLAIMED").findViewById(R.id.show_voucherlist_button).performClick();
        assertTrue(coupon.isFinishing());
        run.close(coupon);
        // Exactly one voucher: the claim is recorded once.
        waitFor("my vouchers", () -> UserController.getShared().getVouchers().size() == 1);

        // claiming it again from the restaurant detail is refused, and the button works again
        tap(home, "Nasi Lemak Corner");
        RestaurantDetailActivity detail = run.follow(RestaurantDetailActivity.class);
        View detailRoot = detail.getWindow().getDecorView();
        waitFor("the detail's voucher", () -> withText(detailRoot, "RM10 off any set meal") != null);
        tap(detailRoot, "RM10 off any set meal");
        CouponDetailActivity again = run.follow(CouponDetailActivity.class);
        View claim = again.findViewById(R.id.activity_coupon_detail_claim_button);
        claim.performClick();
        waitFor("the refusal", () -> "You have already claimed this voucher.".equals(AppRun.alertMessage()));
        // After the refusal, the claim button is enabled again.
        assertTrue(claim.isEnabled());

        // back on the main screen, from my vouchers: swipe to redeem. The closed screens keep no
        // receiver.
        run.close(again);
        run.close(detail);
        assertEquals(receivers, AppRun.receivers());
        run.comeBack(main);
        // The vouchers list lives in a fragment of the main screen's pager, read from item 3.
        View vouchers = ((com.ixvero.android.MPView.FavouritePagerFragment) main.fragItemGet(3)).vouchersListFragment.getView();
        waitFor("the listed voucher", () -> withText(vouchers, "RM10 off any set meal") != null);
        tap(vouchers, "RM10 off any set meal");
        CouponDetailActivity owned = run.follow(CouponDetailActivity.class);
        SwipeButton swipe = owned.findViewById(R.id.activity_coupon_detail_swipe_button);
        // a swipe let go before the end springs back and redeems nothing
        swipe(swipe, 0.5f);
        assertEquals(View.GONE, owned.findViewById(R.id.activity_coupon_detail_redeemed_tv).getVisibility());
        swipe(swipe, 1f);
        AppRun.dialog(owned, "COUPON REDEEMED");
        // Once redeemed, the swipe button is disabled.
        assertFalse(swipe.isEnabled());
        assertEquals(View.VISIBLE, owned.findViewById(R.id.activity_coupon_detail_redeemed_tv).getVisibility());
    }

    /** Drags the thumb from the start to this share of the track and lets go. */
    private static void swipe(SwipeButton button, float share) {
        // The thumb is a circle as high as the button, so at rest its centre is at half the height
        // on both axes; the drag starts there.
        float y = button.getHeight() / 2f, start = button.getHeight() / 2f;
        // For a 240-by-56 button the travel is 184: a share of 0.5 gives end 120 and a thumb edge
        // of 92, below 0.85 × 184 = 156.4; a share of 1 gives end 212 and an edge of 184, which
        // activates.
        float end = start + share * (button.getWidth() - button.getHeight());
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t and follow it by 50 and 100 ms.
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, start, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, end, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, end, y, 0));
        // 500 ms covers SwipeButton's 150 ms settle animation and any work posted after the
        // release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
