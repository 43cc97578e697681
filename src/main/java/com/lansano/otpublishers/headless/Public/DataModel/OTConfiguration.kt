package com.lansano.otpublishers.headless.Public.DataModel

import android.graphics.Typeface
import android.graphics.drawable.Drawable

/**
 * What the host app configures for the SDK's screens: its typefaces by name and its logo.
 */
class OTConfiguration(
    private val typeFaces: Map<String, Typeface> = emptyMap(),
    var pcLogo: Drawable? = null
) {
    /**
     * A null or unregistered name gives null; the caller then falls back to fontFamily.
     */
    fun getOtTypeFaceMap(name: String?): Typeface? = name?.let { typeFaces[it] }
}
