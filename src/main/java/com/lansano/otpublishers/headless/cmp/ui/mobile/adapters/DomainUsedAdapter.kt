/*
 * Lists the domains a vendor uses, one row per object in the array the caller supplies. Each row
 * shows the domain name and, below it, what the domain is used for. The adapter holds the caller's
 * array rather than a copy taken at construction, so its count and its binds follow that array's
 * contents. Both lines of a row are styled through applyVendorRowStyle with the vendor's text
 * colour, which is always set here because the model is non-null.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.UIProperty.UIProperty
import com.lansano.otpublishers.headless.cmp.SdkStorage.optStringOrNull
import com.lansano.otpublishers.headless.cmp.ui.datamodels.VendorDataModel
import org.json.JSONArray

/**
 * One row per entry of domains: its "domain", then its "use" (hidden when there is none).
 */
internal class DomainUsedAdapter(
    private val domains: JSONArray,
    private val vendorDataModel: VendorDataModel,
    private val uiProperty: UIProperty,
    private val commonProperties: UIProperty?
) : RecyclerView.Adapter<DomainUsedAdapter.DomainViewHolder>() {

    class DomainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val domainView: TextView = itemView.findViewById(R.id.domain_used_name)
        val useView: TextView = itemView.findViewById(R.id.domain_used_use)
    }

    override fun getItemCount(): Int = domains.length()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DomainViewHolder =
        DomainViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.ot_vendor_domain_item, parent, false)
        )

    override fun onBindViewHolder(holder: DomainViewHolder, position: Int) {
        val domain = domains.getJSONObject(position)
        // optString gives an empty string for a missing "domain", so such a row still binds, with
        // a blank first line.
        holder.domainView.text = domain.optString("domain")
        val use = domain.optStringOrNull("use")
        holder.useView.text = use
        // An empty "use" is hidden just like a missing one. Visibility is set on every bind
        // because a recycled holder keeps the previous row's state.
        holder.useView.visibility = if (use.isNullOrEmpty()) View.GONE else View.VISIBLE
        listOf(holder.domainView, holder.useView).forEach {
            it.applyVendorRowStyle(uiProperty, commonProperties, vendorDataModel.textColor)
        }
    }
}
