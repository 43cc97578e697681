package com.lansano.otpublishers.headless.cmp.constants

import com.lansano.otpublishers.headless.Internal.Log.OTLogger

object PropertyChecks {
    /** Logs (debug) a UI property that is about to be applied but is not set. */
    fun check(value: Any?, name: String) {
        // Only logs; a missing value never stops the caller.
        if (value == null) OTLogger.logDebug("PropertyChecks", "$name is not set")
    }
}
