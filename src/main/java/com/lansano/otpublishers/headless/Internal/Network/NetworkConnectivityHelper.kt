/*
 * Reports whether the active network is connected; a missing connectivity service or no active
 * network both count as offline.
 */
package com.lansano.otpublishers.headless.Internal.Network

import android.content.Context
import android.net.ConnectivityManager

object NetworkConnectivityHelper {
    /** True when the active network is connected. */
    @Suppress("DEPRECATION")
    fun isConnected(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
