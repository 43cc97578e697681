/*
 * Converts JSON objects into the shared UI property classes, reading each field under its own name
 * with optStringOrNull, so missing or JSON-null values become null. font and text return empty
 * objects for null input, while icon and ui return null. This lets UIPropertyFactory tell an
 * absent icon or screen apart from one that is present but empty.
 */
package com.lansano.otpublishers.headless.cmp

import com.lansano.otpublishers.headless.UI.UIProperty.FontProperty
import com.lansano.otpublishers.headless.UI.UIProperty.IconProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.UI.UIProperty.UIProperty
import com.lansano.otpublishers.headless.cmp.SdkStorage.optStringOrNull
import org.json.JSONObject

/**
 * Reads the shared UI property classes from stored JSON keyed by their property names.
 */
object UiPropertyParser {
    fun font(json: JSONObject?): FontProperty = FontProperty().apply {
        json ?: return@apply
        fontName = json.optStringOrNull("fontName")
        fontFamily = json.optStringOrNull("fontFamily")
        fontStyle = json.optStringOrNull("fontStyle")
        fontSize = json.optStringOrNull("fontSize")
    }

    fun text(json: JSONObject?): TextProperty = TextProperty().apply {
        json ?: return@apply
        text = json.optStringOrNull("text")
        textColor = json.optStringOrNull("textColor")
        color = json.optStringOrNull("color")
        textStyle = json.optStringOrNull("textStyle")
        textAlignment = json.optStringOrNull("textAlignment")
        show = json.optStringOrNull("show")
        // Always sets a FontProperty, empty when fontProperty is absent, so fontProperty is never
        // null on this path.
        fontProperty = font(json.optJSONObject("fontProperty"))
    }

    fun icon(json: JSONObject?): IconProperty? = json?.let {
        IconProperty().apply {
            color = it.optStringOrNull("color")
            contentDescription = it.optStringOrNull("contentDescription")
        }
    }

    /**
     * The text properties come from text(), so a parsed UIProperty always has non-null text
     * properties, while its back icon is null unless the JSON has one.
     */
    fun ui(json: JSONObject?): UIProperty? = json?.let {
        UIProperty().apply {
            backgroundColor = it.optStringOrNull("backgroundColor")
            backIconProperty = icon(it.optJSONObject("backIconProperty"))
            detailsSummaryTitleTextProperty = text(it.optJSONObject("detailsSummaryTitleTextProperty"))
            detailsSummaryDescriptionTextProperty =
                text(it.optJSONObject("detailsSummaryDescriptionTextProperty"))
            purposeItemTextProperty = text(it.optJSONObject("purposeItemTextProperty"))
        }
    }
}
