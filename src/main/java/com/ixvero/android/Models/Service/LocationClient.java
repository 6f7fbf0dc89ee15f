/*
 * Keeps one app-wide record of the user's country and position, fed by low-power fused location
 * updates, and offers per-country defaults and distance helpers. sharedInstance builds the
 * singleton lazily: it restores the last saved country, seeds the position with that country's
 * default point and connects the Google API client, whose onConnected then calls refreshLocation.
 * Each location result goes through setUserLatLng. That method resolves a country code from fixed
 * bounding boxes or the Geocoder, then saves and announces a changed country through setCountry.
 * Only after that does it store the position and notify the location listeners. Country, position
 * and both listener lists are shared state, also read by the static getCurrentTime.
 */
package com.ixvero.android.Models.Service;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ixvero.android.MPView.LocationUpdatesBroadcastReceiver;
import com.ixvero.android.Models.SearchItem;
import com.ixvero.android.activity.OffpeakApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class LocationClient implements
        GoogleApiClient.ConnectionCallbacks{
    /**
     * Created by the first sharedInstance call and reused after that; getCurrentTime also goes
     * through sharedInstance, so calling it first builds the client.
     */
    private static LocationClient sInstance = null;

    public interface LocationChangeListener {
        void onLocationChange(Location newLocation);
    }

    public interface OnCountryChangeListener {
        void onCountryChange(Country newCountry);
    }

    /**
     * Every lookup in this enum falls back to MALAYSIA or its values when a case or code is not
     * matched.
     */
    public static enum Country {
        VIETNAM,
        SINGAPORE,
        THAILAND,
        MALAYSIA;

        @NonNull
        public LatLng defaultLatLng() {
            switch (this) {
                case VIETNAM: return new LatLng(10.807295, 106.654115);
                case SINGAPORE: return new LatLng(1.293768, 103.853519);
                case THAILAND: return new LatLng(13.746866, 100.538976);
                case MALAYSIA: {
                    return new LatLng(3.157380, 101.712045);
                }
            }
            // Not reached for the four constants; Java needs a return after the switch.
            return new LatLng(3.157380, 101.712045);
        }

        @NonNull
        public Location defaultLocation() {
            LatLng latLng = defaultLatLng();
            Location ret = new Location("");
            ret.setLatitude(latLng.latitude);
            ret.setLongitude(latLng.longitude);
            return ret;
        }

        @NonNull
        public String countryCode() {
            switch (this) {
                case VIETNAM: return "vn";
                case SINGAPORE: return "sg";
                case THAILAND: return "th";
                case MALAYSIA: return "my";
            }
            return "my";
        }

        @NonNull
        public static Country fromCountryCode(@Nullable  String countryCode) {
            if (countryCode == null) {
                return MALAYSIA;
            }
            switch (countryCode) {
                case "vn": return VIETNAM;
                case "sg": return SINGAPORE;
                case "th": return THAILAND;
                case "my": return MALAYSIA;
            }
            return MALAYSIA;
        }

        public String getCountryString(){
            switch (this){
                case MALAYSIA:
                    return "Malaysia";
                case SINGAPORE:
                    return "Singapore";
                case VIETNAM:
                    return "Vietnam";
                case THAILAND:
                    return "Thailand";
            }
            return "";
        }

        public String getCountryCapitalString(){
            switch (this){
                case MALAYSIA:
                    return "KLCC";
                case SINGAPORE:
                    return "Raffles City";
                case VIETNAM:
                    return "Ho Chi Minh";
                case THAILAND:
                    return "Bangkok";
            }
            return "KLCC";
        }
    }


    /**
     * Connected in the constructor; its onConnected callback is what starts location updates.
     */
    private GoogleApiClient mGoogleApiClient;

    // Shared preference keys
    private final String KEY_LAST_COUNTRY = "SP_KEY_LAST_COUNTRY";
    @NonNull private Country mCountry;
    /**
     * Starts as the saved country's default point and changes only through setUserLatLng.
     */
    @NonNull private LatLng mUserLatLng;
    /**
     * Set to true by the first setUserLatLng call, even when that call fell back to the country's
     * default point.
     */
    private boolean mHasLoadedLocation = false;
    /**
     * Duplicates are rejected by identity on add, so each listener is notified once per change.
     */
    private ArrayList<LocationChangeListener> mLocationChangeListeners = new ArrayList<>();
    private ArrayList<OnCountryChangeListener> mCountryChangeListeners = new ArrayList<>();
    /**
     * Replaced on every permitted refreshLocation call, and the previous value is first passed to
     * removeLocationUpdates.
     */
    private PendingIntent mPendingIntent;
    /**
     * Held so the next refreshLocation can unregister it before it registers a new one, leaving
     * one active callback.
     */
    private LocationCallback mLocationCallback;
    /**
     * Uses GMT+8 for Malaysia and Singapore and GMT+7 for Thailand and Vietnam, chosen from the
     * current country; e.g. with THAILAND, 02:00 UTC reads as 09:00.
     */
    public static Calendar getCurrentTime(){
        Calendar currentHour = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        switch (LocationClient.sharedInstance().getCountry()) {
            case THAILAND:
            case VIETNAM:
                currentHour = Calendar.getInstance(TimeZone.getTimeZone("GMT+7:00"));
                break;
        }
        return currentHour;
    }

    /**
     * Order matters: the country is restored before the default point is taken from it, and
     * connect comes last because its callback leads to refreshLocation and setUserLatLng.
     */
    private LocationClient() {
        mCountry = lastSavedCountry();
        mUserLatLng = mCountry.defaultLatLng();
        mGoogleApiClient = new GoogleApiClient.Builder(OffpeakApplication.getContext())
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .build();
        mGoogleApiClient.connect();

    }


    /**
     * Private preferences file; the last country code is the only value this class stores in it.
     */
    private SharedPreferences sharedPreferences() {
        return OffpeakApplication.getContext().getSharedPreferences("SP_KEY_LOCATION_SERVICE",
                Context.MODE_PRIVATE);
    }

    @NonNull
    private Country lastSavedCountry() {
        // With nothing saved the default "my" applies, so a first launch starts in MALAYSIA.
        String lastCountry = sharedPreferences().getString(KEY_LAST_COUNTRY, Country.MALAYSIA.countryCode());
        return Country.fromCountryCode(lastCountry);
    }

    private void saveCountry(@NonNull Country newCountry) {
        // apply writes to disk in the background, while a later read in this process already sees
        // the new value.
        sharedPreferences().edit().putString(KEY_LAST_COUNTRY, newCountry.countryCode()).apply();
    }

    /**
     * The constructor reads preferences and starts a connection through the application context,
     * so that context must exist before the first call.
     */
    public static LocationClient sharedInstance() {
        if (sInstance == null) {
            sInstance = new LocationClient();

        }
        return sInstance;
    }

    public boolean hasLoadedLocation() {
        return mHasLoadedLocation;
    }

    @NonNull public Country getCountry() {
        return mCountry;
    }

    /**
     * Listeners are notified when the mapped country differs from the previous country. The
     * country is mapped and saved on every call.
     */
    public void setCountry(@Nullable String newCountryCode, boolean resetLocation) {
        String prevCountryCode = mCountry.countryCode();
        mCountry = Country.fromCountryCode(newCountryCode);
        saveCountry(mCountry);
        // Codes are compared after mapping, so switching from MALAYSIA to an unknown code that
        // maps back to MALAYSIA notifies nobody.
        if (!prevCountryCode.equals(mCountry.countryCode())) {
            for (OnCountryChangeListener countryChangeListener: mCountryChangeListeners) {
                countryChangeListener.onCountryChange(Country.fromCountryCode(newCountryCode));
            }
        }

        // setUserLatLng calls back here with resetLocation false, so this goes one level deep;
        // true moves the user to the new country's default point and also notifies location
        // listeners.
        if (resetLocation) {
            setUserLatLng(null);
        }
    }

    /**
     * A successful reconnect fires onConnected again, which restarts location updates.
     */
    public void  reconnectGoogleAPIClient(){
        mGoogleApiClient.disconnect();
        mGoogleApiClient.connect();
    }

    @NonNull public LatLng getUserLatLng() {
        return mUserLatLng;
    }


    /**
     * Null means the current country's default point. The country is resolved from the position
     * before it is stored, so country listeners run before location listeners; e.g. a fix at
     * (1.30, 103.85) matches the singapore box, so the country becomes SINGAPORE and then that
     * point is stored.
     */
    public void setUserLatLng(@Nullable Location newLocation) {
        final Location currentPos;
        if (newLocation == null) {
            currentPos = mCountry.defaultLocation();
        } else {
            currentPos = newLocation;
        }
        String countryCode = getCountryCodeForLocation(currentPos);
        // A null or unlisted code switches the country to MALAYSIA, because fromCountryCode falls
        // back to it.
        setCountry(countryCode,false);

        mUserLatLng = new LatLng(currentPos.getLatitude(),currentPos.getLongitude());

        mHasLoadedLocation = true;
        for (LocationChangeListener locationChangeListener : mLocationChangeListeners) {
            locationChangeListener.onLocationChange(currentPos);
        }
    }

    /**
     * A new Location is built on each call, so callers can change it without touching the stored
     * position.
     */
    @NonNull public Location getUserLocation() {
        Location userLocation = new Location("");
        userLocation.setLatitude(mUserLatLng.latitude);
        userLocation.setLongitude(mUserLatLng.longitude);
        return userLocation;
    }



    /**
     * method which calculate distance in km
     *
     * @return distance in km
     */
    public static double getDistance(Location start, Location end) {
        return getDistance(start.getLatitude(),start.getLongitude(),end.getLatitude(),end.getLongitude());
    }

    /**
     * method which calculate distance in km
     *
     * @return distance in km
     */
    public static double getDistance(LatLng start, LatLng end) {
        return getDistance(start.latitude,start.longitude,end.latitude,end.longitude);
    }
    /**
     * method which calculate distance in km
     *
     * @return distance in km
     */
    public static double getDistance(double latA,double lonA,double latB,double lonB) {
        // Location.distanceTo returns metres as a float, and the division turns that into km; e.g.
        // 1500 m becomes 1.5.
        Location startPoint = new Location("");
        startPoint.setLatitude(latA);
        startPoint.setLongitude(lonA);

        Location endPoint = new Location("");
        endPoint.setLatitude(latB);
        endPoint.setLongitude(lonB);

        //in meter
        float distance = startPoint.distanceTo(endPoint);
        //in km
        return distance / 1000f;
    }

    /**
     * Package-private, so only classes in this package can reach the underlying client.
     */
    GoogleApiClient getGoogleApiClient() {
        return mGoogleApiClient;
    }

    public void addOffpeakLocationListener(LocationChangeListener newLocationListener) {
        // Identity check: registering the same object twice keeps a single entry.
        for (LocationChangeListener locationChangeListener : mLocationChangeListeners) {
            if (locationChangeListener == newLocationListener) {
                return;
            }
        }
        mLocationChangeListeners.add(newLocationListener);
    }

    public void addCountryChangeListener(OnCountryChangeListener newCountryChangeListener) {
        for (OnCountryChangeListener locationChangeListener : mCountryChangeListeners) {
            if (locationChangeListener == newCountryChangeListener) {
                return;
            }
        }
        mCountryChangeListeners.add(newCountryChangeListener);
    }

    public void removeOffpeakLocationListener(LocationChangeListener locationListener) {
        // List.remove matches by equals; removing a listener that was never added changes nothing.
        mLocationChangeListeners.remove(locationListener);
    }

    public void removeCountryChangeListener(OnCountryChangeListener countryChangeListener) {
        mCountryChangeListeners.remove(countryChangeListener);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.v("GoogleAPIClient","connected 1");
        // Each connect or reconnect re-registers location updates here.
        refreshLocation();
    }

    @Override
    public void onConnectionSuspended(int i) {
    }
    @NonNull
    public ArrayList<SearchItem> orderByMyLocation(ArrayList<SearchItem> in) {
        // Null or empty input gives a new empty list. Otherwise the same list object is returned
        // in input order, with each item's distance set in metres from the stored user position.
        if (in == null || in.size() == 0) {
            return new ArrayList<>();
        }
        for (SearchItem searchItem:in){
            float[] results = new float[1];
            // distanceBetween writes the distance in metres into results[0].
            Location.distanceBetween(getUserLatLng().latitude, getUserLatLng().longitude,
                    searchItem.latitude, searchItem.longitude,
                    results);
            searchItem.distance = results[0];
        }

        return in;
    }

    public void refreshLocation() {
        // Without either the fine or the coarse permission, nothing is requested and any earlier
        // callback stays registered.
        if (ActivityCompat.checkSelfPermission(OffpeakApplication.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(OffpeakApplication.getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        FusedLocationProviderClient locationProvider = LocationServices.getFusedLocationProviderClient(OffpeakApplication.getContext());
        LocationRequest locationRequest = new LocationRequest();
        // Low-power priority favours battery over accuracy; interval settings keep the
        // LocationRequest defaults.
        locationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);

        // If this connect succeeds, onConnected calls refreshLocation again, which swaps out the
        // callback registered below.
        if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }

        Intent intent = new Intent(OffpeakApplication.getContext(), LocationUpdatesBroadcastReceiver.class);
        intent.setAction(
                "com.google.android.gms" +
                ".location.sample.locationupdatespendingintent.action" +
                ".PROCESS_UPDATES");

        // Removing the earlier registrations first stops repeated calls from stacking several
        // active callbacks.
        if (mPendingIntent != null) {
            locationProvider.removeLocationUpdates(mPendingIntent);
        }
        if (mLocationCallback != null) {
            locationProvider.removeLocationUpdates(mLocationCallback);
        }

        Random rand = new Random();
        // nextInt(100000) + 1 gives a request code from 1 to 100000.
        int value = rand.nextInt(100000) + 1;

        mPendingIntent = PendingIntent.getBroadcast(OffpeakApplication.getContext(), value,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Results are delivered on the looper of the thread that calls refreshLocation.
        locationProvider.requestLocationUpdates(locationRequest, mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                // A null result falls back to the current country's default point.
                if (locationResult == null) {
                    setUserLatLng(null);
                } else {
                    List<Location> locationList = locationResult.getLocations();
                    // The last entry of a batch is the newest fix; an empty batch leaves the
                    // position unchanged.
                    if (locationList.size() > 0) {
                        Location location = locationList.get(locationList.size() - 1);
                        setUserLatLng(location);
                    }
                }
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
            }
        }, Looper.myLooper());
    }

    /**
     * Tests the fixed lat/lng boxes in branch order and returns the first match, so overlaps go to
     * the earlier branch. For example, (19.5, 103.5) lies in both malaysiaIslandBottom and
     * thailand but gets "th" from the second branch. The returned code depends on the branch, not
     * on the box's variable name. Null means no box matched.
     */
    @Nullable
    private String checkCommonCountryBounds(LatLng latLng) {
        final LatLngBounds malaysia = new LatLngBounds(new LatLng(1.485040, 100.099180),
                new LatLng(5.607790, 104.291830));
        final LatLngBounds malaysiaIslandBottom = new LatLngBounds(new LatLng(6.726424, 97.348370),
                new LatLng(20.467430, 103.852720));
        final LatLngBounds singapore = new LatLngBounds(new LatLng(1.231740, 103.670760),
                new LatLng(1.410570, 104.046360));
        final LatLngBounds thailand = new LatLngBounds(new LatLng(19.042520, 103.249510),
                new LatLng(23.383489, 107.951500));
        final LatLngBounds vietnam = new LatLngBounds(new LatLng(8.503930, 104.699700),
                new LatLng(12.27554, 109.433640));

        final LatLngBounds indonesia = new LatLngBounds(new LatLng(-4.466213, 108.846166),
                new LatLng(7.236646, 119.630472));

        final LatLngBounds southIslandBottom = new LatLngBounds(new LatLng(1.264943, 103.381779),
                new LatLng(1.485040, 103.601786));
        final LatLngBounds easteIslandBottom = new LatLngBounds(new LatLng(1.331846, 104.095803),
                new LatLng(1.485040, 104.295786));
        final LatLngBounds laos = new LatLngBounds(new LatLng(9.116490,105.695406),
                new LatLng(18.219575,109.577478));

        final LatLngBounds laos2 = new LatLngBounds(new LatLng(14.215617,103.852720),
                new LatLng(17.831290,105.606470));
        if (malaysia.contains(latLng) || southIslandBottom.contains(latLng) || easteIslandBottom.contains(latLng) ||
                indonesia.contains(latLng)) {
            return Country.MALAYSIA.countryCode();
        } else if ((malaysiaIslandBottom.contains(latLng) || laos2.contains(latLng))) {
            return Country.THAILAND.countryCode();
        } else if (thailand.contains(latLng) || vietnam.contains(latLng) || laos.contains(latLng)) {
            return Country.VIETNAM.countryCode();
        } else {
            if (singapore.contains(latLng)) {
                return Country.SINGAPORE.countryCode();
            }
            return null;
        }
    }

    /**
     * The boxes are tried first; the Geocoder is used only when none of them matches. Its ISO code
     * is lowercased, e.g. "SG" becomes "sg". No address, no code or an IOException gives null.
     * getFromLocation runs synchronously on the calling thread.
     */
    @Nullable
    private String getCountryCodeForLocation(@NonNull Location location) {
        String countryCode = checkCommonCountryBounds(new LatLng(location.getLatitude(), location.getLongitude()));
        if (countryCode != null) {
            return countryCode;
        }
        Geocoder geocoder = new Geocoder(OffpeakApplication.getContext(), Locale.ENGLISH);
        try {
            List<Address> listAddresses = geocoder.getFromLocation(location.getLatitude(),
                   location.getLongitude(), 1);
            if(null!=listAddresses&&!listAddresses.isEmpty()){
                countryCode = listAddresses.get(0).getCountryCode();
                return countryCode != null ? countryCode.toLowerCase() : null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A provider whose check throws counts as off; the result is true when either GPS or network
     * location is on.
     */
    public static boolean isLocationServicesEnabled() {
        LocationManager lm = (LocationManager) OffpeakApplication.getContext()
                .getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {}

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {}

        return gps_enabled || network_enabled;
    }

    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }
    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }
}
