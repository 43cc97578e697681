package com.lansano.otpublishers.headless.Internal

import org.json.JSONArray

/**
 * A null array and an empty array both count as no data.
 */
object InternalUtils {
    /** True when the array has entries. */
    fun isInternalDataAvailable(array: JSONArray?): Boolean = array != null && array.length() > 0
}
