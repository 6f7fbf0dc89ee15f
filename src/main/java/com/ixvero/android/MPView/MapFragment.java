/*
 * Shows restaurants with offers on a map, with an address search box that moves the camera and a
 * panel that shows the selected restaurant and starts a booking. The map is added as a child
 * fragment once a user location is known. onMapReady then wires marker clicks, a fixed info window
 * and the map-loaded callback. That callback plots cached restaurants and asks NetworkingClient
 * for restaurants inside the visible bounds after each camera move. Results come back through
 * onSuccess, are saved, and are added on the main thread to ServiceHost.mapRestaurants and
 * mMapData, which pairs each marker with its restaurant. The time label mTimePlotTxt and its index
 * mPosSelect decide what the panel offers, and changing the time clears and replots every marker.
 */
package com.ixvero.android.MPView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixvero.android.MPView.IView.OnTimeSlotSelectedListener;
import com.ixvero.android.MPView.ViewLib.MapViewRoot;
import com.ixvero.android.Models.Restaurant.Restaurant;
import com.ixvero.android.Models.Service.KeyDatabase;
import com.ixvero.android.Models.Service.LocationClient;
import com.ixvero.android.Models.Service.NetworkingArrayListener;
import com.ixvero.android.Models.Service.NetworkingClient;
import com.ixvero.android.Models.Service.OffpeakPlace;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.Models.Service.TimeService;
import com.ixvero.android.Models.TimeSlot;
import com.ixvero.android.R;
import com.ixvero.android.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The fragment is its own listener for every callback it uses: it registers with LocationClient in
 * onCreateView and passes itself to OffpeakPlace for autocomplete and place lookups, and to
 * NetworkingClient for bounds queries.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback, LocationClient.LocationChangeListener, OffpeakPlace.OnAutoResult, OffpeakPlace.OnPlaceResult, NetworkingArrayListener<Restaurant> {
    //------------- PRIVATE VALUE ---------------------
    private TextView mRestAddressTxt, mTimeBooklbl;
    /**
     * mTimePlotTxt holds the chosen time filter; its text is matched against TimeService times and
     * used as the time for availability checks. mTimeBookTxt is built in iniUI, not inflated.
     */
    private TextView mTimeBookTxt, mTimePlotTxt;
    private TextView mNoDataText;
    private TextView mRestNameTxt;
    private ImageView mLocationIcon, mRestFoodImg;
    private EditText mSearchTxt;
    private ImageView mSvgImgView;
    private View mDividerLine;
    /**
     * mRestaurantInfoContent is the detail panel; its visibility is read as "a marker is open" by
     * markerClickAction and hideRestDetails.
     */
    private FrameLayout mRestaurantInfoContent, mBookNowBtn;
    /**
     * Latest autocomplete results, read directly by the list adapter; null until the first
     * accepted result.
     */
    private ArrayList<AutocompletePrediction> mAutocompletePredictions;
    private ListView mAutoCompleteList;
    private BaseAdapter mAdapter;
    /**
     * Null until onMapReady; the time button, location button and place callback check it before
     * touching the map.
     */
    private GoogleMap mGoogleMap;
    /**
     * Last known user location; while it is null iniMapFragment adds no map.
     */
    private Location mLocation;
    /**
     * Restaurant shown in the panel, set at the end of updateRestaurantData; both booking handlers
     * read its name and id.
     */
    private Restaurant mRestaurantSelect;
    private MapViewRoot mRootView;
    private TimeSlotViewer mListPromotion;
    /**
     * Taken from the container in onCreateView and used for marker icons, list rows and the main
     * looper.
     */
    public Context context;
    /**
     * One entry per marker, in the order markers were added; markerClickAction passes the matching
     * index straight to updateRestaurantData, so this list and the map must be cleared together.
     */
    private ArrayList<MapData> mMapData = new ArrayList<MapData>();
    /**
     * The entry whose marker is currently highlighted, or null when none is.
     */
    private MapData mActMapData = null;

    /**
     * Reloaded from TimeService before each use; mPosSelect indexes into it.
     */
    private List<String> mTimes;                //  danh sach thoi gian trong menu
    //-------------------------------------------------
    private boolean isIniMap = false;
    /**
     * Guards iniMapFragment so repeated location updates never add a second SupportMapFragment.
     */
    private boolean isMapAdded = false;
    /**
     * True while the autocomplete list is hidden; only changeUIMode changes it.
     */
    private boolean isNormalMode = true;
    /**
     * Keyword of the most recent autocomplete request; onSuccess drops results that carry any
     * other keyword.
     */
    private String mCurrentSearchAddress;
    /**
     * Set just before a chosen suggestion is written into the search box, so the text watcher
     * closes the list instead of searching that text again.
     */
    private boolean justClickAutoComplete = false;
    private String currentAddress;
    private String mContentHoliday = "";
    /**
     * Static flag set on a background thread about 100 ms after the first map load; nothing here
     * sets it back to false.
     */
    public static boolean s_ready = false;
    //-------------------------------------------------
    private int mPosSelect = 0;

    //******************************************************************
    public MapFragment() {
    }

    /**
     * Inflates the map root, builds all views, and registers for location updates before returning
     * the root.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the container's context, so this needs a non-null container.
        context = container.getContext();

        mRootView = (MapViewRoot) inflater.inflate(R.layout.map_fragment, container, false);

        // Every later handler depends on the views found here, so this must run before the root is
        // returned.
        iniUI();

        // Location updates arrive through onLocationChange, which stores them and may add the map.
        LocationClient.sharedInstance().addOffpeakLocationListener(this);

        return mRootView;
    }

    //------------ notify ----------------------------------
    public void notifyOnScreen() {
        // The first call takes whatever location LocationClient holds now; if that is null, no map
        // is added, but isIniMap still becomes true and a later location update adds it through
        // updateLocation.
        if (!isIniMap) {
            mLocation = LocationClient.sharedInstance().getUserLocation();
            iniMapFragment();
            isIniMap = true;
        }

        //  kiem soat lai xem bay gio la clock may hay khong
        if (mTimePlotTxt.getText().equals("") || !mTimePlotTxt.getText().equals(TimeService.getSoonestTimetableTime())) {
            // An empty label means the first fill, which only sets the text; only a later change
            // of the soonest time replots.
            boolean wasEmpty = mTimePlotTxt.getText().equals("");

            mTimePlotTxt.setText(TimeService.getSoonestTimetableTime());

            // Example: the first call finds the label empty, writes the soonest time and returns
            // here; a later call that finds the label behind the soonest time goes on to rebuild
            // the markers.
            if (!isIniMap || wasEmpty) return;

            // A null list stops the refresh after the label is updated, leaving the old markers in
            // place.
            mTimes = TimeService.getUpcomingTimetableTimes();

            if (mTimes == null)
                return;

            // Finds the new label in the fresh list; if it is absent, mPosSelect keeps its old
            // value.
            getPositionSelect();

            // Markers and mMapData are cleared together so the indexes used by markerClickAction
            // stay aligned.
            if (mGoogleMap != null) mGoogleMap.clear();
            if (mMapData != null) mMapData.clear();

            // The active entry's marker was just removed, so the selection and its panel are
            // dropped as well.
            if (mActMapData != null) {
                mActMapData = null;

                //  hide info
                mRestaurantInfoContent.setVisibility(View.GONE);
            }

            //  check time replot lai gui
            if (mGoogleMap != null) onMapLoadedAction();
        }
    }

    /**
     * Inflates a new placeholder view on each call; requireNonNull throws if the fragment is no
     * longer attached.
     */
    public View getFakeInfoWindow() {
        return Objects.requireNonNull(getActivity()).
                getLayoutInflater().
                inflate(R.layout.google_map_fake_info_window, null);
    }

    /**
     * Closes the panel and redraws the active marker as the small red pin with its discount;
     * mActMapData stays set, so clicking that marker again reopens the panel because the panel is
     * no longer visible.
     */
    public void hideRestDetails() {
        if (mRestaurantInfoContent != null && mRestaurantInfoContent.getVisibility() == View.VISIBLE) {
            mRestaurantInfoContent.setVisibility(View.GONE);

            if (mActMapData != null) {
                BitmapDescriptor bit = ViewHelper.rendMapMarkerIcon(context, R.drawable.ic_map_pushpin_red_small, mActMapData.promotion);
                // Every marker icon in this class uses the anchor from getMarkerAnchor(null), so
                // small and big pins line up on the same point.
                float[] anchor = ViewHelper.getMarkerAnchor(null);

                mActMapData.marker.hideInfoWindow();
                mActMapData.marker.setIcon(bit);
                mActMapData.marker.setAnchor(anchor[0], anchor[1]);
            }
        }
    }

    //---------------------------------------------
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // From here the map handlers work; plotting still waits for the map-loaded callback.
        mGoogleMap = googleMap;

        //  binding maps view
        mRootView.googleMap = mGoogleMap;

        // Returning false keeps the map's default marker behaviour, so the camera centres on the
        // marker and the info window from the adapter below is shown.
        mGoogleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                markerClickAction(marker);
                return false;
            }
        });

        // Both methods return the same inflated layout; because getInfoWindow returns a view, the
        // map uses it as the whole window and does not ask for contents.
        mGoogleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return getFakeInfoWindow();
            }

            @Override
            public View getInfoContents(Marker marker) {
                return getFakeInfoWindow();
            }
        });

        // Plotting waits until the map has loaded so the projection gives a real visible region
        // for the first bounds query.
        mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                onMapLoadedAction();
            }
        });
    }

    /**
     * Runs after the first map load and again after each time change. It fills the marker cache
     * when empty, plots it, queries the current bounds, and installs the camera listener.
     */
    private void onMapLoadedAction() {

        //------- hien thi trang thai restaurant ---------
        if (ServiceHost.mapRestaurants == null || ServiceHost.mapRestaurants.size() == 0) {
            // A new list is filled from allRestaurant, so later network additions go to
            // mapRestaurants without growing allRestaurant; the restaurant objects themselves are
            // shared.
            ServiceHost.mapRestaurants = new ArrayList<>();

            if (ServiceHost.allRestaurant != null) {
                for (int i = 0; i < ServiceHost.allRestaurant.size(); i++)
                    ServiceHost.mapRestaurants.add(ServiceHost.allRestaurant.get(i));
            }
        }

        // Adds markers from the cache first, so known restaurants show before the network reply.
        setUpMapMarker();
        // Queries the region in view now; later regions are queried by the camera listener.
        callLookRestaurantInBound(mGoogleMap.getProjection().getVisibleRegion().latLngBounds);

        // The map keeps one camera-change listener, so installing it again on each replot replaces
        // the previous one; each camera change sends one bounds request.
        mGoogleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                LatLngBounds bounds = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
                callLookRestaurantInBound(bounds);
            }
        });

        // Sets the static ready flag from a separate thread after a 100 ms sleep; a failed sleep
        // is only printed, and the flag is still set.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(100);
                }catch (Exception e){
                    e.printStackTrace();
                }
                s_ready = true;
            }
        }).start();


    }

    /**
     * Clicking the already active marker changes nothing while its details are shown. Otherwise
     * the previous active marker goes back to the small grey pin, and the clicked one is found by
     * a linear search of mMapData. It becomes the big red pin and the new mActMapData.
     */
    public void markerClickAction(Marker marker) {

        if (mActMapData != null && marker.equals(mActMapData.marker) && mRestaurantInfoContent.getVisibility() == View.VISIBLE) return;

        if (mActMapData != null) {

            Restaurant restaurant = mActMapData.restaurant;

            String time = mTimePlotTxt.getText().toString();

            BitmapDescriptor bit = ViewHelper.rendMapMarkerIcon(context, R.drawable.ic_map_pushpin_grey_small, mActMapData.promotion);
            float[] anchor = ViewHelper.getMarkerAnchor(null);

            mActMapData.marker.hideInfoWindow();
            mActMapData.marker.setIcon(bit);
            mActMapData.marker.setAnchor(anchor[0], anchor[1]);
        }

        // The index i is the key updateRestaurantData uses, which is why mMapData must follow
        // marker order; if no entry matches, the previous marker stays grey and mActMapData is not
        // changed.
        int n = mMapData.size();
        for (int i = 0; i < n; i++) {
            MapData mapData = mMapData.get(i);

            if (mapData.marker.equals(marker)) {

                //--------------------------------------------------
                if (mRestaurantInfoContent.getVisibility() == View.GONE)
                    mRestaurantInfoContent.setVisibility(View.VISIBLE);

                // Opens the panel first, then fills it from the same index.
                updateRestaurantData(i);

                Restaurant restaurant = mMapData.get(i).restaurant;

                //  kiem tra co time hay khong
                boolean isTime = TimeService.restaurantIsAvailableAtTime(mTimePlotTxt.getText().toString(), restaurant);

                int promotion = mMapData.get(i).promotion;
                // The clicked marker becomes the big red pin showing the discount saved in its
                // entry.
                BitmapDescriptor bit = ViewHelper.rendMapMarkerIcon(context, R.drawable.ic_map_pushpin_red_big, promotion);
                float[] anchor = ViewHelper.getMarkerAnchor(null);

                marker.setIcon(bit);
                marker.setAnchor(anchor[0], anchor[1]);

                mActMapData = mMapData.get(i);
                break;
            }
        }

    }

    /**
     * Returns true only when it handled the back press: the suggestion list is visible and search
     * mode is active, so it clears the text and returns to normal mode; otherwise the caller
     * handles back as usual.
     */
    public boolean backPressedAction() {
        if (mAutoCompleteList.getVisibility() == View.VISIBLE) {
            if (!isNormalMode) {
                // Clearing the text triggers the watcher, which ignores empty text, so no search
                // is sent.
                mSearchTxt.setText("");
                changeUIMode(0);

                return true;
            } else return false;
        } else return false;
    }

    //------------ initial UI ------------------------------------
    private void iniUI() {
        // Binds the panel views, then runs each panel's setup, then builds the time and booking
        // row in code.
        mRestaurantInfoContent = (FrameLayout) mRootView.findViewById(R.id.map_frag_restInfo);

        mRestFoodImg = (ImageView) mRootView.findViewById(R.id.resTiny_foodImg);
        mRestNameTxt = (TextView) mRootView.findViewById(R.id.resTiny_name);
        mRestAddressTxt = (TextView) mRootView.findViewById(R.id.resTiny_address);

        iniAutoCompletePanel();
        iniAutoCompleteList();
        iniLocationIcon();
        // This also binds mTimePlotTxt, which notifyOnScreen and the booking logic read.
        iniTimePlotBtn();

        //------------------------------------------------------------------------
        mRootView.findViewById(R.id.map_frag_restDetails).setOnClickListener(new View.OnClickListener() {
            // Opens details for mRestaurantSelect, which only updateRestaurantData sets after a
            // marker click opens the panel.
            @Override
            public void onClick(View v) {
                ((MainActivity) Objects.requireNonNull(getActivity())).goRestaurantDetailAct((int) mRestaurantSelect.getId());
            }
        });

        //  xu ly visible cua time-booking
        FrameLayout timeBookFrame = (FrameLayout) mRootView.findViewById(R.id.resTiny_timeBooking);

        // The row width is the app width minus 20dp; the label takes two thirds and the time one
        // third. Example: app width 1080 px and dp20 of 60 px give w = 1020, w2 = 340 and a label
        // width of 680.
        int w = ViewHelper.getAppWidth() - (int) getResources().getDimension(R.dimen.dp20);
        int w2 = w / 3;

        // A horizontal LinearLayout holds the label and the time text side by side, shifted right
        // by a 10dp margin.
        LinearLayout linearLayout = new LinearLayout(getContext());
        FrameLayout.LayoutParams par = new FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.MATCH_PARENT);
        par.leftMargin = (int) getResources().getDimension(R.dimen.dp10);
        linearLayout.setLayoutParams(par);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        timeBookFrame.addView(linearLayout);

        //  add: text available booking
        mTimeBooklbl = new TextView(getContext(), null);
        mTimeBooklbl.setTypeface(Typefaces.Companion.get("sans-serif-light"));
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(w - w2, FrameLayout.LayoutParams.MATCH_PARENT);
        mTimeBooklbl.setLayoutParams(param);
        mTimeBooklbl.setText(getString(R.string.fragment_map_available_booking_181).toUpperCase());
        // getDimension already converts the sp resource to pixels, so the size is set in pixel
        // units to avoid scaling it twice.
        mTimeBooklbl.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.text_size_10sp));
        mTimeBooklbl.setTextColor(ContextCompat.getColor(getContext(), R.color.steel));
        mTimeBooklbl.setSingleLine();
        mTimeBooklbl.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mTimeBooklbl.setMaxLines(1);
        mTimeBooklbl.setEllipsize(TextUtils.TruncateAt.END);
        mTimeBooklbl.setPadding(0, 0, (int) getResources().getDimension(R.dimen.dp5), 0);
        linearLayout.addView(mTimeBooklbl);

        //  add: time book
        mTimeBookTxt = new TextView(getContext(), null);
        mTimeBookTxt.setTypeface(Typefaces.Companion.get("sans-serif-light"));
        FrameLayout.LayoutParams param2 = new FrameLayout.LayoutParams(w2, FrameLayout.LayoutParams.MATCH_PARENT);
        mTimeBookTxt.setLayoutParams(param2);
        mTimeBookTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.text_size_11sp));
        mTimeBookTxt.setTextColor(ContextCompat.getColor(getContext(), R.color.lightRed));
        mTimeBookTxt.setSingleLine();
        mTimeBookTxt.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        mTimeBookTxt.setMaxLines(1);
        mTimeBookTxt.setEllipsize(TextUtils.TruncateAt.END);
        mTimeBookTxt.setPadding((int) getResources().getDimension(R.dimen.dp5), 0, 0, 0);
        // Hidden until updateRestaurantData decides whether a time applies.
        mTimeBookTxt.setVisibility(View.GONE);
        linearLayout.addView(mTimeBookTxt);

        //  book now button
        mBookNowBtn = (FrameLayout) mRootView.findViewById(R.id.resTiny_book_now_btn);
        // Starts a booking for the shown restaurant. At index 0 it uses the first slot from
        // getListTimetable; since that returns an empty list, the call gets timetable id -1 and
        // isNextDay false.
        mBookNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mRestaurantSelect == null) return;

                // -1 tells startBookingActivity that no particular slot was chosen; a slot with id
                // 0 also leaves it at -1.
                int timetableId = -1;
                boolean isNextDay = false;
                TimeSlot timeSlot = null;

                if (mPosSelect == 0) {
                    ArrayList<TimeSlot> listTimetable = getListTimetable(mRestaurantSelect);
                    if (!listTimetable.isEmpty()) {
                        timeSlot = listTimetable.get(0);
                        if (timeSlot.getId() != 0)
                            timetableId = timeSlot.getId();
                    }
                } else {
                    String time = mTimes.get(mPosSelect);
                }

                // Only a found slot can mark the booking as next day.
                if (timeSlot != null)
                    isNextDay = timeSlot.getIsNewDay();


                ((MainActivity) Objects.requireNonNull(getActivity())).startBookingActivity(mRestaurantSelect.getName(), mRestaurantSelect.getId(), timetableId, isNextDay);
            }
        });

        mListPromotion = (TimeSlotViewer) mRootView.findViewById(R.id.resTiny_listPromotion);
        // Picking a slot in the list books that slot id with its next-day flag; a null slot falls
        // back to id -1 and not next day.
        mListPromotion.setListener(new OnTimeSlotSelectedListener() {
            @Override
            public void onTimeSlotSelected(@NonNull TimeSlot timeSlot) {
                if (timeSlot != null) {
                    boolean isNextDay = timeSlot.getIsNewDay();

                    ((MainActivity) Objects.requireNonNull(getActivity())).startBookingActivity(mRestaurantSelect.getName(), mRestaurantSelect.getId(), timeSlot.getId(), isNextDay);
                } else
                    ((MainActivity) Objects.requireNonNull(getActivity())).startBookingActivity(mRestaurantSelect.getName(), mRestaurantSelect.getId(), -1, false);
            }
        });

        mListPromotion.setDisplayType(1);

        mNoDataText = (TextView) mRootView.findViewById(R.id.resTiny_noDataText);

    }

    //---------------- time filter button --------------
    private void iniTimePlotBtn() {
        // The dialog is blocked until the map exists, because picking a time clears and replots
        // the map.
        mRootView.findViewById(R.id.map_frag_timePlotBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mGoogleMap == null) return;

                // Casts the fragment's context to Activity and shows no dialog while that activity
                // is finishing.
                if (!((Activity) context).isFinishing())
                    showRadioButtonDialog();
            }
        });

        mTimePlotTxt = (TextView) mRootView.findViewById(R.id.map_frag_timePlotTxt);
    }

    /**
     * Offers the upcoming times as a single-choice list with the current index preselected; a pick
     * updates the label, clears every marker and selection, replots, and closes the dialog.
     */
    private void showRadioButtonDialog() {
        // lay danh sach time
        mTimes = TimeService.getUpcomingTimetableTimes();

        // Without times no dialog is shown.
        if (mTimes == null)
            return;

        //  xac dinh index cua list time ung voi mPlotTxt
        getPositionSelect();

        // The dialog is built on ViewHelper.activitySelect rather than on this fragment's
        // activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(ViewHelper.activitySelect);
        builder.setTitle("select time");

        builder.setSingleChoiceItems(mTimes.toArray(new String[mTimes.size()]), mPosSelect, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // mPosSelect is set before replotting, so the panel and booking see the new index.
                mPosSelect = which;

                mTimePlotTxt.setText(mTimes.get(which));

                //  cap nhat list marker theo thoi gian plot

                //  clear Map
                mGoogleMap.clear();
                mMapData.clear();

                //  reset mActMapData
                if (mActMapData != null) {
                    mActMapData = null;

                    //  hide info
                    mRestaurantInfoContent.setVisibility(View.GONE);
                }

                //  check time replot lai gui
                onMapLoadedAction();

                // Dismissed only after the replot, so the new markers are already on the map when
                // the dialog closes.
                dialog.dismiss();
            }
        });
        // The positive button carries the cancel label and only closes the dialog, leaving time
        // and markers as they were.
        builder.setPositiveButton(getString(R.string.title_cancel_125).toUpperCase(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * Finds the label's position in a freshly loaded mTimes by linear search. Example: for times
     * [A, B, C] and label B, mPosSelect becomes 1; an empty label or no match leaves mPosSelect
     * unchanged.
     */
    private void getPositionSelect() {
        mTimes = TimeService.getUpcomingTimetableTimes();
        String mTxt = mTimePlotTxt.getText().toString();

        if (mTxt.equals("")) return;

        int n = mTimes.size();
        for (int i = 0; i < n; i++) {
            String time = mTimes.get(i);
            if (time.equals(mTxt)) {
                mPosSelect = i;
                break;
            }
        }
    }

    //------------ initial Map -------------------------------
    private void iniMapFragment() {

        // The camera needs a starting point, so nothing happens without a location; isMapAdded
        // stops a second add.
        if (mLocation == null || isMapAdded) return;

        try {
            LatLng pos = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
            // The map opens at zoom 16 on the user's position with the map toolbar off.
            CameraPosition camera = new CameraPosition.Builder().zoom(16).target(pos).build();
            GoogleMapOptions options = new GoogleMapOptions().camera(camera).mapToolbarEnabled(false);

            SupportMapFragment mapFrag = SupportMapFragment.newInstance(options);

            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction beginTransaction = childFragmentManager.beginTransaction();
            // The map goes into R.id.map_frag_container through the child fragment manager, so its
            // lifecycle follows this fragment.
            beginTransaction.add(R.id.map_frag_container, mapFrag);
            beginTransaction.commit();
            // Set as soon as the transaction is committed, so later location updates return early.
            isMapAdded = true;
            // onMapReady is called back on this fragment when the map is ready.
            mapFrag.getMapAsync(this);
        } catch (Exception ex) {

        }
    }

    //--------- init button to focus to current location -----------------
    private void iniLocationIcon() {
        mLocationIcon = (ImageView) mRootView.findViewById(R.id.map_locationIcon);
        // Animates the camera to the last known location and leaves search mode; with no location
        // the tap does nothing.
        mLocationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mLocation == null) return;
                try {
                    LatLng latlng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
                    if (mGoogleMap != null) mGoogleMap.animateCamera(CameraUpdateFactory.newLatLng(latlng));

                    //  hide all
                    changeUIMode(0);
                } catch (Exception ex) {

                }
            }
        });
    }

    //---------- initial search panel with auto complete ---------------------
    //---------- initial = auto complete ------------------------------------
    private void iniAutoCompletePanel() {

        // Touching the panel selects the whole query and opens the keyboard; returning false lets
        // the touch continue to the views.
        mRootView.findViewById(R.id.map_frag_seach_panel).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                mSearchTxt.selectAll();
                ViewHelper.showKeyboard(mSearchTxt, getActivity());
                return false;
            }
        });

        mDividerLine = mRootView.findViewById(R.id.map_frag_divider_line);
        mSvgImgView = (ImageView) mRootView.findViewById(R.id.map_frag_seach_panel_icon);

        // While suggestions are shown, this button clears the query and returns to normal mode; in
        // normal mode it does nothing.
        mRootView.findViewById(R.id.map_frag_seach_panel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNormalMode) {
                    mSearchTxt.setText("");
                    changeUIMode(0);
                }
            }
        });

        mSearchTxt = (EditText) mRootView.findViewById(R.id.map_frag_seach_panel_txtEditor);
        mSearchTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text is ignored. After a suggestion was picked, the first non-empty change
                // closes the list and clears the flag; any other change stores the keyword and
                // requests suggestions.
                String searchAddress = editable.toString();
                if (searchAddress != null && !searchAddress.equals("")) {
                    if (justClickAutoComplete == true) {
                        changeUIMode(0);
                        justClickAutoComplete = false;
                    } else {
                        // The keyword is stored before the request so onSuccess can drop results
                        // for older keywords.
                        mCurrentSearchAddress = searchAddress;
                        OffpeakPlace.autoComplete(searchAddress, MapFragment.this);
                    }
                }
            }
        });

        mSearchTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    // On gaining focus the select-all is posted to the main looper and runs 50 ms
                    // later.
                    new Handler(Objects.requireNonNull(getActivity()).getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSearchTxt.selectAll();
                        }
                    }, 50);
                }
            }
        });

    }

    private void iniAutoCompleteList() {
        mAutoCompleteList = (ListView) mRootView.findViewById(R.id.map_frag_auto_complete);
        // The adapter reads mAutocompletePredictions live, so notifyDataSetChanged after replacing
        // that list is enough; a null list counts as empty.
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mAutocompletePredictions == null ? 0 : mAutocompletePredictions.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when there is one and only rebinds its text.
                AutoCompleteView view = (convertView == null) ? new AutoCompleteView(context) : (AutoCompleteView) convertView;
                view.setAddress(mAutocompletePredictions.get(position));
                return view;
            }
        };
        mAutoCompleteList.setAdapter(mAdapter);
        mAutoCompleteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Picking a suggestion writes its full text into the box and asks OffpeakPlace for
                // the place, which leads to placeCallBack moving the camera.
                AutocompletePrediction prediction = mAutocompletePredictions.get(i);
                String address = prediction.getFullText(new StyleSpan(Typeface.NORMAL)).toString();

                // setText calls the watcher before it returns, so the flag has to be set first or
                // the chosen text would start a new search.
                justClickAutoComplete = true;
                mSearchTxt.setText(address);
                currentAddress = address;
                OffpeakPlace.getPlace(prediction, MapFragment.this);
            }
        });
    }

    //--------- add markers for the cached map restaurants ----------------
    private void setUpMapMarker() {
        // Adds one marker per cached restaurant; makeMapData adds nothing for a restaurant whose
        // slot list is non-empty but yields no slot.
        if (ServiceHost.mapRestaurants == null) return;
        if (ServiceHost.mapRestaurants.size() <= 0) return;

        int n = ServiceHost.mapRestaurants.size();
        for (int i = 0; i < n; i++) {
            Restaurant restaurant = ServiceHost.mapRestaurants.get(i);
            makeMapData(restaurant, false);
        }
    }

    private void updateMapMarker(ArrayList<Restaurant> listRestaurant) {
        if (listRestaurant != null && listRestaurant.size() > 0) {

            //------------------------------------------
            for (Restaurant restaurant : listRestaurant) {
                ArrayList<TimeSlot> listTimetable = getListTimetable(restaurant);
                TimeSlot timetable = getTimeTableNoExpired(listTimetable, restaurant.getCountryCode());
                if (timetable == null) {
                    continue;
                }

                String time = mTimePlotTxt.getText().toString();
                int promotion = timetable.getDiscount();

                if (ViewHelper.containtMapMarker(R.drawable.ic_map_pushpin_grey_small, promotion)) continue;

                BitmapDescriptor bit = ViewHelper.rendMapMarkerIcon(getContext(), R.drawable.ic_map_pushpin_grey_small, promotion);
            }
            //-------------- save restaurants to database -------------------
            KeyDatabase.saveRestaurant(context, listRestaurant);

            //------------------------------------------
            Runnable send = new Runnable() {
                @Override
                public void run() {
                    for (Restaurant restaurant : listRestaurant) {
                        if (NetworkingClient.sharedInstance().checkInMap((int) restaurant.getId())) continue;
                        ServiceHost.mapRestaurants.add(restaurant);
                        makeMapData(restaurant, false);
                    }
                }
            };

            // Marker calls on GoogleMap must run on the main thread, so the additions are posted
            // to the main looper.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(send);
        }

        // Logs the cache size and the reply size.
        Log.d("_mapFrag", "func end: " + ServiceHost.mapRestaurants.size() + ":" + listRestaurant.size());
    }

    //-------------- restaurant data --------------------------------
    private void updateRestaurantData(int index) {
        // An empty list means nothing was plotted, so the panel is left as it was.
        if (mMapData.size() == 0) return;

        mTimes = TimeService.getUpcomingTimetableTimes();
        Restaurant restaurant = mMapData.get(index).restaurant;

        //  set name / address
        mRestNameTxt.setText(restaurant.getName());
        if (restaurant.getAddress() != null){
            mRestAddressTxt.setText(restaurant.getAddress());
        } else {
            mRestAddressTxt.setText("");
        }

        //  danh sach gia tri promotion
        mListPromotion.setTimetable(restaurant.getTimetable());

        boolean isTime = TimeService.restaurantIsAvailableAtTime(mTimePlotTxt.getText().toString(), restaurant);

        // Available: photo, book button and time text are shown, the slot list hidden. Not
        // available: the slot list is shown instead.
        if (isTime) {
            mRestFoodImg.setVisibility(View.VISIBLE);
            mBookNowBtn.setVisibility(View.VISIBLE);

            mListPromotion.setVisibility(View.GONE);
            mNoDataText.setVisibility(View.GONE);

            //  set gioi thieu khi bay gio
            if (restaurant.listRestaurant_Gallery != null && restaurant.listRestaurant_Gallery.size() > 0) {
                // Loads the first gallery thumbnail with Glide, center-cropped; with no gallery
                // the image is cleared so the previous restaurant's photo does not remain.
                String icUrl = restaurant.listRestaurant_Gallery.get(0).thumbnailURL;
                Glide.with(getContext()).load(icUrl).centerCrop().into(mRestFoodImg);
            } else mRestFoodImg.setImageBitmap(null);

            // At index 0 the time text appears only when the restaurant has a nearest upcoming
            // slot; at any other index it always shows the today string followed by the label.
            if (mPosSelect == 0) {
                if (restaurant.getNearestUpcomingTimeSlot() != null) {
                    mTimeBookTxt.setText(getString(R.string.title_today_137) + mTimePlotTxt.getText());
                    mTimeBookTxt.setVisibility(View.VISIBLE);
                } else mTimeBookTxt.setVisibility(View.GONE);
            } else {
                mTimeBookTxt.setText(getString(R.string.title_today_137) + mTimePlotTxt.getText());
                mTimeBookTxt.setVisibility(View.VISIBLE);
            }

        } else {
            mRestFoodImg.setVisibility(View.GONE);
            mBookNowBtn.setVisibility(View.GONE);
            mTimeBookTxt.setVisibility(View.GONE);

            // The no-data text stays hidden in both layouts.
            mNoDataText.setVisibility(View.GONE);
            mListPromotion.setVisibility(View.VISIBLE);
        }

        // Set last, so the booking and details handlers use the restaurant now shown.
        mRestaurantSelect = restaurant;
    }

    //------------- add to map -------------------------------------
    private MapData makeMapData(Restaurant restaurant, boolean isTimeAct) {
        // without time slots the marker uses the restaurant's best offer
        ArrayList<TimeSlot> listTimetable = getListTimetable(restaurant);
        // getListTimetable returns a new empty list, so every call here takes this branch and
        // labels the pin with the restaurant's best offer; a big grey pin is used only when
        // isTimeAct is true, and the callers shown pass false.
        if (listTimetable != null && listTimetable.size() == 0) {

            int best_offer = restaurant.getBestOffer();

            LatLng pos = new LatLng(restaurant.getLatitude(), restaurant.getLongitude());

            BitmapDescriptor bit;
            if (isTimeAct) bit = ViewHelper.rendMapMarkerIcon(context, R.drawable.ic_map_pushpin_grey_big, best_offer);
            else bit = ViewHelper.rendMapMarkerIcon(context, R.drawable.ic_map_pushpin_grey_small, best_offer);

            float[] anchor = ViewHelper.getMarkerAnchor(null);
            Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                    .position(pos)
                    .icon(bit)
                    .anchor(anchor[0], anchor[1]));

            MapData mapdata = new MapData();
            mapdata.marker = marker;
            mapdata.restaurant = restaurant;
            mapdata.promotion = best_offer;
            mapdata.isTimeAct = false;

            // Appended after the marker is added, keeping mMapData in marker order.
            mMapData.add(mapdata);

            return mapdata;
        }
        // With slots, the first unexpired slot supplies the discount; a null result means no
        // marker and no entry.
        TimeSlot timetable = getTimeTableNoExpired(listTimetable, restaurant.getCountryCode());

        if (timetable == null) {
            return null;
        }

        String time = mTimePlotTxt.getText().toString();
        int promotion = timetable.getDiscount();

        LatLng pos = new LatLng(restaurant.getLatitude(), restaurant.getLongitude());
        BitmapDescriptor bit;
        if (isTimeAct) bit = ViewHelper.rendMapMarkerIcon(context, R.drawable.ic_map_pushpin_grey_big, promotion);
        else bit = ViewHelper.rendMapMarkerIcon(context, R.drawable.ic_map_pushpin_grey_small, promotion);

        float[] anchor = ViewHelper.getMarkerAnchor(null);
        Marker marker = mGoogleMap.addMarker(new MarkerOptions()
                .position(pos)
                .icon(bit)
                .anchor(anchor[0], anchor[1]));

        MapData mapdata = new MapData();
        mapdata.marker = marker;
        mapdata.restaurant = restaurant;
        mapdata.promotion = promotion;
        mapdata.isTimeAct = false;

        // Same append rule as the best-offer branch.
        mMapData.add(mapdata);
        return mapdata;
    }

    //------------------------------ Model ----------------------
    private class MapData {
        public Marker marker;
        public Restaurant restaurant;
        public int promotion;
        public boolean isTimeAct;
    }

    //----------------- Auto complete address --------------
    private class AutoCompleteView extends FrameLayout {
        private TextView mTxt;
        private AutocompletePrediction mPrediction;

        public AutoCompleteView(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.address_auto_complete_row, this, true);
            mTxt = (TextView) findViewById(R.id.addressAutoComlepe_txt);
        }

        public void setAddress(AutocompletePrediction prediction) {
            mPrediction = prediction;
            String address = prediction.getFullText(new StyleSpan(Typeface.NORMAL)).toString();
            mTxt.setText(address);
        }
    }

    /**
     * Each location update stores the new position and runs the map setup, which adds the map
     * only once.
     */
    public void updateLocation(Location location) {
        mLocation = location;
        iniMapFragment();
    }

    //----------- restaurant in bound ---------------------
    public void lookRestaurantInBoundComplete(ArrayList<Restaurant> listRestaurant) {
        // Logs the reply size, then updates markers from it.
        Log.d("_mapFrag", "lookRestaurantInBoundComplete: " + listRestaurant.size());
        updateMapMarker(listRestaurant);
    }

    //------------- place callback ---------------------
    public void autoCompleteAddressCallBack(final ArrayList<AutocompletePrediction> result) {
        // Posts to the main looper so the list, adapter and search views are changed on the UI
        // thread.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mAutocompletePredictions = result;
                mAdapter.notifyDataSetChanged();
                // An empty result leaves the list mode as it was; any count above zero shows the
                // list.
                if (result.size() != 0) changeUIMode(result.size());
            }
        });
    }

    /**
     * Moves the camera to the place, then queries restaurants in the new view; moveCamera is
     * immediate, so the projection read next already shows the new target.
     */
    public void placeCallBack(Place place) {
        if (mGoogleMap != null) {
            LatLng latLng = place.getLatLng();
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
            callLookRestaurantInBound(mGoogleMap.getProjection().getVisibleRegion().latLngBounds);
        }
    }


    //-------------- location changed ------------------
    @Override
    public void onLocationChange(Location location) {
        // Each location update replaces the stored location and retries adding the map.
        updateLocation(location);
    }

    //----------- utilities ---------------------------
    private void changeUIMode(int mode) {
        // Mode 0 hides the list, shows the edit icon, hides the keyboard and clears focus; any
        // other value shows the list with the cancel icon.
        int resId = -1;
        if (mode == 0) {
            mDividerLine.setVisibility(View.GONE);
            mAutoCompleteList.setVisibility(View.GONE);

            isNormalMode = true;
            resId = R.drawable.ic_map_edit;

            ViewHelper.hideKeyboard(ViewHelper.activitySelect);
            // Clearing focus also ends the delayed select-all behaviour until the box is focused
            // again.
            mSearchTxt.clearFocus();

        } else {
            mDividerLine.setVisibility(View.VISIBLE);
            mAutoCompleteList.setVisibility(View.VISIBLE);

            isNormalMode = false;
            resId = R.drawable.ic_search_cancel;
        }
        mSvgImgView.setImageResource(resId);
    }

    /**
     * Returns a new empty list on each call, so callers never receive null.
     */
    private ArrayList<TimeSlot> getListTimetable(Restaurant restaurant) {
        return new ArrayList<TimeSlot>();
    }

    /**
     * Returns the first slot that is not expired; if all are expired it returns the last slot, and
     * an empty list gives null. Example: [expired, open, open] gives the second slot, and
     * [expired, expired] gives the second, expired one.
     */
    private TimeSlot getTimeTableNoExpired(ArrayList<TimeSlot> listTimetable, String countryCode) {
        // kiem tra xem co thoi diem nao phu hop hay khong
        TimeSlot timetable = null;
        int n = listTimetable.size();
        for (int i = 0; i < n; i++) {
            timetable = listTimetable.get(i);
            if (timetable.isExpired() == false) {
                return timetable;
            }
        }
        return timetable;
    }

    @Override
    public void onSuccess(ArrayList<AutocompletePrediction> list, String keyword) {
        // Only results for the keyword stored by the text watcher are shown, so late replies to
        // earlier keystrokes are dropped.
        if (!mCurrentSearchAddress.equals(keyword)) return;
        autoCompleteAddressCallBack(list);
    }

    @Override
    public void onPlaceSuccess(ArrayList<Place> listPlace) {
        // Only the first place moves the camera; every place is logged with its address and
        // coordinates.
        if (listPlace.size() > 0)
            placeCallBack(listPlace.get(0));

        for (Place place : listPlace) {
            LatLng gl = place.getLatLng();
            Log.d("_mapFragPresenter", place.getAddress() + " " + gl.latitude + ":" + gl.longitude);
        }
    }

    @Override
    public void onSuccess(@NonNull ArrayList<Restaurant> items) {
        // Bounds-query results go through the same path as lookRestaurantInBoundComplete.
        lookRestaurantInBoundComplete(items);
    }

    //---------- CALL GET RESTAURANT IN BOUND --------------
    private void callLookRestaurantInBound(LatLngBounds bound) {
        // Splits the bounds into south, west, north and east in that order. Example: a view from
        // 10.7,106.6 (southwest) to 10.8,106.7 (northeast) sends s=10.7, w=106.6, n=10.8, e=106.7.
        double s = bound.southwest.latitude;
        double w = bound.southwest.longitude;
        double n = bound.northeast.latitude;
        double e = bound.northeast.longitude;

        NetworkingClient.sharedInstance().getRestaurantsWithinBounds(s, w, n, e, this);
    }

    //-------- over ride methods -------------------------
    @Override
    public void onFail(String keyword) {

    }

    /**
     * Place lookup failures are ignored; the camera and markers stay as they were.
     */
    @Override
    public void onPlaceFail(String error) {

    }

    /**
     * Network errors are ignored, so existing markers stay and no retry is made.
     */
    @Override
    public void onError(int statusCode, String message) {

    }

}
