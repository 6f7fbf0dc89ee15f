/*
 * Opens Search from the top menu and follows three routes into SearchKeyWordActivity: a
 * recommended cuisine shown on an empty search, a category typed in capitals, and a state name.
 * Each time, the screen's title and its listed restaurant names are compared in order. names waits
 * until rows finds at least one result, then puts the screen's title in front. rows walks the view
 * tree, collecting every view whose id is result_search_title. The cuisine step also counts
 * LocationClient's country listeners before following the screen and after closing it, so closing
 * the screen must leave that count unchanged.
 */
package com.ixvero.android.activity;

import static com.ixvero.android.AppRun.tap;
import static com.ixvero.android.AppRun.waitFor;
import static com.ixvero.android.AppRun.withText;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvero.android.AppRun;
import com.ixvero.android.Models.Service.LocationClient;
import com.ixvero.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 6: the cuisine, category and state rows of the search open SearchKeyWordActivity's result lists. */
@RunWith(RobolectricTestRunner.class)
public class CuisineCategoryStateListTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void recommendedCuisineAndTypedCategoryAndStateListTheirRestaurantsNearestFirst() throws Exception {
        MainActivity main = run.launch();
        main.findViewById(R.id.topMenu_search_button).performClick();

        // a cuisine of the recommendations shown on an empty search
        View search = main.findViewById(R.id.search_frag_searchKeyWord);
        // The recommendation layout may not exist yet when Search opens, so it is null-checked
        // before the Chinese label is looked for inside it.
        waitFor("the recommended cuisines", () -> search.findViewById(R.id.search_recommendation_layout_cusine) != null
                && withText(search.findViewById(R.id.search_recommendation_layout_cusine), "Chinese") != null);
        tap(search.findViewById(R.id.search_recommendation_layout_cusine), "Chinese");
        // The baseline is read before run.follow, and the check after run.close expects the same
        // number.
        int countryListeners = AppRun.registered(LocationClient.sharedInstance(), "mCountryChangeListeners");
        SearchKeyWordActivity cuisine = run.follow(SearchKeyWordActivity.class);
        // The first entry is the title; the rest are restaurant names in the order the list shows
        // them.
        assertEquals(Arrays.asList("Chinese", "Golden Dragon Dim Sum"), names(cuisine));
        // once closed, the screen's list no longer listens for country changes
        run.close(cuisine);
        assertEquals(countryListeners, AppRun.registered(LocationClient.sharedInstance(), "mCountryChangeListeners"));

        // typed in capitals, the category is still found (its title then goes unhighlighted)
        SearchScreen.tapResult(main, "FAMILY", "Family Friendly");
        SearchKeyWordActivity category = run.follow(SearchKeyWordActivity.class);
        assertEquals(Arrays.asList("Family Friendly", "Golden Dragon Dim Sum", "Nasi Lemak Corner"), names(category));
        // Tapping a row opens the restaurant's details; 0 is only the default for a missing extra,
        // so 101 shows the id was passed.
        tap(category.findViewById(R.id.searchKeyWordAct_searchKeyWord), "Nasi Lemak Corner");
        assertEquals(101L, run.follow(RestaurantDetailActivity.class).getIntent().getLongExtra("RESTAURANT_ID", 0));

        // A lower-case part of the state's name is enough to find it.
        SearchScreen.tapResult(main, "lumpur", "Kuala Lumpur");
        assertEquals(Arrays.asList("Kuala Lumpur", "Golden Dragon Dim Sum", "Nasi Lemak Corner"),
                names(run.follow(SearchKeyWordActivity.class)));
    }

    /** The screen's title, then the names of the restaurants that it lists, once they have come. */
    private static List<String> names(SearchKeyWordActivity screen) {
        // Waits for at least one result row, as the title alone does not show that the list has
        // loaded.
        waitFor("the results", () -> rows(screen.findViewById(R.id.searchKeyWordAct_searchKeyWord)).size() > 0);
        List<String> names = new ArrayList<>();
        names.add(((TextView) screen.findViewById(R.id.titleTextView)).getText().toString());
        names.addAll(rows(screen.findViewById(R.id.searchKeyWordAct_searchKeyWord)));
        return names;
    }

    private static List<String> rows(View view) {
        List<String> out = new ArrayList<>();
        // Only views with this id are collected, so other text in the list is skipped.
        if (view.getId() == R.id.result_search_title) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Children are visited in index order and recursed into, so names come out in layout
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(rows(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }
}
