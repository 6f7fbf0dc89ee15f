/*
 * Callback for a request that yields a list of T, or an error.
 */
package com.ixvero.android.Models.Service;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public interface NetworkingArrayListener<T> {
    void onSuccess(@NonNull ArrayList<T> t);
    void onError(int code, String message);
}
