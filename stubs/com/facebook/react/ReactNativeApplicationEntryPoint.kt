// Stand-in for React Native's entry point: loadReactNative would load the native libraries; here
// it only records that the application asked for it.
package com.facebook.react

import android.content.Context

object ReactNativeApplicationEntryPoint {
    var loadedBy: Context? = null
        private set

    fun loadReactNative(context: Context) {
        loadedBy = context
    }
}
