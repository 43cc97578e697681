package com.lansano.otpublishers.headless.cmp

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

/**
 * The SDK's stored data: what its server sent, one JSON string per key, in one preference file.
 */
object SdkStorage {
    /**
     * Every key the SDK reads (banner data, UC configuration, UI overrides) lives in this one
     * file.
     */
    const val PREFERENCES_NAME = "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER"

    /**
     * MODE_PRIVATE keeps the file readable by this app only.
     */
    fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /** The JSON stored under key, or null when there is none. */
    fun readJson(context: Context, key: String): JSONObject? =
        preferences(context).getString(key, null)?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) }

    /** A string value of the JSON, or null when it is missing or JSON null. */
    fun JSONObject.optStringOrNull(key: String): String? =
        if (has(key) && !isNull(key)) optString(key) else null
}
