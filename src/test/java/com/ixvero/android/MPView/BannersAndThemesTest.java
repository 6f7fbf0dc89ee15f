package com.ixvero.android.MPView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixvero.android.AppRun;
import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.R;
import com.ixvero.android.activity.MainActivity;
import com.ixvero.android.activity.RestaurantDetailActivity;
import com.ixvero.android.activity.ThemeResultActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 3: a tap on each kind of home banner, and the special themes list, to the theme's restaurants. */
@RunWith(RobolectricTestRunner.class)
public class BannersAndThemesTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void bannersOpenSearchARestaurantAThemeOrHotPicksAndThemesListTheirRestaurants() {
        MainActivity main = run.launch();
        View root = main.getWindow().getDecorView();
        ListRestaurantAndBanner list = main.findViewById(R.id.main_act_listResAndBanner);
        // Malaysia's banners: a search, a restaurant, a theme, and one without keywords
        AppRun.waitFor("the banners and themes", () -> list.mBanners.size() == 4 && ServiceHost.allThemes != null);

        tapBanner(main, 2);
        ThemeResultActivity theme = run.follow(ThemeResultActivity.class);
        AppRun.waitFor("Date Night's restaurants", () -> names(theme).equals(Arrays.asList("Golden Dragon Dim Sum", "Sakura Sushi Bar")));

        tapBanner(main, 1);
        // The restaurant detail is checked only as an intent and is not built. Popping the intent
        // here keeps it from standing ahead of the theme intent that the later follow expects.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RestaurantDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101L, detail.getLongExtra("RESTAURANT_ID", 0));

        tapBanner(main, 0);
        // The search banner starts no activity: it switches the main pager to page 1 and fills the
        // search field with the banner's keyword.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.main_act_viewpager)).getCurrentItem());
        assertEquals("sushi", ((TextView) main.findViewById(R.id.search_frag_searchEditText)).getText().toString());

        // a banner without keywords opens hot picks, whatever its type
        main.findViewById(R.id.top_menu_logo_button).performClick();
        tapBanner(main, 3);
        AppRun.waitFor("hot picks", () -> HomeTest.names(main).equals(Arrays.asList("Golden Dragon Dim Sum",
                "Nasi Lemak Corner", "Penang Spice Kitchen", "Sakura Sushi Bar")));

        AppRun.tap(root, "Special themes");
        AppRun.scrollTo(root, "Local Eats");
        AppRun.tap(root, "Local Eats");
        ThemeResultActivity localEats = run.follow(ThemeResultActivity.class);
        AppRun.waitFor("Local Eats' restaurants", () -> names(localEats).equals(Arrays.asList("Nasi Lemak Corner", "Penang Spice Kitchen")));
    }

    /** Swipes the banner strip to the banner of that index in the server's list, and taps it. */
    static void tapBanner(MainActivity main, int index) {
        RecyclerView banners = main.findViewById(R.id.recyclerview_banners);
        int first = ((LinearLayoutManager) banners.getLayoutManager()).findFirstVisibleItemPosition();
        // Positions are treated as repeating the four banners, so position mod 4 is the banner
        // index. With the first visible item at 6, the result is 6 - 2 + 4 + 2 = 10 for index 2, a
        // position in the next block ahead of the one shown.
        int position = first - first % 4 + 4 + index;
        banners.scrollToPosition(position);
        // scrollToPosition takes effect only on the next layout pass, which the looper runs in
        // waitFor let happen. Until then the holder is null.
        AppRun.waitFor("banner " + index, () -> banners.findViewHolderForAdapterPosition(position) != null);
        banners.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.viewholder_app_banner_iv).performClick();
    }

    static List<String> names(ThemeResultActivity activity) {
        List<String> out = new ArrayList<>();
        // Only Restaurant entries are kept, so items of any other type in the list's data leave
        // the name order unchanged.
        for (Object o : ((ListRestaurant) activity.findViewById(R.id.theme_result_act_restList)).mData) {
            if (o instanceof Restaurant) out.add(((Restaurant) o).getName());
        }
        return out;
    }
}
