/*
 * Callback for a request that yields no data, only success or an error.
 */
package com.ixvero.android.Models.Service;

public interface NetworkingRequestListener {
    void onSuccess();
    void onError(int code, String message);
}
