package com.lansano.otpublishers.headless.Internal.Log

import android.util.Log

/**
 * The SDK's logger, on top of android.util.Log. Levels are android.util.Log's (3 debug, 6 error).
 */
object OTLogger {
    fun log(tag: String, level: Int, msg: String) {
        Log.println(level, tag, msg)
    }

    fun logError(tag: String, msg: String) = log(tag, Log.ERROR, msg)

    /**
     * Info level (4), which lies between debug and error.
     */
    fun logMessage(tag: String, msg: String) = log(tag, Log.INFO, msg)

    fun logDebug(tag: String, msg: String) = log(tag, Log.DEBUG, msg)
}
