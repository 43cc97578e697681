package com.lansano.otpublishers.headless.Internal.Helper

import android.content.SharedPreferences

/**
 * The argument order is default, prefs, key. A non-boolean value stored under key throws
 * ClassCastException.
 */
object SharedPrefsHelper {
    /** The boolean stored under key, or default when there is none. */
    fun getBoolean(default: Boolean, prefs: SharedPreferences, key: String): Boolean =
        prefs.getBoolean(key, default)
}
