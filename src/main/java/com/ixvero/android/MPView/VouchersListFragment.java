/*
 * Shows the user's vouchers in a pull-to-refresh list and reloads them through notifications.
 * Pull-to-refresh and the loadMore callback only set mPage and post voucherListRefresh;
 * mBroadcastReceiver hears that post and calls refreshVouchers, which fetches page mPage from
 * UserController, replaces mVouchers, updates the adapter and schedules expiry reminders. A
 * refreshAfterLogOut notification empties the list. Both receivers are registered with the
 * application context in onCreateView and removed in onDestroyView, and mListener turns voucher
 * and browse taps into tracked navigation.
 */
package com.ixvero.android.MPView;

import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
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
import android.widget.ImageView;

import com.ixvero.android.Models.FeedItem;
import com.ixvero.android.Models.Service.NetworkingArrayListener;
import com.ixvero.android.Models.Service.NotificationCenterObserver;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.Models.Track;
import com.ixvero.android.Models.Voucher;
import com.ixvero.android.R;
import com.ixvero.android.activity.CouponDetailActivity;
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

public class VouchersListFragment extends Fragment {

    /**
     * Holds the last page returned by refreshVouchers; each load replaces it instead of appending
     * to it.
     */
    private ArrayList<Voucher> mVouchers = new ArrayList<>();
    /**
     * Page asked for by the next refreshVouchers call; set to 1 by pull-to-refresh and to the
     * requested page by loadMore.
     */
    private int mPage = 1;
    private Runnable notifyLastItemHit;
    private BroadcastReceiver updateAfterAuth;

    public static VouchersListFragment newInstance() {
        VouchersListFragment fragment = new VouchersListFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    private OnVoucherListFragmentListener mListener;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mRefresherLayout;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public VouchersListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_voucher_list, container, false);

        mRecyclerView = view.findViewById(R.id.list);
        mRefresherLayout = view.findViewById(R.id.refresh_control);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(OffpeakApplication.getContext()));
        // Resetting mPage before posting makes the broadcast-driven reload fetch the first page.
        mRefresherLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                TrackingController.INSTANCE.addTracking(new Track(null, Track.Category.Interaction, Track.Interaction.PullToRefresh.getString(), "Vouchers"));

                ServiceHost.handleEventTrackingAnalytics("VouchersListFragment", "Vouchers-List-On-Refresh", "Refresh-Vouchers-List");
                mPage = 1;
                NotificationCenterObserver.postNotification(getContext(), NotificationCenterObserver.NotificationType.voucherListRefresh, null);
            }
        });

        // Registered on the application context, so the receiver stays registered past this view
        // unless onDestroyView removes it.
        NotificationCenterObserver.addObserver(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.voucherListRefresh, mBroadcastReceiver);
        // Created anew on each view creation; the field keeps the newest one, which is the one
        // onDestroyView unregisters. On logout it empties the list held by the current adapter.
        updateAfterAuth = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mVouchers.clear();
                mAdapter.setVouchers(mVouchers);
            }
        };

        NotificationCenterObserver.addObserver(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.refreshAfterLogOut, updateAfterAuth);

        // Handed to every adapter built below; the adapter calls back here for taps and paging.
        mListener = new OnVoucherListFragmentListener() {
            @Override
            public void onVoucherTapped(Voucher voucher, ImageView imageView) {
                ServiceHost.handleEventTrackingAnalytics("VouchersListFragment", "Voucher-Click", "Go-Coupon-Detail-Activity-" + voucher.id);
                Map<String, Object> params = new HashMap<>();
                params.put("voucher_id", voucher.id);
                FirebaseTracking.INSTANCE.addEvent("voucher_view", params);

                Intent intent = new Intent(OffpeakApplication.getContext(), CouponDetailActivity.class);
                // The detail screen receives the voucher under COUPON together with a TYPE of 1.
                intent.putExtra("COUPON", voucher);
                intent.putExtra("TYPE", 1);

                // From Lollipop on, the tapped image is a shared element, matched to the detail
                // screen by the coupon_image_transition name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(),
                            imageView, getString(R.string.coupon_image_transition));
                    startActivity(intent, options.toBundle());
                } else {
                    // Swap without transition
                    startActivity(intent);
                }
            }

            @Override
            public void onBrowseNowTapped() {
                // Requires the fragment to be attached to a MainActivity: a null activity makes
                // requireNonNull throw and any other host fails the cast.
                ServiceHost.handleEventTrackingAnalytics("VouchersListFragment", "Browse-Now-Click", "Show-Main-Page");
                FirebaseTracking.INSTANCE.addEvent("voucher_browse_now", null);
                ((MainActivity) Objects.requireNonNull(getActivity())).goHomePage();
            }

            @Override
            public void loadMore(int page) {
                // Setting mPage first makes the refresh triggered by the post below fetch that
                // page; its result replaces the list shown.
                mPage = page;
                NotificationCenterObserver.postNotification(getContext(), NotificationCenterObserver.NotificationType.voucherListRefresh, null);
            }

        };
        // Created before the first refreshVouchers call so that its success path, which calls
        // mAdapter.setVouchers, finds an adapter; the RecyclerView itself gets no adapter until
        // the block below runs.
        mAdapter =  new MyVoucherRecyclerViewAdapter(getActivity(), new ArrayList<Voucher>(), mListener);
        // On the first load the block attaches a fresh adapter holding the result, or the current
        // mVouchers, empty at this point, when loading fails.
        refreshVouchers(new NetworkingArrayListener<Voucher>() {
            @Override
            public void onSuccess(@NonNull ArrayList<Voucher> value) {
                mVouchers = value;
                mAdapter =  new MyVoucherRecyclerViewAdapter(getActivity(), mVouchers, mListener);
                mRecyclerView.setAdapter(mAdapter);
            }

            @Override
            public void onError(int code, String message) {

                mAdapter =  new MyVoucherRecyclerViewAdapter(getActivity(), mVouchers, mListener);
                mRecyclerView.setAdapter(mAdapter);
            }
        });

        // Reloads page mPage, with no follow-up block, whenever the adapter runs it.
        notifyLastItemHit = new Runnable() {
            @Override
            public void run() {
                refreshVouchers(null);
            }
        };

        mAdapter.notifyLastItemHit = notifyLastItemHit;

        return view;
    }

    /**
     * Only usable after onCreateView has set mRecyclerView.
     */
    public void scrollToTop() {
        mRecyclerView.smoothScrollToPosition(0);
    }

    private MyVoucherRecyclerViewAdapter mAdapter;

    /**
     * Built once per fragment instance, so the registration in each onCreateView and the removal
     * in onDestroyView refer to the same receiver.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshVouchers(null);
        }
    };

    @Override
    public void onDestroyView() {
        // Removing both receivers keeps a recreated view from registering a second copy and stops
        // broadcasts from reaching a destroyed view.
        NotificationCenterObserver.removeObserver(OffpeakApplication.getContext(), mBroadcastReceiver);
        NotificationCenterObserver.removeObserver(OffpeakApplication.getContext(), updateAfterAuth);
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears only the fragment's reference; adapters built earlier were given the listener at
        // construction.
        mListener = null;
    }

    public interface OnVoucherListFragmentListener {

        void onVoucherTapped(Voucher voucher, ImageView imageView);

        void onBrowseNowTapped();

        void loadMore(int page);
    }

    /**
     * Needs mRefresherLayout, so it can only run after onCreateView. block may be null; when
     * given, it receives the same result or error after the adapter update.
     */
    public void refreshVouchers(final NetworkingArrayListener<Voucher> block) {
        mRefresherLayout.setRefreshing(true);
         UserController.getShared().loadVouchers(mPage, new NetworkingArrayListener<Voucher>() {
             @Override
             public void onSuccess(@NonNull ArrayList<Voucher> value) {

                ServiceHost.handleEventTrackingAnalytics("VouchersListFragment", "Vouchers-Page-Loaded", "Voucher-Page-" + mPage);
                FirebaseTracking.INSTANCE.addEvent("refresh_voucher", null);
                mRefresherLayout.setRefreshing(false);

                mVouchers = value;

                // Tells other observers that the voucher count may have changed.
                NotificationCenterObserver.postNotification(getContext(), NotificationCenterObserver.NotificationType.updateBookingsAndVouchersCount, null);

                // cancelAll removes every notification this app is currently showing, not only
                // voucher ones, on each successful load.
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(OffpeakApplication.getContext());
                notificationManager.cancelAll();

                for (int index = 0; index < value.size(); index++) {

                    Voucher voucher = value.get(index);

                    // Only vouchers whose expiry is later than now get a reminder: one expiring
                    // tomorrow adds a FeedItem, one that expired yesterday adds nothing.
                    if (voucher.getDateForExpiry().after(new Date()) ) {

                        String expiryVoucherText = OffpeakApplication.getContext().getString(R.string.notification_title_voucher_expiry_3days);

                        // The resource is a format string with two slots, filled with the voucher
                        // title, then the restaurant name.
                        expiryVoucherText = String.format(expiryVoucherText, voucher.title, voucher.restaurantName);
                        FeedItem item = new FeedItem(OffpeakApplication.getContext().getString(R.string.notification_title_reminder_voucher), expiryVoucherText, FeedItem.Type.voucherReminder, voucher.getExpiryDateString(), voucher.thumbnailURL, voucher.code);
                        UserController.getShared().addNotificationItem(item, 1);
                    }

                }
                // Updates the current adapter before the caller's block runs, so on the first load
                // the block's new adapter replaces this one.
                mAdapter.setVouchers(mVouchers);

                if (block != null) {
                    block.onSuccess(value);
                }
             }

             @Override
             public void onError(int code, String message) {
                 // Stops the spinner on failure too; mVouchers and the adapter keep their previous
                 // contents.
                 mRefresherLayout.setRefreshing(false);

                 if (block != null) {
                    block.onError(code, message);
                 }
            }
        });
    }
}
