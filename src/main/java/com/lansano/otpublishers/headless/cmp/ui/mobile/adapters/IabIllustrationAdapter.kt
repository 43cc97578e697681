/*
 * Binds the rows of an illustrations list that all share one inflated layout, with each position
 * hiding the views it does not use. Position 0 is a summary description and position 1 a list
 * title. The JSON array's strings fill positions 2 onward, and the final position renders the
 * powered-by logo. onBindViewHolder picks the case from the position. It styles text through
 * applyFontProperties, setFont, openFonts and applyTextSize, which read size, alignment, font
 * name, style and family from the UIProperty objects and from the typeface map in OTConfiguration.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.HtmlTextHelper
import com.lansano.otpublishers.headless.UI.Helper.TypefaceHelper
import com.lansano.otpublishers.headless.UI.UIProperty.FontProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.UI.UIProperty.UIProperty
import com.lansano.otpublishers.headless.cmp.constants.PropertyChecks
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcDataModel
import com.lansano.otpublishers.headless.cmp.ui.renderPoweredByLogo

import org.json.JSONArray

/**
 * textColor must be a string that Color.parseColor accepts, such as "#RRGGBB". Each string row and
 * the description row pass it to parseColor, and a rejected value throws inside the bind's try
 * block, so that row is left partly styled.
 */
class IabIllustrationAdapter(
    private val context: Context,
    private val jsonArray: JSONArray,
    private val textColor: String,
    private val vendorDetailsUiProperty: UIProperty?,
    private val otConfiguration: OTConfiguration?,
    private val uiProperty: UIProperty,
    private val pcData: PcDataModel
) : RecyclerView.Adapter<IabIllustrationAdapter.IabIllustrationViewHolder>() {
    private val summaryDescription = ""
    private val summaryTitle = ""

    /**
     * Caches every view of ot_iab_illustration_details_purpose_item. Each row holds all of them,
     * and the bind hides the ones its position does not need.
     */
    class IabIllustrationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val illustrationPurposeItem: TextView = itemView.findViewById(R.id.iab_illustration_purpose_item)
        val itemHeader: RelativeLayout = itemView.findViewById(R.id.iab_illustration_item_header)
        val purposeItemDivider: View = itemView.findViewById(R.id.iab_illustration_purpose_item_divider)
        val descriptionView: TextView = itemView.findViewById(R.id.general_vendor_description)
        val sdkListTitleView: TextView = itemView.findViewById(R.id.general_vendor_sdk_list_title)
        val poweredByLogoView: TextView = itemView.findViewById(R.id.view_powered_by_logo)
    }

    // For Total count we have to add +1 for description and +1 for header ( sdks list header ) and +1 for powered by view
    override fun getItemCount(): Int {
        // With three strings the count is 6: rows 0 and 1 are the summary rows, rows 2 to 4 show
        // array indexes 0 to 2, and row 5 shows the logo. An empty array still yields three rows.
        return jsonArray.length() + 3
    }

    /**
     * One layout serves every position, so viewType is ignored; the RecyclerView attaches the view
     * itself, hence false for attachToRoot.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IabIllustrationViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.ot_iab_illustration_details_purpose_item, parent, false)
        return IabIllustrationViewHolder(view)
    }

    override fun onBindViewHolder(holder: IabIllustrationViewHolder, position: Int) {
        // The branches only ever hide views: the purpose text is never set back to VISIBLE, and
        // the divider stays GONE after row 2. A reused holder would therefore carry the previous
        // row's hidden views, so holders are kept out of recycling.
        holder.setIsRecyclable(false)

        try {
            when {
                // The logo row is tested first because its position is also greater than 1.
                // Otherwise it would be read as array index length, which getString rejects.
                position == jsonArray.length() + 2 -> {
                    //last item only shows the powered by logo
                    holder.illustrationPurposeItem.visibility = View.GONE
                    holder.sdkListTitleView.visibility = View.GONE
                    holder.descriptionView.visibility = View.GONE
                    renderPoweredByLogo(holder.poweredByLogoView, otConfiguration, pcData.poweredByLogoProperty)
                }
                // Positions 2 through length+1 map to array index position-2, so position 2 shows
                // the first string.
                position > 1 -> {
                    if (position == 2) {
                        // Only the first string row hides its divider.
                        holder.purposeItemDivider.visibility = View.GONE
                    }

                    holder.itemHeader.visibility = View.VISIBLE
                    // The string is rendered as HTML through HtmlTextHelper rather than set as
                    // plain text.
                    HtmlTextHelper.setHtmlText(
                        context,
                        holder.illustrationPurposeItem,
                        jsonArray.getString(position - 2)
                    )
                    holder.illustrationPurposeItem.setTextColor(Color.parseColor(textColor))
                    // When no vendor details property was supplied, styling is skipped and the row
                    // keeps the layout's defaults.
                    vendorDetailsUiProperty?.let { applyFontProperties(holder) }
                }
                position == 0 -> {
                    holder.illustrationPurposeItem.visibility = View.GONE
                    holder.sdkListTitleView.visibility = View.GONE
                    holder.poweredByLogoView.visibility = View.GONE

                    if (!CommonUtils.isNullOrEmpty(summaryDescription)) {
                        holder.descriptionView.visibility = View.VISIBLE
                        HtmlTextHelper.setHtmlText(
                            context,
                            holder.descriptionView,
                            summaryDescription
                        )
                        holder.descriptionView.setTextColor(Color.parseColor(textColor))
                        // Font, alignment and size for this row come from the summary description
                        // property of uiProperty, not from vendorDetailsUiProperty.
                        HtmlTextHelper.applyFont(
                            holder.descriptionView,
                            uiProperty.detailsSummaryDescriptionTextProperty.fontProperty,
                            otConfiguration
                        )
                        HtmlTextHelper.applyTextAlignment(
                            holder.descriptionView,
                            uiProperty.detailsSummaryDescriptionTextProperty.textAlignment
                        )
                        holder.descriptionView.applyTextSize(uiProperty.detailsSummaryDescriptionTextProperty)
                    } else {
                        holder.descriptionView.visibility = View.GONE
                    }
                }
                position == 1 -> {
                    holder.illustrationPurposeItem.visibility = View.GONE
                    holder.descriptionView.visibility = View.GONE
                    holder.poweredByLogoView.visibility = View.GONE
                    if (!CommonUtils.isNullOrEmpty(summaryTitle)) {
                        holder.sdkListTitleView.visibility = View.VISIBLE
                        holder.sdkListTitleView.text = summaryTitle
                        holder.sdkListTitleView.setTextColor(Color.TRANSPARENT)
                        // Marks the title as a heading so accessibility services can navigate to
                        // it.
                        ViewCompat.setAccessibilityHeading(holder.sdkListTitleView, true)
                        HtmlTextHelper.applyFont(
                            holder.sdkListTitleView,
                            uiProperty.detailsSummaryTitleTextProperty.fontProperty,
                            otConfiguration
                        )
                        HtmlTextHelper.applyTextAlignment(
                            holder.sdkListTitleView,
                            uiProperty.detailsSummaryTitleTextProperty.textAlignment
                        )
                        holder.sdkListTitleView.applyTextSize(uiProperty.detailsSummaryTitleTextProperty)
                    } else {
                        holder.sdkListTitleView.visibility = View.GONE
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure is logged, such as a colour string parseColor rejects, a JSON read error
            // or a non-numeric font size. The row keeps whatever was applied before the throw.
            OTLogger.logError(
                "OneTrust",
                "error while rendering purpose items in Illustrations screen ${e.message}"
            )
        }
    }

    /*
        apply ui properties using UiProperty
     */
    private fun applyFontProperties(holder: IabIllustrationViewHolder) {
        // Size, alignment and font all come from purposeItemTextProperty, applied in that order,
        // and each step is skipped when its value is null.
        PropertyChecks.check(this.vendorDetailsUiProperty, "vendorDetailsUIProperty")
        this.vendorDetailsUiProperty?.purposeItemTextProperty?.let { textProperty ->
            holder.illustrationPurposeItem.applyTextSize(textProperty)
        }
        this.vendorDetailsUiProperty?.purposeItemTextProperty?.textAlignment?.let { alignment ->
            HtmlTextHelper.applyTextAlignment(holder.illustrationPurposeItem, alignment)
        }
        //setting font family
        this.vendorDetailsUiProperty?.purposeItemTextProperty?.let { textProperty ->
            val fontProperty = textProperty.fontProperty
            holder.illustrationPurposeItem.setFont(
                fontProperty = fontProperty, otConfiguration = otConfiguration
            )
        }
    }

    /**
     * A typeface registered in OTConfiguration under fontName wins, and fontStyle is then not
     * applied. Otherwise the style from fontStyle is applied to the current typeface when
     * fontFamily is empty, or used with the fontFamily name to create a system typeface.
     */
    private fun TextView.setFont(
        fontProperty: FontProperty, otConfiguration: OTConfiguration?
    ) {
        val fontFamily = fontProperty.fontName
        val typeface = openFonts(fontFamily = fontFamily, otConfiguration = otConfiguration)
        if (typeface != null) {
            this.typeface = typeface
            return
        }
        val typefaceStyle = FontProperty.getTypefaceStyle(this, fontProperty.fontStyle)
        if (CommonUtils.isNullOrEmpty(fontProperty.fontFamily)) {
            TypefaceHelper.applyTypefaceStyle(this, typefaceStyle)
        } else {
            this.typeface = Typeface.create(fontProperty.fontFamily, typefaceStyle)
        }
    }

    /**
     * Returns null without a lookup when the name is null or empty or there is no configuration,
     * which sends setFont to its family-and-style fallback.
     */
    private fun openFonts(
        otConfiguration: OTConfiguration?, fontFamily: String?
    ): Typeface? {
        if (CommonUtils.isNullOrEmpty(fontFamily) || otConfiguration == null) {
            return null
        }
        return otConfiguration.getOtTypeFaceMap(fontFamily)
    }

    /**
     * Extension function to apply text size from TextProperty to TextView
     */
    private fun TextView.applyTextSize(textProperty: TextProperty) {
        // Null or empty sizes are skipped. A non-numeric size makes toFloat throw
        // NumberFormatException, which the caller's try block logs. setTextSize(float) reads the
        // value as scaled pixels, so "14" gives 14sp.
        textProperty.fontProperty.fontSize?.takeIf { !CommonUtils.isNullOrEmpty(it) }
            ?.also { PropertyChecks.check(it, "uiProperty.fontProperty.fontSize") }?.toFloat()
            ?.let { textSize ->
                setTextSize(textSize)
            }
    }
}
