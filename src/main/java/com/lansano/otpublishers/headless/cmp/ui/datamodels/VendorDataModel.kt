package com.lansano.otpublishers.headless.cmp.ui.datamodels

import org.json.JSONArray

/**
 * One vendor as the vendor details screen shows it: its entry in the stored vendor data, the
 * screen's text colour and the title of its domain list.
 */
class VendorDataModel(
    val name: String?,
    val description: String?,
    val purposes: JSONArray,
    val disclosureUrl: String?,
    val textColor: String,
    val domainsUsedLabel: String
)
