package com.lansano.otpublishers.headless.cmp

/**
 * Process-wide state, shared by every caller.
 */
object CmpGlobals {
    /** True when the SDK's common store is the dot-prefixed ".OT_CMP_DEFAULT_USER" file. */
    var isDotPrefixEnabled = false
}
