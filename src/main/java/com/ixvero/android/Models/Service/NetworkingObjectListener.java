/*
 * Callback for a request that yields one possibly-null T, or an error.
 */
package com.ixvero.android.Models.Service;

import android.support.annotation.Nullable;

public interface NetworkingObjectListener<T> {
    void onSuccess(@Nullable T t);
    void onError(int code, String message);
}
