// Stand-in for Google Play services' com.google.android.gms.location.places.Places (the old
// Places API, which no registry serves). Places is Google's server, so this is a plain stand-in:
// every request succeeds with no predictions and no places.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Collections;

public final class Places {
    public static final Api GEO_DATA_API = new Api();

    public static final GeoDataApi GeoDataApi = new GeoDataApi() {
        @Override
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
                String query, LatLngBounds bounds, AutocompleteFilter filter) {
            return new PendingResult<>(new AutocompletePredictionBuffer(new Status(0, null),
                    Collections.<AutocompletePrediction>emptyList()));
        }

        @Override
        public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
            return new PendingResult<>(new PlaceBuffer(new Status(0, null), Collections.<Place>emptyList()));
        }
    };

    private Places() {
    }
}
