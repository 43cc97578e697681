/*
 * Fills a vendor detail fragment's disclosure section from a fetched JSON response. The callback
 * builds a disclosure adapter and shows the disclosure list when a non-empty "disclosures" array
 * exists. It then shows or hides the domains-used title and list based on a "domains" array. It
 * writes straight into the fragment's views and reads its uiProperty, commonProperties,
 * vendorDataModel and context, so those must be set first.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.fragments

import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.UI.UIProperty.UIProperty
import com.lansano.otpublishers.headless.cmp.ui.mobile.adapters.DomainUsedAdapter
import com.lansano.otpublishers.headless.cmp.ui.mobile.adapters.DisclosureAdapter
import com.lansano.otpublishers.headless.cmp.ui.datamodels.VendorDataModel
import com.lansano.otpublishers.headless.Internal.JsonUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class VendorDisclosureCallback(
    val fragment: VendorDetailFragment,
    val vendorData: JSONObject
) {
    fun onDisclosureFetched(response: JSONObject?) {
        OTLogger.logDebug("VendorDetail", "onDisclosureFetched: $response")
        if (response != null) {
            // A null uiProperty ends the call before any view is touched.
            val uiProperty: UIProperty = fragment.uiProperty
            ?: return
            // The adapter is built before the disclosure check, so it exists even when no
            // disclosure list is shown.
            val disclosureAdapter = DisclosureAdapter(
                response,
                uiProperty,
                vendorData,
                fragment.commonProperties,
                fragment.vendorDataModel
            )
            try {
                // An empty response hides the whole layout; only a non-empty domains array below
                // could make it visible again.
                if (JsonUtils.isNullOrEmpty(response)) {
                    fragment.disclosureLyt.visibility = View.GONE
                }
                if (!JsonUtils.isNullOrEmpty(response) && response.has("disclosures") && response.getJSONArray("disclosures").length() > 0) {
                    fragment.disclosureLyt.visibility = View.VISIBLE
                    fragment.disclosureLabel.visibility = View.VISIBLE
                    fragment.disclosureRv.apply {
                        layoutManager =
                            LinearLayoutManager(fragment.fragmentContext)
                        adapter = disclosureAdapter
                    }
                }
                // A missing "domains" key becomes an empty array so the hiding branch runs; a
                // non-array value throws and is caught below.
                val domains: JSONArray = if (response.has("domains")) {
                    response.getJSONArray("domains")
                } else {
                    JSONArray()
                }

                if (domains.length() > 0) {
                    // The layout is shown even without disclosures, so a response holding only
                    // {"domains":[...]} shows just the domains part.
                    fragment.disclosureLyt.visibility = View.VISIBLE
                    fragment.domainUsedTitle.apply {
                        visibility = View.VISIBLE
                        text = fragment.vendorDataModel?.domainsUsedLabel
                        ViewCompat.setAccessibilityHeading(this, true)
                    }

                    // A null vendorDataModel gives a null adapter, so the list stays empty while
                    // its title shows.
                    val domainAdapter = fragment.vendorDataModel?.let {
                        DomainUsedAdapter(
                            domains,
                            it,
                            uiProperty,
                            fragment.commonProperties
                        )
                    }

                    fragment.domainUsedRv.apply {
                        layoutManager =
                            LinearLayoutManager(fragment.fragmentContext)
                        adapter = domainAdapter
                    }
                } else {
                    // Only the title is hidden here; the domains list keeps its current
                    // visibility.
                    fragment.domainUsedTitle.visibility = View.GONE
                    OTLogger.logDebug("VendorDetail", "empty domains for vendor id ${fragment.vendorId}")
                }
            } catch (e: JSONException) {
                OTLogger.logError("VendorDetail", "showVendorDisclosureDetails: $e")
            }
        }
    }
}
