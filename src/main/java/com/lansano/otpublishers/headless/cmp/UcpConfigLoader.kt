/*
 * Parses the stored UC configuration JSON into UcUiProperties, with its purpose groups and their
 * options. Absent strings become null, and an absent groups array leaves purposeGroups null. Each
 * group's options default to an empty list.
 */
package com.lansano.otpublishers.headless.cmp

import android.content.Context
import com.lansano.otpublishers.headless.UI.DataModels.PurposeOption
import com.lansano.otpublishers.headless.UI.UIProperty.UcUiProperties
import com.lansano.otpublishers.headless.cmp.SdkStorage.optStringOrNull
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the stored UC configuration (key [UC_CONFIGURATION_KEY]), JSON keyed by the names of
 * UcUiProperties and PurposeOption.
 */
object UcpConfigLoader {
    const val UC_CONFIGURATION_KEY = "OT_UC_CONFIGURATION"

    /** The UC preference center's properties, or null when no configuration is stored. */
    fun loadUiProperties(context: Context): UcUiProperties? {
        val json = SdkStorage.readJson(context, UC_CONFIGURATION_KEY) ?: return null
        // showPoweredBy uses optBoolean, so it is false when the key is missing.
        return UcUiProperties(
            titleText = json.optStringOrNull("titleText"),
            preferencesTitle = text(json.optJSONObject("preferencesTitle")),
            mainInfoText = text(json.optJSONObject("mainInfoText")),
            showPoweredBy = json.optBoolean("showPoweredBy"),
            purposeGroups = json.optJSONArray("purposeGroups")?.let { groups(it) }
        )
    }

    /**
     * Returns null for a missing object, so preferencesTitle and mainInfoText can be null.
     */
    private fun text(json: JSONObject?): UcUiProperties.UcText? = json?.let {
        UcUiProperties.UcText(it.optStringOrNull("text"), it.optStringOrNull("visibility"))
    }

    /** A group without "enabled" is enabled. */
    private fun groups(array: JSONArray): List<UcUiProperties.PurposeGroup> =
        (0 until array.length()).map { i ->
            val group = array.getJSONObject(i)
            // selectionType uses optString, so a missing type becomes an empty string rather than
            // null. A missing options array gives an empty list.
            UcUiProperties.PurposeGroup(
                name = group.optStringOrNull("name"),
                selectionType = group.optString("selectionType"),
                enabled = group.optBoolean("enabled", true),
                options = options(group.optJSONArray("options") ?: JSONArray())
            )
        }

    /**
     * An array element that is not a JSON object makes getJSONObject throw, and the exception
     * propagates out of loadUiProperties.
     */
    private fun options(array: JSONArray): List<PurposeOption> =
        (0 until array.length()).map { i ->
            val option = array.getJSONObject(i)
            PurposeOption(
                id = option.optStringOrNull("id"),
                groupId = option.optStringOrNull("groupId"),
                parentId = option.optStringOrNull("parentId"),
                name = option.optStringOrNull("name"),
                consentStatus = option.optStringOrNull("consentStatus")
            )
        }
}
