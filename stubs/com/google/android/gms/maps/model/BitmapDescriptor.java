// Stand-in for Google Play services' com.google.android.gms.maps.model.BitmapDescriptor: the image
// of a marker, from a bitmap or a drawable resource.
package com.google.android.gms.maps.model;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class BitmapDescriptor {
    private final Bitmap mBitmap;
    private final int mResId;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        mBitmap = bitmap;
        mResId = resId;
    }

    /** Used by the stand-in map view to draw the marker. */
    public Drawable getDrawable(Resources res) {
        return mBitmap != null ? new BitmapDrawable(res, mBitmap) : res.getDrawable(mResId, null);
    }
}
