package com.lansano.otpublishers.headless.Internal

import android.content.Context
import android.content.res.Configuration
import android.util.TypedValue
import com.lansano.otpublishers.headless.R

object CommonUtils {
    fun isNullOrEmpty(value: String?): Boolean = value.isNullOrEmpty()

    /**
     * Only the night bits of uiMode count, so an undefined night mode reads as not dark.
     */
    fun isDarkTheme(context: Context): Boolean =
        (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
            Configuration.UI_MODE_NIGHT_YES

    /** True when the context's theme is not an AppCompat theme, which the SDK's layouts need. */
    fun needsThemeWrapper(context: Context): Boolean =
        !context.theme.resolveAttribute(R.attr.windowActionBar, TypedValue(), true)

    /**
     * The same test as needsThemeWrapper.
     */
    fun shouldUseAppCompatTheme(context: Context): Boolean = needsThemeWrapper(context)
}
