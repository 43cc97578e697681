package com.lansano.otpublishers.headless.Internal.Network

import android.content.Context
import com.lansano.otpublishers.headless.cmp.SdkStorage

/**
 * The SDK's network settings, stored under OT_CMP_NETWORK_SETTINGS as
 * {"useLocalLogo": Boolean, "offlineModeEnabled": Boolean}; both are false when absent.
 */
object NetworkStatusHelper {
    const val NETWORK_SETTINGS_KEY = "OT_CMP_NETWORK_SETTINGS"

    /** True when the app's configured logo replaces the downloaded one. */
    fun useLocalLogo(context: Context?): Boolean = setting(context, "useLocalLogo")

    /** True when the SDK works from its stored data without downloading. */
    fun isOfflineModeEnabled(context: Context?): Boolean = setting(context, "offlineModeEnabled")

    /**
     * A null context, no stored settings or a missing name all give false.
     */
    private fun setting(context: Context?, name: String): Boolean =
        context?.let { SdkStorage.readJson(it, NETWORK_SETTINGS_KEY) }?.optBoolean(name) == true
}
