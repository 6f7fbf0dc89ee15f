/*
 * Drives a four-tab restaurant home screen: nearest (0), special themes (1), hot picks (2) and
 * trending (3). Each list tab fills one shared restaurant-and-banner list, and the theme tab swaps
 * in a theme collection view instead. Nearby restaurants are fetched in pages from the user's
 * location, passed through processRestaurant, sorted, and pushed to the list in a task posted to
 * the main looper. Hot picks and trending are paged separately and keep their own caches.
 * mPosition is shared by every helper, so the tab selected when a callback runs decides which list
 * it fills or sorts. Location updates, registered through iniPresenter, start a fresh page-0
 * nearby load, and applying a filter resets every page counter and list.
 */
package com.ixvero.android.MPView;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixvero.android.Models.AppBanner;
import com.ixvero.android.Models.Filter;
import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.Models.Service.KeyDatabase;
import com.ixvero.android.Models.Service.LocationClient;
import com.ixvero.android.Models.Service.NetworkingArrayListener;
import com.ixvero.android.Models.Service.NetworkingClient;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.Models.TimeSlot;
import com.ixvero.android.Models.Track;
import com.ixvero.android.R;
import com.ixvero.android.activity.MainActivity;
import com.ixvero.android.activity.OffpeakApplication;
import com.ixvero.android.activity.ThemeResultActivity;
import com.ixvero.android.controller.FirebaseTracking;
import com.ixvero.android.controller.TrackingController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class HomeFragment extends Fragment implements LocationClient.LocationChangeListener {

    /**
     * Restaurants shown on the nearest tab after filtering and sorting. Rebuilt from
     * mRestaurantsDefault when the user switches back to that tab.
     */
    public ArrayList<Restaurant> mRestaurants = new ArrayList<Restaurant>();
    /**
     * Nearby restaurants that processRestaurant did not reject outright; the source for rebuilding
     * mRestaurants on a tab switch.
     */
    public ArrayList<Restaurant> mRestaurantsDefault = new ArrayList<Restaurant>();
    /**
     * Trending cache. Page 0 replaces it, and later pages append only ids not already present.
     */
    private ArrayList<Restaurant> mRestaurantsByTrending;
    /**
     * Next nearby page to request. It is static, so its value outlives a recreated view. Each
     * successful nearby response increments it, even an empty one.
     */
    public static int mPageLookAround = 0;
    /**
     * Location of the last nearby load. getTrendingByPage will not run while this is null.
     */
    private Location mLocation;
    /**
     * Hot-pick cache. getCountHotPicks reads it to decide whether selecting the tab needs a
     * network call.
     */
    private ArrayList<Restaurant> mRestaurantsByHotPick;

    public ListRestaurantAndBanner mListResAndBanner;
    private SwipeRefreshLayout mSwipeRefreshListRestAndBanner;

    private ListCollection mListCollection;

    /**
     * mFilterCopy is the filter button; the list's filter indicator triggers it programmatically
     * through callOnClick.
     */
    private View mRootView, mFilterCopy;

    private TabLayout mTabLayout;
    /**
     * Selected tab index, matching the indexes given to the TabItems in iniTab.
     */
    private int mPosition = 0;
    /**
     * Set when a list tab is selected. It makes lookAroundComplete rebuild from the default list
     * instead of appending results, and makes the next UI post reset the list. That post clears it
     * again.
     */
    private boolean mIsChangeTab = false;

    private ArrayList<Restaurant> mTrendings;
    private ArrayList<Restaurant> mTrendingsDefault;

    private ArrayList<Restaurant> mHotPicks;
    private ArrayList<Restaurant> mHotPicksDefault;

    /**
     * Current filter, sent with every nearby, trending and hot-pick request.
     */
    public Filter mFilters;
    /**
     * Only mSelectDistace starts true, so the nearest and trending lists sort by ascending
     * distance unless a best-booking or best-promotion flag is set. updateOption turns dietary
     * flags on and never turns them off.
     */
    private boolean mSelectBestBook = false, mSelectBestPromotion = false, mSelectDistace = true,
            mSelectAvailableNow = false,
            mSelectHalal = false, mSelectNonHalal = false, mSelectPorkFree = false,
            mSelectVegetarian = false, mSelectNonVegetarian = false, mSelectDrink = false;

    /**
     * True while a nearby request is outstanding, which blocks further load-more calls from the
     * nearest tab. Any response, success or error, clears it.
     */
    private boolean mCheckAPICallRun = false;
    /**
     * While true, location updates are ignored unless loadWhenInternetAvailable is set.
     * Pull-to-refresh and the first processed location update clear it.
     */
    private boolean isFirst = true;
    /**
     * Kept so onDestroy can remove the same listener instance that iniPresenter registered.
     */
    private LocationClient.OnCountryChangeListener mCountryChangeListener;
    /**
     * Set by refreshAllData so that the first location update is handled even though isFirst is
     * still true.
     */
    private boolean loadWhenInternetAvailable = false;
    /**
     * Trending and hot-pick paging start at 0. Both advance only when a page returns
     * at least one restaurant.
     */
    private static int mPageTrending, mPageHotPick;
    /**
     * Taken from the container in onCreateView, and used later to build Filters and tab views.
     */
    private Context context;


    /**
     * Builds fresh lists, wires pull-to-refresh, the list's load-more hook, theme selection, the
     * tabs and the filter button. If ServiceHost.allRestaurant already holds results, it renders
     * them with no network call. The container must be non-null, because the context is read from
     * it.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = container.getContext();
        mFilters = new Filter(context);
        mFilters.setType(Filter.DisplayType.browsePreference);


        // The lists are recreated for each new view, but the static page counters keep their
        // values.
        mRestaurantsDefault = new ArrayList<>();
        mRestaurants = new ArrayList<>();

        mTrendingsDefault = new ArrayList<>();
        mTrendings = new ArrayList<>();

        mHotPicksDefault = new ArrayList<>();
        mHotPicks = new ArrayList<>();

        mRootView = inflater.inflate(R.layout.home_fragment, container, false);

        mSwipeRefreshListRestAndBanner = (SwipeRefreshLayout) mRootView.findViewById(R.id.main_act_swipeRefreshLayout_ListRestAndBanner);
        mSwipeRefreshListRestAndBanner.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing isFirst lets later location updates through onLocationChange, which the
                // refreshed location then triggers.
                isFirst = false;
                TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.Interaction, Track.Interaction.PullToRefresh.getString(), "Nearby"));
                refreshData();
            }
        });
        mSwipeRefreshListRestAndBanner.setEnabled(true);

        mListResAndBanner = (ListRestaurantAndBanner) mRootView.findViewById(R.id.main_act_listResAndBanner);
        mListResAndBanner.setFilter(mFilters);
        mListResAndBanner.setFilterListener(new ListRestaurantAndBanner.OnFilterIndicatorTapped() {
            @Override
            public void filterIndicatorTapped() {
                mFilterCopy.callOnClick();
            }
        });
        // Called when the list reaches its last item. The theme tab does nothing. Only the nearest
        // tab is guarded by mCheckAPICallRun, so hot picks and trending can send overlapping
        // load-more requests.
        mListResAndBanner.notifyLastItemHit = new Runnable() {
            @Override
            public void run() {
                if (mPosition == 0) {
                    if (!mCheckAPICallRun) {
                        loadMoreLookAround();
                    }
                } else if (mPosition == 2) {
                    getHotPickByPage(true);
                } else if (mPosition == 3) {
                    getTrendingByPage(true);
                }
            }
        };

        mListCollection = (ListCollection) mRootView.findViewById(R.id.main_act_listCollection);
        // On a theme tap, records analytics events and then opens ThemeResultActivity with the
        // theme's fields and a copy of the current filter in the intent.
        mListCollection.setListener(mFilters, new ListCollection.OnThemeInteractionListener() {
            @Override
            public void onThemeSelected(CollectionItem item) {
                TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.PageView, Track.PageView.Theme.getString(), String.valueOf(item.getThemeObj().id)));
                ServiceHost.handleEventTrackingAnalytics("HomeFragment", "Special-Themes-Theme-Click", "Go-Theme-Result-Activity-" + item.getThemeObj().id);
                Map<String, Object> param = new HashMap<>();
                param.put("theme_id", item.getThemeObj().id);
                FirebaseTracking.INSTANCE.addEvent("browse_restaurant_theme_view", param);

                // The static flag is raised before the launch so MainActivity can tell that the
                // theme result screen is showing.
                MainActivity.THEMERESULTACT = true;
                //show ThemeResultActivity
                Intent intent = new Intent(getActivity(), ThemeResultActivity.class);
                intent.putExtra("THEME_NAME", item.getThemeObj().Name);
                intent.putExtra("THEME_DESCRIPTION", item.getThemeObj().Decription);
                intent.putExtra("THEME_NUMBER", item.getThemeObj().Count);
                intent.putExtra("THEME_BG", item.getThemeObj().Img);
                intent.putExtra("THEME_ID", item.getThemeObj().id);
                intent.putExtra("filter", mFilters);
                // getActivity is null once the fragment is detached, and in that case no screen is
                // started.
                if (getActivity() != null) {
                    // On API 21 and later, the tapped item view takes part in a shared-element
                    // transition under the theme image transition name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options =
                                ActivityOptions.makeSceneTransitionAnimation(getActivity(), item, getString(R.string.theme_image_transition));
                        startActivity(intent, options.toBundle());
                    } else {
                        startActivity(intent);
                    }
                }
            }
        });
        // The tabs are added before the selection listener is set. So TabLayout's automatic
        // selection of the first added tab runs no tab-change code.
        iniTab();

        mFilterCopy = mRootView.findViewById(R.id.main_act_filter_copy);
        ((ImageView) mRootView.findViewById(R.id.main_act_filter_copy_ic)).setImageResource(R.drawable.ic_home_filter_red);
        // Opens the search filter fragment with the current filter. Applying a filter hides that
        // fragment and resets paging and every list, so the next requests start from page 0 with
        // the new filter.
        mFilterCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.PageView, Track.PageView.Filter.getString(), null));
                ((MainActivity) getActivity()).showScrollButton(false);
                ((MainActivity) Objects.requireNonNull(getActivity())).showSearchFilterFragment(mFilters, new SearchFilterFragment.OnSearchFilterInteractionListener() {
                    @Override
                    public void onFilterApply(@NotNull Filter filters) {
                        ((MainActivity) Objects.requireNonNull(getActivity())).hideSearchFilterFragment(true);

                        // The applied Filter object is adopted as is and shared with the list
                        // view.
                        mFilters = filters;
                        mListResAndBanner.setFilter(mFilters);

                        mPageLookAround = 0;
                        mPageTrending = 0;
                        mPageHotPick = 0;

                        // The lists are cleared in place, so any view that holds the same list
                        // objects sees them empty.
                        mRestaurants.clear();
                        mRestaurantsDefault.clear();

                        mTrendings.clear();
                        mTrendingsDefault.clear();

                        mHotPicks.clear();
                        mHotPicksDefault.clear();

                        // mRestaurantsDefault is empty at this point, so the loop does nothing and
                        // the nearest list is displayed empty. No request is sent here.
                        lookAroundComplete(mRestaurantsDefault);

                        // Hot picks redisplay the now empty mHotPicks. Trending is rebuilt from
                        // the empty default, so both tabs show nothing until their next fetch.
                        processReloadDataInTrendingOrHotPick(mHotPicksDefault, false);
                        processReloadDataInTrendingOrHotPick(mTrendingsDefault, true);

                    }
                });
            }
        });
        // ServiceHost.allRestaurant is a static cache shared with the network callbacks. Reusing
        // it avoids a reload when the view is recreated.
        if (ServiceHost.allRestaurant != null) {
            lookAroundComplete(ServiceHost.allRestaurant);
        }
        return mRootView;
    }

    /**
     * Removes the two listeners that iniPresenter added, so LocationClient no longer calls back
     * into a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        LocationClient.sharedInstance().removeOffpeakLocationListener(this);
        LocationClient.sharedInstance().removeCountryChangeListener(mCountryChangeListener);
        super.onDestroy();
    }

    /**
     * Refreshes the current tab, then posts a UI sync to the main looper. The sync resets the list
     * if a tab change is pending, redisplays nearest results with reset true, and stops the
     * spinner.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshData();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mIsChangeTab)
                    mListResAndBanner.resetUI();
                if (mPosition == 0)
                    mListResAndBanner.setData(mRestaurants, false, false, true);
                if (mPosition != 1) {
                    mListResAndBanner.setVisibility(View.VISIBLE);
                    mListCollection.setVisibility(View.GONE);
                }
                mIsChangeTab = false;
                mSwipeRefreshListRestAndBanner.setRefreshing(false);
            }
        });
    }

    /**
     * Reloads only when the user has moved. The saved location is split on underscores, and its
     * first two parts are parsed as doubles and passed with the current coordinates to
     * LocationClient.getDistance. A result below 100 only refreshes the list's time tables.
     * Otherwise the current location is saved and the active tab reloads. On the theme tab,
     * nothing reloads but the spinner is still turned on.
     */
    public void resetTimeTableData() {
        Location currentLocation = LocationClient.sharedInstance().getUserLocation();
        String oldLocation = KeyDatabase.getLocation(getContext());
        // With no saved location (null or empty), nothing happens at all. A saved value with fewer
        // than two parts, or with non-numeric parts, makes the parsing below throw.
        if (oldLocation != null && !oldLocation.equals("")) {
            String[] oldDataLocations = oldLocation.split("\\_");
            double oldLat = Double.valueOf(oldDataLocations[0]);
            double oldLng = Double.valueOf(oldDataLocations[1]);
            // check between two locations
            double distance = LocationClient.getDistance(oldLng, oldLat, currentLocation.getLatitude(), currentLocation.getLongitude());
            if (distance < 100) {
                Log.d("_location", "old");
                mListResAndBanner.resetTimeTableData();
            } else {
                Log.d("_location", "new");
                mSwipeRefreshListRestAndBanner.setRefreshing(true);
                KeyDatabase.saveLocation(getContext(), currentLocation.getLongitude(), currentLocation.getLatitude());
                if (mPosition == 0) {
                    reloadLookAround(currentLocation);
                } else if (mPosition == 2) {
                    getHotPickByPage(false);
                } else if (mPosition == 3) {
                    getTrendingByPage(false);
                }
            }
        }
    }

    /**
     * Turns dietary options on for two country codes and leaves every other country unchanged. The
     * comparison is exact, so "VN" does not match. Nothing here turns an option off.
     */
    public void updateOption() {
        String country = LocationClient.sharedInstance().getCountry().countryCode();
        if (country.equals("vn")) {
            mSelectVegetarian = true;
            mSelectNonVegetarian = true;
        } else if (country.equals("my")) {
            mSelectHalal = true;
            mSelectNonHalal = true;
            mSelectPorkFree = true;
        }
    }

    /**
     * Per-tab refresh. On nearest it only asks LocationClient for a new fix, and the load happens
     * later in onLocationChange. The theme tab only gets the spinner timeout.
     */
    public void refreshData() {
        switch (mPosition) {
            case 0:
                TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.PageView, Track.PageView.MainNearest.getString(), null));
                ServiceHost.handleEventTrackingAnalytics("HomeFragment", "Nearest-On-Refresh", "Refresh-Nearby-Restaurant-List");
                FirebaseTracking.INSTANCE.addEvent("refresh_restaurant_nearby", null);
                LocationClient.sharedInstance().refreshLocation();
                break;
            case 2:
                ServiceHost.handleEventTrackingAnalytics("HomeFragment", "Hot-Picks-On-Refresh", "Refresh-Hot-Picks-Restaurant-List");
                FirebaseTracking.INSTANCE.addEvent("refresh_restaurant_hotpick", null);
                getHotPickByPage(false);
                break;
            case 3:
                ServiceHost.handleEventTrackingAnalytics("HomeFragment", "Trending-On-Refresh", "Refresh-Trending-Restaurant-List");
                FirebaseTracking.INSTANCE.addEvent("refresh_restaurant_trending", null);
                reloadDataTrending();
                break;
        }
        // The spinner is forced off after 1500 ms, whether or not a request has finished. A plain
        // new Handler() binds to the calling thread's looper, so this method must run on a thread
        // that has one.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshListRestAndBanner.setRefreshing(false);
            }
        }, 1500);


    }

    /**
     * Reloads every list source at once. The trending reload only happens if trending is the
     * current tab. Setting loadWhenInternetAvailable lets onLocationChange handle the next update
     * even while isFirst is still true.
     */
    public void refreshAllData() {
        LocationClient.sharedInstance().refreshLocation();
        getHotPickByPage(false);
        reloadDataTrending();
        loadWhenInternetAvailable = true;
    }

    /**
     * Does nothing unless trending is the selected tab. Otherwise it resets the list, shows it,
     * and requests trending page 0.
     */
    public void reloadDataTrending() {
        if (mPosition == 3) {
            mListResAndBanner.resetUI();
            mListResAndBanner.setVisibility(View.VISIBLE);
            mListCollection.setVisibility(View.GONE);
            mSwipeRefreshListRestAndBanner.setRefreshing(true);
            getTrendingByPage(false);
        }
    }

    public void lookAroundComplete(ArrayList<Restaurant> results) {
        lookAroundComplete(results, false);
    }

    /**
     * In tab-switch mode (mIsChangeTab), results is ignored. mRestaurants is rebuilt from
     * mRestaurantsDefault, with restaurants checked by id against mRestaurants and then passed
     * through processRestaurant. Otherwise each result is filtered, and every result not rejected
     * is also added to the default list. In both modes the first true flag among best booking,
     * best promotion and distance picks the sort.
     */
    public void lookAroundComplete(ArrayList<Restaurant> results, final Boolean reset) {
        if (mIsChangeTab) {
            if (mRestaurants == null) {
                mRestaurants = new ArrayList<Restaurant>();
            } else {
                mRestaurants.clear();
            }

            Restaurant eachRestWithFilter;
            boolean isExisted = false;
            for (int i = 0; i < mRestaurantsDefault.size(); i++) {
                eachRestWithFilter = mRestaurantsDefault.get(i);
                if (mRestaurants.size() > 0) {
                    for (int j = 0; j < mRestaurants.size(); j++) {
                        if (mRestaurants.get(j).getId() == eachRestWithFilter.getId()) {
                            isExisted = true;
                            break;
                        } else {
                            isExisted = false;
                        }
                    }
                }
                if (!isExisted) {
                    processRestaurant(eachRestWithFilter);
                }
            }

            if (mSelectBestBook) {
                sortByBestBooking();
            } else if (mSelectBestPromotion) {
                sortByBestPromotion();
            } else if (mSelectDistace) {
                sortByDistance();
            }
        } else {
            // reset clears only the visible list. mRestaurantsDefault keeps growing, so a later
            // tab switch rebuilds from every page received.
            if (reset) {
                mRestaurants.clear();
            }
            Restaurant restaurant;
            for (int i = 0; i < results.size(); i++) {
                restaurant = results.get(i);
                // processRestaurant returns true only for a rejected restaurant, and those never
                // enter the default list. An accepted restaurant reaches mRestaurants only while
                // mPosition is 0 (see filterDistance).
                if (!processRestaurant(restaurant))
                    mRestaurantsDefault.add(restaurant);
            }

            if (mSelectBestBook) {
                sortByBestBooking();
            } else if (mSelectBestPromotion) {
                sortByBestPromotion();
            } else if (mSelectDistace) {
                sortByDistance();
            }
        }


        // View updates are posted to the main looper, so they run on the UI thread whichever
        // thread delivered the results.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mIsChangeTab)
                    mListResAndBanner.resetUI();
                // The list is only given nearest data while the nearest tab is showing, so a late
                // nearby response cannot overwrite hot-pick or trending content.
                if (mPosition == 0)
                    mListResAndBanner.setData(mRestaurants, false, false, reset);
                if (mPosition != 1) {
                    mListResAndBanner.setVisibility(View.VISIBLE);
                    mListCollection.setVisibility(View.GONE);
                }
                // The flag is cleared here, after the branch above has already read it, so only
                // the first completion after a tab switch rebuilds.
                mIsChangeTab = false;
                mSwipeRefreshListRestAndBanner.setRefreshing(false);
            }
        });
    }

    /**
     * Used by reloadLookAround. results is adopted only when mRestaurantsDefault is empty; then
     * that same list object becomes the default and is copied into mRestaurants without filtering.
     * Otherwise a copy of results replaces the default list, and the visible list is rebuilt from
     * it.
     */
    public void lookAroundReloadComplete(ArrayList<Restaurant> results) {
        Restaurant eachRestWithFilter;
        boolean isExisted = false;
        // On the first load, the results list object itself becomes the default, and it is copied
        // to the visible list with no filtering and no sort.
        if (mRestaurantsDefault.size() == 0) {
            mRestaurantsDefault = results;
            mRestaurants.addAll(mRestaurantsDefault);
        } else {
            mRestaurantsDefault = new ArrayList<>(results);
            if (mRestaurants == null) {
                mRestaurants = new ArrayList<Restaurant>();
            } else {
                mRestaurants.clear();
            }
            // Later reloads rebuild the visible list from a copy of results, with the same id
            // check and filter as lookAroundComplete's tab-switch mode, and then the active sort.
            for (int i = 0; i < mRestaurantsDefault.size(); i++) {
                eachRestWithFilter = mRestaurantsDefault.get(i);
                if (mRestaurants.size() > 0) {
                    for (int j = 0; j < mRestaurants.size(); j++) {
                        if (mRestaurants.get(j).getId() == eachRestWithFilter.getId()) {
                            isExisted = true;
                            break;
                        } else {
                            isExisted = false;
                        }
                    }
                }
                if (!isExisted) {
                    processRestaurant(eachRestWithFilter);
                }
            }

            if (mSelectBestBook) {
                sortByBestBooking();
            } else if (mSelectBestPromotion) {
                sortByBestPromotion();
            } else if (mSelectDistace) {
                sortByDistance();
            }
        }

        // Unlike lookAroundComplete, this always resets the list and sets nearest data, whichever
        // tab is showing.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListResAndBanner.resetUI();
                mListResAndBanner.setData(mRestaurants, false);
                if (mPosition != 1) {
                    mListResAndBanner.setVisibility(View.VISIBLE);
                    mListCollection.setVisibility(View.GONE);
                }
                mSwipeRefreshListRestAndBanner.setRefreshing(false);
            }
        });
    }

    /**
     * Returns true to reject a restaurant: when its dietary indicator is null, or when
     * available-now is selected and it has no upcoming time slot. Only mSelectAvailableNow changes
     * the outcome; the other dietary flags lead to the same filterDistance call. Example:
     * available-now is on and the next slot is not available now. The method returns false, so
     * callers keep the restaurant in their default list, but filterDistance is never called, so it
     * is not displayed.
     */
    private boolean processRestaurant(Restaurant restaurant) {
        if (restaurant.getDietaryIndicator() == null)
            return true;
        if (mSelectAvailableNow || mSelectHalal || mSelectNonHalal || mSelectPorkFree || mSelectVegetarian || mSelectNonVegetarian || mSelectDrink) {
            if (mSelectAvailableNow) {
                TimeSlot nextTS = restaurant.getNearestUpcomingTimeSlot();
                if (nextTS == null) {
                    return true;
                }
                if (nextTS.isAvailableNow()) {
                    filterDistance(restaurant);
                }
            } else
                filterDistance(restaurant);
        } else
            filterDistance(restaurant);
        return false;
    }

    /**
     * Despite its name, checks no distance. It only adds the restaurant to the list for the
     * current tab: nearest (0) to mRestaurants, trending (3) to mTrendings. On tabs 1 and 2 the
     * restaurant is dropped.
     */
    private void filterDistance(Restaurant restaurant) {
        if (mRestaurants == null)
            mRestaurants = new ArrayList<>();
        if (mTrendings == null)
            mTrendings = new ArrayList<>();
        if (mPosition == 0) {
            mRestaurants.add(restaurant);
        } else if (mPosition == 3) {
            mTrendings.add(restaurant);
        }
    }

    /**
     * Returns the activity stored statically in ViewHelper. callLookAround passes it to
     * KeyDatabase to save the location.
     */
    public Context getUIContext() {
        return ViewHelper.activitySelect;
    }

    /**
     * Load-more path for nearby pages. Unlike lookAroundComplete, it never applies the distance
     * sort. Without the best-booking or best-promotion flags, appended items stay in arrival order
     * after the earlier ones.
     */
    public void appendLookAround(ArrayList<Restaurant> results) {
        int limit = mRestaurants.size();
        Restaurant eachRest;
        for (int i = 0; i < results.size(); i++) {
            eachRest = results.get(i);
            if (!processRestaurant(eachRest))
                mRestaurantsDefault.add(eachRest);
        }
        if (mSelectBestBook) {
            sortByBestBooking();
        } else if (mSelectBestPromotion) {
            sortByBestPromotion();
        }

        // notItem compares the visible count before and after. Example: 20 restaurants were shown
        // and the page added none visibly, so 20 == 20 and true is passed to setData.
        final boolean notItem = (limit == mRestaurants.size());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mListResAndBanner.setData(mRestaurants, notItem, true);
            }
        });
    }

    /**
     * A fresh load (not load-more) empties both hot-pick lists first. Results are appended to both
     * lists without passing through processRestaurant, so hot picks ignore the dietary and
     * availability filters. The second setDataByHotPick argument is true when the page was null or
     * empty.
     */
    public void getHotPickSuccess(ArrayList<Restaurant> results, final boolean isLoadMore) {
        TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.PageView, Track.PageView.MainHotPicks.getString(), null));
        if (!isLoadMore) {
            if (mHotPicks == null) {
                mHotPicks = new ArrayList<>();
            } else {
                mHotPicks.clear();
                mListResAndBanner.getAdapter().notifyDataSetChanged();
            }
            if (mHotPicksDefault == null) {
                mHotPicksDefault = new ArrayList<>();
            } else {
                mHotPicksDefault.clear();
                mListResAndBanner.getAdapter().notifyDataSetChanged();
            }
        }
        if (results != null && results.size() > 0) {
            Restaurant result;
            for (int i = 0; i < results.size(); i++) {
                result = results.get(i);
                mHotPicks.add(result);
                mHotPicksDefault.add(result);
                mListResAndBanner.getAdapter().notifyDataSetChanged();
            }
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mPosition == 2)
                    mListResAndBanner.setDataByHotPick(mHotPicks, results == null || results.size() <= 0);
                if (mPosition != 1) {
                    mListResAndBanner.setVisibility(View.VISIBLE);
                    mListCollection.setVisibility(View.GONE);
                }
                mIsChangeTab = false;
                mSwipeRefreshListRestAndBanner.setRefreshing(false);
            }
        });
    }

    /**
     * Shared error handler for hot picks, trending and reloadLookAround. The message is not used.
     * It only clears the tab-change flag and stops the spinner.
     */
    public void getHotPickError(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mIsChangeTab = false;
                mSwipeRefreshListRestAndBanner.setRefreshing(false);
            }
        });
    }

    /**
     * When no trending default exists yet, the results list object becomes the default and is
     * copied into mTrendings. In that case only the available-now rule filters mTrendings, and
     * processRestaurant is not used. Otherwise a fresh load clears both lists, and each result
     * goes through processRestaurant like the nearby path.
     */
    public void getTrendingSuccess(ArrayList<Restaurant> results, final boolean isLoadMore) {
        TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.PageView, Track.PageView.MainTrending.getString(), null));
        if (mTrendingsDefault.size() == 0) {
            mTrendingsDefault = results;
            mTrendings.addAll(mTrendingsDefault);
            mListResAndBanner.getAdapter().notifyDataSetChanged();
            // check available now
            if (mSelectAvailableNow) {
                // After a removal, i-- keeps the index on the element that moved into the freed
                // slot. Example: for [A with no slot, B available now], A is removed at 0, i goes
                // from -1 to 0, and B is checked next.
                for (int i = 0; i < mTrendings.size(); i++) {
                    TimeSlot nextTS = mTrendings.get(i).getNearestUpcomingTimeSlot();
                    if (nextTS == null) {
                        mTrendings.remove(i);
                        i--;
                    } else if (!nextTS.isAvailableNow()) {
                        mTrendings.remove(i);
                        i--;
                    }
                }
            }
        } else {
            if (!isLoadMore) {
                if (mTrendings == null) {
                    mTrendings = new ArrayList<>();
                } else {
                    mTrendings.clear();
                }
                if (mTrendingsDefault == null) {
                    mTrendingsDefault = new ArrayList<>();
                } else {
                    mTrendingsDefault.clear();
                }
            }
            if (results != null && results.size() > 0) {
                Restaurant result;
                for (int i = 0; i < results.size(); i++) {
                    result = results.get(i);
                    // Accepted results reach mTrendings through filterDistance only while the
                    // trending tab is selected.
                    if (!processRestaurant(result)) {
                        mTrendingsDefault.add(result);
                    }
                }
            }
        }


        // The second setDataByTrending argument is true when the page was null or empty.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mPosition == 3)
                    mListResAndBanner.setDataByTrending(mTrendings, results == null || results.size() <= 0);
                if (mPosition != 1) {
                    mListResAndBanner.setVisibility(View.VISIBLE);
                    mListCollection.setVisibility(View.GONE);
                }
                mIsChangeTab = false;
                mSwipeRefreshListRestAndBanner.setRefreshing(false);
            }
        });
    }

    /**
     * Runs updateOption in a task posted to the main looper, and only while the fragment is
     * attached. So the flags it sets take effect only after the caller's current work returns.
     */
    public void updateStateInSearch() {
        if (getActivity() != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateOption();
                }
            });
        }
    }

    public void hideLoading() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshListRestAndBanner.setRefreshing(false);
            }
        });
    }

    /**
     * Sizes the tab strip to the app width minus the dp41 dimension, at dp40 high and aligned to
     * the top. It then adds the four TabItems with the indexes that mPosition uses, with nearest
     * shown as active.
     */
    private void iniTab() {
        mTabLayout = (TabLayout) mRootView.findViewById(R.id.main_act_tabLayout);
        int x = ViewHelper.getAppWidth() - (int) getResources().getDimension(R.dimen.dp41);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(x, (int) getResources().getDimension(R.dimen.dp40));
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mTabLayout.setLayoutParams(param);

        TabItem nearestTab = new TabItem(context);
        nearestTab.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        nearestTab.setValue(getString(R.string.title_nearest_88), 0);
        nearestTab.active();
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(nearestTab));


        TabItem themesTab = new TabItem(context);
        themesTab.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        themesTab.setValue(getString(R.string.title_special_themes_89), 1);
        themesTab.deActive();
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(themesTab));

        TabItem hotPicksTab = new TabItem(context);
        hotPicksTab.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        hotPicksTab.setValue(getString(R.string.title_hot_picks_152), 2);
        hotPicksTab.deActive();
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(hotPicksTab));

        TabItem trendingTab = new TabItem(context);
        trendingTab.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT));
        trendingTab.setValue(getString(R.string.title_trending_153), 3);
        trendingTab.deActive();
        mTabLayout.addTab(mTabLayout.newTab().setCustomView(trendingTab));

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TabItem tabItem = (TabItem) tab.getCustomView();
                tabItem.active();
                mPosition = tabItem.getTabIndex();
                if (mPosition == 1) {
                    TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.PageView, Track.PageView.MainThemes.getString(), null));
                    FirebaseTracking.INSTANCE.addEvent("browse_themes", null);
                    ServiceHost.handleScreenTrackingAnalytics("Main-Themes");
                    mListCollection.resetUI();
                    mListCollection.setData();
                    mListResAndBanner.setVisibility(View.GONE);
                    mListCollection.setVisibility(View.VISIBLE);
                    ((MainActivity) getActivity()).showScrollButton(false);
                } else {
                    mIsChangeTab = true;
                    mListResAndBanner.resetUI();
                    mListResAndBanner.setVisibility(View.VISIBLE);
                    mListCollection.setVisibility(View.GONE);
                    switch (mPosition) {
                        case 0:
                            ServiceHost.handleScreenTrackingAnalytics("Main-Nearest");
                            FirebaseTracking.INSTANCE.addEvent("browse_nearest", null);
                            lookAroundComplete(mRestaurantsDefault);
                            break;
                        case 2:
                            ServiceHost.handleScreenTrackingAnalytics("Main-HotPicks");
                            FirebaseTracking.INSTANCE.addEvent("browse_hotpicks", null);
                            // Reads the mRestaurantsByHotPick cache, not mHotPicks. So after a
                            // filter apply clears mHotPicks, the tab redisplays the empty list
                            // instead of fetching.
                            if (getCountHotPicks() == 0) {
                                getHotPickByPage(false);
                            } else {
                                processReloadDataInTrendingOrHotPick(mHotPicksDefault, false);
                            }
                            break;
                        case 3:
                            ServiceHost.handleScreenTrackingAnalytics("Main-Trending");
                            FirebaseTracking.INSTANCE.addEvent("browse_trending", null);
                            if (mTrendingsDefault.size() == 0) {
                                getTrendingByPage(false);
                            } else {
                                processReloadDataInTrendingOrHotPick(mTrendingsDefault, true);
                            }
                            break;
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((TabItem) tab.getCustomView()).deActive();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // block tab touches while the activity shows its loading state
        LinearLayout linearLayout = (LinearLayout) mTabLayout.getChildAt(0);
        // The cast takes TabLayout's first child to be the strip that holds the tab views.
        // Returning true from onTouch consumes the touch, so tabs ignore taps while
        // MainActivity.isShowLoading is true.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            View child = linearLayout.getChildAt(i);
            child.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return ((MainActivity) Objects.requireNonNull(getActivity())).isShowLoading;
                }
            });
        }
        // Nearest is the tab selected at start, and no tab callback fires for it, so its page view
        // is recorded here.
        TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.PageView, Track.PageView.MainNearest.getString(), null));
        ServiceHost.handleScreenTrackingAnalytics("Main-Nearest");
    }


    /**
     * Selecting index 2 runs onTabSelected when hot picks is not already selected. If the tab
     * strip has no tab at that index, nothing happens.
     */
    public void setTabToHotPick() {
        TabLayout.Tab tab = mTabLayout.getTabAt(2);
        if (tab == null)
            return;
        tab.select();
    }

    /**
     * Redisplays a cached tab without a network call. For trending, mTrendings is rebuilt from arr
     * through processRestaurant, and that fills it only while mPosition is 3. From any other tab,
     * mTrendings is left empty. For hot picks, arr is not read, and the existing mHotPicks is
     * shown. The list calls here are direct, not posted, so this must run on the UI thread.
     */
    private void processReloadDataInTrendingOrHotPick(ArrayList<Restaurant> arr, boolean isTrending) {
        if (isTrending) {
            if (mTrendings == null) {
                mTrendings = new ArrayList<>();
            } else {
                mTrendings.clear();
            }
            for (int i = 0; i < arr.size(); i++) {
                processRestaurant(arr.get(i));
            }
            mListResAndBanner.setDataByTrending(mTrendings, false);
        } else {
            mListResAndBanner.setDataByHotPick(mHotPicks, false);
        }
        if (mPosition != 1 && mListResAndBanner.getVisibility() != View.VISIBLE) {
            mListResAndBanner.setVisibility(View.VISIBLE);
            mListCollection.setVisibility(View.GONE);
        }
        mIsChangeTab = false;
        mSwipeRefreshListRestAndBanner.setRefreshing(false);

    }

    /**
     * Sorts the current tab's list (nearest or trending only) by getDistance, largest first.
     * Example: 0.5, 3.0, 1.2 become 3.0, 1.2, 0.5. Collections.sort is stable, so equal distances
     * keep their order.
     */
    private void sortByBestBooking() {
        if (mPosition == 0) {
            Collections.sort(mRestaurants, new Comparator<Restaurant>() {
                @Override
                public int compare(Restaurant obj1, Restaurant obj2) {
                    double dist = obj1.getDistance();
                    double dist2 = obj2.getDistance();
                    return (dist2 == dist ? 0 : (dist2 > dist ? 1 : -1));
                }
            });
        } else if (mPosition == 3) {
            Collections.sort(mTrendings, new Comparator<Restaurant>() {
                @Override
                public int compare(Restaurant obj1, Restaurant obj2) {
                    double dist = obj1.getDistance();
                    double dist2 = obj2.getDistance();
                    return (dist2 == dist ? 0 : (dist2 > dist ? 1 : -1));
                }
            });
        }

    }


    /**
     * Applies the same comparator as sortByBestBooking, largest getDistance first, to the nearest
     * or trending list.
     */
    private void sortByBestPromotion() {
        if (mPosition == 0) {
            Collections.sort(mRestaurants, new Comparator<Restaurant>() {
                @Override
                public int compare(Restaurant obj1, Restaurant obj2) {
                    double dist = obj1.getDistance();
                    double dist2 = obj2.getDistance();
                    return (dist2 == dist ? 0 : (dist2 > dist ? 1 : -1));
                }
            });
        } else if (mPosition == 3) {
            Collections.sort(mTrendings, new Comparator<Restaurant>() {
                @Override
                public int compare(Restaurant obj1, Restaurant obj2) {
                    double dist = obj1.getDistance();
                    double dist2 = obj2.getDistance();
                    return (dist2 == dist ? 0 : (dist2 > dist ? 1 : -1));
                }
            });
        }
    }

    /**
     * Sorts by getDistance, smallest first. Example: 0.5, 3.0, 1.2 become 0.5, 1.2, 3.0. The theme
     * and hot-pick tabs are left unsorted.
     */
    private void sortByDistance() {
        if (mPosition == 0) {
            Collections.sort(mRestaurants, new Comparator<Restaurant>() {
                @Override
                public int compare(Restaurant obj1, Restaurant obj2) {
                    double dist = obj1.getDistance();
                    double dist2 = obj2.getDistance();
                    return (dist == dist2 ? 0 : (dist > dist2 ? 1 : -1));
                }
            });
        } else if (mPosition == 3) {
            Collections.sort(mTrendings, new Comparator<Restaurant>() {
                @Override
                public int compare(Restaurant obj1, Restaurant obj2) {
                    double dist = obj1.getDistance();
                    double dist2 = obj2.getDistance();
                    return (dist == dist2 ? 0 : (dist > dist2 ? 1 : -1));
                }
            });
        }
    }

    /**
     * A null location only stops the spinner. Otherwise it clears the shared theme and restaurant
     * caches, starts page 0 again with new list objects, and requests nearby results with reset.
     * Banners are fetched only when the list currently has none.
     */
    @Override
    public void onLocationChange(Location userLocation) {
        if (userLocation == null) {
            hideLoading();
            return;
        }
        if (isFirst && !loadWhenInternetAvailable)
            return;
        isFirst = false;
        mLocation = userLocation;
        ServiceHost.allThemes = null;
        ServiceHost.allRestaurant = new ArrayList<>();
        mPageLookAround = 0;
        mRestaurants = new ArrayList<>();
        mRestaurantsDefault = new ArrayList<>();
        mSwipeRefreshListRestAndBanner.setRefreshing(true);
        callLookAround(false, true);
        if (mListResAndBanner != null && mListResAndBanner.mBanners.isEmpty()) {
            loadBanners();
        }
    }

    /**
     * Reads the location from LocationClient again, replacing mLocation, and saves it. A
     * non-load-more call clears the shared cache and page counter first, so every call sends a
     * request. For load more, the page sent is the one stored after the previous success.
     */
    public void callLookAround(final Boolean isLoadmore, final Boolean reset) {
        updateStateInSearch();

        mLocation = LocationClient.sharedInstance().getUserLocation();
        final double lng = mLocation.getLongitude();
        final double lat = mLocation.getLatitude();

        if (ServiceHost.allThemes == null)
            ServiceHost.getAllThemeByCountry();

        // save user location
        KeyDatabase.saveLocation(getUIContext(), lng, lat);

        if (!isLoadmore) {
            ServiceHost.allRestaurant = null;
            mPageLookAround = 0;
        }
        if (isLoadmore || (ServiceHost.allRestaurant == null || ServiceHost.allRestaurant.isEmpty())) {
            mCheckAPICallRun = true;
            // Raised before the request, so the load-more hook cannot start a second nearby
            // request until this one answers.
            NetworkingClient.sharedInstance().getNearbyRestaurants(lng, lat, mFilters, mPageLookAround, new NetworkingArrayListener<Restaurant>() {
                @Override
                public void onSuccess(@NonNull ArrayList<Restaurant> results) {

                    for (int i = 0; i < results.size(); i++) {
                        Restaurant result = results.get(i);
                        TrackingController.INSTANCE.addTracking(new Track(((int) result.getId()), Track.Category.Impression, Track.Impression.BrowseNearby.getString(), null));
                    }

                    // The first response's list object becomes the shared cache, and later pages
                    // are appended to that same object.
                    if(ServiceHost.allRestaurant == null)
                        ServiceHost.allRestaurant = results;
                    else
                        ServiceHost.allRestaurant.addAll(results);

                    mSwipeRefreshListRestAndBanner.setRefreshing(false);
                    mCheckAPICallRun = false;
                    // After the increment, 1 means this was the first page, which goes through
                    // lookAroundComplete. Example: a load more sends page 1, and the counter
                    // becomes 2, so the page is appended.
                    mPageLookAround++;
                    if (mPageLookAround == 1) {
                        lookAroundComplete(results, reset);
                    } else {
                        appendLookAround(results);
                    }
                    // The spinner is stopped directly above on the callback's thread, and
                    // hideLoading stops it again in a task posted to the main looper.
                    hideLoading();
                }

                @Override
                public void onError(int i, String s) {
                    mCheckAPICallRun = false;
                    hideLoading();
                }
            });
        }
    }

    /**
     * Requires mLocation to be set, but the request does not carry coordinates. A fresh load
     * resets the page to 0 and shows the spinner.
     */
    public void getTrendingByPage(final boolean isLoadMore) {
        if (mLocation == null) {
            hideLoading();
            return;
        }
        if (!isLoadMore) {
            mPageTrending = 0;
            mSwipeRefreshListRestAndBanner.setRefreshing(true);
        }
        NetworkingClient.sharedInstance().getTrendingRestaurants(mFilters, mPageTrending, new NetworkingArrayListener<Restaurant>() {

            // Captured when the listener is built, which is before the request starts. So the
            // response is handled as the page that was asked for, even if the counter moved in the
            // meantime.
            private final int mPage = mPageTrending;

            @Override
            public void onSuccess(@NonNull ArrayList<Restaurant> results) {
                mSwipeRefreshListRestAndBanner.setRefreshing(false);
                for (int i = 0; i < results.size(); i++) {
                    Restaurant result = results.get(i);
                    TrackingController.INSTANCE.addTracking(new Track(((int) result.getId()), Track.Category.Impression, Track.Impression.BrowseTrending.getString(), null));
                }
                // An empty page does not advance the counter, so the next load more asks for the
                // same page again.
                if (results.size() > 0) {
                    mPageTrending++;
                    // Page 0 replaces the cache with results. Any other page first
                    // drops from results each restaurant whose id is already cached, then appends
                    // the rest.
                    if (mPage == 0) {
                        mRestaurantsByTrending = new ArrayList<>();
                        mRestaurantsByTrending = new ArrayList<>(results);
                    } else {
                        // For each cached restaurant, the first result with the same id is
                        // removed. Example: with cached ids 1, 2 and 3 and a page of 3 and 4, 3 is
                        // dropped and only 4 is appended. The reduced list is what
                        // getTrendingSuccess receives.
                        for (int i = 0; i < mRestaurantsByTrending.size(); i++) {
                            Restaurant restaurant = mRestaurantsByTrending.get(i);
                            for (int k = 0; k < results.size(); k++) {
                                if (restaurant.getId() == results.get(k).getId()) {
                                    results.remove(k);
                                    break;
                                }
                            }

                        }
                        mRestaurantsByTrending.addAll(results);
                        mListResAndBanner.getAdapter().notifyDataSetChanged();
                    }
                }
                getTrendingSuccess(results, isLoadMore);
            }

            @Override
            public void onError(int i, String s) {
                getHotPickError(s);
            }
        });
    }

    /**
     * Same paging as trending, but with no location check. A fresh load resets the page to 0 and
     * shows the spinner.
     */
    public void getHotPickByPage(final boolean isLoadMore) {
        if (!isLoadMore) {
            mPageHotPick = 0;
            mSwipeRefreshListRestAndBanner.setRefreshing(true);
        }
        NetworkingClient.sharedInstance().getHotPickRestaurants(mFilters, mPageHotPick, new NetworkingArrayListener<Restaurant>() {

            private final int mPage = mPageHotPick;

            @Override
            public void onSuccess(@NonNull ArrayList<Restaurant> results) {
                mSwipeRefreshListRestAndBanner.setRefreshing(false);
                for (int i = 0; i < results.size(); i++) {
                    Restaurant result = results.get(i);
                    TrackingController.INSTANCE.addTracking(new Track(((int) result.getId()), Track.Category.Impression, Track.Impression.BrowseHotpick.getString(), null));
                }
                if (results.size() > 0) {
                    mPageHotPick++;
                    // On page 0 the cache becomes the results list object itself; trending keeps a
                    // copy instead.
                    if (mPage == 0) {
                        mRestaurantsByHotPick = new ArrayList<>();
                        mRestaurantsByHotPick = results;
                    } else {
                        // Later pages drop each result whose id is already cached, the same way as
                        // trending, before appending the rest and handing the reduced list on.
                        for (int i = 0; i < mRestaurantsByHotPick.size(); i++) {
                            Restaurant restaurant = mRestaurantsByHotPick.get(i);
                            for (int k = 0; k < results.size(); k++) {
                                if (restaurant.getId() == results.get(k).getId()) {
                                    results.remove(k);
                                    break;
                                }
                            }

                        }
                        mRestaurantsByHotPick.addAll(results);
                        mListResAndBanner.getAdapter().notifyDataSetChanged();
                    }
                }
                getHotPickSuccess(results, isLoadMore);
            }

            @Override
            public void onError(int i, String s) {
                getHotPickError("message");
            }
        });
    }


    /**
     * A non-null argument replaces mLocation. Otherwise mLocation is kept, and the user location
     * is used only when mLocation is null. Always requests page 0.
     */
    public void reloadLookAround(Location location) {
        if (location != null) {
            mLocation = location;
        } else if (mLocation == null) {
            mLocation = LocationClient.sharedInstance().getUserLocation();
        }
        mPageLookAround = 0;
        double lng = mLocation.getLongitude();
        double lat = mLocation.getLatitude();

        // Clears the shared cache nowhere. So ServiceHost.allRestaurant keeps every earlier page
        // and gains this one as well.
        mSwipeRefreshListRestAndBanner.setRefreshing(true);
        NetworkingClient.sharedInstance().getNearbyRestaurants(lng, lat, mFilters, mPageLookAround, new NetworkingArrayListener<Restaurant>() {
            @Override
            public void onSuccess(@NonNull ArrayList<Restaurant> results) {
                mSwipeRefreshListRestAndBanner.setRefreshing(false);
                for (int i = 0; i < results.size(); i++) {
                    Restaurant result = results.get(i);
                    TrackingController.INSTANCE.addTracking(new Track(((int) result.getId()), Track.Category.Impression, Track.Impression.BrowseNearby.getString(), null));
                }

                if(ServiceHost.allRestaurant == null)
                    ServiceHost.allRestaurant = results;
                else {
                    ServiceHost.allRestaurant.addAll(results);
                    mListResAndBanner.getAdapter().notifyDataSetChanged();
                }

                // The page counter advances on every success. Only a non-empty result is saved
                // restaurant by restaurant to KeyDatabase and shown, so an empty response leaves
                // the current list on screen.
                mPageLookAround++;
                if (results.size() > 0) {
                    for (int i = 0; i < results.size(); i++) {
                        KeyDatabase.saveRestaurant(OffpeakApplication.getContext().getApplicationContext(), results.get(i));
                    }
                    lookAroundReloadComplete(results);
                }
                mListResAndBanner.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onError(int i, String s) {
                getHotPickError(s);
            }
        });

    }

    /**
     * Each banner is recorded as an impression by type. Types 0 and 1 pass keywords as the label,
     * and type 2 parses keywords as an integer id, which throws if the text is not numeric. Any
     * other type is not tracked. On error the list gets an empty banner list.
     */
    public void loadBanners() {
        NetworkingClient.sharedInstance().getAppBannersForCountry(new NetworkingArrayListener<AppBanner>() {
            @Override
            public void onSuccess(@NonNull ArrayList<AppBanner> results) {
                for (int i = 0; i < results.size(); i++) {
                    AppBanner banner = results.get(i);
                    if(banner.type == 0) {
                        TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.Impression, Track.Impression.Banner.getString(), banner.keywords));
                    } else if(banner.type == 1) {
                        TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.Impression, Track.Impression.Banner.getString(), banner.keywords));
                    } else if(banner.type == 2) {
                        TrackingController.INSTANCE.addTracking(new Track(Integer.parseInt(banner.keywords), Track.Category.Impression, Track.Impression.Banner.getString(), null));
                    }
                }
                if (mListResAndBanner != null)
                    mListResAndBanner.setBanners(results);
            }

            @Override
            public void onError(int i, String s) {
                if(mListResAndBanner != null)
                    mListResAndBanner.setBanners(new ArrayList<>());
            }
        });
    }


    /**
     * Size of the hot-pick cache, or 0 when it is null or empty.
     */
    public int getCountHotPicks() {
        if (mRestaurantsByHotPick != null && mRestaurantsByHotPick.size() > 0)
            return mRestaurantsByHotPick.size();
        return 0;
    }

    /**
     * Replaces only the fragment's own filter with a fresh browse-preference one. Pages and lists
     * are not reset, and the list view's filter is not updated here.
     */
    public void resetCurrentFilter() {
        mFilters = new Filter(context);
        mFilters.setType(Filter.DisplayType.browsePreference);
    }

    /**
     * Next nearby page with no reset. The notifyLastItemHit hook calls it only while no nearby
     * request is running.
     */
    public void loadMoreLookAround() {
        callLookAround(true, false);
    }

    /**
     * Stores the filter and nothing else. No reload starts, and the list view keeps its previous
     * filter.
     */
    public void setFilter(Filter mFilters) {
        this.mFilters = mFilters;
    }

    /**
     * Registers this fragment for location updates until it is destroyed, and reloads banners now
     * and on every country change.
     */
    public void iniPresenter() {

        // Adding this fragment means LocationClient updates reach onLocationChange. onDestroy
        // removes it again.
        LocationClient.sharedInstance().addOffpeakLocationListener(this);

        LocationClient.sharedInstance().addCountryChangeListener(mCountryChangeListener = new LocationClient.OnCountryChangeListener() {
            @Override
            public void onCountryChange(LocationClient.Country country) {
                loadBanners();
            }
        });

        loadBanners();


    }
}
