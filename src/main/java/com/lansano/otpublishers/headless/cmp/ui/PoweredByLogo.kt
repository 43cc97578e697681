package com.lansano.otpublishers.headless.cmp.ui

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.UI.Helper.HtmlTextHelper
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty

/**
 * Shows the powered-by text styled from property (its text, else the layout's text), or hides
 * the view when there is no property.
 */
fun renderPoweredByLogo(textView: TextView, otConfiguration: OTConfiguration?, property: TextProperty?) {
    // No property means no powered-by text at all, not an unstyled one.
    if (property == null) {
        textView.visibility = View.GONE
        return
    }
    // Visibility is set both ways, so a view hidden by an earlier call is shown again.
    textView.visibility = View.VISIBLE
    property.text?.let { textView.text = it }
    // A null or empty colour leaves the layout's colour.
    property.textColor?.takeUnless { CommonUtils.isNullOrEmpty(it) }?.let { textView.setTextColor(Color.parseColor(it)) }
    HtmlTextHelper.applyFont(textView, property.fontProperty, otConfiguration)
    HtmlTextHelper.applyTextAlignment(textView, property.textAlignment)
}
