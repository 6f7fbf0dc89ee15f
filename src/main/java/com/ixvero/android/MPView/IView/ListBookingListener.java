package com.ixvero.android.MPView.IView;

/**
 * Told when the call button of a BookingItem is tapped.
 */
public interface ListBookingListener {
    void callRestaurant(int restaurantId, String countryCode);
}
