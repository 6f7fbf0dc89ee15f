package com.ixvero.android.activity;

import static com.ixvero.android.AppRun.tap;
import static com.ixvero.android.AppRun.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvero.android.AppRun;
import com.ixvero.android.R;

/** The search page of MainActivity, as a user works it: type, then tap a result row. */
final class SearchScreen {
    private SearchScreen() {
    }

    /** Opens the search page, types the text and taps the result row of that title, once it is shown. */
    static void tapResult(MainActivity main, String typed, String title) {
        main.findViewById(R.id.topMenu_search_button).performClick();
        View list = main.findViewById(R.id.search_frag_searchKeyWord);
        ((EditText) main.findViewById(R.id.search_frag_searchEditText)).setText(typed);
        waitFor("the row " + title, () -> row(list, title) != null);
        tap(row(list, title), title);
    }

    /** Opens the restaurant's detail from its search row, once its data has come. */
    static RestaurantDetailActivity openRestaurant(AppRun run, MainActivity main, String name) {
        tapResult(main, name.substring(0, 6).toLowerCase(), name);
        RestaurantDetailActivity detail = run.follow(RestaurantDetailActivity.class);
        waitFor("the detail", () -> name.equals(((TextView) detail.findViewById(R.id.name_tv)).getText().toString()));
        return detail;
    }

    /** The title of the result row (restaurant, cuisine, category or state) that reads so, or null. */
    static View row(View view, String title) {
        if (view.getId() == R.id.result_search_title && title.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = row(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }
}
