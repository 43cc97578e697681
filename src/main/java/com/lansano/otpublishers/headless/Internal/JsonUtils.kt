/*
 * Treats a null JSON object and one without keys alike as empty.
 */
package com.lansano.otpublishers.headless.Internal

import org.json.JSONObject

object JsonUtils {
    fun isNullOrEmpty(json: JSONObject?): Boolean = json == null || json.length() == 0
}
