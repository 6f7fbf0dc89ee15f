/*
 * Shows restaurants around a location passed in the intent as red markers on a map, with a
 * horizontally snapping card list below that stays in step with the markers. Startup adds the map
 * fragment and waits for onMapReady, then for the map to finish loading, before getRestaurant
 * fetches two pages. Once both pages arrive, the markers are rebuilt, the camera fits them and the
 * card list is filled. Tapping a marker or settling on a card enlarges the matching marker, shows
 * its info window and records that restaurant for the detail screen and the route buttons. A
 * slide-in filter panel edits mFilters, and applying it clears the selection and fetches again.
 */
package com.ixvero.android.activity

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.ContextCompat
import android.support.v7.widget.PagerSnapHelper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.ixvero.android.MPView.CustomInfoWindowGoogleMap
import com.ixvero.android.MPView.ListRestaurant
import com.ixvero.android.MPView.NavigationBar
import com.ixvero.android.MPView.PopupNavigationControl
import com.ixvero.android.MPView.SearchFilterFragment
import com.ixvero.android.MPView.ViewHelper
import com.ixvero.android.Models.Filter
import com.ixvero.android.Models.Restaurant.Restaurant
import com.ixvero.android.Models.Service.LocationClient
import com.ixvero.android.Models.Service.NetworkingArrayListener
import com.ixvero.android.Models.Service.NetworkingClient
import com.ixvero.android.Models.Service.NotificationCenterObserver
import com.ixvero.android.Models.Track
import com.ixvero.android.R
import com.ixvero.android.controller.FirebaseTracking
import com.ixvero.android.controller.TrackingController

import java.util.ArrayList

/**
 * The map calls the marker-click and info-window-click callbacks only after onMapReady registers
 * this activity for them.
 */
class LocationMapActivity : OPBaseActivity(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    /**
     * Set by a marker tap and cleared by onScrolled, a map tap or back. While it is true, the idle
     * handler in the scroll listener skips its re-snap.
     */
    private var mIsMarkerPressed: Boolean = false

    /**
     * Assigned in onMapReady. Because it is lateinit, any use before then, such as addMarker or
     * recentering, throws.
     */
    lateinit var mMap: GoogleMap
    lateinit var mArea: String

    /**
     * The searched location from the intent. Every nearby query is made around it, and it is
     * always included in the camera bounds.
     */
    lateinit var mLatLng: LatLng
    /**
     * Destination for both route buttons. It is set whenever a marker is tapped or a card settles.
     */
    private var mLatLngForNavigation: LatLng? = null

    /**
     * Shared by the fetch, marker building, the recenter bounds and the marker lookup. It is
     * cleared at the start of each fetch and filled in the order responses arrive.
     */
    internal var mRestaurantList = ArrayList<Restaurant>()
    /**
     * Markers currently on the map, built by addMarker in the same order as mRestaurantList. Only
     * removeAllMarker clears it.
     */
    private var mMarkerList = ArrayList<Marker>()
    private var mMarker: Marker? = null

    private var mRecenterButton: ImageView? = null
    private var mNavigationButton: ImageView? = null
    private var mTitleAddress: TextView? = null
    private var mDarkBackgroundLayout: LinearLayout? = null
    private var mSearchDarkLayout: LinearLayout? = null

    /**
     * The last restaurant picked by a marker tap or a card scroll. An info-window tap opens this
     * one rather than looking up the tapped marker.
     */
    private var mSelectedRestaurant: Restaurant? = null

    var mFilters: Filter? = null

    /**
     * Incremented by each getRestaurant call, and responses carrying an older value are dropped.
     * For example, a fetch starts as generation 1, then filters are applied and generation 2
     * starts. Pages from generation 1 that arrive later see 1 != 2 and return.
     */
    private var mFetchGeneration = 0

    private var mSearchIndicator: RelativeLayout? = null
    private var mSearchIndicatorText: TextView? = null
    private var mSearchIndicatorImage: ImageView? = null

    private var mCustomInfoWindowGoogleMap: CustomInfoWindowGoogleMap? = null
    private var mSearchFilterFragment: SearchFilterFragment? = null
    internal var mRestaurantRecyclerView: ListRestaurant? = null
    private var mPopupNavigationControl: PopupNavigationControl? = null
    private var mViewBookingsReceiver: BroadcastReceiver? = null
    private var mViewVouchersReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_map)

        val intent = intent
        // The intent must carry both extras, a LatLng parcelable and the area string.
        mLatLng = intent.extras.getParcelable(INTENT_LATLNG)
        mArea = intent.extras.getString(INTENT_AREA)


        mRestaurantRecyclerView = findViewById(R.id.activity_location_map_restaurant_display_item)
        mPopupNavigationControl = findViewById(R.id.activity_location_map_popup_navigation)
        mNavigationButton = findViewById(R.id.activity_location_map_navigation_button)
        mRecenterButton = findViewById(R.id.activity_location_map_recentre_button)
        mTitleAddress = findViewById(R.id.activity_location_map_title_address)
        mDarkBackgroundLayout = findViewById(R.id.activity_location_map_dark_background_view)
        mSearchDarkLayout = findViewById(R.id.activity_location_map_dark_view)
        mSearchIndicator = findViewById(R.id.search_indicator)
        mSearchIndicatorText = findViewById(R.id.filters_are_on_indicator_new)
        mSearchIndicatorImage = findViewById(R.id.search_indicator_img)
        mTitleAddress!!.text = mArea
        mTitleAddress!!.text = mArea
        mCustomInfoWindowGoogleMap = CustomInfoWindowGoogleMap(this)

        mFilters = Filter(this)
        mFilters!!.type = Filter.DisplayType.locationMapFilter
        mFilters!!.dietary = Filter.loadSavedDietaryFilter(this)

        // Snapping makes each fling stop with one card centred. The idle handler below reads that
        // card back through findSnapView.
        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(mRestaurantRecyclerView)

        mRestaurantRecyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // When scrolling stops, the snapped card's position is handed back to the list.
                // This is skipped if a marker tap set the flag and no scroll movement has cleared
                // it since.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !mIsMarkerPressed) {
                    mRestaurantRecyclerView!!.setSmoothScrollToPosition(mRestaurantRecyclerView!!.layoutManager.getPosition(snapHelper.findSnapView(mRestaurantRecyclerView!!.layoutManager)))
                }
            }

            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)


                // Any movement clears the marker flag, so the next idle state after a user swipe
                // goes through the snap logic above.
                mIsMarkerPressed = false


            }
        })

        // Called by the list for the card that was scrolled into place. It mirrors onMarkerClick
        // from the card side.
        mRestaurantRecyclerView!!.setOnRestaurantScrolledListener(object : ListRestaurant.OnRestaurantScrolled {
            override fun scrollToRestaurant(restaurant: Restaurant) {
                resetAllMarkerSize()

                mLatLngForNavigation = LatLng(restaurant.latitude, restaurant.longitude)

                mSelectedRestaurant = restaurant

                for (marker in mMarkerList) {

                    // Cards and markers are matched by exact coordinate equality. The first marker
                    // at those coordinates is the one highlighted.
                    if (restaurant.latitude == marker.position.latitude && restaurant.longitude == marker.position.longitude) {

                        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_red_enlarged))
                        // The info window uses the thumbnail of the first gallery image, so the
                        // adapter receives it before the window is drawn.
                        mCustomInfoWindowGoogleMap!!.setRestaurantImageUrl(restaurant.listRestaurant_Gallery[0].thumbnailURL)

                        mMap.setInfoWindowAdapter(mCustomInfoWindowGoogleMap)
                        marker.showInfoWindow()

                        // A map info window is rendered once as a snapshot. Calling showInfoWindow
                        // again after 500 ms re-renders it, so any later change in the adapter's
                        // view appears.
                        Handler().postDelayed({ marker.showInfoWindow() }, 500)
                        // Zooms to 15 on the marker, slightly wider than the start zoom of 16.
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(marker.position.latitude, marker.position.longitude), 15F))

                        break
                    }
                }
            }

        })

        mRestaurantRecyclerView!!.clipToPadding = false
        // With 70 px of padding on each side and no clipping, neighbouring cards show at the edges
        // while the snapped card sits in the middle.
        mRestaurantRecyclerView!!.setPadding(70, 0, 70, 0)

        val nb = findViewById<NavigationBar>(R.id.activity_location_map_nv)
        nb.setText(getString(R.string.title_map))
        nb.setListener(object : NavigationBar.OnBackButtonClickListener {
            override fun onBackButtonClick() {
                finish()
            }
        })

        // Applying filters hides the cards and highlights, closes the panel without the
        // unsaved-changes prompt, stores the new filter, updates the indicator and fetches again.
        mSearchIndicator!!.setOnClickListener({
            showSearchFilterFragment(mFilters!!, object : SearchFilterFragment.OnSearchFilterInteractionListener {
                override fun onFilterApply(filter: Filter) {
                    mRestaurantRecyclerView!!.visibility = View.GONE
                    resetAllMarkerSize()
                    hideSearchFilterFragment(true)

                    mFilters = filter
                    checkFilters()

                    getRestaurant()
                }
            })
        })

        // Tapping the dimmed area asks before discarding edited filters. The area is only
        // clickable while the panel is open.
        mSearchDarkLayout!!.setOnClickListener { hideSearchFilterFragment(false) }

        mSearchDarkLayout!!.isClickable = false


        setUpNavigation()

        prepareMap()

        checkFilters()

        // Either notification ends this screen. Each receiver is kept in a field so that onDestroy
        // can unregister the same instance.
        NotificationCenterObserver.addObserver(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.bookingDialogViewBookings, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                finish()
            }
        }.also { mViewBookingsReceiver = it })

        NotificationCenterObserver.addObserver(OffpeakApplication.getContext(), NotificationCenterObserver.NotificationType.viewVouchers, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                finish()
            }
        }.also { mViewVouchersReceiver = it })

    }

    override fun onDestroy() {
        NotificationCenterObserver.removeObserver(OffpeakApplication.getContext(), mViewBookingsReceiver)
        NotificationCenterObserver.removeObserver(OffpeakApplication.getContext(), mViewVouchersReceiver)
        super.onDestroy()
    }

    private fun setUpNavigation() {
        // Recenter clears any selection and fits the camera to the searched point plus every
        // loaded restaurant, with 100 px padding. It does not rebuild the markers.
        mRecenterButton!!.setOnClickListener {
            FirebaseTracking.addEvent("map_recenter", null)

            mRestaurantRecyclerView!!.visibility = View.GONE
            mNavigationButton!!.visibility = View.GONE
            resetAllMarkerSize()

            val builder = LatLngBounds.Builder()
            builder.include(mLatLng)
            for (restaurant in mRestaurantList) {
                val lat = restaurant.latitude
                val lng = restaurant.longitude
                builder.include(LatLng(lat, lng))
            }
            val bounds = builder.build()

            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
        }


        // The popup runs these runnables for its two route options.
        mPopupNavigationControl!!.actGoogle = Runnable { routingWithGoogleMap() }

        mPopupNavigationControl!!.actWaze =Runnable { routingWithWaze() }
    }


    /**
     * Back closes the innermost layer first: the route popup, then the filter panel (which may ask
     * to discard changes), then the card list with its highlight. The screen finishes only when
     * all of these are closed.
     */
    override fun onBackPressed() {
        if (mPopupNavigationControl!!.visibility == View.VISIBLE) {
            mPopupNavigationControl!!.visibility = View.GONE
        } else if (mSearchFilterFragment != null) {
            hideSearchFilterFragment(false)
        } else if (mRestaurantRecyclerView!!.visibility == View.VISIBLE) {
            mRestaurantRecyclerView!!.visibility = View.GONE
            mNavigationButton!!.visibility = View.GONE
            resetAllMarkerSize()
            mIsMarkerPressed = false
        } else {
            super.onBackPressed()
        }
    }


    /** MAIN MAP ACTIVITY  */

    private fun prepareMap() {

        // Posting defers the fragment setup until after onCreate returns. commitAllowingStateLoss
        // does not throw if state has already been saved when this runs.
        Handler().post {
            val locationClient = LocationClient.sharedInstance()

            val l1lat = locationClient.userLatLng.latitude
            val l1lng = locationClient.userLatLng.longitude
            val l2lat = mLatLng.latitude
            val l2lng = mLatLng.longitude

            // Start the camera halfway between the user and the searched location
            val latlng = LatLng((l1lat + l2lat) / 2, (l1lng + l2lng) / 2)

            // For example, a user at (1.30, 103.80) and a search at (1.28, 103.86) give a start
            // centre of (1.29, 103.83) at zoom 16. addMarker later moves the camera to fit the
            // results.
            val cameraPosition = CameraPosition.Builder().zoom(16f).target(latlng).build()
            val options = GoogleMapOptions().camera(cameraPosition).mapToolbarEnabled(false)

            val mapFragment = SupportMapFragment.newInstance(options)
            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.activity_location_map_linear_layout, mapFragment)
            fragmentTransaction.commitAllowingStateLoss()
            // The map is delivered to onMapReady on this activity.
            mapFragment.getMapAsync(this@LocationMapActivity)
        }
    }

    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap

        // Tapping empty map clears the selection in the same way as the back key.
        mMap.setOnMapClickListener { latLng ->
            mRestaurantRecyclerView!!.visibility = View.GONE
            mNavigationButton!!.visibility = View.GONE
            resetAllMarkerSize()
            mIsMarkerPressed = false
        }

        // The first fetch waits for the map to finish loading. addMarker's bounds-based camera
        // move needs a laid-out map and an assigned mMap.
        mMap.setOnMapLoadedCallback { getRestaurant() }

        mMap.setOnMarkerClickListener(this)
        mMap.setOnInfoWindowClickListener(this)
    }


    /**
     * Returning true consumes the tap, so the map skips its default centre-and-show-info
     * behaviour. This method does its own highlighting and camera move instead.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        // One interaction record is added per tap, tagged with the area, even when no restaurant
        // matches.
        TrackingController.addTracking(Track(null, Track.Category.Interaction, Track.Interaction.MapViewRestaurant.string, mArea))

        mNavigationButton!!.visibility = View.GONE
        mRecenterButton!!.visibility = View.VISIBLE
        resetAllMarkerSize()

        mIsMarkerPressed = true

        // The tapped marker is mapped back to its restaurant by exact coordinates. A marker with
        // no match leaves everything in the reset state.
        for (restaurant in mRestaurantList) {

            if (marker.position.latitude == restaurant.latitude && marker.position.longitude == restaurant.longitude) {

                mSelectedRestaurant = restaurant

                mRestaurantRecyclerView!!.visibility = View.VISIBLE
                // Assumes the card list holds restaurants in mRestaurantList order, as passed to
                // setRestaurants. The jump is not animated.
                mRestaurantRecyclerView!!.scrollToPosition(mRestaurantList.indexOf(restaurant))

                marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_red_enlarged))

                mLatLngForNavigation = LatLng(restaurant.latitude, restaurant.longitude)


                mCustomInfoWindowGoogleMap!!.setRestaurantImageUrl(restaurant.listRestaurant_Gallery[0].thumbnailURL)
                mMap.setInfoWindowAdapter(mCustomInfoWindowGoogleMap)
                mMarker = marker
                marker.showInfoWindow()
                Handler().postDelayed({ marker.showInfoWindow() }, 500)
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(marker.position.latitude, marker.position.longitude), 15F))

                break

            }
        }

        return true
    }

    /**
     * Opens the detail screen for the last selected restaurant, passing its id under the
     * RESTAURANT_ID extra. Nothing happens if no restaurant has been selected.
     */
    override fun onInfoWindowClick(marker: Marker) {

        val restaurant = mSelectedRestaurant

        if (restaurant != null) {
            if (restaurant != null) {
                val restaurantDetailIntent = Intent(this@LocationMapActivity, RestaurantDetailActivity::class.java)
                restaurantDetailIntent.putExtra("RESTAURANT_ID", restaurant.id)
                startActivity(restaurantDetailIntent)
            }

        }
    }

    /** MARKER MANIPULATION  */

    fun resetAllMarkerSize() {
        // Puts every marker back to the normal red icon and closes its info window. Callers run
        // this before highlighting, so at most one marker is enlarged at a time.
        for (marker in mMarkerList) {
            marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_red))
            marker.hideInfoWindow()
        }
    }

    /**
     * Removes the markers from the map as well as from the list, so a new fetch does not stack
     * markers on top of old ones.
     */
    fun removeAllMarker() {
        for (marker in mMarkerList) {
            marker.remove()
        }

        mMarkerList.clear()

    }

    fun addMarker() {

        val builder = LatLngBounds.Builder()
        // The searched point is always in the bounds, so an empty result still builds valid bounds
        // around that single point.
        builder.include(mLatLng)

        for (restaurant in mRestaurantList) {

            val lat = restaurant.latitude
            val lng = restaurant.longitude

            val latLng = LatLng(lat, lng)

            // The title and snippet carry the restaurant's name and cuisine for the marker's info
            // window.
            val marker = mMap.addMarker(MarkerOptions()
                    .position(latLng)
                    .title(restaurant.name)
                    .snippet(restaurant.cuisine)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location_red)))

            builder.include(latLng)

            // Marker order follows mRestaurantList order.
            mMarkerList.add(marker)

        }
        val bounds = builder.build()

        mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100))
    }


    // Requests two pages of nearby restaurants; markers and list are refreshed once both have arrived
    fun getRestaurant() {
        // Clearing here means the current generation's responses start from an empty list. Stale
        // responses cannot refill it because of the generation check.
        mRestaurantList.clear()
        val generation = ++mFetchGeneration

        // This counter is local to each call, so every refresh waits for its own two responses.
        // Markers, tracking and the list update only after both pages arrive; a failed page
        // counts as an empty one.
        var loadCount = 0

        // Pages 0 and 1 are requested together, and whichever arrives first is appended first.
        for (i in 0..1) {
            NetworkingClient.sharedInstance().getNearbyRestaurants(mLatLng.longitude, mLatLng.latitude, mFilters, i, object : NetworkingArrayListener<Restaurant> {
                override fun onSuccess(result: ArrayList<Restaurant>) {
                    if (generation != mFetchGeneration) return
                    mRestaurantList.addAll(result)

                    loadCount++

                    if (loadCount == 2) {
                        // Markers are replaced only at this point, using the merged list from both
                        // pages.
                        removeAllMarker()

                        addMarker()

                        for (restaurant in mRestaurantList) {
                            // One impression is recorded per loaded restaurant, using its id
                            // converted to Int.
                            TrackingController.addTracking(Track(restaurant.id.toInt(), Track.Category.Impression, Track.Impression.LocationAutoComplete.string, mArea))

                        }

                        // The card list receives the same list, filters and searched point. The
                        // two false flags are passed as they stand.
                        mRestaurantRecyclerView!!.setRestaurants(mRestaurantList, mFilters, false, false, mLatLng)

                        // When nothing is found, a dialog appears. Dismissing it reopens the
                        // filter panel with the same apply steps as the indicator tap.
                        if (mRestaurantList.size == 0) {

                            showFilterNoResultFoundDialog(object : OPBaseActivity.FilterNoResultDialogFragment.SearchFilterCallInteractionListener {
                                override fun onDismissDialog() {

                                    showSearchFilterFragment(mFilters!!, object : SearchFilterFragment.OnSearchFilterInteractionListener {
                                        override fun onFilterApply(filter: Filter) {

                                            mRestaurantRecyclerView!!.visibility = View.GONE
                                            resetAllMarkerSize()
                                            hideSearchFilterFragment(true)

                                            mFilters = filter
                                            checkFilters()

                                            getRestaurant()
                                        }
                                    })
                                }
                            })

                        }
                    }

                }

                override fun onError(errorCode: Int, errorMessage: String?) {
                    // Routing the failure through onSuccess also applies the generation check and
                    // lets loadCount reach 2, so the other page's results are still shown.
                    onSuccess(ArrayList<Restaurant>())
                }
            })
        }

    }

    /**
     * Opens a driving route from the user's current location to the selected restaurant through a
     * maps web query. If no app can handle it, the exception is only logged.
     */
    private fun routingWithGoogleMap() {
        val locationClient = LocationClient.sharedInstance()
        val uri = "http://maps.google.com/maps?" +
                "saddr=" + locationClient.userLatLng.latitude + ',' + locationClient.userLatLng.longitude +
                "&daddr=" + mLatLngForNavigation!!.latitude + ',' + mLatLngForNavigation!!.longitude +
                "&mode=driving"
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            startActivityForResult(intent, 99)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }

    }

    private fun routingWithWaze() {
        // Opens the selected restaurant in the navigation app through its URI scheme, with
        // navigate=no and zoom 10. If no app handles the scheme, the store page for that app opens
        // instead.
        val uri = "waze://?ll=" + mLatLngForNavigation!!.latitude + "+," + mLatLngForNavigation!!.longitude + "&navigate=no&z=10"
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            startActivityForResult(intent, 99)
        } catch (e: ActivityNotFoundException) {
            ViewHelper.openGooglePlayStore("com.waze")
        }

    }

    /**
     * Only one panel can be open at a time. A second call while it is open is ignored, including
     * its listener.
     */
    fun showSearchFilterFragment(filter: Filter, listener: SearchFilterFragment.OnSearchFilterInteractionListener) {
        if (mSearchFilterFragment != null) {
            return
        }

        mSearchFilterFragment = SearchFilterFragment.newInstance(filter, listener)

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_right_to_left, R.anim.fragment_slide_right_to_left)
        fragmentTransaction.add(R.id.activity_location_map_container, mSearchFilterFragment)
        fragmentTransaction.commit()

        // The dim layer becomes clickable and fades in over 300 ms. hideSearchFilterFragment
        // reverses both.
        mSearchDarkLayout!!.isClickable = true
        mDarkBackgroundLayout!!.animate().alpha(1f).setDuration(300)

    }

    fun hideSearchFilterFragment(forceClose: Boolean?) {
        if (mSearchFilterFragment == null) {
            return
        }

        // Only forceClose == false asks before discarding edits. Both true and null close at once.
        if (mSearchFilterFragment!!.hasFilterBeenUpdated && forceClose == false) {
            // Yes lets the panel apply its filter. No calls back with forceClose true, which
            // closes the panel without applying.
            showSearchFilterAlertDialog(object : OPBaseActivity.SearchFilterConfirmationDialogFragment.SearchFilterAlertInteractionListener {
                override fun onYesTapped() {
                    mSearchFilterFragment!!.applyFilter()
                }

                override fun onNoTapped() {
                    hideSearchFilterFragment(true)
                }
            })
        } else {
            val fragmentTransaction = supportFragmentManager
                    .beginTransaction()
            fragmentTransaction.setCustomAnimations(R.anim.fragment_slide_left_to_right, R.anim.fragment_slide_left_to_right)
            fragmentTransaction.remove(mSearchFilterFragment)
            fragmentTransaction.commitAllowingStateLoss()

            mSearchDarkLayout!!.isClickable = false
            mDarkBackgroundLayout!!.animate().alpha(0f).setDuration(300)

            // Clearing the field lets onBackPressed and showSearchFilterFragment see the panel as
            // closed.
            mSearchFilterFragment = null
        }
    }

    fun checkFilters() {
        // Colours the indicator with the accent colour and the "filters on" text when the filter
        // is active, and grey with the "apply filter" text otherwise. It runs at startup and after
        // each applied filter.
        if (mFilters!!.isActive()) {
            mSearchIndicatorText!!.setTextColor(ContextCompat.getColor(OffpeakApplication.getContext(), R.color.colorAccent))
            mSearchIndicatorText!!.setText(R.string.filters_are_on)
            mSearchIndicatorImage!!.setImageResource(R.drawable.ic_home_filter_red)
        } else {
            mSearchIndicatorText!!.setTextColor(ContextCompat.getColor(OffpeakApplication.getContext(), R.color.material_grey_500))
            mSearchIndicatorText!!.setText(R.string.apply_filter)
            mSearchIndicatorImage!!.setImageResource(R.drawable.ic_home_filter_grey)
        }
    }

    companion object {

        /**
         * Extra keys the caller must set: a LatLng parcelable, and the area name shown as the
         * title.
         */
        const val INTENT_LATLNG = "LATLNG"
        const val INTENT_AREA = "AREA"
    }


}
