package com.lansano.otpublishers.headless.UI.Helper

import android.graphics.Color
import android.graphics.Paint
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.fragment.app.FragmentActivity
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.cmp.ui.CmpColorUtils

/**
 * Styling and key handling of the TV screens' buttons. A missing or unparsable colour falls back to
 * dark text on light gray, or white on dark gray while focused.
 */
object ButtonHelper {
    /** What getKeyAction returns when the key activates the control. */
    const val KEY_ACTION_SELECT = 21
    /**
     * For any other key, and for key presses and repeats.
     */
    const val KEY_ACTION_NONE = 0

    /** Text, visibility and the unfocused colours of the property. */
    fun applyButtonStyle(property: ButtonProperty?, button: Button) {
        // A null property leaves the button as it is.
        property ?: return
        button.text = property.text
        button.visibility = property.visibility
        // The button starts in its unfocused colours.
        updateButtonFocus(false, button, property)
    }

    /** Underlined text in textColor on the banner's background, like a link. */
    fun applyLinkStyle(button: Button, textColor: String?, backgroundColor: String?) {
        // The OR keeps the paint flags already set.
        button.paintFlags = button.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // The defaults are black text on a transparent background.
        button.setTextColor(CmpColorUtils.parseColorOrDefault(Color.BLACK, textColor))
        button.setBackgroundColor(CmpColorUtils.parseColorOrDefault(Color.TRANSPARENT, backgroundColor))
    }

    /** The focused colours while focused, else the plain ones. */
    fun updateButtonFocus(hasFocus: Boolean, button: Button, property: ButtonProperty?) {
        // A null property leaves the colours as they are.
        property ?: return
        if (hasFocus) {
            button.setTextColor(CmpColorUtils.parseColorOrDefault(Color.WHITE, property.focusedTextColor))
            button.setBackgroundColor(CmpColorUtils.parseColorOrDefault(Color.DKGRAY, property.focusedBackgroundColor))
        } else {
            button.setTextColor(CmpColorUtils.parseColorOrDefault(Color.BLACK, property.textColor))
            button.setBackgroundColor(CmpColorUtils.parseColorOrDefault(Color.LTGRAY, property.backgroundColor))
        }
    }

    /** A link takes the property's focused colours while focused and goes back to a link after. */
    fun updateLinkFocus(hasFocus: Boolean, button: Button, property: ButtonProperty, textColor: String?, backgroundColor: String?) {
        if (hasFocus) {
            updateButtonFocus(true, button, property)
        } else {
            // Unfocused, the link style comes back, not the property's plain colours.
            applyLinkStyle(button, textColor, backgroundColor)
        }
    }

    /**
     * Focused, the icon takes the property's focused colours; unfocused, it is drawn in iconColor
     * on no background.
     */
    fun updateCloseIconFocus(hasFocus: Boolean, property: ButtonProperty, closeButton: ImageButton, iconColor: String?) {
        if (hasFocus) {
            closeButton.setColorFilter(CmpColorUtils.parseColorOrDefault(Color.WHITE, property.focusedTextColor))
            closeButton.setBackgroundColor(CmpColorUtils.parseColorOrDefault(Color.DKGRAY, property.focusedBackgroundColor))
        } else {
            closeButton.setColorFilter(CmpColorUtils.parseColorOrDefault(Color.BLACK, iconColor))
            // Unfocused, the background is always transparent, whatever the property's
            // backgroundColor.
            closeButton.setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * KEY_ACTION_SELECT when the key activates the control: D-pad centre or enter, on its release
     * (once per press, however long it is held), else KEY_ACTION_NONE.
     */
    fun getKeyAction(keyCode: Int, event: KeyEvent): Int =
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) &&
            event.action == KeyEvent.ACTION_UP
        ) {
            // Press and repeat events give KEY_ACTION_NONE, so holding the key fires only once.
            KEY_ACTION_SELECT
        } else {
            KEY_ACTION_NONE
        }

    /**
     * The banner covers the activity's content: its root takes the touches that would otherwise
     * reach the views behind it.
     */
    fun setupTvView(view: View, activity: FragmentActivity?) {
        // A clickable root consumes the touches that no clickable child takes.
        view.isClickable = true
    }
}
