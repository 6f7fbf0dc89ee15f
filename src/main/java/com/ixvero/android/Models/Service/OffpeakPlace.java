/*
 * Wraps two asynchronous Google Places lookups, text autocomplete and place details by id, behind
 * static methods that report through small listener interfaces. Each call saves its listener in a
 * static field and starts a request on the GoogleApiClient shared by LocationClient. The result
 * callback reads that field when the answer arrives, so whichever listener was passed most
 * recently receives each result. Buffers are copied into plain lists with freeze before release,
 * so listeners can keep the items.
 */
package com.ixvero.android.Models.Service;

import android.support.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResolvingResultCallbacks;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.ixvero.android.activity.MainActivity;
import com.ixvero.android.activity.OffpeakApplication;

import java.util.ArrayList;

public class OffpeakPlace {

    /**
     * Listener for autoComplete; onSuccess gets the frozen predictions together with the query
     * string that was passed to that call.
     */
    public interface OnAutoResult {

        void onSuccess(ArrayList<AutocompletePrediction> results, String currentOriginSearchStr);

        void onFail(String statusMessage);
    }

    private static OnAutoResult sOnAutoResult = null;

    public static void autoComplete(final String currentSearchStr, OnAutoResult delegate) {
        sOnAutoResult = delegate;

        GoogleApiClient googleApiClient = LocationClient.sharedInstance().getGoogleApiClient();
        LatLng center = LocationClient.sharedInstance().getUserLatLng();
        // Both corners sit on the user's position, so the bounds cover a single point.
        LatLngBounds BOUNDS_GREATER_ASIA = new LatLngBounds(
                center, center);
        AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                .setTypeFilter(0)
                .build();
        PendingResult<AutocompletePredictionBuffer> result =
                Places.GeoDataApi.getAutocompletePredictions(googleApiClient, currentSearchStr,
                        BOUNDS_GREATER_ASIA, typeFilter);
        // ResolvingResultCallbacks starts a resolution on the given activity with request code 0
        // for resolvable failures, and sends only the others to onUnresolvableFailure. The cast
        // needs the application context to be a MainActivity when this runs.
        result.setResultCallback(new ResolvingResultCallbacks<AutocompletePredictionBuffer>((MainActivity)OffpeakApplication.getContext(),0) {
            @Override
            public void onSuccess(@NonNull AutocompletePredictionBuffer autocompletePredictions) {
                String statusMessage = autocompletePredictions.getStatus().getStatusMessage();

                int numberAutoCompletes = autocompletePredictions.getCount();

                ArrayList<AutocompletePrediction> result = new ArrayList<AutocompletePrediction>();
                for(int i = 0; i < numberAutoCompletes; i++){
                    // freeze copies the prediction out of the buffer so it stays usable after
                    // release below.
                    AutocompletePrediction p = autocompletePredictions.get(i).freeze();
                    result.add(p);
                }
                // Must come after the copy loop; items not frozen are no longer valid once the
                // buffer is released.
                autocompletePredictions.release();
                // Reads the static listener at delivery time, not the one passed with this
                // request.
                sOnAutoResult.onSuccess(result, currentSearchStr);
            }

            @Override
            public void onUnresolvableFailure(@NonNull Status status) {
                sOnAutoResult.onFail(status.getStatusMessage());
            }
        });
    }

    public interface OnPlaceResult {

        void onPlaceSuccess(ArrayList<Place> places);

        void onPlaceFail(String statusMessage);
    }

    private static OnPlaceResult sOnPlaceResult = null;

    /**
     * Only the prediction's place id is sent; the listener gets every place in the returned buffer
     * as a list, which may be empty.
     */
    public static void getPlace(AutocompletePrediction completePrediction, OnPlaceResult delegate) {
        sOnPlaceResult = delegate;
        PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(
                LocationClient.sharedInstance().getGoogleApiClient(),
                completePrediction.getPlaceId());
        placeResult.setResultCallback(new ResolvingResultCallbacks<PlaceBuffer>((MainActivity)OffpeakApplication.getContext(),0) {
            @Override
            public void onSuccess(@NonNull PlaceBuffer places) {
                ArrayList<Place> result = new ArrayList<Place>();
                int count = places.getCount();
                for(int i = 0; i < count; i++){
                    Place p = places.get(i).freeze();
                    result.add(p);
                }
                places.release();
                sOnPlaceResult.onPlaceSuccess(result);
            }

            @Override
            public void onUnresolvableFailure(@NonNull Status status) {
                sOnPlaceResult.onPlaceFail(status.getStatusMessage());
            }
        });
    }

}
