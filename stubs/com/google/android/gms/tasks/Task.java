/*
 * Stand-in for play-services-tasks' Task, which no served package provides without clashing with
 * the other gms stand-ins: the outcome of a finished call, as GoogleSignIn hands it on.
 */
package com.google.android.gms.tasks;

import android.support.annotation.Nullable;

public class Task<TResult> {
    private final TResult mResult;

    /** A finished task: successful with its result, or failed when there is none. */
    public Task(@Nullable TResult result) {
        mResult = result;
    }

    public boolean isSuccessful() {
        return mResult != null;
    }

    public TResult getResult() {
        if (mResult == null) throw new IllegalStateException("The task failed.");
        return mResult;
    }
}
