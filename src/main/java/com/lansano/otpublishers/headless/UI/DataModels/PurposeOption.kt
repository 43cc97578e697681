package com.lansano.otpublishers.headless.UI.DataModels

/**
 * One option of a UC purpose group. consentStatus is "OPT_IN" or "OPT_OUT"; in the stored UC
 * configuration it is the option's default.
 */
class PurposeOption(
    val id: String?,
    val groupId: String?,
    val parentId: String?,
    val name: String?,
    var consentStatus: String?
)
