/*
 * Searches a place, follows its row into LocationMapActivity, and checks the map's markers, a
 * marker's card and its link to the restaurant detail, then the filter panel twice: once narrowing
 * to one marker, and once matching nothing so that the no-result dialog appears. Markers are read
 * through MapGiven by screen, and the helpers below either find one by title, list all titles in
 * order, or look up the dialog by its tag. The receiver count, taken before the map opens and
 * compared after it closes, shows that closing the screens leaves no broadcast receivers behind.
 */
package com.ixvero.android.activity;

import static com.ixvero.android.AppRun.tap;
import static com.ixvero.android.AppRun.waitFor;
import static com.ixvero.android.AppRun.withText;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.maps.MapGiven;
import com.google.android.gms.maps.model.Marker;
import com.ixvero.android.AppRun;
import com.ixvero.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 7: a place found by the search opens LocationMapActivity, the restaurants near it on the map and as cards, and its filter. */
@RunWith(RobolectricTestRunner.class)
public class NearbyMapTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void placeShowsNearbyRestaurantsAsMarkersAndCardsAndTheFilterNarrowsThem() throws Exception {
        MainActivity main = run.launch();
        main.findViewById(R.id.topMenu_search_button).performClick();
        View search = main.findViewById(R.id.search_frag_searchKeyWord);
        ((EditText) main.findViewById(R.id.search_frag_searchEditText)).setText("kuala");
        String place = "Bukit Bintang, Kuala Lumpur, Malaysia";
        // Search results arrive asynchronously, and tapping before the place row exists would find
        // nothing to click.
        waitFor("the place row", () -> withText(search, place) != null);
        tap(search, place);

        // Counted before the map screen opens, so the final comparison covers everything the map
        // and detail screens registered.
        int receivers = AppRun.receivers();
        LocationMapActivity screen = run.follow(LocationMapActivity.class);
        assertEquals(place, ((TextView) screen.findViewById(R.id.activity_location_map_title_address)).getText().toString());
        // both pages of the restaurants nearest to the place: all thirteen of the stand-in's
        waitFor("the markers", () -> MapGiven.markers(screen).size() == 13);

        // a marker's tap shows its card and info window; the window opens the restaurant
        screen.onMarkerClick(marker(screen, "Nasi Lemak Corner"));
        View cards = screen.findViewById(R.id.activity_location_map_restaurant_display_item);
        waitFor("the card", () -> withText(cards, "Nasi Lemak Corner") != null);
        tap(screen.findViewById(R.id.activity_location_map_linear_layout), "Nasi Lemak Corner");
        RestaurantDetailActivity detail = run.follow(RestaurantDetailActivity.class);
        // 0 is only the fallback when the extra is absent, so 101 proves that the window passed
        // the restaurant's id.
        assertEquals(101L, detail.getIntent().getLongExtra("RESTAURANT_ID", 0));
        // Closing the detail leaves the map screen active for the filter steps that follow.
        run.close(detail);

        // the filter: a 50% minimum leaves one restaurant
        screen.findViewById(R.id.search_indicator).performClick();
        // The filter panel's views exist only once the panel is shown, so a null applyButton means
        // it has not opened yet.
        waitFor("the filter", () -> screen.findViewById(R.id.applyButton) != null);
        screen.findViewById(R.id.discount50).performClick();
        screen.findViewById(R.id.applyButton).performClick();
        // The whole title list is compared, so this also proves that the other twelve markers were
        // removed, not only that this one remains.
        waitFor("the filtered markers", () -> titles(screen).equals(List.of("Golden Dragon Dim Sum")));
        assertEquals("Filters are on", ((TextView) screen.findViewById(R.id.filters_are_on_indicator_new)).getText().toString());

        // a filter that nothing matches says so, and its button opens the filter again
        screen.findViewById(R.id.search_indicator).performClick();
        waitFor("the filter", () -> screen.findViewById(R.id.applyButton) != null);
        screen.findViewById(R.id.selectCuisineLayout).performClick();
        tap(screen.findViewById(R.id.cuisineFilterFlowLayout), "Japanese");
        screen.findViewById(R.id.applyButton).performClick();
        waitFor("the no-result dialog", () -> noResultDialog(screen) != null);
        assertEquals(0, MapGiven.markers(screen).size());
        noResultDialog(screen).getView().findViewById(R.id.dialog_filter_no_result_found_change_filter).performClick();
        waitFor("the filter again", () -> screen.findViewById(R.id.applyButton) != null);

        // closed, the screens keep no receiver
        run.close(screen);
        assertEquals(receivers, AppRun.receivers());
    }

    /**
     * Linear search by title. Throwing AssertionError makes a missing marker fail with its name
     * instead of a NullPointerException at onMarkerClick.
     */
    private static Marker marker(LocationMapActivity screen, String title) {
        for (Marker marker : MapGiven.markers(screen)) if (title.equals(marker.getTitle())) return marker;
        throw new AssertionError("no marker " + title);
    }

    /**
     * Titles in the order MapGiven.markers returns them; an empty map gives an empty list.
     */
    private static List<String> titles(LocationMapActivity screen) {
        List<String> out = new ArrayList<>();
        for (Marker marker : MapGiven.markers(screen)) out.add(marker.getTitle());
        return out;
    }

    /**
     * Null until the dialog is added, so the same lookup serves as the wait condition and then as
     * the way to reach its button.
     */
    private static Fragment noResultDialog(LocationMapActivity screen) {
        return screen.getSupportFragmentManager().findFragmentByTag("FILTER NO RESULT MESSAGE");
    }
}
