package com.lansano.otpublishers.headless.UI.UIProperty

/**
 * Everything the TV banner shows. buttonLayoutPosition is "bottom" or the right side;
 * additionalDescriptionPlacement is "AfterTitle", "AfterDPD" or after the description.
 */
class BannerProperty {
    var backgroundColor: String? = null
    var buttonLayoutPosition: String? = null
    var accessibilityDescription: String? = null
    /**
     * Empty, not null, when unset.
     */
    var qrCodeAriaLabel: String = ""
    /**
     * The text and button properties default to empty objects, so readers never meet null.
     */
    var titleTextProperty: TextProperty = TextProperty()
    var descriptionTextProperty: TextProperty = TextProperty()
    var iabTitleTextProperty: TextProperty = TextProperty()
    var iabDescriptionTextProperty: TextProperty = TextProperty()
    /**
     * Null when the banner has no additional description.
     */
    var additionalDescriptionTextProperty: TextProperty? = null
    var additionalDescriptionPlacement: String? = null
    var acceptAllButtonProperty: ButtonProperty = ButtonProperty()
    var rejectAllButtonProperty: ButtonProperty = ButtonProperty()
    var showPreferencesButtonProperty: ButtonProperty = ButtonProperty()
    /**
     * Null when the banner has no vendor list link.
     */
    var vendorListLinkButtonProperty: ButtonProperty? = null
    var closeButtonProperty: CloseButtonProperty = CloseButtonProperty()
    var logoProperty: LogoProperty = LogoProperty()
    var policyLinkProperty: PolicyLinkProperty = PolicyLinkProperty()
}

/** The banner logo: shown when showLogo is true, loaded from url. */
class LogoProperty {
    /**
     * False by default, so the logo stays hidden unless configured.
     */
    var showLogo: Boolean = false
    var url: String? = null
}

/** The privacy policy link, offered as a QR code when showQrCode is "true". */
class PolicyLinkProperty {
    var url: String? = null
    var showQrCode: String? = null
    var qrCodeTextProperty: TextProperty = TextProperty()
}
