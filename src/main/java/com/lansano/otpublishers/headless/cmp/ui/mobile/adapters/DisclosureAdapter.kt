/*
 * Lists a vendor's device storage disclosures in a RecyclerView, one row for each entry. It also
 * holds the TextView styling extension that both this adapter and DomainUsedAdapter apply to every
 * row. The adapter reads the "disclosures" array once, at construction. Each bind fills an
 * identifier line and a details line; the details line joins the type and the max age, and the max
 * age falls back to the vendor's own cookie max age. Rows take their text colour from the
 * VendorDataModel, and their font size and alignment from the screen's purpose item text property,
 * else from the common one.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.HtmlTextHelper
import com.lansano.otpublishers.headless.UI.UIProperty.UIProperty
import com.lansano.otpublishers.headless.cmp.SdkStorage.optStringOrNull
import com.lansano.otpublishers.headless.cmp.ui.datamodels.VendorDataModel
import org.json.JSONArray
import org.json.JSONObject

/**
 * One row per entry of the response's "disclosures": its identifier, then its type and max age.
 * A disclosure without "maxAgeSeconds" shows the vendor's "cookieMaxAgeSeconds".
 */
internal class DisclosureAdapter(
    response: JSONObject,
    private val uiProperty: UIProperty,
    private val vendorData: JSONObject,
    private val commonProperties: UIProperty?,
    private val vendorDataModel: VendorDataModel?
) : RecyclerView.Adapter<DisclosureAdapter.DisclosureViewHolder>() {

    /**
     * optJSONArray gives null when the key is missing or is not an array, so the empty fallback
     * makes getItemCount 0 and no row is bound.
     */
    private val disclosures: JSONArray = response.optJSONArray("disclosures") ?: JSONArray()

    class DisclosureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val identifierView: TextView = itemView.findViewById(R.id.disclosure_identifier)
        val detailsView: TextView = itemView.findViewById(R.id.disclosure_details)
    }

    override fun getItemCount(): Int = disclosures.length()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DisclosureViewHolder =
        DisclosureViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.ot_vendor_disclosure_item, parent, false)
        )

    override fun onBindViewHolder(holder: DisclosureViewHolder, position: Int) {
        // getJSONObject throws JSONException when the entry at this position is not an object.
        val disclosure = disclosures.getJSONObject(position)
        holder.identifierView.text = disclosure.optString("identifier")
        // Example: a disclosure of type "cookie" with no maxAgeSeconds, on a vendor whose
        // cookieMaxAgeSeconds is "86400", gets "cookie", then the separator, then the
        // ot_vd_max_age string formatted with 86400.
        val maxAge = disclosure.optStringOrNull("maxAgeSeconds")
            ?: vendorData.optStringOrNull("cookieMaxAgeSeconds")
        // listOfNotNull drops a missing type or max age, so the separator appears only when both
        // are present, and the line is empty when neither is.
        holder.detailsView.text = listOfNotNull(
            disclosure.optStringOrNull("type"),
            maxAge?.let { holder.itemView.context.getString(R.string.ot_vd_max_age, it) }
        ).joinToString(" · ")
        listOf(holder.identifierView, holder.detailsView).forEach {
            // A null vendorDataModel passes a null colour, which leaves the row's current text
            // colour unchanged.
            it.applyVendorRowStyle(uiProperty, commonProperties, vendorDataModel?.textColor)
        }
    }
}

/**
 * Styles a disclosure or domain row: the vendor's text colour, and the size and alignment of
 * uiProperty's purpose item text, else of commonProperties'.
 */
internal fun TextView.applyVendorRowStyle(
    uiProperty: UIProperty,
    commonProperties: UIProperty?,
    textColor: String?
) {
    // Color.parseColor throws IllegalArgumentException on an unparsable string, and the exception
    // leaves this function.
    textColor?.let { setTextColor(Color.parseColor(it)) }
    val own = uiProperty.purposeItemTextProperty
    // Size and alignment fall back separately: the common value is used only where the screen's
    // own value is null. A size toFloatOrNull cannot read, such as "large", keeps the current
    // size, while "16" sets 16 scaled pixels.
    val common = commonProperties?.purposeItemTextProperty
    (own.fontProperty.fontSize ?: common?.fontProperty?.fontSize)?.toFloatOrNull()?.let { textSize = it }
    HtmlTextHelper.applyTextAlignment(this, own.textAlignment ?: common?.textAlignment)
}
