// Stand-in for Google Cast's CastContext (it needs Google Play services on a device): one per
// process, with a stand-in device whose state can change, which calls the listeners.
package com.google.android.gms.cast.framework

import android.content.Context
import androidx.mediarouter.media.MediaRouteSelector

class CastContext private constructor(val context: Context) {
    private val listeners = ArrayList<CastStateListener>()

    var castState: Int = NO_DEVICES_AVAILABLE
        private set

    /**
     * Settable here; the real CastContext only exposes the merged selector through a getter.
     */
    var mergedSelector: MediaRouteSelector? = null

    fun addCastStateListener(listener: CastStateListener) {
        listeners.add(listener)
    }

    /** The stand-in device changed state: every listener hears of it. */
    fun changeDeviceState(state: Int) {
        castState = state
        listeners.toList().forEach { it.onCastStateChanged(state) }
    }

    companion object {
        const val NO_DEVICES_AVAILABLE = 1
        const val NOT_CONNECTED = 2
        const val CONNECTING = 3
        const val CONNECTED = 4

        private var instance: CastContext? = null

        /**
         * Callable from any thread here; the real getSharedInstance must be called on the main
         * thread.
         */
        @JvmStatic
        @Synchronized
        fun getSharedInstance(context: Context): CastContext =
            instance ?: CastContext(context.applicationContext).also { instance = it }
    }
}
