package com.lansano.otpublishers.headless.Internal

/**
 * null, "1" and "yes" all read false; only "true", in any case, reads true.
 */
object ConsentHelper {
    /** True when a stored flag reads "true" (any case). */
    fun isEnabled(value: String?): Boolean = value.toBoolean()
}
