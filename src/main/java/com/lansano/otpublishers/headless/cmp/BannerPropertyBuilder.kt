/*
 * Turns the stored banner JSON into a BannerProperty, reading each field under its own property
 * name through SdkStorage and UiPropertyParser. Missing strings stay null through optStringOrNull,
 * while the main texts and the accept, reject and preferences buttons are always built, empty when
 * absent. Optional parts are set only when their object is present: the additional description,
 * vendor-list link, close button, logo and policy link.
 */
package com.lansano.otpublishers.headless.cmp

import android.content.Context
import android.view.View
import com.lansano.otpublishers.headless.UI.UIProperty.BannerProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.CloseButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.LogoProperty
import com.lansano.otpublishers.headless.UI.UIProperty.PolicyLinkProperty
import com.lansano.otpublishers.headless.cmp.SdkStorage.optStringOrNull
import org.json.JSONObject

/**
 * Builds the BannerProperty from the stored banner data (key OT_CMP_BANNER_DATA, JSON keyed by the
 * property names). screenType names the asking screen (22: the TV banner) and build's isMobile is
 * false on TV; the store holds one banner, so neither changes what is read. No stored data gives
 * an empty BannerProperty.
 */
class BannerPropertyBuilder(private val screenType: Int, private val context: Context) {
    fun build(isMobile: Boolean): BannerProperty = BannerProperty().apply {
        // When nothing is stored, the apply block ends early and leaves a BannerProperty holding
        // only its own defaults.
        val json = SdkStorage.readJson(context, BANNER_DATA_KEY) ?: return@apply
        backgroundColor = json.optStringOrNull("backgroundColor")
        buttonLayoutPosition = json.optStringOrNull("buttonLayoutPosition")
        accessibilityDescription = json.optStringOrNull("accessibilityDescription")
        // Unlike its neighbours, this uses optString, so a missing label becomes an empty string
        // rather than null.
        qrCodeAriaLabel = json.optString("qrCodeAriaLabel")
        titleTextProperty = UiPropertyParser.text(json.optJSONObject("titleTextProperty"))
        descriptionTextProperty = UiPropertyParser.text(json.optJSONObject("descriptionTextProperty"))
        iabTitleTextProperty = UiPropertyParser.text(json.optJSONObject("iabTitleTextProperty"))
        iabDescriptionTextProperty = UiPropertyParser.text(json.optJSONObject("iabDescriptionTextProperty"))
        // Null when the key is absent, so callers can tell a missing additional description apart
        // from an empty one; the texts above are always objects.
        additionalDescriptionTextProperty =
            json.optJSONObject("additionalDescriptionTextProperty")?.let { UiPropertyParser.text(it) }
        additionalDescriptionPlacement = json.optStringOrNull("additionalDescriptionPlacement")
        acceptAllButtonProperty = button(json.optJSONObject("acceptAllButtonProperty"))
        rejectAllButtonProperty = button(json.optJSONObject("rejectAllButtonProperty"))
        showPreferencesButtonProperty = button(json.optJSONObject("showPreferencesButtonProperty"))
        // The link button stays null when absent, whereas the accept, reject and preferences
        // buttons are always created.
        vendorListLinkButtonProperty = json.optJSONObject("vendorListLinkButtonProperty")?.let { button(it) }
        json.optJSONObject("closeButtonProperty")?.let {
            closeButtonProperty = CloseButtonProperty().apply {
                closeTextButtonProperty = button(it.optJSONObject("closeTextButtonProperty"))
                closeIconProperty = button(it.optJSONObject("closeIconProperty"))
                closeTextColor = it.optStringOrNull("closeTextColor")
            }
        }
        json.optJSONObject("logoProperty")?.let {
            logoProperty = LogoProperty().apply {
                // optBoolean gives false when the key is missing, so showLogo is false unless the
                // data sets it true.
                showLogo = it.optBoolean("showLogo")
                url = it.optStringOrNull("url")
            }
        }
        json.optJSONObject("policyLinkProperty")?.let {
            policyLinkProperty = PolicyLinkProperty().apply {
                url = it.optStringOrNull("url")
                showQrCode = it.optStringOrNull("showQrCode")
                qrCodeTextProperty = UiPropertyParser.text(it.optJSONObject("qrCodeTextProperty"))
            }
        }
    }

    /** A button given in the data is visible unless its visibility (a View constant) says otherwise. */
    private fun button(json: JSONObject?): ButtonProperty = ButtonProperty().apply {
        // A missing object yields a ButtonProperty with its own defaults rather than null.
        json ?: return@apply
        text = json.optStringOrNull("text")
        textColor = json.optStringOrNull("textColor")
        backgroundColor = json.optStringOrNull("backgroundColor")
        focusedTextColor = json.optStringOrNull("focusedTextColor")
        focusedBackgroundColor = json.optStringOrNull("focusedBackgroundColor")
        // Defaults to View.VISIBLE when absent; a stored value such as View.GONE (8) hides the
        // button.
        visibility = json.optInt("visibility", View.VISIBLE)
        // The has check keeps a missing order as null, because optInt alone would return 0 and
        // look like a real first position.
        buttonOrder = if (json.has("buttonOrder")) json.optInt("buttonOrder") else null
        showAsLink = json.optStringOrNull("showAsLink")
        linkEnabled = json.optStringOrNull("linkEnabled")
    }

    companion object {
        const val BANNER_DATA_KEY = "OT_CMP_BANNER_DATA"
    }
}
