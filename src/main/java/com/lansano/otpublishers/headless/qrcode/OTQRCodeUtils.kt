/*
 * Draws a URL as a QR code bitmap with ZXing and sets it on an ImageView, using colours parsed by
 * CmpColorUtils.
 */
package com.lansano.otpublishers.headless.qrcode

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.widget.ImageView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.lansano.otpublishers.headless.cmp.ui.CmpColorUtils

object OTQRCodeUtils {
    private const val QR_SIZE_DP = 120

    /**
     * Draws url as a QR code into imageView: fgColor modules on bgColor (black on white when a
     * colour is missing or unparsable).
     */
    fun setQRCode(url: String?, activity: Activity, bgColor: String?, fgColor: String?, imageView: ImageView) {
        // Example: at density 2.0 the matrix is requested at 240 by 240 pixels.
        val size = (QR_SIZE_DP * activity.resources.displayMetrics.density).toInt()
        val matrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size, size)
        val background = CmpColorUtils.parseColorOrDefault(Color.WHITE, bgColor)
        val foreground = CmpColorUtils.parseColorOrDefault(Color.BLACK, fgColor)
        val width = matrix.width
        // The array is row-major: index i is column i % width and row i / width. For example, with
        // width 240, index 481 is column 1 of row 2.
        val pixels = IntArray(width * matrix.height) { if (matrix.get(it % width, it / width)) foreground else background }
        imageView.setImageBitmap(Bitmap.createBitmap(pixels, width, matrix.height, Bitmap.Config.ARGB_8888))
    }
}
