package com.lansano.otpublishers.headless.Public

import android.content.Context
import com.lansano.otpublishers.headless.Internal.Helper.UcPurposesDataHandler
import com.lansano.otpublishers.headless.Internal.Log.OTLogger

/**
 * The SDK's entry point for the host app.
 */
class OTPublishersHeadlessSDK(context: Context) {
    /**
     * The application context is kept, so an activity passed in is not held.
     */
    private val context: Context = context.applicationContext
    /**
     * One handler per SDK instance: pending choices are not shared between instances.
     */
    private val ucpHandler = UcPurposesDataHandler(this.context)

    /** The handler of the UC purpose options' consent. */
    fun getUcpHandler(): UcPurposesDataHandler = ucpHandler

    /** Stores the UC choices made since the last save; interactionType tells what saved them. */
    fun saveConsent(interactionType: String) {
        // Stored before the log line, so the log follows a save that took place.
        ucpHandler.saveConsent()
        OTLogger.logDebug("OTPublishersHeadlessSDK", "UC consent saved: $interactionType")
    }
}
