package com.ixvero.android.MPView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.ixvero.android.AppRun;
import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.R;
import com.ixvero.android.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/** Job 2: Home's nearest, hot picks and trending lists, banners, pull to refresh, more on scroll, halal preference. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void homeListsNearestHotPicksAndTrendingAndFollowsTheHalalPreference() throws Exception {
        MainActivity main = run.launch();
        View root = main.getWindow().getDecorView();
        ListRestaurantAndBanner list = main.findViewById(R.id.main_act_listResAndBanner);
        // nearest: a page of ten from the device's position, with Malaysia's banners; the rest on scroll
        AppRun.waitFor("the first page", () -> names(main).size() == 10 && list.mBanners.size() == 4);
        assertEquals("Golden Dragon Dim Sum", names(main).get(0));
        AppRun.scrollTo(root, "Hồ Gươm Trattoria");
        // past the last page, the list stops asking for more
        AppRun.waitFor("the end of the list", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getHideLoading();
        });
        assertEquals(13, names(main).size());

        List<String> byOffer = Arrays.asList("Golden Dragon Dim Sum", "Nasi Lemak Corner", "Penang Spice Kitchen", "Sakura Sushi Bar");
        AppRun.tap(root, "Hot picks");
        AppRun.waitFor("hot picks", () -> names(main).equals(byOffer));
        AppRun.tap(root, "Trending");
        AppRun.waitFor("trending", () -> names(main).equals(byOffer));
        // a booking for Sakura Sushi Bar makes it trend, which a pull to refresh shows
        AppRun.logIn();
        AppRun.book(104, 1, 2);
        pull(main.findViewById(R.id.main_act_swipeRefreshLayout_ListRestAndBanner));
        AppRun.waitFor("trending, refreshed", () -> names(main).equals(Arrays.asList("Sakura Sushi Bar",
                "Golden Dragon Dim Sum", "Nasi Lemak Corner", "Penang Spice Kitchen")));

        // the halal preference, which Malaysia has, narrows every list to halal restaurants
        AppRun.tap(root, "Nearest");
        main.findViewById(R.id.topMenu_settings_button).performClick();
        AppRun.tap(root, "Halal preference");
        AppRun.dialog(main, "HALAL PREFERENCE DIALOG").findViewById(R.id.fragment_halal_preference_halal_ll).performClick();
        main.findViewById(R.id.top_menu_logo_button).performClick();
        // (two loads can answer the change, and both may land in the list: only which restaurants it names is checked)
        AppRun.waitFor("halal restaurants", () -> new ArrayList<>(new LinkedHashSet<>(names(main)))
                .equals(Arrays.asList("Nasi Lemak Corner", "Little India Curry House")));
        AppRun.tap(root, "Hot picks");
        AppRun.waitFor("halal hot picks", () -> new HashSet<>(names(main)).equals(Collections.singleton("Nasi Lemak Corner")));
        // the app left and opened again while the server is out of reach keeps the hot picks
        run.server.stop();
        run.comeBack(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singleton("Nasi Lemak Corner"), new HashSet<>(names(main)));
    }

    /** A pull down on the list: the layout hands it to its listener once its spinner has run, which Robolectric does not draw. */
    static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The names of the restaurants that Home's list holds, in order. */
    public static List<String> names(MainActivity main) {
        List<String> out = new ArrayList<>();
        for (Restaurant r : ((ListRestaurantAndBanner) main.findViewById(R.id.main_act_listResAndBanner)).listRestaurants) out.add(r.getName());
        return out;
    }
}
