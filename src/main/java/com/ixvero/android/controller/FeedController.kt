/*
 * Keeps the app's feed as one in-memory list of FeedItem, saved as a JSON array string in the
 * default shared preferences. On first access the list is read back from preferences. It is then
 * cut down to restaurant and general items when no user is logged in, or sorted and given a
 * birthday item when one is. Changes made through addFeedItem, updateFeed and clearFeeds rewrite
 * the whole saved array and post broadcasts through NotificationCenterObserver so listeners can
 * redraw. Receivers for login and logout notifications keep the list in step with the session.
 */
package com.ixvero.android.controller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.text.TextUtils
import android.util.Log
import com.ixvero.android.Models.FeedItem
import com.ixvero.android.Models.Service.NetworkingArrayListener
import com.ixvero.android.Models.Service.NotificationCenterObserver
import com.ixvero.android.R
import com.ixvero.android.activity.OffpeakApplication
import org.json.JSONArray
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date

object FeedController {

    private const val FEED_PREF = "FEED_PREFERENCE"

    /**
     * Shared backing list for every method here; loadFeeds and clearFeeds replace it with a new
     * list rather than editing it in place.
     */
    private var mFeeds: ArrayList<FeedItem>

    /**
     * Returns the live list, not a copy, so a reference held across a loadFeeds or clearFeeds call
     * keeps pointing at the old list.
     */
    val feeds: ArrayList<FeedItem>
        get() = mFeeds

    // Init
    init {
        // Must be set before initializeUserFeeds runs, since that method appends saved items to
        // it.
        mFeeds = arrayListOf()

        initializeUserFeeds()
    }

    // All unread feed
    fun getUnreadCount() : Int {
        // Counts items whose isNew flag is set: three items with two new give 2. map is used only
        // for its side effect and its result is discarded.
        var incrementalCount = 0
        mFeeds.map {
            if (it.isNew) {
                incrementalCount++
            }
        }

        return incrementalCount
    }

    // Load user's feed
    fun loadFeeds(callback: NetworkingArrayListener<FeedItem>?) {

        // Both branches run synchronously and call onSuccess before returning; onError is never
        // called here.
        if (UserController.getShared().currentUser == null) { // No Logged In user
            // Runs before filtering; the welcome item is of type general, so it survives the
            // filter below. It is added only in memory and is stored only when a later call saves.
            checkIsFeedEmpty()

            // Keep only restaurant and general items
            val feeds = arrayListOf<FeedItem>()
            // Logged-out users see only restaurant and general items; other types, such as the
            // userGeneral birthday item, are dropped from memory but not from preferences here.
            mFeeds.forEach {
                if (it.type === FeedItem.Type.restaurant || it.type === FeedItem.Type.general) {
                    feeds.add(it)
                }
            }

            mFeeds = ArrayList(feeds)

            if (mFeeds.size > 1) {
                // Comparing the second item's date to the first sorts newest first, so an item
                // created on day 3 comes before one from day 1. Lists of zero or one item need no
                // sorting.
                Collections.sort<FeedItem>(mFeeds, object : Comparator<FeedItem> {
                    override fun compare(bookingItem: FeedItem, otherBookingItem: FeedItem): Int {
                        return otherBookingItem.dateCreated.compareTo(bookingItem.dateCreated)
                    }
                })
            }

            callback?.onSuccess(mFeeds)
        } else { // Logged In user
            checkIsFeedEmpty()

            // The logged-in path keeps every type and only sorts the list in place.
            if (mFeeds.size > 1) {
                Collections.sort<FeedItem>(mFeeds, object : Comparator<FeedItem> {
                    override fun compare(bookingItem: FeedItem, otherBookingItem: FeedItem): Int {
                        return otherBookingItem.dateCreated.compareTo(bookingItem.dateCreated)
                    }
                })
            }

            callback?.onSuccess(mFeeds)
        }
    }

    // Add a welcome item if user' feed is empty
    private fun checkIsFeedEmpty() {

        // The title and subtitle come from string resources and the creation time is now, so the
        // welcome item sorts ahead of any older item.
        if (mFeeds.isEmpty()) {
            val title = OffpeakApplication.getContext().getString(R.string.welcome_feed_title)
            val subTitle = OffpeakApplication.getContext().getString(R.string.welcome_feed_subtitle)
            val type = FeedItem.Type.general
            val createdDate = Date()

            val feedItem = FeedItem(title, subTitle, type, createdDate)
            mFeeds.add(feedItem)
        }
    }

    // Add new data into user' feed
    fun addFeedItem(feedToSave: FeedItem) {

        // The new item is appended at the end; it is not put in date order until the next
        // loadFeeds.
        mFeeds.add(feedToSave)

        // Saving happens before the broadcasts, so the stored array already includes the item when
        // listeners are notified.
        saveFeedItemToSharePref()

        NotificationCenterObserver.postNotification(OffpeakApplication.getContext(),
                NotificationCenterObserver.NotificationType.feedsShouldRefresh, null)

        NotificationCenterObserver.postNotification(OffpeakApplication.getContext(),
                NotificationCenterObserver.NotificationType.updateBookingsAndVouchersCount, null)
    }

    // Update specific user' feed
    fun updateFeed(feedToUpdate: FeedItem, position: Int) {

        // Positions at or past the end are ignored without saving; position indexes the current
        // list, which loadFeeds may have re-sorted.
        if (mFeeds.isEmpty() || position >= mFeeds.size) {
            return
        }

        mFeeds[position] = feedToUpdate
        saveFeedItemToSharePref()
    }

    // Save user' feed into preference
    fun saveFeedItemToSharePref() {

        val pref = PreferenceManager.getDefaultSharedPreferences(OffpeakApplication.getContext())
        val editor = pref.edit()

        // Removing the key, rather than storing an empty array, makes initializeUserFeeds skip
        // loading on the next start.
        if (mFeeds.isEmpty()) {
            editor.remove(FEED_PREF)
            editor.apply()

            return
        }

        val savedFeeds = JSONArray()

        // The whole list is serialised again on each save; apply writes to disk in the background.
        mFeeds.forEach { feed ->
            savedFeeds.put(feed.toJson())
        }

        editor.putString(FEED_PREF, savedFeeds.toString())
        editor.apply()
    }

    // Clear user feed
    fun clearFeeds() {
        Log.d("mFeeds count before", "" + mFeeds.size)
        // Same filter as the logged-out path of loadFeeds, but here the result is also saved, so
        // other feed types are removed from storage too.
        val feeds = arrayListOf<FeedItem>()
        mFeeds.forEach {
            if (it.type === FeedItem.Type.restaurant || it.type === FeedItem.Type.general) {
                feeds.add(it)
            }
        }

        mFeeds = ArrayList(feeds)

        Log.d("mFeeds count", "" + mFeeds.size)

        saveFeedItemToSharePref()

        // Only the count notification is posted; callers such as initializeUserFeeds and the
        // logout receiver post feedsShouldRefresh themselves.
        NotificationCenterObserver.postNotification(OffpeakApplication.getContext(),
                NotificationCenterObserver.NotificationType.updateBookingsAndVouchersCount, null)
    }

    // Initialize User's feed
    fun initializeUserFeeds() {

        val pref = PreferenceManager.getDefaultSharedPreferences(OffpeakApplication.getContext())

        // Each saved element is rebuilt with the FeedItem JSON constructor and appended, so items
        // come back in the order they were saved.
        if (pref.contains(FEED_PREF)) {
            val savedFeeds = pref.getString(FEED_PREF, null)
            val savedFeedsArray = JSONArray(savedFeeds)

            val feedsCount = savedFeedsArray.length()

            for (i in 0 until feedsCount) {
                val feedItem = savedFeedsArray.getJSONObject(i)
                val item = FeedItem(feedItem)
                mFeeds.add(item)
            }
        }

        // Logged out: user-specific items are dropped and the result is saved before listeners are
        // told to refresh.
        if (UserController.getShared().currentUser == null) {

            clearFeeds()
            NotificationCenterObserver.postNotification(OffpeakApplication.getContext(),
                    NotificationCenterObserver.NotificationType.feedsShouldRefresh, null)
        } else {

            // loadFeeds calls back synchronously, so the refresh is posted before the birthday
            // check below.
            FeedController.loadFeeds(object : NetworkingArrayListener<FeedItem> {
                override fun onSuccess(data: ArrayList<FeedItem>) {
                    NotificationCenterObserver.postNotification(OffpeakApplication.getContext(),
                            NotificationCenterObserver.NotificationType.feedsShouldRefresh, null)
                }

                override fun onError(errorCode: Int, errorMessage: String) {

                }
            })

            // Looks for an existing userGeneral item carrying the birthday message; since
            // addFeedItem saves that item, this stops another birthday item being added while one
            // is still stored.
            val hasBirthdayMessage = mFeeds.any { it ->
                return@any it.type === FeedItem.Type.userGeneral && it.message.equals(OffpeakApplication.getContext().getString(R.string.fragment_feed_happy_birthday_message))
            }

            if (!hasBirthdayMessage) {
                if (UserController.getShared().currentUser!!.birthday != null && !TextUtils.isEmpty(UserController.getShared().currentUser!!.birthday)) {
                    // Birthdays are parsed as yyyy-MM-dd, and only month and day are compared
                    // below, so the year is ignored and a match happens every year on that month
                    // and day.
                    val sdf = SimpleDateFormat("yyyy-MM-dd")
                    var userDOB: Date
                    try {
                        userDOB = sdf.parse(UserController.getShared().currentUser!!.birthday)

                        val todayDate = Date()

                        val today = Calendar.getInstance()
                        today.time = todayDate

                        val calDOB = Calendar.getInstance()
                        calDOB.time = userDOB

                        val isSameMonth = today.get(Calendar.MONTH) == calDOB.get(Calendar.MONTH)

                        if (today.get(Calendar.DAY_OF_MONTH) == calDOB.get(Calendar.DAY_OF_MONTH) && isSameMonth) {
                            // The localised title format receives the user's name as its argument.
                            val title = String.format(OffpeakApplication.getContext().getString(R.string.fragment_feed_happy_birthday), UserController.getShared().currentUser!!.name)
                            val message = OffpeakApplication.getContext().getString(R.string.fragment_feed_happy_birthday_message)
                            val type = FeedItem.Type.userGeneral
                            val date = Date()

                            val userBirthdayFeedItem = FeedItem(title, message, type, date)

                            addFeedItem(userBirthdayFeedItem)
                        }
                    } catch (e: ParseException) {
                        // A birthday that fails to parse only logs a stack trace; no item is added
                        // and initialisation carries on.
                        e.printStackTrace()
                    }

                }
            }
        }

        // Observers are registered on every call to this method, and init calls it once. On login
        // the current list is re-sorted and a refresh is posted.
        NotificationCenterObserver.addObserver(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.userLogIn, object : BroadcastReceiver() {

            override fun onReceive(context: Context?, intent: Intent?) {
                FeedController.loadFeeds(object : NetworkingArrayListener<FeedItem> {
                    override fun onSuccess(data: ArrayList<FeedItem>) {
                        NotificationCenterObserver.postNotification(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.feedsShouldRefresh, null)
                    }

                    override fun onError(errorCode: Int, errorMessage: String) {

                    }
                })
            }
        })

        // On logout the list is cut down to restaurant and general items and saved, then listeners
        // are told to refresh.
        NotificationCenterObserver.addObserver(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.refreshAfterLogOut, object : BroadcastReceiver() {

            override fun onReceive(context: Context?, intent: Intent?) {
                clearFeeds()
                NotificationCenterObserver.postNotification(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.feedsShouldRefresh, null)
            }
        })
    }
}
