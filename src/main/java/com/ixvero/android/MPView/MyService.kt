/*
 * A service that returns null from onBind, so it cannot be bound, and does nothing on destroy or
 * task removal.
 */
package com.ixvero.android.MPView

import android.app.Service
import android.content.Intent
import android.os.IBinder

class MyService : Service() {

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
    }

}
