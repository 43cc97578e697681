package com.lansano.otpublishers.headless.UI.UIProperty

import com.lansano.otpublishers.headless.UI.DataModels.PurposeOption

/**
 * What the UC preference center shows, read from the stored UC configuration.
 */
class UcUiProperties(
    val titleText: String?,
    val preferencesTitle: UcText?,
    val mainInfoText: UcText?,
    val showPoweredBy: Boolean,
    val purposeGroups: List<PurposeGroup>?
) {
    /** A text shown when visibility is "true" (any case). */
    class UcText(val text: String?, val visibility: String?)

    /** A group of options; selectionType is "CHECKBOXES" or "BUTTONS". */
    class PurposeGroup(
        val name: String?,
        val selectionType: String,
        val enabled: Boolean,
        val options: List<PurposeOption>
    )
}
