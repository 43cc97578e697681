// Stand-in for Google Cast's CastStateListener (Cast needs Google Play services on a device).
package com.google.android.gms.cast.framework

fun interface CastStateListener {
    fun onCastStateChanged(newState: Int)
}
