// Stand-in for Google Play services' com.google.android.gms.location.places.AutocompletePredictionBuffer.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class AutocompletePredictionBuffer implements Result {
    private final Status mStatus;
    private final List<AutocompletePrediction> mPredictions;

    AutocompletePredictionBuffer(Status status, List<AutocompletePrediction> predictions) {
        mStatus = status;
        mPredictions = predictions;
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    public int getCount() {
        return mPredictions.size();
    }

    public AutocompletePrediction get(int index) {
        return mPredictions.get(index);
    }

    /**
     * Does nothing here; the library frees the buffer's data.
     */
    public void release() {
    }
}
