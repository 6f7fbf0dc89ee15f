/*
 * Holds the signature, policy, access key, upload and download URLs, and a key marked non-null,
 * for one image.
 */
package com.ixvero.android.Models;

import android.support.annotation.NonNull;

public class AmazonImage {
    public String signature;
    public String policy;
    public String accessKey;
    public String downloadURL;
    public String uploadURL;

    @NonNull
    public String key;
}
