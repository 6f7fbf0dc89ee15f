/*
 * Shows the user's bookings in a pull-to-refresh list and keeps it current. Every reload goes
 * through refreshBookings, which fetches bookings from the shared UserController, updates the
 * adapter, passes the list to the host MainActivity, and rebuilds a reminder feed item for each
 * future booking. Reloads come from view creation, a pull gesture or a bookingListRefresh
 * notification, while a refreshAfterLogOut notification empties the list. The RecyclerView gets an
 * adapter only after the first request finishes, and both receivers are registered from
 * onCreateView until onDestroyView.
 */
package com.ixvero.android.MPView;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvero.android.Models.Booking;
import com.ixvero.android.Models.FeedItem;
import com.ixvero.android.Models.Service.NetworkingArrayListener;
import com.ixvero.android.Models.Service.NotificationCenterObserver;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.Models.Track;
import com.ixvero.android.R;
import com.ixvero.android.activity.MainActivity;
import com.ixvero.android.activity.OffpeakApplication;
import com.ixvero.android.controller.FirebaseTracking;
import com.ixvero.android.controller.TrackingController;
import com.ixvero.android.controller.UserController;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A fragment representing a feed of Booking.
 */
public class BookingsListFragment extends Fragment {

    private OnBookingsListFragmentListener mListener;
    private RecyclerView mRecyclerView;
    private MyBookingRecyclerViewAdapter mAdapter;
    /**
     * Holds the list from the latest successful refresh and is cleared on log-out. A failed first
     * request shows this list, which is empty unless an earlier refresh filled it.
     */
    private ArrayList<Booking> mBookings = new ArrayList<>();
    private SwipeRefreshLayout mRefresherLayout;
    /**
     * Calls refreshBookings with no callback, so the result only updates the existing adapter.
     */
    private BroadcastReceiver mBroadCastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshBookings(null);
        }
    };
    /**
     * Assigned when it is registered in onCreateView, so onDestroyView can unregister the same
     * instance.
     */
    private BroadcastReceiver mLogOutReceiver;


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public BookingsListFragment() {
    }

    /**
     * Attaches an empty bundle, so getArguments() is non-null for fragments made here.
     */
    public static BookingsListFragment newInstance() {
        BookingsListFragment fragment = new BookingsListFragment();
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
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookings_list, container, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.list);
        mRefresherLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_control);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(OffpeakApplication.getContext()));

        // Records analytics and a tracking entry, then reloads. refreshBookings stops the spinner
        // on both success and error.
        mRefresherLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ServiceHost.handleEventTrackingAnalytics("BookingsListFragment", "Bookings-List-On-Refresh", "Refresh-Bookings-List");
                TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.Interaction, Track.Interaction.PullToRefresh.getString(), "Bookings"));
                Map<String, Object> firebaseEvent = new HashMap<>();
                FirebaseTracking.INSTANCE.addEvent("refresh_bookings", null);
                refreshBookings(null);
            }
        });

        // Both observers are registered on the application context each time the view is created,
        // and removed when it is destroyed.
        NotificationCenterObserver.addObserver(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.bookingListRefresh, mBroadCastReceiver);
        // Empties the list in place and pushes it to the adapter, with no network call.
        NotificationCenterObserver.addObserver(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.refreshAfterLogOut, mLogOutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mBookings.clear();
                mAdapter.setBookings(mBookings);
            }
        });


        // Passed to each adapter built here. Both paths log analytics before navigating through
        // the host, which must be a MainActivity. requireNonNull throws if the fragment is
        // detached.
        mListener = new OnBookingsListFragmentListener() {
            @Override
            public void onBookingTapped(Booking item) {
                ServiceHost.handleScreenTrackingAnalytics("Booking-Details-" + item.getRestaurantId());
                ServiceHost.handleEventTrackingAnalytics("BookingsListFragment", "Booking-Click", "Show-Booking-" + item.getBookingId());
                Map<String, Object> firebaseEvent = new HashMap<>();
                firebaseEvent.put("booking_id", item.getBookingId());
                FirebaseTracking.INSTANCE.addEvent("booking_show", firebaseEvent);
                ((MainActivity)Objects.requireNonNull(getActivity())).showBookingDetailsByBooking(item);
            }

            @Override
            public void onBrowseNowTapped() {
                ServiceHost.handleEventTrackingAnalytics("BookingsListFragment", "Browse-Now-Click", "Show-Main-Page");
                FirebaseTracking.INSTANCE.addEvent("booking_browse_now", null);
                ((MainActivity)Objects.requireNonNull(getActivity())).goHomePage();
            }
        };


        // Placeholder that is not attached to the RecyclerView. It exists so refreshBookings can
        // call setBookings before the first result, and both callbacks below replace it.
        mAdapter = new MyBookingRecyclerViewAdapter(getActivity(), new ArrayList<Booking>(), mListener);

        // On success this callback runs only after refreshBookings has stored the items and
        // updated the placeholder. It then attaches a fresh adapter.
        refreshBookings(new NetworkingArrayListener<Booking>() {
            @Override
            public void onSuccess(@NonNull ArrayList<Booking> items) {
                mBookings = items;
                mAdapter = new MyBookingRecyclerViewAdapter(getActivity(), mBookings, mListener);
                mRecyclerView.setAdapter(mAdapter);
            }

            @Override
            public void onError(int errorCode, String error) {
                mAdapter = new MyBookingRecyclerViewAdapter(getActivity(), mBookings, mListener);
                mRecyclerView.setAdapter(mAdapter);
            }
        });
        return view;
    }

    /**
     * Requires onCreateView to have run, since mRecyclerView is set there.
     */
    public void scrollToTop() {
        mRecyclerView.smoothScrollToPosition(0);
    }

    @Override
    public void onDestroyView() {
        // Unregisters both receivers first, so no broadcast reaches refreshBookings or mAdapter
        // once the view is gone.
        NotificationCenterObserver.removeObserver(OffpeakApplication.getContext(), mBroadCastReceiver);
        NotificationCenterObserver.removeObserver(OffpeakApplication.getContext(), mLogOutReceiver);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callable only after onCreateView, because it shows the spinner at once. On success it posts
     * the count-update notification, hands the items to an attached MainActivity, stops the
     * spinner, shows the list, rebuilds reminders, and then calls finished. On error it stops the
     * spinner and forwards the error. finished may be null.
     */
    public void refreshBookings(final NetworkingArrayListener<Booking> finished) {
        mRefresherLayout.setRefreshing(true);
        UserController.getShared().refreshBooking(new NetworkingArrayListener<Booking>() {
            @Override
            public void onSuccess(@NonNull ArrayList<Booking> items) {
                NotificationCenterObserver.postNotification(getContext(), NotificationCenterObserver.NotificationType.updateBookingsAndVouchersCount, null);
                if (getActivity() != null) {
                    ((MainActivity)getActivity()).setBookingData(items);
                }
                mRefresherLayout.setRefreshing(false);
                mBookings = items;
                mAdapter.setBookings(mBookings);
                // Cancels all notifications this app is showing before reminders are queued again
                // from the fresh list.
                NotificationManagerCompat.from(OffpeakApplication.getContext()).cancelAll();
                for (int i = 0; i < items.size(); i++) {
                    Booking booking = items.get(i);
                    if (booking.getDate().after(new Date())) { // only upcoming bookings get a reminder

                        // The format arguments are the restaurant name, getPax() and the date
                        // string, in that order.
                        String title = String.format(OffpeakApplication.getContext().getString(R.string.notification_title_booking_1hour_before_2), booking.getRestaurantName(), booking.getPax(), booking.getDateString());
                        FeedItem feedItem = new FeedItem(OffpeakApplication.getContext().getString(R.string.notification_title_reminder_booking), title, FeedItem.Type.bookingReminder, booking.getDateString(), booking.getImage(), Long.toString(booking.getBookingId()));
                        // Each future booking adds one feed item, keyed by its booking id as a
                        // string. Past bookings add none.
                        UserController.getShared().addNotificationItem(feedItem, 2);
                    }
                }
                if (finished != null) {
                    finished.onSuccess(items);
                }
            }

            @Override
            public void onError(int errorCode, String error) {
                mRefresherLayout.setRefreshing(false);
                if (finished != null) {
                    finished.onError(errorCode, error);
                }
            }
        });
    }

    /**
     * Actions given to MyBookingRecyclerViewAdapter. They are implemented only in onCreateView,
     * where a booking tap opens its details and browse-now returns to the home page.
     */
    public interface OnBookingsListFragmentListener {
        void onBookingTapped(Booking booking);
        void onBrowseNowTapped();
    }
}
