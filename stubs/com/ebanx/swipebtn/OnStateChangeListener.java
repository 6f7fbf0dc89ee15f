// Stand-in for com.ebanx.swipebtn.OnStateChangeListener: hears a SwipeButton turn active or back.
package com.ebanx.swipebtn;

public interface OnStateChangeListener {
    void onStateChange(boolean active);
}
