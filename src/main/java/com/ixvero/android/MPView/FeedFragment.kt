/*
 * Shows a list of feed items fetched through FeedController and turns each tap into navigation
 * chosen by the item's type: booking or voucher details, the bookings list, restaurant details,
 * the home page or the app's store page. Every handled tap is logged to ServiceHost,
 * TrackingController and FirebaseTracking before it navigates. onCreateView builds the tap
 * listener, attaches an empty adapter, starts the asynchronous load and registers two broadcast
 * receivers, which onDestroyView unregisters. mFeeds, mAdapter and mRecyclerView are swapped
 * together whenever the data changes. Booking and voucher taps fetch the full object by
 * destinationId and store it in mBooking or mVoucher before navigating.
 */
package com.ixvero.android.MPView

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.ixvero.android.Models.Booking
import com.ixvero.android.Models.FeedItem
import com.ixvero.android.Models.Service.NetworkingArrayListener
import com.ixvero.android.Models.Service.NetworkingClient
import com.ixvero.android.Models.Service.NetworkingObjectListener
import com.ixvero.android.Models.Service.NotificationCenterObserver
import com.ixvero.android.Models.Service.ServiceHost
import com.ixvero.android.Models.Track
import com.ixvero.android.Models.Voucher
import com.ixvero.android.R
import com.ixvero.android.activity.CouponDetailActivity
import com.ixvero.android.activity.MainActivity
import com.ixvero.android.activity.OffpeakApplication
import com.ixvero.android.activity.RestaurantDetailActivity
import com.ixvero.android.controller.FeedController
import com.ixvero.android.controller.FirebaseTracking
import com.ixvero.android.controller.TrackingController

import java.util.Date
import java.util.Objects

class FeedFragment : Fragment() {

    /**
     * Assigned in onCreateView and null before it, so the load callbacks and the logout receiver
     * reach it only through safe calls.
     */
    private var mRecyclerView: RecyclerView? = null
    /**
     * Backing list handed to each new adapter. It is replaced wholesale by load results and cut
     * down to restaurant and general items on logout or refresh.
     */
    private var mFeeds: ArrayList<FeedItem> = ArrayList()
    private var mAdapter: MyFeedRecyclerViewAdapter? = null
    /**
     * Created once per onCreateView and passed to every adapter built afterwards, so a rebuilt
     * adapter keeps the same tap handling.
     */
    private var listener: OnFeedTappedListener? = null
    /**
     * Kept so that onDestroyView can unregister the same receiver instance that onCreateView
     * registered.
     */
    private var mFeedsReceiver: BroadcastReceiver? = null
    private var mLogOutReceiver: BroadcastReceiver? = null
    /**
     * Last booking fetched for a tap. Null if the fetch returned nothing.
     */
    var mBooking: Booking? = null
    /**
     * Last voucher fetched for a tap. goCouponDetailActivity reads it, so it must be set before
     * that method is called.
     */
    var mVoucher: Voucher? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_feed_list, container, false)

        listener = object : OnFeedTappedListener {
            override fun onFeedItemTapped(feed: FeedItem) {

                // Types not listed here are ignored. Every listed branch logs the tap to three
                // trackers, using names that differ between the reminder and plain variants, and
                // then navigates.
                when (feed.type) {
                    FeedItem.Type.booking, FeedItem.Type.bookingReminder -> {
                        // With no destination the bookings list opens at index 0 and no tracking
                        // is recorded. The voucher branch uses index 1 for the same fallback.
                        if (feed.destinationId == null) {
                            (Objects.requireNonNull(this@FeedFragment.activity) as MainActivity).showBookingsFragment(0)
                            return
                        }

                        if (feed.type == FeedItem.Type.bookingReminder) {
                            ServiceHost.handleEventTrackingAnalytics("FeedFragment", "Booking-Reminder-Type-Feed-Click", "Show-Booking-${feed.destinationId}")
                            TrackingController.addTracking(Track(null, Track.Category.Interaction, Track.Interaction.BookingReminder.string, feed.destinationId))

                            val params = hashMapOf<String, String>().apply {
                                // destinationId was checked for null at the top of this branch, so
                                // the assertion does not fail here.
                                this["booking_id"] = feed.destinationId!!
                            }
                            FirebaseTracking.addEvent("feed_booking_reminder", params)
                        } else {
                            ServiceHost.handleEventTrackingAnalytics("FeedFragment", "Booking-Type-Feed-Click", "Show-Booking-${feed.destinationId}")
                            TrackingController.addTracking(Track(null, Track.Category.Interaction, Track.Interaction.Booking.string, feed.destinationId))

                            val params = hashMapOf<String, String>().apply {
                                this["booking_id"] = feed.destinationId!!
                            }
                            FirebaseTracking.addEvent("feed_booking", params)
                        }

                        // Navigation happens only in the callback, after the booking has been
                        // fetched by the feed's destinationId.
                        getBooking(feed.destinationId!!, object : NetworkingObjectListener<Booking> {
                            override fun onSuccess(result: Booking?) {
                                // The response can arrive after the fragment is detached.
                                // Returning here avoids calling requireNonNull on a null activity.
                                if (!this@FeedFragment.isAdded) return
                                this@FeedFragment.mBooking = result
                                // A null result leaves the user on the feed, as does onError
                                // below.
                                if (this@FeedFragment.mBooking != null) {
                                    (Objects.requireNonNull(this@FeedFragment.activity) as MainActivity).showBookingDetailsByBooking(this@FeedFragment.mBooking!!)
                                }
                            }
                            override fun onError(code: Int, message: String?) {}
                        })
                    }
                    FeedItem.Type.voucher, FeedItem.Type.voucherReminder -> {
                        if (feed?.destinationId == null) {
                            (Objects.requireNonNull(this@FeedFragment.activity) as MainActivity).showBookingsFragment(1)
                            return
                        }

                        if (feed.type == FeedItem.Type.voucherReminder) {
                            ServiceHost.handleEventTrackingAnalytics("FeedFragment", "Voucher-Reminder-Type-Feed-Click", "Go-Coupon-Detail-Activity${feed?.destinationId}")
                            TrackingController.addTracking(Track(null, Track.Category.Interaction, Track.Interaction.VoucherReminder.string, feed?.destinationId))

                            val params = hashMapOf<String, String>().apply {
                                this["voucher_id"] = feed.destinationId!!
                            }
                            FirebaseTracking.addEvent("feed_voucher_reminder", params)
                        } else {
                            ServiceHost.handleEventTrackingAnalytics("FeedFragment", "Voucher-Type-Feed-Click", "Go-Coupon-Detail-Activity${feed?.destinationId}")
                            TrackingController.addTracking(Track(null, Track.Category.Interaction, Track.Interaction.Voucher.string, feed?.destinationId))

                            val params = hashMapOf<String, String>().apply {
                                this["voucher_id"] = feed.destinationId!!
                            }
                            FirebaseTracking.addEvent("feed_voucher", params)
                        }

                        // The feed's destinationId is sent as the voucher code.
                        getVoucher(feed?.destinationId!!, object : NetworkingObjectListener<Voucher> {
                            override fun onSuccess(result: Voucher?) {
                                if (!this@FeedFragment.isAdded) return
                                mVoucher = result
                                mVoucher?.apply {
                                    // Picks the TYPE extra in order. Status 0 with a future expiry
                                    // gives 1, and status 1 gives 2. Otherwise a past expiry gives
                                    // 3, and anything else does nothing. For example, status 0
                                    // expiring yesterday fails the first two tests and gives 3,
                                    // while status 2 expiring next week opens nothing.
                                    if (status == 0 && expiryDate?.after(Date())!!) {
                                        goCouponDetailActivity(1)
                                    } else if (status == 1) {
                                        goCouponDetailActivity(2)
                                    } else if (expiryDate?.before(Date())!!) {
                                        goCouponDetailActivity(3)
                                    }
                                }
                            }

                            override fun onError(code: Int, message: String) {}
                        })
                    }
                    // Restaurant taps without an id fall back to the home page instead of the
                    // detail screen.
                    FeedItem.Type.restaurant, FeedItem.Type.userRestaurant -> {
                        if (feed?.destinationId == null) {
                            (Objects.requireNonNull(this@FeedFragment.activity) as MainActivity).goHomePage()
                            return
                        }
                        val destinationId = feed.destinationId!!

                        if (feed.type == FeedItem.Type.restaurant) {
                            ServiceHost.handleEventTrackingAnalytics("FeedFragment", "Restaurant-Type-Feed-Click", "Go-Restaurant-Detail-Activity-$destinationId")
                            // Unlike the booking and voucher branches, the id goes in Track's
                            // first argument as an Int. toInt() throws NumberFormatException for a
                            // non-numeric id.
                            TrackingController.addTracking(Track(destinationId.toInt(), Track.Category.Interaction, Track.Interaction.Restaurant.string, null))

                            val params = hashMapOf<String, String>().apply {
                                this["restaurant_id"] = destinationId!!
                            }
                            FirebaseTracking.addEvent("feed_restaurant_view", params)
                        } else {
                            ServiceHost.handleEventTrackingAnalytics("FeedFragment", "User-Restaurant-Type-Feed-Click", "Go-Restaurant-Detail-Activity-$destinationId")
                            TrackingController.addTracking(Track(destinationId.toInt(), Track.Category.Interaction, Track.Interaction.UserRestaurant.string, null))

                            val params = hashMapOf<String, String>().apply {
                                this["restaurant_id"] = destinationId!!
                            }
                            FirebaseTracking.addEvent("feed_user_restaurant", params)
                        }
                        // The application context builds the intent, but the fragment starts it.
                        // The id travels as a Long under RESTAURANT_ID.
                        val intent = Intent(OffpeakApplication.getContext(), RestaurantDetailActivity::class.java)
                        intent.putExtra("RESTAURANT_ID", destinationId.toLong())
                        this@FeedFragment.startActivity(intent)
                    }
                    // General items have no destination. Both variants differ only in tracking
                    // names and always end on the home page.
                    FeedItem.Type.general, FeedItem.Type.userGeneral -> {
                        if (feed.type == FeedItem.Type.general) {
                            ServiceHost.handleEventTrackingAnalytics("FeedFragment", "General-Type-Feed-Click", "Show-Main-Page")
                            TrackingController.addTracking(Track(null, Track.Category.Interaction, Track.Interaction.General.string, null))
                            FirebaseTracking.addEvent("feed_general", null)
                        } else {
                            ServiceHost.handleEventTrackingAnalytics("FeedFragment", "User-General-Type-Feed-Click", "Show-Main-Page")
                            TrackingController.addTracking(Track(null, Track.Category.Interaction, Track.Interaction.UserGeneral.string, null))
                            FirebaseTracking.addEvent("feed_user_general", null)
                        }

                        (Objects.requireNonNull(this@FeedFragment.activity) as MainActivity).goHomePage()
                    }
                    FeedItem.Type.appUpdate -> {
                        ServiceHost.handleEventTrackingAnalytics("FeedFragment", "App-Update-Type-Feed-Click", "Show-PlayStore-Offpeak-App")
                        TrackingController.addTracking(Track(null, Track.Category.Interaction, Track.Interaction.AppUpdate.string, null))
                        FirebaseTracking.addEvent("feed_app_update", null)

                        // The market scheme is handled by an installed store app, if there is one.
                        val marketUri = Uri.parse("market://details?id=com.ixvero.android")
                        val marketIntent = Intent(Intent.ACTION_VIEW, marketUri)
                        // NO_HISTORY keeps the store page off the back stack. MULTIPLE_TASK with
                        // NEW_DOCUMENT opens it as a separate task instead of inside this one.
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
                        try {
                            this@FeedFragment.startActivity(marketIntent)
                        } catch (anfe: ActivityNotFoundException) {
                            this@FeedFragment.startActivity(Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.ixvero.android")))
                        }
                    }
                }
            }
        }
        // An empty adapter is set now so the list has an adapter during the load. The load
        // callback replaces it with one built on the results.
        mAdapter = MyFeedRecyclerViewAdapter(ArrayList(), listener)

        // Stored so that the load callback, refreshFeeds and the logout receiver can swap adapters
        // on the same view.
        mRecyclerView = view.findViewById(R.id.feed_recycler_view)
        // Asynchronous load. On success mFeeds, mAdapter and the list's adapter are all replaced.
        // On error the empty adapter stays.
        FeedController.loadFeeds(object : NetworkingArrayListener<FeedItem> {
            override fun onSuccess(result: ArrayList<FeedItem>) {
                mFeeds = result
                mAdapter = MyFeedRecyclerViewAdapter(mFeeds, listener)

                mRecyclerView?.apply {
                    // A fresh LinearLayoutManager is set here and again below. The later one is
                    // set synchronously, so whichever runs last is in effect.
                    layoutManager = LinearLayoutManager(this@FeedFragment.context)
                }
                mRecyclerView?.adapter = mAdapter
            }
            override fun onError(code: Int, message: String) {}
        })

        // Set the adapter
        with(view.findViewById<RecyclerView>(R.id.feed_recycler_view)) {
            layoutManager = LinearLayoutManager(this@FeedFragment.context)
            // Each onCreateView inflates a new view, so the spacing decoration is added once per
            // view rather than stacking on one RecyclerView.
            view.findViewById<RecyclerView>(R.id.feed_recycler_view).addItemDecoration(SpaceItemDecoration(0,20))
            adapter = mAdapter
        }


        // A new receiver is registered on every onCreateView and removed in onDestroyView. It
        // refreshes the feed when feedsShouldRefresh is broadcast.
        NotificationCenterObserver.addObserver(context, NotificationCenterObserver.NotificationType.feedsShouldRefresh, object: BroadcastReceiver() {
            override fun onReceive(contxt: Context?, intent: Intent?) {
                // refreshFeeds reloads from FeedController and replaces the adapter, so the
                // receiver itself does no list work.
                this@FeedFragment.refreshFeeds()
            }
        }.also { mFeedsReceiver = it })

        NotificationCenterObserver.addObserver(context, NotificationCenterObserver.NotificationType.refreshAfterLogOut, object: BroadcastReceiver() {
            override fun onReceive(contxt: Context?, intent: Intent?) {
                // After logout, mFeeds keeps only restaurant and general items. A new adapter over
                // it is attached to the list and told to redraw.
                this@FeedFragment.mFeeds = ArrayList(this@FeedFragment.mFeeds.filter { item -> item.type == FeedItem.Type.restaurant || item.type == FeedItem.Type.general })
                this@FeedFragment.mAdapter = MyFeedRecyclerViewAdapter(this@FeedFragment.mFeeds, listener)
                this@FeedFragment.mRecyclerView?.adapter = this@FeedFragment.mAdapter
                (this@FeedFragment.mAdapter ?: throw NullPointerException()).notifyDataSetChanged()
            }
        }.also { mLogOutReceiver = it })
        // The two receivers stay registered until onDestroyView, even if the load has not
        // finished.
        return view
    }

    /**
     * Removes exactly the two receivers stored in onCreateView. Since each onCreateView registers
     * new ones, this pairing keeps one pair per view.
     */
    override fun onDestroyView() {
        NotificationCenterObserver.removeObserver(context, mFeedsReceiver)
        NotificationCenterObserver.removeObserver(context, mLogOutReceiver)
        super.onDestroyView()
    }

    /**
     * Called by the adapter with the tapped item. The only implementation is the anonymous object
     * built in onCreateView.
     */
    interface OnFeedTappedListener {
        fun onFeedItemTapped(feed: FeedItem)
    }

    companion object {

        /**
         * Lets Java callers write FeedFragment.newInstance() without going through Companion.
         */
        @JvmStatic
        fun newInstance() =
                FeedFragment().apply {
                    // The bundle is empty, so onCreate finds non-null arguments but reads nothing
                    // from them.
                    arguments = Bundle()
                }
    }

    fun refreshFeeds() {
        // mFeeds is cut to restaurant and general items at once. The adapter on screen keeps the
        // list it was built with until the reload succeeds. If the reload fails, mFeeds stays
        // filtered.
        this@FeedFragment.mFeeds = ArrayList(this@FeedFragment.mFeeds.filter { item -> item.type == FeedItem.Type.restaurant || item.type == FeedItem.Type.general })
        FeedController.loadFeeds(object : NetworkingArrayListener<FeedItem> {
            override fun onSuccess(result: ArrayList<FeedItem>) {
                mFeeds = result
                // The new adapter wraps the fresh result and the same tap listener.
                mAdapter = MyFeedRecyclerViewAdapter(mFeeds, listener)

                mRecyclerView?.apply {
                    // Only the adapter is swapped here. The layout manager and the spacing
                    // decoration set in onCreateView stay in place.
                    adapter = mAdapter
                }
            }
            override fun onError(code: Int, message: String) {}
        })
    }

    /**
     * Forwards both outcomes of NetworkingClient's booking lookup to callback unchanged. The tap
     * handler's isAdded check then decides whether the result is used.
     */
    fun getBooking(bookingId: String, callback: NetworkingObjectListener<Booking>) {
        NetworkingClient.sharedInstance().getBooking(bookingId, object : NetworkingObjectListener<Booking> {
            override fun onSuccess(result: Booking?) {
                callback.onSuccess(result)
            }

            override fun onError(code: Int, message: String?) {
                callback.onError(code, message)
            }
        })
    }

    /**
     * Same pass-through as getBooking for vouchers, keyed by voucher code. onError forwards the
     * code and message as received.
     */
    fun getVoucher(voucherCode: String, callback: NetworkingObjectListener<Voucher>) {
        NetworkingClient.sharedInstance().getVoucher(voucherCode, object : NetworkingObjectListener<Voucher> {
            override fun onSuccess(result: Voucher?) {
                callback.onSuccess(result)
            }

            override fun onError(code: Int, message: String) {
                callback.onError(code, message)
            }
        })
    }

    /**
     * Opens the coupon screen with mVoucher under COUPON and type under TYPE. The tap handler
     * passes 1, 2 or 3, depending on the voucher's status and expiry.
     */
    fun goCouponDetailActivity(type: Int) {
        val intent = Intent(OffpeakApplication.getContext(), CouponDetailActivity::class.java)
        // Reads the field rather than a parameter, so it relies on the voucher callback having
        // just assigned mVoucher.
        intent.putExtra("COUPON", mVoucher)
        intent.putExtra("TYPE", type)
        startActivity(intent)
    }
}
