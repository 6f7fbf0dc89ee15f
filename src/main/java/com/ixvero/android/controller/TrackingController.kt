/*
 * Collects Track entries in memory and sends them in batches to the server through
 * NetworkingClient. addTracking drops entries that match a queued one on restaurant, user,
 * category and info. sendTracking then removes entries identical to anything sent before, turns
 * the rest into JSON and sends them. Sent entries are remembered in a second set that only grows,
 * and the queue is emptied after each send.
 */
package com.ixvero.android.controller

import com.ixvero.android.Models.Service.LocationClient
import com.ixvero.android.Models.Service.NetworkingClient
import com.ixvero.android.Models.Track
import org.json.JSONArray
import org.json.JSONObject
import java.util.LinkedHashSet

object TrackingController {

    private var mTracks: MutableSet<Track>
    /**
     * Everything sent so far; from the second send on, queued entries matching one of these on all
     * five fields are not sent again.
     */
    private var mTracksComparing: MutableSet<Track>

    /**
     * True until the first sendTracking finishes; while it is true, no comparison against sent
     * entries is made.
     */
    private var firstSend = true

    init {
        mTracks = LinkedHashSet()
        mTracksComparing = LinkedHashSet()

        setUpTracking()
    }

    fun addTracking(track: Track) {
        var shouldAdd = false

        // An empty queue takes the track at once; the loop below then finds it equal to itself, so
        // it is not added twice.
        if (mTracks.size == 0) {
            mTracks.add(track);
        }

        // shouldAdd is set when a queued track matches on restaurantId, userId, category (by
        // identity) and info. value is not compared, so a second track that differs only in value
        // is not queued.
        mTracks.forEach { trackItem ->
            if (!(track.restaurantId == trackItem.restaurantId
                            && track.userId == trackItem.userId
                            && track.category === trackItem.category
                            && track.info == trackItem.info)) {
            } else {
                shouldAdd = true;
            }
        }

        if (!shouldAdd) {
            mTracks.add(track)
        }
    }

    fun sendTracking() {
        val trackings = JSONArray()

        // Filtering works on a copy because removing from mTracks while iterating over it would
        // throw.
        val tempTracking: MutableSet<Track> = LinkedHashSet()
        tempTracking.addAll(mTracks)

        // Example: after a track with value 2 is sent, an identical one is left out of later
        // batches, while one with value 3 is still sent.
        if (!firstSend) {
            mTracks.forEach { track ->
                mTracksComparing.forEach { previousTrack ->
                    if (track.restaurantId == previousTrack.restaurantId
                            && track.userId == previousTrack.userId
                            && track.category === previousTrack.category
                            && track.info == previousTrack.info
                            && track.value == previousTrack.value) {
                        tempTracking.remove(track)
                    }
                }
            }
        }

        mTracks = tempTracking

        mTracks.forEach {
            val track = JSONObject()
            track.put("restaurant_id", it.restaurantId)
            // The logged-in user's id replaces the stored one; with no user logged in, the track's
            // own userId is used.
            track.put("user_id", if (UserController.getShared().currentUser != null) UserController.getShared().currentUser!!.userId.toInt() else it.userId)
            track.put("category", it.category.categoryType)
            track.put("info", it.info)
            track.put("value", it.value)
            track.put("platform", "android")
            track.put("country_code", LocationClient.sharedInstance().country.countryCode())

            trackings.put(track);
        }

        NetworkingClient.sharedInstance().sendTracking(trackings);

        // Recorded after sending so that later calls can filter out repeats; the queue is then
        // cleared for new entries.
        mTracksComparing.addAll(mTracks)

        mTracks.clear()
        firstSend = false
    }

    private fun setUpTracking() {

    }
}
