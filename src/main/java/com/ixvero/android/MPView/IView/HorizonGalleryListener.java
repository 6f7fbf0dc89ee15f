package com.ixvero.android.MPView.IView;

/**
 * Told when an image of a HorizonGallery is tapped.
 */
public interface HorizonGalleryListener {
    void galleryClick(int index);
}
