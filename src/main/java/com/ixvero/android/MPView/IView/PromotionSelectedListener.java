package com.ixvero.android.MPView.IView;

import com.ixvero.android.Models.Gallery;

/**
 * Told when a promotion in a PromotionRecyclerView is tapped.
 */
public interface PromotionSelectedListener {
    void onPromotionSelected(Gallery promo);
}
