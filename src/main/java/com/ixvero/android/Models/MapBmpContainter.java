/*
 * Wraps a bitmap as a map BitmapDescriptor and keeps a size figure for it, computed at
 * construction.
 */
package com.ixvero.android.Models;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

public class MapBmpContainter {
    private int mBmpSize;
    public BitmapDescriptor mBmpDescriptor;

    public MapBmpContainter(Bitmap bmp) {
        // Integer division by 1014, so 4056 bytes gives 4 and anything under 1014 bytes gives 0.
        mBmpSize = bmp.getByteCount() / 1014;
        mBmpDescriptor = BitmapDescriptorFactory.fromBitmap(bmp);
    }

    public int getSize() {
        return mBmpSize;
    }
}
