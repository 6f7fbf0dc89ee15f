package com.ixvero.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ixvero.android.AppRun;
import com.ixvero.android.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 8: RestaurantFilterActivity, the best offer / booking / favourite list. Nothing in the app
 * opens it (SearchFragment.goRestaurantFilter is reached only from itemClick, which nothing calls),
 * so it starts as Android starts it, with the TITLE extra that goRestaurantFilter sends. Its code
 * asks the server for nothing, so its list stays empty.
 */
@RunWith(RobolectricTestRunner.class)
public class BestListTest {
    @Rule public AppRun run = new AppRun();

    @Test
    public void opensUnderItsTitleWithAnEmptyListAndBackClosesIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestaurantFilterActivity.class)
                .putExtra(RestaurantFilterActivity.TITLE, "Best offer");
        RestaurantFilterActivity screen = Robolectric.buildActivity(RestaurantFilterActivity.class, intent).setup().get();

        assertEquals("Best offer", ((TextView) screen.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.restFilter_act_restList)).getChildCount());
        screen.findViewById(R.id.backButton).performClick();
        assertTrue(screen.isFinishing());
    }
}
