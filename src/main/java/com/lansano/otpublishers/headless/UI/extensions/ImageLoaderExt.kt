package com.lansano.otpublishers.headless.UI.extensions

import android.graphics.BitmapFactory
import android.widget.ImageView
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import java.net.URL
import kotlin.concurrent.thread

object ImageLoaderExt {
    /**
     * Shows the placeholder, then loads the image off the main thread from proxyUrl, or from url
     * when there is no proxy, with timeoutMs for connecting and reading, and shows it once decoded.
     * A failed load keeps the placeholder and is logged under tag.
     */
    fun loadImage(placeholderRes: Int, timeoutMs: Int, imageView: ImageView, proxyUrl: String?, url: String?, tag: String) {
        imageView.setImageResource(placeholderRes)
        // An empty proxyUrl is still chosen over url, and then nothing is loaded.
        val source = proxyUrl ?: url
        if (source.isNullOrEmpty()) return
        // Network access throws on the main thread, so each call starts its own thread.
        thread(name = "OTImageLoader") {
            try {
                val connection = URL(source).openConnection()
                connection.connectTimeout = timeoutMs
                connection.readTimeout = timeoutMs
                val bitmap = connection.getInputStream().use { BitmapFactory.decodeStream(it) }
                if (bitmap != null) {
                    // Views may only be changed on the main thread, so the bitmap is posted back
                    // to it.
                    imageView.post { imageView.setImageBitmap(bitmap) }
                } else {
                    OTLogger.logError(tag, "Image at $source could not be decoded")
                }
            } catch (e: Exception) {
                OTLogger.logError(tag, "Error loading image from $source: " + e.message)
            }
        }
    }
}
