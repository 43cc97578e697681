package com.lansano.otpublishers.headless.cmp.ui.datamodels

import com.lansano.otpublishers.headless.UI.UIProperty.PCUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.UI.UIProperty.UIProperty
import org.json.JSONObject

/**
 * What the preference center hands its sub-screens: their title, its text styling, the
 * powered-by text and, once a screen has built it, the illustrations UI property.
 */
class PcDataModel(
    val title: String? = null,
    val pcUIProperty: PCUIProperty? = PCUIProperty(),
    val poweredByLogoProperty: TextProperty? = null,
    val showEmptyIllustrations: Boolean = false,
    val screenData: JSONObject? = null,
    var illustrationsUIProperty: UIProperty? = null
)
