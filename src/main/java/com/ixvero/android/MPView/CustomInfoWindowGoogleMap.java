/*
 * Supplies the Google Maps marker popup from a single layout that is inflated once and reused for
 * every marker. getInfoWindow fills in the marker's title and snippet and loads the image from the
 * last URL given to setRestaurantImageUrl. The URL is shared by all markers, so it must be set
 * before each popup is shown.
 */
package com.ixvero.android.MPView;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.ixvero.android.R;

public class CustomInfoWindowGoogleMap implements GoogleMap.InfoWindowAdapter {

    private Context mContext;
    private View mView;
    private TextView mRestaurantInfo;
    private TextView mCuisineInfo;
    private ImageView mImageView;
    private String mImageUrl;

    public CustomInfoWindowGoogleMap(Context context) {
        mContext = context;
        iniUI();
    }

    private void iniUI() {
        // The context must be an Activity, because the layout comes from its inflater.
        mView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.custom_marker_info_window, null);
        mRestaurantInfo = mView.findViewById(R.id.custom_info_window_restaurant);
        mCuisineInfo = mView.findViewById(R.id.custom_info_window_cuisine);
        mImageView = mView.findViewById(R.id.custom_info_window_image);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        mRestaurantInfo.setText(marker.getTitle());
        mCuisineInfo.setText(marker.getSnippet());

        Glide.with(mContext.getApplicationContext())
                .load(mImageUrl)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(mImageView);
        return mView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // getInfoWindow always returns a view, so the map never falls back to this method.
        return null;
    }

    public void setRestaurantImageUrl(String text) {
        mImageUrl = text;
    }
}
