package com.ixvero.android.MPView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.maps.model.LatLng;
import com.ixvero.android.AppRun;
import com.ixvero.android.R;
import com.ixvero.android.activity.LocationMapActivity;
import com.ixvero.android.activity.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 5: search by keyword, with suggestions as one types, recent searches, recommendations and places. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void suggestionsRecentSearchesRecommendationsAndPlacesFromTheServer() {
        MainActivity main = run.launch();
        main.findViewById(R.id.topMenu_search_button).performClick();
        View root = main.findViewById(R.id.search_frag_searchKeyWord);
        // before any text: what the server recommends in Malaysia, its restaurants, cuisines and areas
        AppRun.waitFor("the recommendations", () -> AppRun.withText(root, "Golden Dragon Dim Sum") != null
                && AppRun.withText(root, "Chinese") != null && AppRun.withText(root, "Penang") != null);

        // suggestions as one types, and a search kept as a recent one
        EditText text = main.findViewById(R.id.search_frag_searchEditText);
        text.setText("su");
        AppRun.waitFor("two suggestions", () -> AppRun.withText(root, "Sakura Sushi Bar") != null && AppRun.withText(root, "Golden Dragon Dim Sum") != null);
        text.setText("sus");
        AppRun.waitFor("one suggestion", () -> AppRun.withText(root, "Golden Dragon Dim Sum") == null && AppRun.withText(root, "Sakura Sushi Bar") != null);
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // a word that matches nothing says so
        text.setText("xyz");
        AppRun.waitFor("no results", () -> AppRun.withText(root, "No results found") != null);
        main.findViewById(R.id.clear_button_layout).performClick();
        AppRun.tap(AppRun.scrollTo(root, "sus").getRootView(), "sus");
        assertEquals("sus", text.getText().toString());
        AppRun.waitFor("the recent search's suggestion", () -> AppRun.withText(root, "Sakura Sushi Bar") != null);

        // places that the place search finds, above the server's own rows; one opens the area map
        text.setText("Kuala Lumpur");
        AppRun.tap(AppRun.scrollTo(root, "Bukit Bintang, Kuala Lumpur, Malaysia").getRootView(), "Bukit Bintang, Kuala Lumpur, Malaysia");
        Intent map = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LocationMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("Bukit Bintang, Kuala Lumpur, Malaysia", map.getStringExtra("AREA"));
        assertEquals(new LatLng(3.1466, 101.7101), map.getParcelableExtra("LATLNG"));
    }
}
