package com.lansano.otpublishers.headless.UI.UIProperty

import android.content.Context
import com.lansano.otpublishers.headless.cmp.SdkStorage
import com.lansano.otpublishers.headless.cmp.UiPropertyParser

/**
 * The app's own UI overrides: JSON stored under [OVERRIDES_KEY], keyed like the vendor data
 * ("illustrationsUIProperty", "commonUIProperty").
 */
class UIPropertyHelper(private val context: Context) {
    fun getIllustrationsProperty(): UIProperty? = read("illustrationsUIProperty")

    fun getCommonProperty(): UIProperty? = read("commonUIProperty")

    /**
     * No stored overrides, or no object under key, gives null. Stored text that is not valid JSON
     * makes JSONObject throw JSONException.
     */
    private fun read(key: String): UIProperty? =
        UiPropertyParser.ui(SdkStorage.readJson(context, OVERRIDES_KEY)?.optJSONObject(key))

    companion object {
        const val OVERRIDES_KEY = "OT_UI_PROPERTY_OVERRIDES"
    }
}
