package com.lansano.otpublishers.headless.Internal.Helper

import android.content.Context
import com.lansano.otpublishers.headless.cmp.SdkStorage
import com.lansano.otpublishers.headless.cmp.UcpConfigLoader
import org.json.JSONObject

/**
 * Consent of the UC purpose options: choices stay pending until [saveConsent], which stores them
 * in the SDK's preference file under [CONSENT_KEY] as {groupId: {optionId: 1 or 0}}.
 */
class UcPurposesDataHandler(private val context: Context) {
    /**
     * Kept in memory only, and lost if the handler is dropped before saveConsent.
     */
    private var pending = JSONObject()

    /** The configured options, whose consentStatus is the default. */
    private val configuredOptions by lazy {
        // Loaded once, on first use, so later changes to the stored configuration are not seen.
        // Without a configuration the list is empty and every default is 0.
        UcpConfigLoader.loadUiProperties(context)?.purposeGroups.orEmpty().flatMap { it.options }
    }

    /** 1 given, 0 not: the pending choice, else the saved one, else the configured default. */
    fun getConsent(purposeId: String, groupId: String, parentId: String): Int {
        // Order matters: the pending choice beats the saved one, and the saved one beats the
        // default.
        choice(pending, groupId, purposeId)?.let { return it }
        choice(SdkStorage.readJson(context, CONSENT_KEY), groupId, purposeId)?.let { return it }
        // All three ids must match. An option whose parentId is null never matches.
        val option = configuredOptions.firstOrNull {
            it.id == purposeId && it.groupId == groupId && it.parentId == parentId
        }
        // Any status other than "OPT_IN" gives 0, as does an option that is not found.
        return if (option?.consentStatus == "OPT_IN") 1 else 0
    }

    /** Records a pending choice; an option without groupId or id cannot be recorded. */
    fun updateConsent(groupId: String?, id: String?, consent: Boolean) {
        if (groupId == null || id == null) return
        // A second choice for the same option replaces the first.
        val group = pending.optJSONObject(groupId) ?: JSONObject().also { pending.put(groupId, it) }
        group.put(id, if (consent) 1 else 0)
    }

    /** Adds the pending choices to the saved ones and stores them. */
    fun saveConsent() {
        val saved = SdkStorage.readJson(context, CONSENT_KEY) ?: JSONObject()
        // A merge: groups and options that are not pending keep their saved values.
        for (groupId in pending.keys()) {
            val choices = pending.getJSONObject(groupId)
            val group = saved.optJSONObject(groupId) ?: JSONObject().also { saved.put(groupId, it) }
            for (id in choices.keys()) group.put(id, choices.getInt(id))
        }
        // apply() updates the in-memory store at once and writes the file in the background.
        SdkStorage.preferences(context).edit().putString(CONSENT_KEY, saved.toString()).apply()
        // Cleared only after storing, so getConsent then falls through to the saved values.
        pending = JSONObject()
    }

    /**
     * Null when json, the group or the option is absent.
     */
    private fun choice(json: JSONObject?, groupId: String, id: String): Int? =
        json?.optJSONObject(groupId)?.takeIf { it.has(id) }?.getInt(id)

    companion object {
        const val CONSENT_KEY = "OT_UC_PURPOSES_CONSENT"
    }
}
