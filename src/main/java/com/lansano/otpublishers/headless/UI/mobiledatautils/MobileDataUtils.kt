package com.lansano.otpublishers.headless.UI.mobiledatautils

import android.app.Activity
import android.content.res.Configuration
import android.util.TypedValue
import android.view.KeyEvent
import androidx.fragment.app.DialogFragment
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.R

/**
 * Set-up of the SDK's screens on mobile and TV devices.
 */
object MobileDataUtils {
    /**
     * Gives a bottom-sheet dialog fragment the activity's bottom sheet theme, or the Material one
     * when the activity's theme names none, so the sheet works in any AppCompat activity.
     */
    fun setupDialogFragment(fragment: DialogFragment, activity: Activity?, tag: String) {
        val value = TypedValue()
        // resolveAttribute gives false when the theme lacks the attribute. A null activity also
        // falls back to the Material theme.
        val themed = activity?.theme?.resolveAttribute(R.attr.bottomSheetDialogTheme, value, true) == true
        val theme = if (themed) value.resourceId else R.style.Theme_MaterialComponents_Light_BottomSheetDialog
        fragment.setStyle(DialogFragment.STYLE_NORMAL, theme)
        OTLogger.logDebug(tag, "dialog theme $theme")
    }

    fun initMobileData(fragment: DialogFragment, activity: Activity?, tag: String) =
        setupDialogFragment(fragment, activity, tag)

    /**
     * Only the key release counts, so one press is not handled on both down and up.
     */
    fun isBackKeyPressed(keyCode: Int, event: KeyEvent): Boolean =
        keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP

    /** A QR code stands in for a link on a TV, where links cannot be opened. */
    fun shouldShowQrCode(activity: Activity?, tag: String): Boolean {
        // Without an activity, the device is treated as not a TV.
        val uiMode = activity?.resources?.configuration?.uiMode ?: return false
        // The mask keeps the device type and drops the night-mode bits.
        return (uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
    }
}
