package com.lansano.otpublishers.headless.UI.Helper

import android.widget.TextView

object TypefaceHelper {
    /** Applies a Typeface style (NORMAL, BOLD, ...) to the view's current typeface. */
    fun applyTypefaceStyle(view: TextView, style: Int) {
        // A style that the typeface lacks is synthesized as fake bold or slant. A null typeface
        // means the default one.
        view.setTypeface(view.typeface, style)
    }
}
