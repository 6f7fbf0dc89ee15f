/*
 * Lets the user edit a search Filter: sort order, dietary requirement, discount type, minimum
 * discount, and chosen cuisines and areas. The result goes to a listener. newInstance stores the
 * filter in the arguments and sets the listener. onCreate reads the filter back and replaces its
 * dietary value with the saved halal preference. onCreateView loads the country's cuisine and
 * state lists, and onViewCreated wires the controls, restores the filter into the UI and builds
 * the selectable chips. Edits live in currentFilter and in working fields that applyFilter copies
 * back before notifying the listener and recording tracking. hasFilterBeenUpdated marks unapplied
 * edits, and the confirmation dialog callbacks either apply them or close the fragment.
 */
package com.ixvero.android.MPView

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatSeekBar
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.ixvero.android.Models.Cuisine
import com.ixvero.android.Models.Filter
import com.ixvero.android.Models.Service.LocationClient
import com.ixvero.android.Models.State
import com.ixvero.android.Models.Track
import com.ixvero.android.R
import com.ixvero.android.activity.MainActivity
import com.ixvero.android.activity.OPBaseActivity
import com.ixvero.android.activity.OffpeakApplication
import com.ixvero.android.controller.FirebaseTracking
import com.ixvero.android.controller.TrackingController
import com.ixvero.android.controller.UserController

import java.util.Objects

import kotlin.math.roundToInt

private const val ARG_FILTER = "filter"

class SearchFilterFragment : Fragment(), SeekBar.OnSeekBarChangeListener,
    OPBaseActivity.SearchFilterConfirmationDialogFragment.SearchFilterAlertInteractionListener {


    /**
     * Set only in newInstance and cleared in onDetach. An instance built any other way, or one
     * that has been detached, reports applies to no one.
     */
    private var listener: OnSearchFilterInteractionListener? = null
    /**
     * lateinit with a private setter and assigned only in onCreate from the arguments, so the
     * fragment has to come from newInstance. If the arguments are null it is never set, and the
     * first read in onViewCreated throws.
     */
    lateinit var currentFilter: Filter
        private set
    /**
     * Working copy of the seek bar value. onProgressChanged keeps it current, and only applyFilter
     * copies it into currentFilter.
     */
    private var minimumDiscount: Int = 0
    /**
     * The full cuisine and state lists for the current country, filled in onCreateView. They
     * decide which chips are drawn.
     */
    private var cuisines: ArrayList<Cuisine> = ArrayList()
    private var states: ArrayList<State> = ArrayList()
    /**
     * Working selections changed by chip taps. applyFilter refills currentFilter's lists from
     * them, so chip taps do not change the filter until Apply.
     */
    private var selectedCuisines: ArrayList<Cuisine> = ArrayList()
    private var selectedStates: ArrayList<State> = ArrayList()
    /**
     * Every control change sets it; applyFilter, onYesTapped and onNoTapped clear it. It is public
     * so other code can see whether edits are still unapplied.
     */
    var hasFilterBeenUpdated: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The cast throws if the argument is missing or is not a Filter.
            currentFilter = it.getSerializable(FILTER_ARGS) as Filter

            // If User has previously selected his setting, we should apply that from now on
            UserController.getShared().halalPreference?.let {
                // A saved preference always overrides the dietary value that came in with the
                // filter. The else branch and a null preference both fall back to all.
                when (it) {
                    UserController.HalalPreference.SHOWALL -> currentFilter.dietary = Filter.Dietary.all
                    UserController.HalalPreference.HALAL -> currentFilter.dietary = Filter.Dietary.halal
                    UserController.HalalPreference.HALAL_PORKFREE -> currentFilter.dietary = Filter.Dietary.halalAndPorkFree
                    else -> currentFilter.dietary = Filter.Dietary.all
                }
            } ?: run {
                currentFilter.dietary = Filter.Dietary.all
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.fragment_search_filter, container, false)
        // Loaded here, before onViewCreated builds chips from these lists. The country is read at
        // the moment the view is created.
        cuisines = Cuisine.getHardcodedCuisines(LocationClient.sharedInstance().country)
        states = State.getHardcodedStates(LocationClient.sharedInstance().country)
        return v
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each sort segment writes currentFilter.sort directly and then recolours all three
        // segments.
        getView()!!.findViewById<AppCompatTextView>(R.id.distanceSegTextView).setOnClickListener {
            FirebaseTracking.addEvent("filter_sort", hashMapOf("detail" to "distance"))
            hasFilterBeenUpdated = true
            currentFilter.sort = Filter.Sort.distance
            updateSortingSegmentedController()
        }

        getView()!!.findViewById<AppCompatTextView>(R.id.alphabeticalSegTextView).setOnClickListener {
            FirebaseTracking.addEvent("filter_sort", hashMapOf("detail" to "az"))
            hasFilterBeenUpdated = true
            currentFilter.sort = Filter.Sort.alphabetically
            updateSortingSegmentedController()
        }

        getView()!!.findViewById<AppCompatTextView>(R.id.discountSegTextView).setOnClickListener {
            FirebaseTracking.addEvent("filter_sort", hashMapOf("detail" to "discount"))
            hasFilterBeenUpdated = true
            currentFilter.sort = Filter.Sort.discount
            updateSortingSegmentedController()
        }

        // The dietary segments change currentFilter.dietary at once. The saved halal preference
        // changes only in applyFilter or on reset.
        getView()!!.findViewById<AppCompatTextView>(R.id.dietaryAllSegTextView).setOnClickListener {
            FirebaseTracking.addEvent("filter_dietary", hashMapOf("detail" to "all"))
            hasFilterBeenUpdated = true
            currentFilter.dietary = Filter.Dietary.all
            updateDietarySegmentedController()
        }

        getView()!!.findViewById<AppCompatTextView>(R.id.halalOnlySegTextView).setOnClickListener {
            FirebaseTracking.addEvent("filter_dietary", hashMapOf("detail" to "halal"))
            hasFilterBeenUpdated = true
            currentFilter.dietary = Filter.Dietary.halal
            updateDietarySegmentedController()
        }

        getView()!!.findViewById<AppCompatTextView>(R.id.halalPorkFreeSegTextView).setOnClickListener {
            FirebaseTracking.addEvent("filter_dietary", hashMapOf("detail" to "halal&porkfree"))
            hasFilterBeenUpdated = true
            currentFilter.dietary = Filter.Dietary.halalAndPorkFree
            updateDietarySegmentedController()
        }

        // Discount type segments write currentFilter.discountType. Their repaint also refreshes
        // the sort segments, because vouchers rule out sorting by discount.
        getView()!!.findViewById<AppCompatTextView>(R.id.anyDiscountTypeSegTextView).setOnClickListener {
            FirebaseTracking.addEvent("filter_discount_type", hashMapOf("detail" to "any"))
            hasFilterBeenUpdated = true
            currentFilter.discountType = Filter.DiscountType.any
            updateDiscountTypeSegmentedController()
        }

        getView()!!.findViewById<AppCompatTextView>(R.id.bookingsOnlySegTextView).setOnClickListener {
            FirebaseTracking.addEvent("filter_discount_type", hashMapOf("detail" to "bookings"))
            hasFilterBeenUpdated = true
            currentFilter.discountType = Filter.DiscountType.bookings
            updateDiscountTypeSegmentedController()
        }

        // Choosing vouchers moves a discount sort to distance, through the repaint. It also zeroes
        // the minimum discount in the working field, the filter, the seek bar and its label, since
        // the seek bar is disabled for vouchers.
        getView()!!.findViewById<AppCompatTextView>(R.id.vouchersOnlySegTextView).setOnClickListener {
            FirebaseTracking.addEvent("filter_discount_type", hashMapOf("detail" to "vouchers"))
            hasFilterBeenUpdated = true
            currentFilter.discountType = Filter.DiscountType.vouchers
            updateDiscountTypeSegmentedController()
            updateSortingSegmentedController()
            if (currentFilter.discountType == Filter.DiscountType.vouchers) {
                minimumDiscount = 0
                currentFilter.minimumDiscount = 0
                getView()!!.findViewById<AppCompatSeekBar>(R.id.minimumDiscountSeekBar).progress = 0
                getView()!!.findViewById<AppCompatTextView>(R.id.minimumDiscountTextView).text =
                    getString(R.string.minimum_discount)
            }
        }

        // The preset buttons only move the seek bar. Setting its progress fires onProgressChanged,
        // which updates minimumDiscount, so no field is assigned here. For example, tapping 30
        // sets progress 30, minimumDiscount becomes 30, and the label gets " (30%)" appended.
        getView()!!.findViewById<AppCompatTextView>(R.id.discountAny).setOnClickListener {
            hasFilterBeenUpdated = true
            // setProgress with an animate flag exists only from API 24 (N). Older devices set the
            // progress without animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getView()!!.findViewById<AppCompatSeekBar>(R.id.minimumDiscountSeekBar).setProgress(0, true)
            } else {
                getView()!!.findViewById<AppCompatSeekBar>(R.id.minimumDiscountSeekBar).progress = 0
            }
            getView()!!.findViewById<AppCompatTextView>(R.id.minimumDiscountTextView).text =
                getString(R.string.minimum_discount)
            FirebaseTracking.addEvent("filter_minimum_discount", hashMapOf("detail" to "any"))
        }

        getView()!!.findViewById<AppCompatTextView>(R.id.discount10).setOnClickListener {
            hasFilterBeenUpdated = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getView()!!.findViewById<AppCompatSeekBar>(R.id.minimumDiscountSeekBar).setProgress(10, true)
            } else {
                getView()!!.findViewById<AppCompatSeekBar>(R.id.minimumDiscountSeekBar).progress = 10
            }
            getView()!!.findViewById<AppCompatTextView>(R.id.minimumDiscountTextView).text =
                getString(R.string.minimum_discount) + " (10%)"
            FirebaseTracking.addEvent("filter_minimum_discount", hashMapOf("detail" to "10"))
        }

        getView()!!.findViewById<AppCompatTextView>(R.id.discount20).setOnClickListener {
            hasFilterBeenUpdated = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getView()!!.findViewById<AppCompatSeekBar>(R.id.minimumDiscountSeekBar).setProgress(20, true)
            } else {
                getView()!!.findViewById<AppCompatSeekBar>(R.id.minimumDiscountSeekBar).progress = 20
            }
            getView()!!.findViewById<AppCompatTextView>(R.id.minimumDiscountTextView).text =
                getString(R.string.minimum_discount) + " (20%)"
            FirebaseTracking.addEvent("filter_minimum_discount", hashMapOf("detail" to "20"))
        }

        getView()!!.findViewById<TextView>(R.id.discount30).setOnClickListener {
            hasFilterBeenUpdated = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getView()!!.findViewById<AppCompatSeekBar>(R.id.minimumDiscountSeekBar).setProgress(30, true)
            } else {
                getView()!!.findViewById<AppCompatSeekBar>(R.id.minimumDiscountSeekBar).progress = 30
            }
            getView()!!.findViewById<AppCompatTextView>(R.id.minimumDiscountTextView).text =
                getString(R.string.minimum_discount) + " (30%)"
            FirebaseTracking.addEvent("filter_minimum_discount", hashMapOf("detail" to "30"))
        }

        getView()!!.findViewById<AppCompatTextView>(R.id.discount40).setOnClickListener {
            hasFilterBeenUpdated = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getView()!!.findViewById<AppCompatSeekBar>(R.id.minimumDiscountSeekBar).setProgress(40, true)
            } else {
                getView()!!.findViewById<AppCompatSeekBar>(R.id.minimumDiscountSeekBar).progress = 40
            }
            getView()!!.findViewById<AppCompatTextView>(R.id.minimumDiscountTextView).text =
                getString(R.string.minimum_discount) + " (40%)"
            FirebaseTracking.addEvent("filter_minimum_discount", hashMapOf("detail" to "40"))
        }

        getView()!!.findViewById<AppCompatTextView>(R.id.discount50).setOnClickListener {
            hasFilterBeenUpdated = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                getView()!!.findViewById<AppCompatSeekBar>(R.id.minimumDiscountSeekBar).setProgress(50, true)
            } else {
                getView()!!.findViewById<AppCompatSeekBar>(R.id.minimumDiscountSeekBar).progress = 50
            }
            getView()!!.findViewById<AppCompatTextView>(R.id.minimumDiscountTextView).text =
                getString(R.string.minimum_discount) + " (50%)"
            FirebaseTracking.addEvent("filter_minimum_discount", hashMapOf("detail" to "50"))
        }

        // Must run before the chips are built, because it fills selectedCuisines and
        // selectedStates, which decide the chips' starting selection. It sets the seek bar before
        // the change listener is attached below, so it assigns minimumDiscount itself.
        setupExistingFilters()

        setupCuisineAndStateListFlowLayout()

        // Select Cuisine List Button listener
        getView()!!.findViewById<RelativeLayout>(R.id.selectCuisineLayout).setOnClickListener {
            // Dismiss other filter list (E.g. State Filter list)
            if (getView()!!.findViewById<NestedScrollView>(R.id.stateFilterListScrollView).visibility == View.VISIBLE) {
                // Only one of the two lists is open at a time. The state list is hidden first, and
                // the cuisine list is toggled 500 ms later on the main thread.
                getView()!!.findViewById<NestedScrollView>(R.id.stateFilterListScrollView).visibility = View.GONE
                // Toggle the list after a delay
                Handler().postDelayed({
                    getView()!!.findViewById<NestedScrollView>(R.id.cuisineFilterListScrollView).visibility =
                        if (getView()!!.findViewById<NestedScrollView>(R.id.cuisineFilterListScrollView).visibility == View.VISIBLE)
                            View.GONE else View.VISIBLE
                }, 500)
                // If there is no other filter list, we can just show the listview immediately
            } else {
                getView()!!.findViewById<NestedScrollView>(R.id.cuisineFilterListScrollView).visibility =
                    if (getView()!!.findViewById<NestedScrollView>(R.id.cuisineFilterListScrollView).visibility == View.VISIBLE)
                        View.GONE else View.VISIBLE
            }
        }

        // Hide Dietary Requirement button if location are not within Malaysia or Singapore
        getView()!!.findViewById<LinearLayout>(R.id.dietaryRequirementLayout).visibility =
            if (LocationClient.sharedInstance().country == LocationClient.Country.MALAYSIA ||
                LocationClient.sharedInstance().country == LocationClient.Country.SINGAPORE
            )
                View.VISIBLE else View.GONE

        // Hide Discount Type button if location are within Vietnam Or Singapore
        getView()!!.findViewById<LinearLayout>(R.id.discountTypeLayout).visibility =
            if (LocationClient.sharedInstance().country == LocationClient.Country.VIETNAM ||
                LocationClient.sharedInstance().country == LocationClient.Country.SINGAPORE
            )
                View.GONE else View.VISIBLE

        // Select Area List Button listener
        getView()!!.findViewById<RelativeLayout>(R.id.selectAreaLayout).setOnClickListener {
            // Dismiss other filter list (E.g. Cuisine Filter list)
            if (getView()!!.findViewById<NestedScrollView>(R.id.cuisineFilterListScrollView).visibility == View.VISIBLE) {
                // Mirror of the cuisine button: the cuisine list closes first, and the state list
                // toggles after 500 ms.
                getView()!!.findViewById<NestedScrollView>(R.id.cuisineFilterListScrollView).visibility = View.GONE
                // Toggle the list after a delay
                Handler().postDelayed({
                    getView()!!.findViewById<NestedScrollView>(R.id.stateFilterListScrollView).visibility =
                        if (getView()!!.findViewById<NestedScrollView>(R.id.stateFilterListScrollView).visibility == View.VISIBLE)
                            View.GONE else View.VISIBLE
                }, 500)
                // If there is no other filter list, we can just show the listview immediately
            } else {
                getView()!!.findViewById<NestedScrollView>(R.id.stateFilterListScrollView).visibility =
                    if (getView()!!.findViewById<NestedScrollView>(R.id.stateFilterListScrollView).visibility == View.VISIBLE)
                        View.GONE else View.VISIBLE
            }
        }

        // Attached only after setupExistingFilters, so restoring the saved progress does not pass
        // through onProgressChanged.
        getView()!!.findViewById<AppCompatSeekBar>(R.id.minimumDiscountSeekBar).setOnSeekBarChangeListener(this)

        getView()!!.findViewById<AppCompatButton>(R.id.applyButton).setOnClickListener {
            FirebaseTracking.addEvent("filter_apply", null)
            applyFilter()
        }

        // Reset returns every control to its default and writes SHOWALL to the saved halal
        // preference immediately. The filter reaches the listener only when Apply is tapped.
        getView()!!.findViewById<AppCompatButton>(R.id.resetButton).setOnClickListener {
            FirebaseTracking.addEvent("filter_reset", null)
            hasFilterBeenUpdated = true
            currentFilter.sort = Filter.Sort.distance
            currentFilter.discountType = Filter.DiscountType.any
            currentFilter.dietary = Filter.Dietary.all
            UserController.getShared().halalPreference = UserController.HalalPreference.SHOWALL
            updateDiscountTypeSegmentedController()
            updateSortingSegmentedController()
            updateDietarySegmentedController()
            minimumDiscount = 0
            getView()!!.findViewById<AppCompatSeekBar>(R.id.minimumDiscountSeekBar).progress = 0
            getView()!!.findViewById<AppCompatTextView>(R.id.minimumDiscountTextView).text =
                getString(R.string.minimum_discount)
            // Both the filter's lists and the working lists are cleared, so a later apply sends no
            // cuisines or states.
            currentFilter.cuisines.clear()
            currentFilter.states.clear()
            selectedCuisines.clear()
            selectedStates.clear()
            getView()!!.findViewById<AppCompatTextView>(R.id.selectCuisineTextView).text =
                getString(R.string.select_cuisine)
            getView()!!.findViewById<AppCompatTextView>(R.id.selectAreaTextView).text =
                getString(R.string.select_area)
            // Rebuilding the chips is what makes them look unselected again. It also collapses
            // both lists.
            setupCuisineAndStateListFlowLayout()
        }

        // Hide Sort layout if our purpose is to set browse preferences
        // Hide Sort if our purpose is to select a filter for our map
        getView()!!.findViewById<LinearLayout>(R.id.sortLinearLayout).visibility =
            if (currentFilter.type == Filter.DisplayType.browsePreference ||
                currentFilter.type == Filter.DisplayType.locationMapFilter
            )
                View.GONE else View.VISIBLE
        // Hide Select Area if our purpose is to select a filter for our map
        getView()!!.findViewById<RelativeLayout>(R.id.selectAreaLayout).visibility =
            if (currentFilter.type == Filter.DisplayType.locationMapFilter) View.GONE else View.VISIBLE
    }

    /**
     * Writes the dietary choice to the saved halal preference, then refills currentFilter from the
     * working fields before the listener receives it. The lists are cleared and refilled rather
     * than replaced, so later chip taps do not alter the filter that was handed on. The flag is
     * cleared after notifying. One tracking event is then added per chosen cuisine and state, plus
     * one each for sort, minimum discount, dietary and discount type.
     */
    fun applyFilter() {
        when (currentFilter.dietary) {
            Filter.Dietary.all -> UserController.getShared().halalPreference =
                UserController.HalalPreference.SHOWALL
            Filter.Dietary.halal -> UserController.getShared().halalPreference =
                UserController.HalalPreference.HALAL
            Filter.Dietary.halalAndPorkFree -> UserController.getShared().halalPreference =
                UserController.HalalPreference.HALAL_PORKFREE
        }
        // Taken from the working field, which holds the seek bar value after the last drag was
        // snapped.
        currentFilter.minimumDiscount = this.minimumDiscount
        currentFilter.cuisines.clear()
        currentFilter.cuisines.addAll(selectedCuisines)
        currentFilter.states.clear()
        currentFilter.states.addAll(selectedStates)
        listener?.onFilterApply(currentFilter)
        hasFilterBeenUpdated = false
        // Remember the dietary filter
        currentFilter.saveDietaryFilter(OffpeakApplication.getContext())

        // Track Interests User Selected
        for (cuisine in currentFilter.cuisines) {
            // Each event carries the item's toString value as its detail.
            TrackingController.addTracking(Track(null, Track.Category.Filter, Track.Filter.Cuisine.string, cuisine.toString()))
        }

        for (state in currentFilter.states) {
            TrackingController.addTracking(Track(null, Track.Category.Filter, Track.Filter.Cuisine.string, state.toString()))
        }

        // Track Sort Selection
        when (currentFilter.sort) {
            // All three sort values are listed, so every apply records exactly one sort event.
            Filter.Sort.distance -> TrackingController.addTracking(Track(null, Track.Category.Filter, Track.Filter.SortDistance.string, null))
            Filter.Sort.alphabetically -> TrackingController.addTracking(Track(null, Track.Category.Filter, Track.Filter.SortAtoZ.string, null))
            Filter.Sort.discount -> TrackingController.addTracking(Track(null, Track.Category.Filter, Track.Filter.SortDiscount.string, null))
        }

        // Track Minimum Discount Selected
        when (minimumDiscount) {
            // Only the multiples of ten from 0 to 50 record an event. Any other value records
            // nothing for the minimum discount.
            0 -> TrackingController.addTracking(Track(null, Track.Category.Filter, Track.Filter.MinimumDiscountAny.string, null))
            10 -> TrackingController.addTracking(Track(null, Track.Category.Filter, Track.Filter.MinimumDiscount10.string, null))
            20 -> TrackingController.addTracking(Track(null, Track.Category.Filter, Track.Filter.MinimumDiscount20.string, null))
            30 -> TrackingController.addTracking(Track(null, Track.Category.Filter, Track.Filter.MinimumDiscount30.string, null))
            40 -> TrackingController.addTracking(Track(null, Track.Category.Filter, Track.Filter.MinimumDiscount40.string, null))
            50 -> TrackingController.addTracking(Track(null, Track.Category.Filter, Track.Filter.MinimumDiscount50.string, null))
        }

        // Track Dietary selected
        when (currentFilter.dietary) {
            Filter.Dietary.all -> TrackingController.addTracking(Track(null, Track.Category.Filter, Track.Filter.DietaryAll.string, null))
            Filter.Dietary.halal -> TrackingController.addTracking(Track(null, Track.Category.Filter, Track.Filter.DietaryHalal.string, null))
            Filter.Dietary.halalAndPorkFree -> TrackingController.addTracking(Track(null, Track.Category.Filter, Track.Filter.DietaryHalalPorkFree.string, null))
        }

        // Track Discount Type selected
        when (currentFilter.discountType) {
            Filter.DiscountType.any -> TrackingController.addTracking(Track(null, Track.Category.Filter, Track.Filter.DiscountTypeAny.string, null))
            Filter.DiscountType.bookings -> TrackingController.addTracking(Track(null, Track.Category.Filter, Track.Filter.DiscountTypeBookings.string, null))
            Filter.DiscountType.vouchers -> TrackingController.addTracking(
                Track(
                    null,
                    Track.Category.Filter,
                    Track.Filter.DiscountTypeVouchers.string,
                    null
                )
            )
        }

    }

    /**
     * Required by the listener interface. Nothing needs to happen when a drag starts.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        // Do nothing
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        // When a drag ends the value snaps to the nearest multiple of ten, with halves rounding
        // up. For example, 37 gives 3.7, which rounds to 4, so 40; 34 gives 30; 35 gives 40.
        // Setting the progress fires onProgressChanged, which stores the snapped value in
        // minimumDiscount.
        val roundedMinimumDiscount = ((minimumDiscount / 10f).roundToInt()) * 10
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            seekBar!!.setProgress(roundedMinimumDiscount, true)
        } else {
            seekBar!!.progress = roundedMinimumDiscount
        }
        // Zero shows the plain label. Any other value appends the percentage, for example "
        // (40%)".
        getView()!!.findViewById<AppCompatTextView>(R.id.minimumDiscountTextView).text =
            if (roundedMinimumDiscount != 0)
                getString(R.string.minimum_discount) + " (" + roundedMinimumDiscount + "%)"
            else getString(R.string.minimum_discount)
        hasFilterBeenUpdated = true
    }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        // Runs for user drags and for setProgress calls in code alike, so once attached,
        // minimumDiscount always follows the seek bar.
        this.minimumDiscount = progress
    }

    override fun onDetach() {
        super.onDetach()
        // Dropped on detach so no callback reaches a host the fragment has left.
        listener = null
    }

    /**
     * Pushes the incoming filter into the UI and seeds the working fields from it. The selection
     * lists are appended to, not replaced, so they must be empty when this runs.
     */
    private fun setupExistingFilters() {
        updateDietarySegmentedController()
        updateDiscountTypeSegmentedController()
        updateSortingSegmentedController()
        minimumDiscount = currentFilter.minimumDiscount
        getView()!!.findViewById<AppCompatSeekBar>(R.id.minimumDiscountSeekBar).progress = minimumDiscount
        selectedCuisines.addAll(currentFilter.cuisines)
        selectedStates.addAll(currentFilter.states)
        // The labels show a count when something is chosen. For example, two cuisines give the
        // select-cuisine text followed by " (2)".
        if (currentFilter.cuisines.isNotEmpty()) {
            getView()!!.findViewById<AppCompatTextView>(R.id.selectCuisineTextView).text =
                getString(R.string.select_cuisine) + " (" + currentFilter.cuisines.size + ")"
        } else {
            getView()!!.findViewById<AppCompatTextView>(R.id.selectCuisineTextView).text =
                getString(R.string.select_cuisine)
        }
        if (currentFilter.states.isNotEmpty()) {
            getView()!!.findViewById<AppCompatTextView>(R.id.selectAreaTextView).text =
                getString(R.string.select_area) + " (" + currentFilter.states.size + ")"
        } else {
            getView()!!.findViewById<AppCompatTextView>(R.id.selectAreaTextView).text =
                getString(R.string.select_area)
        }
    }

    /**
     * Rebuilds both chip lists from scratch. It removes the old chips and creates one TextView per
     * cuisine and per state. A chip is marked selected when its id matches an entry in the working
     * selection. Each chip's click handler toggles it, updates the working list and refreshes the
     * count in the matching label, and both scroll views end up collapsed.
     */
    private fun setupCuisineAndStateListFlowLayout() {
        getView()!!.findViewById<SearchFilterFlowLayout>(R.id.cuisineFilterFlowLayout).removeAllViews()
        getView()!!.findViewById<SearchFilterFlowLayout>(R.id.stateFilterFlowLayout).removeAllViews()

        // getDimension returns pixels as a float, and toInt truncates any fraction.
        val horizontalPadding = resources.getDimension(R.dimen.dp8).toInt()
        val verticalPadding = resources.getDimension(R.dimen.dp4).toInt()

        for (cuisine in cuisines) {
            val textView = TextView(context)
            textView.text = cuisine.name
            textView.textSize = 14f
            textView.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
            textView.setTextColor(ContextCompat.getColor(OffpeakApplication.getContext(), R.color.white))
            // The font is loaded from assets for every chip, and context!! requires the fragment
            // to be attached.
            textView.typeface = Typeface.createFromAsset(context!!.assets, "fonts/Roboto-Regular.ttf")
            // Matching is by id, not by object identity, so a cuisine restored from the filter
            // still marks its chip.
            for (c in selectedCuisines) {
                if (c.id == cuisine.id) {
                    textView.isSelected = true
                    break
                }
            }
            textView.background = ContextCompat.getDrawable(
                OffpeakApplication.getContext(),
                if (textView.isSelected) R.drawable.filter_selected else R.drawable.filter_unselected
            )
            // The selection state is kept on the view itself, and the background is swapped to
            // match after each toggle.
            textView.setOnClickListener {
                textView.isSelected = !textView.isSelected
                textView.background = ContextCompat.getDrawable(
                    OffpeakApplication.getContext(),
                    if (textView.isSelected) R.drawable.filter_selected else R.drawable.filter_unselected
                )
                hasFilterBeenUpdated = true
                if (!textView.isSelected) {
                    // Removes the first entry with the same id and breaks out at once, so the loop
                    // never continues over the list it just changed.
                    for (c in selectedCuisines) {
                        if (c.id == cuisine.id) {
                            selectedCuisines.remove(c)
                            break
                        }
                    }
                } else {
                    FirebaseTracking.addEvent("filter_cuisine", hashMapOf("detail" to cuisine.id))
                    // Adds the object from the full list, which is the one applyFilter will later
                    // copy into the filter.
                    selectedCuisines.add(cuisine)
                }
                if (selectedCuisines.isNotEmpty()) {
                    getView()!!.findViewById<AppCompatTextView>(R.id.selectCuisineTextView).text =
                        getString(R.string.select_cuisine) + " (" + selectedCuisines.size + ")"
                } else {
                    getView()!!.findViewById<AppCompatTextView>(R.id.selectCuisineTextView).text =
                        getString(R.string.select_cuisine)
                }
            }
            textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            getView()!!.findViewById<SearchFilterFlowLayout>(R.id.cuisineFilterFlowLayout).addView(textView)
        }

        // Both lists start collapsed, and the select buttons toggle them.
        getView()!!.findViewById<NestedScrollView>(R.id.cuisineFilterListScrollView).visibility = View.GONE

        for (state in states) {
            // Same chip construction as for cuisines, using the state list and selectedStates, and
            // updating the area label.
            val textView = TextView(context)
            textView.text = state.name
            textView.textSize = 14f
            textView.textAlignment = TextView.TEXT_ALIGNMENT_CENTER
            textView.setTextColor(ContextCompat.getColor(OffpeakApplication.getContext(), R.color.white))
            textView.typeface = Typeface.createFromAsset(context!!.assets, "fonts/Roboto-Regular.ttf")
            for (c in selectedStates) {
                if (c.id == state.id) {
                    textView.isSelected = true
                    break
                }
            }
            textView.background = ContextCompat.getDrawable(
                OffpeakApplication.getContext(),
                if (textView.isSelected) R.drawable.filter_selected else R.drawable.filter_unselected
            )
            textView.setOnClickListener {
                textView.isSelected = !textView.isSelected
                textView.background = ContextCompat.getDrawable(
                    OffpeakApplication.getContext(),
                    if (textView.isSelected) R.drawable.filter_selected else R.drawable.filter_unselected
                )
                hasFilterBeenUpdated = true
                if (!textView.isSelected) {
                    for (c in selectedStates) {
                        if (c.id == state.id) {
                            // Removes by matching id and stops after the first match.
                            selectedStates.remove(c)
                            break
                        }
                    }
                } else {
                    FirebaseTracking.addEvent("filter_state", hashMapOf("detail" to state.id))
                    selectedStates.add(state)
                }
                if (selectedStates.isNotEmpty()) {
                    getView()!!.findViewById<AppCompatTextView>(R.id.selectAreaTextView).text =
                        getString(R.string.select_area) + " (" + selectedStates.size + ")"
                } else {
                    getView()!!.findViewById<AppCompatTextView>(R.id.selectAreaTextView).text =
                        getString(R.string.select_area)
                }
            }
            textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            getView()!!.findViewById<SearchFilterFlowLayout>(R.id.stateFilterFlowLayout).addView(textView)
        }

        getView()!!.findViewById<NestedScrollView>(R.id.stateFilterListScrollView).visibility = View.GONE
    }

    /**
     * Highlights the active sort segment with an accent background and white text, and shows the
     * others on white with accent text. With vouchers chosen, the discount segment is made
     * unclickable and greyed, and a discount sort switches to distance.
     */
    private fun updateSortingSegmentedController() {
        getView()!!.findViewById<AppCompatTextView>(R.id.distanceSegTextView).setBackgroundColor(
            ContextCompat.getColor(
                OffpeakApplication.getContext(),
                if (currentFilter.sort == Filter.Sort.distance) R.color.colorAccent else R.color.white
            )
        )
        getView()!!.findViewById<AppCompatTextView>(R.id.distanceSegTextView).setTextColor(
            ContextCompat.getColor(OffpeakApplication.getContext(),
                if (currentFilter.sort == Filter.Sort.distance) R.color.white else R.color.colorAccent
            )
        )

        getView()!!.findViewById<AppCompatTextView>(R.id.alphabeticalSegTextView).setBackgroundColor(
            ContextCompat.getColor(OffpeakApplication.getContext(),
                if (currentFilter.sort == Filter.Sort.alphabetically) R.color.colorAccent else R.color.white
            )
        )
        getView()!!.findViewById<AppCompatTextView>(R.id.alphabeticalSegTextView).setTextColor(
            ContextCompat.getColor(OffpeakApplication.getContext(), if (currentFilter.sort == Filter.Sort.alphabetically) R.color.white else R.color.colorAccent)
        )

        getView()!!.findViewById<AppCompatTextView>(R.id.discountSegTextView).setBackgroundColor(
            ContextCompat.getColor(OffpeakApplication.getContext(), if (currentFilter.sort == Filter.Sort.discount) R.color.colorAccent else R.color.white)
        )
        getView()!!.findViewById<AppCompatTextView>(R.id.discountSegTextView).setTextColor(
            ContextCompat.getColor(OffpeakApplication.getContext(),
                if (currentFilter.sort == Filter.Sort.discount) R.color.white else R.color.colorAccent
            )
        )

        // Disable Discount Filter, cuz we will default to distance if user filter by Vouchers
        if (currentFilter.discountType == Filter.DiscountType.vouchers) {
            getView()!!.findViewById<AppCompatTextView>(R.id.discountSegTextView).isClickable = false
            getView()!!.findViewById<AppCompatTextView>(R.id.discountSegTextView)
                .setTextColor(ContextCompat.getColor(OffpeakApplication.getContext(), R.color.grey_200))
            // Set to distance if User originally choose sort by discount
            if (currentFilter.sort == Filter.Sort.discount) {
                currentFilter.sort = Filter.Sort.distance
                // Recursing repaints the segments for distance. It runs only once, because sort is
                // no longer discount when the method is re-entered.
                updateSortingSegmentedController()
            }
        } else {
            // Makes the discount segment clickable again. It only re-sets the distance text
            // colour, which the code above already set.
            getView()!!.findViewById<AppCompatTextView>(R.id.discountSegTextView).isClickable = true
            getView()!!.findViewById<AppCompatTextView>(R.id.distanceSegTextView).setTextColor(
                ContextCompat.getColor(
                    OffpeakApplication.getContext(),
                    if (currentFilter.sort == Filter.Sort.distance) R.color.white else R.color.colorAccent
                )
            )
        }
    }

    /**
     * Applies the same accent and white rule to the three dietary segments. The last segment
     * writes its test with != and the colours swapped, which gives the same result.
     */
    private fun updateDietarySegmentedController() {
        getView()!!.findViewById<AppCompatTextView>(R.id.dietaryAllSegTextView).setBackgroundColor(
            ContextCompat.getColor(OffpeakApplication.getContext(),
                if (currentFilter.dietary == Filter.Dietary.all) R.color.colorAccent else R.color.white
            )
        )
        getView()!!.findViewById<AppCompatTextView>(R.id.dietaryAllSegTextView).setTextColor(
            ContextCompat.getColor(OffpeakApplication.getContext(),
                if (currentFilter.dietary == Filter.Dietary.all) R.color.white else R.color.colorAccent
            )
        )

        getView()!!.findViewById<AppCompatTextView>(R.id.halalOnlySegTextView).setBackgroundColor(
            ContextCompat.getColor(OffpeakApplication.getContext(),
                if (currentFilter.dietary == Filter.Dietary.halal) R.color.colorAccent else R.color.white
            )
        )
        getView()!!.findViewById<AppCompatTextView>(R.id.halalOnlySegTextView).setTextColor(
            ContextCompat.getColor(OffpeakApplication.getContext(),
                if (currentFilter.dietary == Filter.Dietary.halal) R.color.white else R.color.colorAccent
            )
        )

        getView()!!.findViewById<AppCompatTextView>(R.id.halalPorkFreeSegTextView).setBackgroundColor(
            ContextCompat.getColor(OffpeakApplication.getContext(),
                if (currentFilter.dietary == Filter.Dietary.halalAndPorkFree) R.color.colorAccent else R.color.white
            )
        )
        getView()!!.findViewById<AppCompatTextView>(R.id.halalPorkFreeSegTextView).setTextColor(
            ContextCompat.getColor(OffpeakApplication.getContext(), if (currentFilter.dietary != Filter.Dietary.halalAndPorkFree) R.color.colorAccent else R.color.white)
        )
    }

    /**
     * Besides colouring the three segments, halves the seek bar's opacity and disables it when
     * vouchers is chosen. It then refreshes the sort segments, since vouchers also affect the
     * discount sort.
     */
    private fun updateDiscountTypeSegmentedController() {
        getView()!!.findViewById<AppCompatTextView>(R.id.anyDiscountTypeSegTextView).setBackgroundColor(
            ContextCompat.getColor(OffpeakApplication.getContext(),
                if (currentFilter.discountType == Filter.DiscountType.any) R.color.colorAccent else R.color.white
            )
        )
        getView()!!.findViewById<AppCompatTextView>(R.id.anyDiscountTypeSegTextView).setTextColor(
            ContextCompat.getColor(OffpeakApplication.getContext(),
                if (currentFilter.discountType == Filter.DiscountType.any) R.color.white else R.color.colorAccent
            )
        )

        getView()!!.findViewById<AppCompatTextView>(R.id.bookingsOnlySegTextView).setBackgroundColor(
            ContextCompat.getColor(OffpeakApplication.getContext(),
                if (currentFilter.discountType == Filter.DiscountType.bookings) R.color.colorAccent else R.color.white
            )
        )
        getView()!!.findViewById<AppCompatTextView>(R.id.bookingsOnlySegTextView).setTextColor(
            ContextCompat.getColor(OffpeakApplication.getContext(),
                if (currentFilter.discountType == Filter.DiscountType.bookings) R.color.white else R.color.colorAccent
            )
        )

        getView()!!.findViewById<AppCompatTextView>(R.id.vouchersOnlySegTextView).setBackgroundColor(
            ContextCompat.getColor(OffpeakApplication.getContext(),
                if (currentFilter.discountType == Filter.DiscountType.vouchers) R.color.colorAccent else R.color.white
            )
        )
        getView()!!.findViewById<AppCompatTextView>(R.id.vouchersOnlySegTextView).setTextColor(
            ContextCompat.getColor(OffpeakApplication.getContext(), if (currentFilter.discountType != Filter.DiscountType.vouchers) R.color.colorAccent else R.color.white)
        )

        getView()!!.findViewById<AppCompatSeekBar>(R.id.minimumDiscountSeekBar).alpha =
            if (currentFilter.discountType != Filter.DiscountType.vouchers) 1f else 0.5f
        getView()!!.findViewById<AppCompatSeekBar>(R.id.minimumDiscountSeekBar).isEnabled =
            currentFilter.discountType != Filter.DiscountType.vouchers

        updateSortingSegmentedController()
    }

    /**
     * Callback for when the user applies the filter.
     */
    interface OnSearchFilterInteractionListener {
        fun onFilterApply(filter: Filter)
    }

    /**
     * Called from the confirmation dialog. It clears the flag first and then performs the Apply
     * click, which logs filter_apply and runs applyFilter.
     */
    override fun onYesTapped() {
        hasFilterBeenUpdated = false
        getView()!!.findViewById<AppCompatButton>(R.id.applyButton).callOnClick()
    }

    override fun onNoTapped() {
        // Discards unapplied edits by clearing the flag and asking MainActivity to hide this
        // fragment. requireNonNull throws if the fragment has no activity, and the cast requires
        // the host to be MainActivity.
        hasFilterBeenUpdated = false
        (Objects.requireNonNull(activity) as MainActivity).hideSearchFilterFragment(false)
    }

    companion object {

        /**
         * Key under which the Serializable Filter is stored in the arguments bundle and read back
         * in onCreate.
         */
        private const val FILTER_ARGS = "filter"

        /**
         *
         * @param filter Filter
         * @Param listener callback for when user apply their filter
         * @return SearchFilterFragment Search Filter Fragment
         */
        @JvmStatic
        fun newInstance(filter: Filter, listener: OnSearchFilterInteractionListener): SearchFilterFragment {
            // The filter travels through the arguments as a Serializable. The listener cannot, so
            // it is stored directly on the new instance.
            val args = Bundle()
            args.putSerializable(FILTER_ARGS, filter)
            val fragment = SearchFilterFragment()
            fragment.arguments = args
            fragment.listener = listener
            return fragment
        }
    }
}
