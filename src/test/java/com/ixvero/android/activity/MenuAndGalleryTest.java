/*
 * Drives one restaurant's detail screen, reached through the search, into its menu, its food
 * gallery with a full-screen image, and its promotion pager, checking what each shows. The menu is
 * compared as one flat list of texts in layout order, and the pagers are identified by their
 * "n/total" titles. The detail activity stays open throughout, so each step starts with another
 * click on it after the previous screen was followed.
 */
package com.ixvero.android.activity;

import static com.ixvero.android.AppRun.tap;
import static com.ixvero.android.AppRun.waitFor;
import static com.ixvero.android.activity.AppStartTest.texts;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixvero.android.AppRun;
import com.ixvero.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Job 10: a restaurant's menu, its gallery with the full-screen images, and its promotions' pager. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndGalleryTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void menuGalleryFullImagesAndPromotionsShowTheRestaurantsOwn() {
        MainActivity main = run.launch();
        RestaurantDetailActivity detail = SearchScreen.openRestaurant(run, main, "Nasi Lemak Corner");

        // each food category under its menu's name, then its dishes; a dish with no price shows "-"
        detail.findViewById(R.id.row_menu).performClick();
        // run.follow picks up the activity the click started, and the info panel is the root whose
        // texts are collected in order, so a category's name, its menu's name and each dish's
        // name, price and description must appear in exactly this sequence.
        View menu = run.follow(MenuActivity.class).findViewById(R.id.menu_act_infoPanel);
        assertEquals(Arrays.asList("Rice", "Main menu", "Nasi Lemak Ayam", "12.90", "Coconut rice with fried chicken",
                "Nasi Goreng Kampung", "10.90", "Village-style fried rice",
                "Grill", "Main menu", "Ikan Bakar", "-", "Grilled fish of the day, priced by weight"), texts(menu));

        // the food gallery opens the grid: the banner, three food images and the menu image, under their titles
        ((RecyclerView) detail.findViewById(R.id.restaurantDetail_food)).getChildAt(0).performClick();
        RestaurantDetailGalleryAct gallery = run.follow(RestaurantDetailGalleryAct.class);
        RecyclerView grid = gallery.findViewById(R.id.resDetail_gallery_grid);
        // The grid binds its cells asynchronously, so clicking before all eight exist could miss.
        // Child 2 is the "Food" title and children 3, 4 and 5 its three images, so child 4 is the
        // second one and the pager reads "2/3".
        waitFor("the grid", () -> grid.getChildCount() == 8);
        assertEquals("Food", ((TextView) grid.getChildAt(2)).getText().toString());
        grid.getChildAt(4).performClick();
        FullImageViewPagerActivity image = run.follow(FullImageViewPagerActivity.class);
        waitFor("the second of the three food images", () -> "2/3".equals(title(image)));

        // tap finds the promotion by its text inside the detail's promotion list. "1/1" shows the
        // pager holds this restaurant's single promotion.
        tap(detail.findViewById(R.id.restaurantDetail_inhouse_promo), "Weekday lunch deal");
        FullPromotionViewPagerActivity promotion = run.follow(FullPromotionViewPagerActivity.class);
        waitFor("the one promotion", () -> "1/1".equals(title(promotion)));
    }

    /**
     * Also called with the promotion screen, which therefore has to be a
     * FullImageViewPagerActivity subtype for this to compile.
     */
    private static String title(FullImageViewPagerActivity screen) {
        return ((TextView) screen.findViewById(R.id.titleTextView)).getText().toString();
    }
}
