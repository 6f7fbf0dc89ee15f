/*
 * Brings up the home list with the server running, then stops the server and marks the device
 * offline through the shadow ConnectivityManager. It advances the main looper by virtual time so
 * that the app's next request runs and shows the banner. A new local server is then started and
 * the host redirected to its port; the device is marked online, and a tap on the banner must hide
 * it. The looper is idled explicitly because Robolectric runs delayed main-thread work only as its
 * clock is advanced.
 */
package com.ixvero.android.activity;

import static com.ixvero.android.activity.AppStartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.ixvero.android.AppRun;
import com.ixvero.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import localserver.HostRedirect;
import localserver.LocalServer;

/** The no-internet banner: shown when a request finds the device offline, gone after a tap back online. */
@RunWith(RobolectricTestRunner.class)
public class NoInternetBannerTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void bannerShowsOfflineAndGoesOnATapOnceOnline() throws Exception {
        MainActivity main = run.launch();
        View home = main.findViewById(R.id.main_act_viewpager);
        AppRun.waitFor("the home list", () -> texts(home).contains("Golden Dragon Dim Sum"));
        View banner = main.findViewById(R.id.main_act_no_internet);
        // Lets any delayed update to the banner run first, so GONE here is a settled state and not
        // just an early check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, banner.getVisibility());

        // Both the server and the reported network go down, so the request that follows fails and
        // finds the device offline.
        run.server.stop();
        online(main, false);
        // the app's next request (the 10-second tracking upload) checks the connection
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, banner.getVisibility());

        // The new server may listen on a different port, so the redirect has to be installed again
        // for requests to reach it.
        run.server = LocalServer.start();
        HostRedirect.install(run.server.port());
        online(main, true);
        // Being online again is not enough on its own; this click is what lets the banner recheck
        // and disappear.
        banner.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, banner.getVisibility());
    }

    /**
     * Sets the same state for both Wi-Fi and mobile, so the app sees it whichever network type it
     * asks about. The newInstance arguments are detailed state, type, subtype 0, available = true,
     * and state.
     */
    private static void online(Context context, boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detail = connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detail, type, 0, true, state));
        }
    }
}
