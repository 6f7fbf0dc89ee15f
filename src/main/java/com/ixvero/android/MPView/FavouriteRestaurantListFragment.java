/*
 * Shows the user's favourited restaurants in a pull-to-refresh list and reloads them page by page.
 * Every load goes through refreshFavouriteRestaurant, which asks UserController for page mPage and
 * hands the whole result to the adapter, replacing what it showed. Loads start from view creation,
 * from pull-to-refresh (which first resets mPage to 1), from the adapter's last-item runnable, and
 * from favouriteRestaurantListRefresh notifications. The listener's loadMore posts those
 * notifications after setting mPage. The receiver for those notifications is registered in
 * onCreateView and removed in onDestroyView.
 */
package com.ixvero.android.MPView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.Models.Service.NetworkingArrayListener;
import com.ixvero.android.Models.Service.NotificationCenterObserver;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.Models.Track;
import com.ixvero.android.R;
import com.ixvero.android.activity.MainActivity;
import com.ixvero.android.activity.OffpeakApplication;
import com.ixvero.android.activity.RestaurantDetailActivity;
import com.ixvero.android.controller.FirebaseTracking;
import com.ixvero.android.controller.TrackingController;
import com.ixvero.android.controller.UserController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class FavouriteRestaurantListFragment extends Fragment {
    private RecyclerView mRecyclerView;
    private View mView;
    /**
     * Last list returned by the server; it is replaced, not appended to, on every successful load.
     */
    private ArrayList<Restaurant> mFavouriteRestaurant = new ArrayList<>();
    private onRestaurantSelectedListener restaurantSelectedListener;
    private FavouriteRestaurantRecyclerViewAdapter mAdapter;
    private SwipeRefreshLayout mRefresherLayout;
    /**
     * Page number sent to loadFavouritedRestaurants. It is 1 on creation and after a
     * pull-to-refresh, and loadMore sets it otherwise; it keeps its value when the view is
     * recreated.
     */
    private int mPage = 1;
    private Runnable notifyLastItemHit;
    private BroadcastReceiver mRefreshReceiver;

    public FavouriteRestaurantListFragment() {
    }

    public static FavouriteRestaurantListFragment newInstance() {
        FavouriteRestaurantListFragment fragment = new FavouriteRestaurantListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mView = inflater.inflate(R.layout.fragment_favourite_restaurant_list, container, false);
        // setUpView assigns mRecyclerView and setUpListener builds restaurantSelectedListener.
        // Both must run before the adapter is built and attached, because the adapter keeps the
        // listener in a final field.
        setUpView();
        setUpListener();
        mAdapter = new FavouriteRestaurantRecyclerViewAdapter(getActivity(), new ArrayList<>(), restaurantSelectedListener);
        mRecyclerView.setAdapter(mAdapter);
        // First load for this view, using whatever page mPage currently holds.
        refreshFavouriteRestaurant();

        notifyLastItemHit = new Runnable() {
            @Override
            public void run() {
                refreshFavouriteRestaurant();
            }
        };
        // The adapter runs this on every bind of its load-more row, so reaching the end of the
        // list reloads with the current mPage.
        mAdapter.notifyLastItemHit = notifyLastItemHit;

        // Registered on the application context until the view is destroyed, so any post of this
        // notification type reloads the page currently in mPage.
        NotificationCenterObserver.addObserver(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.favouriteRestaurantListRefresh, mRefreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshFavouriteRestaurant();
            }
        });
        return mView;
    }

    private void setUpView() {
        mRecyclerView = mView.findViewById(R.id.list);
        mRefresherLayout = mView.findViewById(R.id.refresh_control_favourite_restaurant);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(OffpeakApplication.getContext()));
        RecyclerView.ItemDecoration itemDecoration = new SpaceItemDecoration(0, 15);
        mRecyclerView.addItemDecoration(itemDecoration);

        mRefresherLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                                                  @Override
                                                  public void onRefresh() {
                                                      TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.Interaction, Track.Interaction.PullToRefresh.getString(), "FavouritesRestaurant"));
                                                      ServiceHost.handleEventTrackingAnalytics("FavouriteRestaurantListFragment","Favourite-Restaurant-List-On-Refresh","Refresh-Favourite-Restaurant-List");
                                                      FirebaseTracking.INSTANCE.addEvent("refresh_favourite_restaurant", null);
                                                      // Resets paging so a swipe always reloads page 1;
                                                      // the spinner is cleared in either callback of
                                                      // refreshFavouriteRestaurant.
                                                      mPage = 1;
                                                      refreshFavouriteRestaurant();
                                                  }
                                              });
    }

    private void setUpListener() {
        // Built once per view creation and passed to the adapter, which routes row taps, the
        // placeholder's button and load-more requests back here.
        restaurantSelectedListener = new onRestaurantSelectedListener() {
            public void onRestaurantSelected(Restaurant restaurant) {
                ServiceHost.handleEventTrackingAnalytics("FavouriteRestaurantListFragment","Restaurant-Click","Go-Restaurant-Detail-Activity-" + restaurant.getId());
                Map<String, Object> params = new HashMap<>();
                params.put("restaurant_id", restaurant.getId());
                FirebaseTracking.INSTANCE.addEvent("restaurant_view_favourite", params);
                final Intent intent = new Intent(OffpeakApplication.getContext(), RestaurantDetailActivity.class);
                intent.putExtra("RESTAURANT_ID", restaurant.getId());
                startActivity(intent);
            }

            public void onBrowseNowTapped() {
                // Needs the host activity to be a MainActivity; requireNonNull throws if the
                // fragment is no longer attached.
                FirebaseTracking.INSTANCE.addEvent("favourite_browse_now", null);
                ((MainActivity) Objects.requireNonNull(getActivity())).goHomePage();
            }

            public void loadMore(int pageNumber) {
                // mPage must be set before posting, because the notification's receiver calls
                // refreshFavouriteRestaurant, which reads mPage.
                mPage = pageNumber;
                NotificationCenterObserver.postNotification(getContext(), NotificationCenterObserver.NotificationType.favouriteRestaurantListRefresh, null);
            }

        };
    }

    /**
     * Only valid after onCreateView has assigned mRecyclerView.
     */
    public void scrollToTop(){
        mRecyclerView.smoothScrollToPosition(0);
    }


    @Override
    public void onDestroyView() {
        // Removes the receiver added in onCreateView, so a destroyed view no longer starts loads;
        // each new view registers its own receiver.
        NotificationCenterObserver.removeObserver(OffpeakApplication.getContext(), mRefreshReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once the refresh layout is null, late network callbacks skip the spinner update through
        // their null checks.
        restaurantSelectedListener = null;
        mRefresherLayout = null;
    }




    /**
     * Callbacks from the adapter's rows back to the fragment: a restaurant tap, the placeholder's
     * browse button, and the load-more row's request for a page.
     */
    public interface onRestaurantSelectedListener {
        void onRestaurantSelected(Restaurant restaurant);
        void onBrowseNowTapped();
        void loadMore(int pageNumber);
    }

    /**
     * Loads page mPage asynchronously. On success the result replaces the adapter's content
     * entirely; on error only the spinner stops and the old rows stay.
     */
    public void refreshFavouriteRestaurant() {
        UserController.getShared().loadFavouritedRestaurants(mPage, new NetworkingArrayListener<Restaurant>() {
            @Override
            public void onSuccess(@NonNull  ArrayList<Restaurant> arrayListBaseModal) {
                // The layout may already have been nulled by onDetach when the response arrives.
                if (mRefresherLayout != null) {
                    mRefresherLayout.setRefreshing(false);
                }
                // Creates an adapter when none exists yet, before the new list is handed over.
                if (mAdapter == null) {
                    mAdapter = new FavouriteRestaurantRecyclerViewAdapter(getActivity(), mFavouriteRestaurant, restaurantSelectedListener);
                }
                mFavouriteRestaurant = arrayListBaseModal;
                mAdapter.setFavouriteRestaurant(mFavouriteRestaurant);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (mRefresherLayout != null) {
                    mRefresherLayout.setRefreshing(false);
                }
            }
        });
    }
}
