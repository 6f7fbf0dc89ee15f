// Stand-in for Google Play services' com.google.android.gms.location.places.AutocompletePrediction.
package com.google.android.gms.location.places;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {
    String getPlaceId();

    /** The whole suggestion, with the matched part in the given style. */
    CharSequence getFullText(CharacterStyle matchStyle);

    AutocompletePrediction freeze();
}
