package com.lansano.otpublishers.headless.Internal.Preferences

import android.content.Context
import android.content.SharedPreferences

/**
 * Opens one of the SDK's preference files by name.
 */
class OTPreferenceHelper(private val context: Context, private val name: String, private val mode: Int) {
    /**
     * The file is looked up on each call; mode is passed through as given, e.g.
     * Context.MODE_PRIVATE.
     */
    fun getPreferences(): SharedPreferences = context.getSharedPreferences(name, mode)
}
