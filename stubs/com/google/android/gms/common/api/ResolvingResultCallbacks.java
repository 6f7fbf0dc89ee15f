// Stand-in for Google Play services' com.google.android.gms.common.api.ResolvingResultCallbacks:
// a success goes to onSuccess. A stand-in failure has no resolution for the user to run, so every
// failure goes to onUnresolvableFailure.
package com.google.android.gms.common.api;

import android.app.Activity;

public abstract class ResolvingResultCallbacks<R extends Result> implements ResultCallback<R> {

    protected ResolvingResultCallbacks(Activity activity, int requestCode) {
    }

    public abstract void onSuccess(R result);

    public abstract void onUnresolvableFailure(Status status);

    @Override
    public final void onResult(R result) {
        Status status = result.getStatus();
        if (status.isSuccess()) onSuccess(result);
        else onUnresolvableFailure(status);
    }
}
