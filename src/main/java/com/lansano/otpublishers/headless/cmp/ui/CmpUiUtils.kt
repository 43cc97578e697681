package com.lansano.otpublishers.headless.cmp.ui

import android.view.View
import com.lansano.otpublishers.headless.R
import org.json.JSONObject

object CmpUiUtils {
    /** Tags a screen's root view with the screen's name and, under ot_screen_data, its data. */
    fun applyViewTags(name: String, screenData: JSONObject?, view: View) {
        view.tag = name
        // The data uses a keyed tag, so it does not overwrite the name in view.tag.
        view.setTag(R.id.ot_screen_data, screenData)
    }
}
