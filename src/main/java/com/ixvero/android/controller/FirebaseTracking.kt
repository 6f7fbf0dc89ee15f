/*
 * Obtains a FirebaseAnalytics instance from the application context once, when the object is first
 * used, and offers addEvent taking an event name and optional parameters.
 */
package com.ixvero.android.controller

import com.google.firebase.analytics.FirebaseAnalytics
import com.ixvero.android.activity.OffpeakApplication

object FirebaseTracking {

    private val mFirebaseAnalytics : FirebaseAnalytics

    init {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(OffpeakApplication.getContext())
    }

    // Event logging is currently disabled
    fun addEvent(event: String, parameters: Map<String, Any>?) {
    }
}
