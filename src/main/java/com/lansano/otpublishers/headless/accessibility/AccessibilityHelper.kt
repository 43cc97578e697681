package com.lansano.otpublishers.headless.accessibility

import android.content.Context
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager

/**
 * The screen reader's side of the SDK's screens.
 */
class AccessibilityHelper {
    /** The accessibility manager while an accessibility service is on, else null. */
    fun getAccessibilityManager(context: Context): AccessibilityManager? =
        (context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager?)?.takeIf { it.isEnabled }

    /** Stops what the screen reader is saying. */
    fun stopReading(context: Context) {
        // The manager is null while no service is on, so nothing is interrupted then.
        getAccessibilityManager(context)?.interrupt()
    }

    companion object {
        /** Has the screen reader say text; does nothing while no accessibility service is on. */
        @Suppress("DEPRECATION")
        fun announce(context: Context, text: String) {
            val manager = AccessibilityHelper().getAccessibilityManager(context) ?: return
            val event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT)
            event.packageName = context.packageName
            event.text.add(text)
            // sendAccessibilityEvent throws IllegalStateException while accessibility is off, so
            // the enabled check above is required.
            manager.sendAccessibilityEvent(event)
        }
    }
}
