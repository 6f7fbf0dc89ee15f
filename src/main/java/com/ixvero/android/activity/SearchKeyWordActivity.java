/*
 * Lists restaurants that match one keyword: a cuisine, a category or a location, chosen by the
 * `TYPE` extra. The `TITLE` extra serves as both the query and the bar title. `onCreate` sends the
 * matching request, builds the views and slides in a loading banner. Every response, success or
 * error, goes through `getResultSuccess`, which fills `SearchKeyWordControl` on the main thread
 * and hides the banner shortly after. Successful results are logged as page views and ordered by
 * the user's location first. Tapping a result opens `RestaurantDetailActivity` for its id, but
 * taps are ignored while the banner shows.
 */
package com.ixvero.android.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;

import com.ixvero.android.MPView.LoadingControl;
import com.ixvero.android.MPView.NavigationBar;
import com.ixvero.android.MPView.SearchKeyWordControl;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.Models.SearchItem;
import com.ixvero.android.Models.Service.LocationClient;
import com.ixvero.android.Models.Service.NetworkingArrayListener;
import com.ixvero.android.Models.Service.NetworkingClient;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.Models.Track;
import com.ixvero.android.R;
import com.ixvero.android.controller.TrackingController;

import java.util.ArrayList;

public class SearchKeyWordActivity extends Activity {
    public static final String TITLE = "TITLE";
    public static final String TYPE = "TYPE";
    /**
     * The caller must put one of these codes under `TYPE`. Only 1, 2 and 3 send a request, so with
     * 0, 4 or any other value nothing calls `getResultSuccess` and the banner stays shown.
     */
    private static final int TYPE_RESTAURANT = 0;
    private static final int TYPE_CUISINE = 1;
    private static final int TYPE_CATEGORY = 2;
    private static final int TYPE_LOCATION = 3;
    private static final int TYPE_SEARCH_HISTORY = 4;

    /**
     * Static, so it holds the type of the most recently created instance rather than one value per
     * screen.
     */
    public static int mType;
    private SearchKeyWordControl mSearchKeyWord;
    private LoadingControl mLoading;
    /**
     * Tracks whether the banner is in or sliding in; `showLoading` and `hideLoading` act only on a
     * state change, and it also blocks result taps.
     */
    private boolean mShowLoading = false;
    /**
     * Length in milliseconds of both banner slide animations.
     */
    private int mDuration = 300;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewHelper.activitySelect = this;
        setContentView(R.layout.act_search_key_word);
        Intent intent = getIntent();

        // A missing extras bundle throws here, and a missing `TYPE` reads as 0, which is
        // `TYPE_RESTAURANT`.
        final String titleData = intent.getExtras().getString(TITLE);
        mType = intent.getExtras().getInt(TYPE);

        if (mType == TYPE_CUISINE) {
            // The request starts before `iniSearchKeyWord` assigns `mSearchKeyWord`. This works
            // because `getResultSuccess` posts to the main looper, and `onCreate` is itself
            // running there, so the posted work runs only after `onCreate` returns.
            NetworkingClient.sharedInstance().getRestaurantsByCuisine(titleData, new NetworkingArrayListener<SearchItem>() {
                @Override
                public void onSuccess(@NonNull ArrayList<SearchItem> arrayList) {
                    TrackingController.INSTANCE.addTracking(new Track(
                            null,
                            Track.Category.PageView,
                            Track.PageView.SearchKeywordCuisine.getString(), titleData));

                    // Tracking is logged before ordering, and recommendations are never requested
                    // for these results.
                    ArrayList<SearchItem> searchItems = LocationClient.sharedInstance().orderByMyLocation(arrayList);
                    getResultSuccess(searchItems, false);
                }

                @Override
                public void onError(int errorCode, String message) {
                    // An error is shown as an empty list and the message is dropped; going through
                    // `getResultSuccess` still hides the banner.
                    getResultSuccess(new ArrayList<SearchItem>(), false);
                }
            });
        } else if (mType == TYPE_CATEGORY) {
            NetworkingClient.sharedInstance().getRestaurantsByCategory(titleData, new NetworkingArrayListener<SearchItem>() {
                @Override
                public void onSuccess(@NonNull ArrayList<SearchItem> arrayList) {
                    TrackingController.INSTANCE.addTracking(new Track(
                            null,
                            Track.Category.PageView,
                            Track.PageView.SearchKeywordType.getString(), titleData));

                    ArrayList<SearchItem> searchItems = LocationClient.sharedInstance().orderByMyLocation(arrayList);
                    getResultSuccess(searchItems, false);
                }

                @Override
                public void onError(int errorCode, String message) {
                    getResultSuccess(new ArrayList<SearchItem>(), false);
                }
            });
        } else if (mType == TYPE_LOCATION) {
            NetworkingClient.sharedInstance().getRestaurantsByLocation(titleData, new NetworkingArrayListener<SearchItem>() {
                @Override
                public void onSuccess(@NonNull ArrayList<SearchItem> arrayList) {
                    TrackingController.INSTANCE.addTracking(new Track(
                            null,
                            Track.Category.PageView,
                            Track.PageView.SearchTagLocation.getString(), titleData));

                    ArrayList<SearchItem> searchItems = LocationClient.sharedInstance().orderByMyLocation(arrayList);
                    getResultSuccess(searchItems, false);
                }

                @Override
                public void onError(int errorCode, String message) {
                    getResultSuccess(new ArrayList<SearchItem>(), false);
                }
            });
        }

        iniLoading();
        iniSearchKeyWord();

        /** Title bar */
        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.searchKeyWordAct_nv);
        navigationBar.setListener(new NavigationBar.OnBackButtonClickListener() {
            @Override
            public void onBackButtonClick() {
                // Finishes whichever activity last registered in `ViewHelper`; this screen
                // registers itself on create and restart, so that is normally this screen.
                ViewHelper.activitySelect.finish();
            }
        });

        navigationBar.setText(titleData);
        // Called after `iniLoading` so `mLoading` exists. `mShowLoading` starts false, so this
        // always animates once.
        showLoading();
        // The screen name is the keyword with a prefix, so a title of "Sushi" is reported as
        // "Search-Sushi".
        ServiceHost.handleScreenTrackingAnalytics("Search-" + titleData);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ViewHelper.activitySelect = this;
    }

    public void showLoading() {
        if (mShowLoading) {
            return;
        }

        mShowLoading = true;

        // Fallback lookup in case this runs before `iniLoading`; `onCreate` calls `iniLoading`
        // first.
        if (mLoading == null) {
            mLoading = (LoadingControl) findViewById(R.id.searchKeyWordAct_loading);
            mLoading.setBGColor(R.color.lightRed);
        }

        mLoading.setVisibility(View.VISIBLE);
        mLoading.beginAnimation();

        // Counts from the `dp100` dimension down to 0 and applies it as a negative top margin,
        // sliding the banner down into place. If the dimension resolves to 200 px, the margin goes
        // from -200 to 0 over 300 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofInt((int) getResources().getDimension(R.dimen.dp100), 0);
        valueAnimator.setDuration(mDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                FrameLayout.LayoutParams h = (FrameLayout.LayoutParams) mLoading.getLayoutParams();
                // The cast requires the banner's parent to be a `FrameLayout`; any other parent
                // throws `ClassCastException`.
                h.topMargin = -value;
                mLoading.setLayoutParams(h);
            }
        });

        valueAnimator.start();
    }

    public void hideLoading() {
        // A second call while hidden returns at once, so the slide-out never runs twice.
        if (!mShowLoading) {
            return;
        }

        mShowLoading = false;

        // The reverse of `showLoading`: the margin goes from 0 to minus the dimension, moving the
        // banner up out of view.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, (int) getResources().getDimension(R.dimen.dp100));
        valueAnimator.setDuration(mDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                FrameLayout.LayoutParams h = (FrameLayout.LayoutParams) mLoading.getLayoutParams();
                h.topMargin = -value;
                mLoading.setLayoutParams(h);
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The spinner is stopped and the view removed only when the slide-out completes,
                // so it stays visible while moving.
                mLoading.stopAnimation();
                mLoading.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    private void iniLoading() {
        mLoading = (LoadingControl) findViewById(R.id.searchKeyWordAct_loading);
        mLoading.setBGColor(R.color.lightRed);
    }

    private void iniSearchKeyWord() {
        mSearchKeyWord = (SearchKeyWordControl) findViewById(R.id.searchKeyWordAct_searchKeyWord);


        mSearchKeyWord.showRecentSearches(false);
        mSearchKeyWord.onItemClickListener = new Runnable() {
            @Override
            public void run() {
                // Taps are ignored until the results have been set and the banner hidden.
                if (mShowLoading) {
                    return;
                }

                // The id and country code are read from the control at tap time, so they reflect
                // the item just clicked.
                int mRestaurantIDSelect = mSearchKeyWord.getRestaurantID();
                String countryCode = mSearchKeyWord.getCountryCode();
                goRestaurantDetail(mRestaurantIDSelect, countryCode);
            }
        };
    }

    private void goRestaurantDetail(int restID, String code) {
        // Uses the shared current activity as the intent context, normally this screen.
        Intent intent = new Intent(ViewHelper.activitySelect, RestaurantDetailActivity.class);
        // The id is widened to `long` before being stored under `RESTAURANT_ID`.
        intent.putExtra("RESTAURANT_ID", (long)restID);
        startActivity(intent);
    }

    public void getResultSuccess(final ArrayList<SearchItem> searchItems, final Boolean shouldShowRecommendation) {
        // Posting to the main looper lets network callbacks arrive on any thread while view
        // updates still happen on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mSearchKeyWord.setData(searchItems, "", shouldShowRecommendation);

                // This inner `Handler` is built on the main thread, so it is also bound to the
                // main looper. The banner starts hiding 500 ms after the data is set and the slide
                // then takes 300 ms, so it is gone about 800 ms after the results are applied.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                    }
                }, 500);
            }
        });
    }
}
