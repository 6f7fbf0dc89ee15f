/*
 * Shows a map with a route from the user's current position to a destination passed in the
 * launching intent, and lets the user hand navigation off to Waze or Google Maps. onCreate reads
 * the extras, wires the back button, the option button and the popup, then posts creation of the
 * map fragment. When the map finishes loading, onMapLoadedAction sets the ready flag, fetches a
 * walking route through loadRouting, draws it with applyDirectionPoint and adds the destination
 * and user markers. The user position is read from the shared LocationClient instance, and both
 * external apps are started with request code 99 so that their return closes this screen.
 */
package com.ixvero.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.ixvero.android.MPView.NavigationBar;
import com.ixvero.android.MPView.PopupNavigationControl;
import com.ixvero.android.MPView.ViewHelper;
import com.ixvero.android.Models.Service.GMapV2Direction;
import com.ixvero.android.Models.Service.LocationClient;
import com.ixvero.android.Models.Service.ServiceHost;
import com.ixvero.android.Models.Track;
import com.ixvero.android.R;
import com.ixvero.android.controller.TrackingController;

import java.util.ArrayList;

import org.w3c.dom.Document;

public class MapRoutingActivity extends FragmentActivity implements OnMapReadyCallback {

    /**
     * Intent extra keys: INTENT_LATLNG must hold a parcelable LatLng destination,
     * INTENT_RESTAURANT_ID an int, the other two strings.
     */
    public static final String INTENT_LATLNG = "LATLNG";
    public static final String INTENT_RESTAURANT_ID = "REST_ID";
    public static final String INTENT_COUNTRY_CODE = "COUNTRY_CODE";
    public static final String INTENT_LOCATION_ADDRESS = "LOCATION_ADDRESS";

    /**
     * Becomes true only in onMapLoadedAction; until then applyDirectionPoint does nothing.
     */
    private boolean mIsMapReady = false;
    /**
     * Destination read from the intent; used as the route end, the destination marker and in both
     * external-app URIs.
     */
    private LatLng mLatLng;
    private GoogleMap mGoogleMap;
    private String mCountryCode;
    private int mRestaurantId;

    /**
     * Cached route; once non-null, loadRouting returns at once, so the route is fetched at most
     * once per activity instance.
     */
    private ArrayList<LatLng> mDirectionPoints;
    private PopupNavigationControl mPopupDirection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Asks the shared LocationClient for the user position before layout; every later step
        // reads it back through getUserLatLng.
        LocationClient.sharedInstance().getUserLocation();
        super.onCreate(savedInstanceState);
        ViewHelper.activitySelect = this;
        setContentView(R.layout.activity_map_routing);

        Intent intent = getIntent();
        // The launching intent must carry an extras bundle; a missing restaurant id falls back to
        // 0.
        mRestaurantId = intent.getExtras().getInt(INTENT_RESTAURANT_ID, 0);
        mCountryCode = intent.getExtras().getString(INTENT_COUNTRY_CODE);
        String address = intent.getExtras().getString(INTENT_LOCATION_ADDRESS);
        mLatLng = intent.getExtras().getParcelable(INTENT_LATLNG);

        NavigationBar navigationBar = (NavigationBar) findViewById(R.id.act_mapRouting_nv);
        navigationBar.setListener(new NavigationBar.OnBackButtonClickListener() {
            @Override
            public void onBackButtonClick() {
                finish();
            }
        });
        if (address != null) {
            navigationBar.setText(address);
        }

        // iniPopupDirection has to run before iniMap, because iniMap sets a click listener on
        // mPopupDirection.
        iniOptionDirectionButton();
        iniPopupDirection();
        iniMap();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the navigation chooser popup if it is showing; only a second back
        // leaves the screen.
        if (mPopupDirection.getVisibility() == View.VISIBLE) {
            mPopupDirection.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Registers this screen again as ViewHelper's current activity when the user comes back to
        // it.
        ViewHelper.activitySelect = this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 99 is used by openWazeApp and openGoogleMapApp, so coming back from either
        // app closes this screen whatever the result code.
        if (requestCode == 99) {
            finish();
        }
    }

    //////////////////////////////MAP/////////////////////////////////

    public void applyDirectionPoint(ArrayList<LatLng> aDirPoint) {
        // Changes the list it is given: the user position is put first and the destination last,
        // so 3 route points become 5. loadRouting passes the list it stores in mDirectionPoints,
        // so the cached route changes as well.
        if (!mIsMapReady) return;
        LatLng userLatLng = LocationClient.sharedInstance().getUserLatLng();
        aDirPoint.add(0, userLatLng);
        aDirPoint.add(mLatLng);
        LatLngBounds.Builder build = new LatLngBounds.Builder();

        int stylePatternWidth = (int) getResources().getDimension(R.dimen.dp5);
        int stylePatternColor = ActivityCompat.getColor(this, R.color.lightRed);

        PolylineOptions mapLineOpts = new PolylineOptions()
                .width(stylePatternWidth)
                .color(stylePatternColor);
        for (int i = 0; i < aDirPoint.size(); i++) {
            mapLineOpts.add(aDirPoint.get(i));
            build.include(aDirPoint.get(i));
        }

        LatLngBounds bound = build.build();
        // Fits the bounds of every drawn point into an area of three quarters of the app size with
        // 50 px padding; for example, a 1080×1920 app gives 810×1440.
        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bound, ViewHelper.appWidth * 3 / 4, ViewHelper.appHeight * 3 / 4, 50));
        mGoogleMap.addPolyline(mapLineOpts);
    }

    private void iniMap() {
        // Posted to a Handler so the fragment is added after onCreate returns. The first camera is
        // centred at zoom 16 on the plain average of the two positions, so (10, 20) and (12, 22)
        // give (11, 21).
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                LatLng userLatLng = LocationClient.sharedInstance().getUserLatLng();
                LatLng mapCenterLatLng = new LatLng((mLatLng.latitude + userLatLng.latitude) / 2, (mLatLng.longitude + userLatLng.longitude) / 2);

                CameraPosition cameraPosition = new CameraPosition.Builder().zoom(16).target(mapCenterLatLng).build();
                final SupportMapFragment supportMapFragment = SupportMapFragment.newInstance(new GoogleMapOptions().camera(cameraPosition).mapToolbarEnabled(false));

                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(R.id.act_mapRouting_mapFrame_02, supportMapFragment);
                // commitAllowingStateLoss lets the commit run even after the state has been saved,
                // and accepts that the add may be lost if the state is restored.
                transaction.commitAllowingStateLoss();
                // getMapAsync delivers the map later through onMapReady on this activity.
                supportMapFragment.getMapAsync(MapRoutingActivity.this);
            }
        });

        // Tapping anywhere on the popup hides it.
        mPopupDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPopupDirection != null)
                    mPopupDirection.setVisibility(View.GONE);
            }
        });
    }

    private void drawRestMarker() {
        BitmapDescriptor bitmapDescriptor = ViewHelper.rendMapMarkerIcon(this, R.drawable.ic_map_pushpin_act);
        // getMarkerAnchor gives the horizontal anchor fraction at index 0 and the vertical one at
        // index 1.
        float[] anchors = ViewHelper.getMarkerAnchor(null);
        mGoogleMap.addMarker(new MarkerOptions().position(mLatLng).icon(bitmapDescriptor).anchor(anchors[0], anchors[1]));
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mGoogleMap = googleMap;
        // The work waits for the map-loaded callback rather than onMapReady, because the
        // newLatLngBounds calls without a size need a map that has been laid out.
        mGoogleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                onMapLoadedAction();
            }
        });
    }

    public void onMapLoadedAction() {
        // The flag must be set before loadRouting, or applyDirectionPoint would return without
        // drawing.
        mIsMapReady = true;
        loadRouting();
        drawRestMarker();

        LatLng latLng = LocationClient.sharedInstance().getUserLatLng();
        Bitmap iconUserLocation = BitmapFactory.decodeResource(MapRoutingActivity.this.getResources(), R.drawable.ic_map_vitrihientai);
        mGoogleMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromBitmap(iconUserLocation))
                .anchor(0.5f, 0.5f));
        LatLngBounds.Builder build = new LatLngBounds.Builder();
        build.include(mLatLng);
        build.include(LocationClient.sharedInstance().getUserLatLng());
        LatLngBounds bound = build.build();
        // Frames only the user and the destination, with 100 px padding; route points that stray
        // outside that box are not counted here.
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bound, 100));
    }

    private void iniOptionDirectionButton() {
        // With Waze installed, a tap opens the chooser popup; otherwise it goes straight to Google
        // Maps. The icon changes to match.
        final boolean isWazeInstalled = ViewHelper.appInstalledOrNot(this, "com.waze");
        final ImageView imageView = (ImageView) findViewById(R.id.act_mapRouting_optionIc);
        if (isWazeInstalled) {
            imageView.setImageResource(R.drawable.ic_maps_navigation);
        } else {
            imageView.setImageResource(R.drawable.ic_map_gmap_50px);
        }
        View btnNotification = findViewById(R.id.act_mapRouting_optionDiv);
        btnNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrackingController.INSTANCE.addTracking(new Track(mRestaurantId, Track.Category.PageView, Track.PageView.RestaurantGallery.getString(), null));
                // mCountryCode must be present here or toUpperCase throws; for example, "vn" and
                // id 12 give "Restaurant-Map-Navigate-VN12".
                ServiceHost.handleScreenTrackingAnalytics("Restaurant-Map-Navigate-" + mCountryCode.toUpperCase() + mRestaurantId);
                if (isWazeInstalled) {
                    mPopupDirection.setVisibility(View.VISIBLE);
                } else {
                    openGoogleMapApp();
                }
            }
        });
        imageView.setVisibility(View.VISIBLE);
        // Fades the icon in over 500 ms, and fillAfter keeps it fully opaque once the animation
        // ends.
        AlphaAnimation btnAnimation = new AlphaAnimation(0.0f, 1.0f);
        btnAnimation.setFillAfter(true);
        btnAnimation.setDuration(500);
        imageView.startAnimation(btnAnimation);
    }

    private void iniPopupDirection() {
        mPopupDirection = (PopupNavigationControl) findViewById(R.id.act_mapRouting_popupDirection);
        // The popup runs these Runnables when the user picks Google Maps or Waze.
        mPopupDirection.actGoogle = new Runnable() {
            @Override
            public void run() {
                openGoogleMapApp();
            }
        };
        mPopupDirection.actWaze = new Runnable() {
            @Override
            public void run() {
                openWazeApp();
            }
        };
    }

    private void openWazeApp() {
        // Opens Waze at the destination only; if no app can handle the waze scheme, the Play Store
        // page for Waze opens instead.
        String uri = "waze://?ll=" + mLatLng.latitude + "+," + mLatLng.longitude + "&navigate=no&z=10";
        try {
            startActivityForResult(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)), 99);
        } catch (ActivityNotFoundException ex) {
            ViewHelper.openGooglePlayStore("com.waze");
        }
    }

    private void openGoogleMapApp() {
        LatLng latLng = LocationClient.sharedInstance().getUserLatLng();
        // Driving directions from the user position (saddr) to the destination (daddr); if nothing
        // can open the URL, the stack trace is printed and the screen stays as it is.
        String uri = "http://maps.google.com/maps?saddr=" + latLng.latitude + "," + latLng.longitude + "&daddr=" + mLatLng.latitude + "," + mLatLng.longitude + "&mode=driving";
        try {
            startActivityForResult(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri)), 99);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void loadRouting() {
        // Asks for a walking route. When getDocument returns null, mDirectionPoints stays null, so
        // a later call tries again.
        if (mDirectionPoints != null) return;
        GMapV2Direction mapDirection = new GMapV2Direction();
        Document doc = mapDirection.getDocument(LocationClient.sharedInstance().getUserLatLng(), mLatLng, "walking");
        if (doc == null) return;
        ArrayList<LatLng> directionPoints = mapDirection.getDirection(doc);
        mDirectionPoints = directionPoints;
        applyDirectionPoint(directionPoints);
    }
}
