package com.lansano.otpublishers.headless.Public

import android.content.Context

/**
 * The SDK's entry point for the host app.
 */
class OTPublishersHeadlessSDK(context: Context) {
    private val context: Context = context.applicationContext
}
