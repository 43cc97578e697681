package com.lansano.otpublishers.headless.UI.UIProperty

import android.view.View

/**
 * A banner button: its text, colours (plain and focused), visibility (a View constant) and place
 * in the button row. showAsLink and linkEnabled are "true" or "false".
 */
class ButtonProperty {
    var text: String? = null
    var textColor: String? = null
    var backgroundColor: String? = null
    var focusedTextColor: String? = null
    var focusedBackgroundColor: String? = null
    /**
     * GONE by default: a button that is not configured stays hidden.
     */
    var visibility: Int = View.GONE
    /**
     * Null when the configuration gives no order.
     */
    var buttonOrder: Int? = null
    var showAsLink: String? = null
    var linkEnabled: String? = null
}
