package com.lansano.otpublishers.headless.cmp.ui

import android.graphics.Color

object CmpColorUtils {
    /** The colour of a "#RRGGBB"-style string, or defaultColor when it is empty or unparsable. */
    fun parseColorOrDefault(defaultColor: Int, colorString: String?): Int =
        if (colorString.isNullOrEmpty()) {
            defaultColor
        } else {
            try {
                // Also accepts #AARRGGBB and names like "red". Anything else throws and falls
                // back.
                Color.parseColor(colorString)
            } catch (e: IllegalArgumentException) {
                defaultColor
            }
        }
}
