/*
 * Opens the same search filter from three hosts (Home on MainActivity, the Search page and
 * LocationMapActivity) and on each checks that applying a 40% minimum discount narrows what that
 * host lists. On each host it then reopens the filter, changes it to 20%, taps outside and answers
 * No in the alert. The filter must then close, keep the earlier result and leave the host running.
 * The apply and discardWithNo helpers find the open filter by the container it is added to, so
 * both wait for the fragment to appear first and to be gone at the end.
 */
package com.ixvero.android.MPView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ixvero.android.AppRun;
import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.R;
import com.ixvero.android.activity.LocationMapActivity;
import com.ixvero.android.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Job 4: the filter from Home, Search and the area map; "No" on unsaved changes closes it on each host. */
@RunWith(RobolectricTestRunner.class)
public class SearchFilterTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void filtersReachTheListsOfEachHostAndNoClosesUnsavedChanges() {
        MainActivity main = run.launch();
        // The list must hold its first page of ten before the filter opens, so that the narrowed
        // list below cannot be one that is still loading.
        AppRun.waitFor("the nearest list", () -> HomeTest.names(main).size() == 10);
        // Home: a minimum discount of 40% leaves the two restaurants that give it
        main.findViewById(R.id.main_act_filter_copy).performClick();
        apply(main, R.id.search_filter_container);
        AppRun.waitFor("the filtered list", () -> HomeTest.names(main).equals(Arrays.asList("Golden Dragon Dim Sum", "Nasi Lemak Corner")));
        main.findViewById(R.id.main_act_filter_copy).performClick();
        discardWithNo(main, R.id.search_filter_container, R.id.search_filter_dark_view);
        // The 20% chosen in discardWithNo is thrown away, so the list must still show the 40%
        // result.
        assertEquals(Arrays.asList("Golden Dragon Dim Sum", "Nasi Lemak Corner"), HomeTest.names(main));

        // Search: the same filter narrows the suggestions for "a"
        main.findViewById(R.id.topMenu_search_button).performClick();
        ((EditText) main.findViewById(R.id.search_frag_searchEditText)).setText("a");
        AppRun.waitFor("the suggestions", () -> AppRun.withText(main.findViewById(R.id.search_frag_searchKeyWord), "Sakura Sushi Bar") != null);
        main.findViewById(R.id.filter_button_layout).performClick();
        apply(main, R.id.search_filter_container);
        // Sakura Sushi Bar dropping out of the suggestions shows that the filter reached the
        // search, while Golden Dragon Dim Sum, one of Home's two 40% restaurants, must remain.
        AppRun.waitFor("the filtered suggestions", () -> AppRun.withText(main.findViewById(R.id.search_frag_searchKeyWord), "Sakura Sushi Bar") == null);
        assertTrue(AppRun.withText(main.findViewById(R.id.search_frag_searchKeyWord), "Golden Dragon Dim Sum") != null);
        // once the filter is closed, a touch on the search field lets the user type again
        EditText search = main.findViewById(R.id.search_frag_searchEditText);
        // A single ACTION_DOWN at (1, 1), with no up, is enough for the field to leave TYPE_NULL.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertNotEquals(InputType.TYPE_NULL, search.getInputType());
        main.findViewById(R.id.filter_button_layout).performClick();
        discardWithNo(main, R.id.search_filter_container, R.id.search_filter_dark_view);

        // the area map, opened from a place found by the search
        ((EditText) main.findViewById(R.id.search_frag_searchEditText)).setText("Kuala Lumpur");
        // scrollTo brings the place's row into the list and returns it, and the tap then searches
        // from that view's root by the same text.
        AppRun.tap(AppRun.scrollTo(main.findViewById(R.id.search_frag_searchKeyWord), "Bukit Bintang, Kuala Lumpur, Malaysia").getRootView(),
                "Bukit Bintang, Kuala Lumpur, Malaysia");
        LocationMapActivity map = run.follow(LocationMapActivity.class);
        // More than two restaurants must show before filtering, so the two left afterwards show a
        // real narrowing.
        AppRun.waitFor("the area's restaurants", () -> names(map).size() > 2);
        map.findViewById(R.id.search_indicator).performClick();
        apply(map, R.id.activity_location_map_container);
        // The map's list gives the two restaurants in the opposite order to Home's.
        AppRun.waitFor("the area's filtered restaurants", () -> names(map).equals(Arrays.asList("Nasi Lemak Corner", "Golden Dragon Dim Sum")));
        map.findViewById(R.id.search_indicator).performClick();
        discardWithNo(map, R.id.activity_location_map_container, R.id.activity_location_map_dark_view);
    }

    /** Picks a minimum discount of 40% in the open filter and applies it. */
    static void apply(FragmentActivity host, int container) {
        // The filter is found only as a fragment in the host's given container, and the taps below
        // need it attached.
        AppRun.waitFor("the filter", () -> host.getSupportFragmentManager().findFragmentById(container) != null);
        host.findViewById(R.id.discount40).performClick();
        host.findViewById(R.id.applyButton).performClick();
        AppRun.waitFor("the filter to close", () -> host.getSupportFragmentManager().findFragmentById(container) == null);
    }

    /** Changes the open filter, taps outside it, and answers "No" to applying the change: it closes. */
    static void discardWithNo(FragmentActivity host, int container, int outside) {
        AppRun.waitFor("the filter", () -> host.getSupportFragmentManager().findFragmentById(container) != null);
        // A change is made first so that the outside tap has something unapplied and brings up the
        // alert, which is then looked up by its tag.
        host.findViewById(R.id.discount20).performClick();
        host.findViewById(outside).performClick();
        AppRun.dialog(host, "SEARCH FILTER ALERT DIALOG").findViewById(R.id.no_button).performClick();
        AppRun.waitFor("the filter to close", () -> host.getSupportFragmentManager().findFragmentById(container) == null);
        // After No, the alert's fragment is gone too, and the host is not finishing, so No closes
        // only the filter.
        assertNull(host.getSupportFragmentManager().findFragmentByTag("SEARCH FILTER ALERT DIALOG"));
        assertFalse(host.isFinishing());
    }

    /**
     * Collects, in order, the names of the Restaurant entries in the map list's mData and skips
     * entries of any other type.
     */
    static List<String> names(LocationMapActivity map) {
        List<String> out = new ArrayList<>();
        for (Object o : ((ListRestaurant) map.findViewById(R.id.activity_location_map_restaurant_display_item)).mData) {
            if (o instanceof Restaurant) out.add(((Restaurant) o).getName());
        }
        return out;
    }
}
