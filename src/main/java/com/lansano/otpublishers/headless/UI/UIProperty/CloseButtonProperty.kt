package com.lansano.otpublishers.headless.UI.UIProperty

/**
 * The banner's close controls: a text button (shown as a link when its showAsLink is "true") and
 * an icon whose text is its label.
 */
class CloseButtonProperty {
    var closeTextButtonProperty: ButtonProperty = ButtonProperty()
    var closeIconProperty: ButtonProperty = ButtonProperty()
    var closeTextColor: String? = null

    val showCloseAsLink: Boolean
        get() = closeTextButtonProperty.showAsLink.toBoolean()

    /**
     * GONE unless the icon's property sets it.
     */
    val closeIconVisibility: Int
        get() = closeIconProperty.visibility
}
