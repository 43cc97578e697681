/*
 * Binds the purpose list of a vendor details screen, where one inflated layout serves every row
 * and each position hides the views it does not use. Position 0 shows summaryDescription as HTML,
 * and position 1 shows summaryTitle as an accessibility heading. Positions 2 onward show the JSON
 * array's strings as plain text, with their compound drawables tinted to textColor, and the last
 * position hides the text views. Purpose rows take size, alignment and font from
 * vendorDetailsUiProperty, and the summary rows take them from uiProperty, through shared setFont,
 * openFonts and applyTextSize helpers.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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

import org.json.JSONArray

/**
 * summaryTitle and summaryDescription may be null or empty, in which case their rows collapse to
 * hidden views.
 */
class VendorDetailsPurposeAdapter(
    private val context: Context,
    private val jsonArray: JSONArray,
    private val textColor: String,
    private val vendorDetailsUiProperty: UIProperty?,
    private val otConfiguration: OTConfiguration?,
    private val summaryTitle: String?,
    private val uiProperty: UIProperty,
    private val summaryDescription: String?
) : RecyclerView.Adapter<VendorDetailsPurposeAdapter.PurposeViewHolder>() {

    /**
     * Every row carries all four text views; the bind decides which of them stay visible.
     */
    class PurposeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val purposeItemView: TextView = itemView.findViewById(R.id.vd_purpose_item)
        val descriptionView: TextView =
            itemView.findViewById(R.id.general_vendor_description)
        val sdkListTitleView: TextView =
            itemView.findViewById(R.id.general_vendor_sdk_list_title)
        val poweredByLogoView: TextView =
            itemView.findViewById(R.id.view_powered_by_logo)
    }

    override fun getItemCount(): Int {
        // Two strings give a count of 5: description at 0, title at 1, strings at 2 and 3, and the
        // closing row at 4.
        return jsonArray.length() + 3
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PurposeViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.ot_general_vendor_details_purpose_item,
                parent,
                false
            )
        return PurposeViewHolder(view)
    }

    override fun onBindViewHolder(holder: PurposeViewHolder, position: Int) {
        // purposeItemView is hidden for rows 0, 1 and the last but never made visible again, so a
        // reused holder could show an empty string row. Holders are therefore not recycled.
        holder.setIsRecyclable(false)
        try {
            when {
                // Checked before the position > 1 branch, which would otherwise read past the
                // array's end.
                position == jsonArray.length() + 2 -> {
                    holder.purposeItemView.visibility = View.GONE
                    holder.sdkListTitleView.visibility = View.GONE
                    holder.descriptionView.visibility = View.GONE
                }

                position > 1 -> {
                    // Set as plain text, unlike the HTML description, so any markup in a purpose
                    // string is shown literally.
                    holder.purposeItemView.text = jsonArray.getString(position - 2)
                    holder.purposeItemView.setTextColor(Color.parseColor(textColor))
                    // Compound drawables take the same colour as the text.
                    with(ColorTintHelper) { holder.purposeItemView.applyTint(textColor) }
                    vendorDetailsUiProperty?.let { applyFontProperties(holder) }
                }

                // Matches position 0 through INITIAL_INDEX.
                position.isInitialIndex() -> {
                    holder.purposeItemView.visibility = View.GONE
                    holder.sdkListTitleView.visibility = View.GONE
                    holder.poweredByLogoView.visibility = View.GONE

                    if (!CommonUtils.isNullOrEmpty(summaryDescription)) {
                        holder.descriptionView.visibility = View.VISIBLE
                        HtmlTextHelper.setHtmlText(context, holder.descriptionView, summaryDescription)
                        holder.descriptionView.setTextColor(Color.parseColor(textColor))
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
                    }else{
                        holder.descriptionView.visibility = View.GONE
                    }
                }

                position == 1 -> {
                    holder.purposeItemView.visibility = View.GONE
                    holder.descriptionView.visibility = View.GONE
                    holder.poweredByLogoView.visibility = View.GONE
                    if (!CommonUtils.isNullOrEmpty(summaryTitle)) {
                        holder.sdkListTitleView.visibility = View.VISIBLE
                        holder.sdkListTitleView.text = summaryTitle
                        // The title colour is applied only when textColor is non-empty; otherwise
                        // the layout's colour is kept.
                        if (textColor.isNotEmpty()) {
                            holder.sdkListTitleView.setTextColor(Color.parseColor(textColor))
                        }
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
                    }else{
                        holder.sdkListTitleView.visibility = View.GONE
                    }
                }
            }
        } catch (e: Exception) {
            // A failing row is logged and keeps whatever styling was applied before the throw.
            OTLogger.logError(
                "OneTrust",
                "error while rendering purpose items in Vendor detail screen ${e.message}"
            )
        }
    }

    private fun Int.isInitialIndex() = this == INITIAL_INDEX

    /**
     * Helper object to handle color tinting of compound drawables
     */
    private object ColorTintHelper {
        /**
         * Tints all compound drawables (start, top, end, bottom) with the specified color
         * @param textColor The color to apply to the drawables
         */
        fun TextView.applyTint(textColor: String) {
            // compoundDrawablesRelative holds start, top, end and bottom, any of which may be
            // null. SRC_IN keeps each drawable's shape and alpha but replaces its colour with the
            // parsed one.
            compoundDrawablesRelative.filterNotNull().forEach { drawable ->
                drawable.colorFilter = PorterDuffColorFilter(
                    Color.parseColor(textColor),
                    PorterDuff.Mode.SRC_IN
                )
            }
        }
    }

    /**
     * Extension function to apply text size from TextProperty to TextView
     */
    private fun TextView.applyTextSize(textProperty: TextProperty) {
        // A size that fails to parse is ignored by toFloatOrNull rather than throwing, so the view
        // keeps its current size. A parsed value is read as scaled pixels.
        textProperty.fontProperty.fontSize?.takeIf { it.isNotEmpty() }?.toFloatOrNull()?.let { textSize ->
            setTextSize(textSize)
        }
    }

    /**
     * Apply font properties to purpose item view
     */
    private fun applyFontProperties(holder: PurposeViewHolder) {
        // Size, alignment and font all come from purposeItemTextProperty; without it the row keeps
        // the layout's styling.
        vendorDetailsUiProperty?.purposeItemTextProperty?.let { textProperty ->
            holder.purposeItemView.applyTextSize(textProperty)
            HtmlTextHelper.applyTextAlignment(
                holder.purposeItemView,
                textProperty.textAlignment
            )

            val fontProperty = textProperty.fontProperty

            holder.purposeItemView.setFont(
                fontProperty = fontProperty,
                otConfiguration = otConfiguration
            )
        }
    }

    /**
     * A typeface registered in OTConfiguration under fontName wins, and fontStyle is then not
     * applied. Otherwise the style is applied to the current typeface when fontFamily is empty, or
     * used with the fontFamily name to create a system typeface.
     */
    private fun TextView.setFont(
        fontProperty: FontProperty,
        otConfiguration: OTConfiguration?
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
     * so setFont falls back to family and style.
     */
    private fun openFonts(
        otConfiguration: OTConfiguration?,
        fontFamily: String?
    ): Typeface? {
        if (CommonUtils.isNullOrEmpty(fontFamily) || otConfiguration == null) {
            return null
        }
        return otConfiguration.getOtTypeFaceMap(fontFamily)
    }

    private companion object {
        const val INITIAL_INDEX = 0
    }
}
