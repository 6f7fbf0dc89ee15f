package com.ixvero.android.MPView.IView;

import com.ixvero.android.Models.Voucher;

/**
 * Told when a coupon in a CouponRecyclerView is tapped.
 */
public interface CouponSelectedListener {
    void onCouponSelected(Voucher coupon);
}
