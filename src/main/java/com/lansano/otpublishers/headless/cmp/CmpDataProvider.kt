package com.lansano.otpublishers.headless.cmp

import android.content.Context
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.HtmlTextHelper
import com.lansano.otpublishers.headless.UI.UIProperty.IconProperty
import com.lansano.otpublishers.headless.UI.UIProperty.UIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.UIPropertyFactory
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcDataModel
import org.json.JSONObject

/**
 * Builds screen UI properties from the stored vendor data for an SDK theme
 * (HtmlTextHelper.LIGHT_THEME or DARK_THEME).
 */
class CmpDataProvider(private val themeId: Int, private val context: Context?) {

    /**
     * The illustrations screen's UI property: the vendor data's "illustrationsUIProperty", with
     * its "commonUIProperty" for fields it does not set. With themeDefaults, the colours the
     * sheet still lacks take the theme's defaults: the property's background, back icon and
     * description colours, and the title and group-name colours of pcData's pcUIProperty.
     */
    fun getIllustrationsData(vendorData: JSONObject, themeDefaults: Boolean, pcData: PcDataModel): UIProperty {
        // A missing or non-object entry parses to null, which the merge skips.
        val property = UIPropertyFactory.getIllustrationsUIProperty(
            UiPropertyParser.ui(vendorData.optJSONObject("illustrationsUIProperty")),
            null,
            UiPropertyParser.ui(vendorData.optJSONObject("commonUIProperty"))
        )
        if (themeDefaults) {
            val dark = themeId == HtmlTextHelper.DARK_THEME
            // One foreground per theme serves the back icon, the description text and the pc
            // texts.
            val foreground = if (dark) "#FFFFFF" else "#333333"
            property.backgroundColor = property.backgroundColor ?: if (dark) "#2B2B2B" else "#FFFFFF"
            // A missing back icon is created and attached, so its defaults land on the property.
            val backIcon = property.backIconProperty ?: IconProperty().also { property.backIconProperty = it }
            backIcon.color = backIcon.color ?: foreground
            backIcon.contentDescription =
                backIcon.contentDescription ?: context?.getString(R.string.ot_illustrations_back)
            property.detailsSummaryDescriptionTextProperty.apply { textColor = textColor ?: foreground }
            // These are pcData's own objects, so the filled colours also show in every other
            // reader of that pcData.
            pcData.pcUIProperty?.let { pc ->
                listOf(pc.summaryTitleTextProperty, pc.purposeItemTextProperty).forEach { it.color = it.color ?: foreground }
            }
        }
        return property
    }
}
