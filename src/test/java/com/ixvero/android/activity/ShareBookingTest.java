/*
 * Logs in, books two restaurants, opens the booking panel from the floating button and shares each
 * ticket. Each share must start a chooser whose inner send intent has the restaurant's name in its
 * text and, as its stream, a content Uri from the app's FileProvider that decodes to a bitmap.
 * Then ShareBookingActivity is started with a preset bitmap and must stay open and start nothing.
 */
package com.ixvero.android.activity;

import static com.ixvero.android.AppRun.waitFor;
import static com.ixvero.android.AppRun.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.ixvero.android.AppRun;
import com.ixvero.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Sharing a booking: its ticket's picture through the FileProvider to a share sheet, and the Facebook photo share. */
@RunWith(RobolectricTestRunner.class)
public class ShareBookingTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void ticketsAreSharedAsPicturesWithTheirText() throws Exception {
        MainActivity main = run.launch();
        AppRun.logIn();
        // Two bookings give the panel two tickets; the loop below looks them up by the names Nasi
        // Lemak Corner and Penang Spice Kitchen.
        AppRun.book(101, 2, 2);
        AppRun.book(103, 3, 4);
        run.comeBack(main);
        View fab = main.findViewById(R.id.main_act_floatingButton);
        waitFor("the floating button", () -> fab.getVisibility() == View.VISIBLE);
        fab.performClick();
        // Runs the main looper's posted work for one simulated second, so that work delayed by the
        // click has run before the panel is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View panel = main.findViewById(R.id.main_act_bookingPanel);
        Application app = RuntimeEnvironment.getApplication();

        for (String restaurant : new String[] {"Nasi Lemak Corner", "Penang Spice Kitchen"}) {
            View ticket = withText(panel, restaurant);
            while (ticket.findViewById(R.id.bookingTicket_shareBtn) == null) ticket = (View) ticket.getParent();
            ticket.findViewById(R.id.bookingTicket_shareBtn).performClick();
            // Each call takes the next started intent off the queue, so every pass of the loop
            // checks the chooser from its own click.
            Intent chooser = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(restaurant));
            Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("com.ixvero.android.fileprovider", picture.getAuthority());
            // Reads the picture back through the content resolver; decodeStream gives null when
            // the bytes are not an image.
            assertNotNull(BitmapFactory.decodeStream(app.getContentResolver().openInputStream(picture)));
        }

        // the Facebook photo share: with no Facebook app to share to, it stays open and starts nothing
        ShareBookingActivity.mBitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ShareBookingActivity facebook = Robolectric.buildActivity(ShareBookingActivity.class).setup().get();
        assertFalse(facebook.isFinishing());
        // Null means nothing was started after the two chooser intents were taken.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
