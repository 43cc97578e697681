/*
 * Turns the SDK's text and layout settings into view state: HTML strings become styled text,
 * alignment and font properties become text alignment and typefaces, and bottom-sheet dialogs open
 * expanded at full height. All helpers are companion functions without shared state; font styles
 * resolve through FontProperty.getTypefaceStyle and are applied through TypefaceHelper.
 */
package com.lansano.otpublishers.headless.UI.Helper

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.UIProperty.FontProperty

/**
 * Text and sheet styling shared by the SDK's screens.
 */
class HtmlTextHelper {
    companion object {
        const val LIGHT_THEME = 0
        const val DARK_THEME = 1

        /** Sets HTML (links, bold, ...) as styled text; null shows nothing. */
        fun setHtmlText(context: Context, view: TextView, html: String?) {
            // Null becomes an empty string, so the view is cleared rather than keeping old text;
            // legacy mode separates block elements with blank lines.
            view.text = HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY)
        }

        /** Opens the sheet expanded, filling the screen's height. */
        fun applyDialogLayout(context: Context?, dialog: BottomSheetDialog?) {
            // Returns early when there is no dialog, or when it has no view with the Material
            // sheet id.
            val sheet = dialog?.findViewById<FrameLayout>(R.id.design_bottom_sheet) ?: return
            // A MATCH_PARENT height plus the expanded state makes the sheet cover the screen
            // instead of opening at its peek height.
            sheet.layoutParams = sheet.layoutParams.apply { height = ViewGroup.LayoutParams.MATCH_PARENT }
            BottomSheetBehavior.from(sheet).state = BottomSheetBehavior.STATE_EXPANDED
        }

        fun applyBottomSheetStyle(activity: Activity?, dialog: BottomSheetDialog) {
            applyDialogLayout(activity, dialog)
            // With the collapsed state skipped, dragging the sheet down hides it rather than
            // leaving it at peek height.
            BottomSheetBehavior.from(dialog.findViewById<View>(R.id.design_bottom_sheet) ?: return)
                .skipCollapsed = true
        }

        /** The SDK theme that matches the app: DARK_THEME in night mode, else LIGHT_THEME. */
        fun getOTThemeId(context: Context, otConfiguration: OTConfiguration?): Int =
            if (CommonUtils.isDarkTheme(context)) DARK_THEME else LIGHT_THEME

        /** "left"/"start", "center" or "right"/"end"; any other value keeps the alignment. */
        fun applyTextAlignment(view: TextView, alignment: String?) {
            // A null or unknown value returns from inside the when, so the assignment never runs;
            // "End" lowercases to "end" and gives VIEW_END, which follows the layout direction.
            view.textAlignment = when (alignment?.lowercase()) {
                "left", "start" -> View.TEXT_ALIGNMENT_VIEW_START
                "center" -> View.TEXT_ALIGNMENT_CENTER
                "right", "end" -> View.TEXT_ALIGNMENT_VIEW_END
                else -> return
            }
        }

        fun applyFontStyle(view: TextView, textStyle: String?) {
            // An empty style leaves the typeface as it is; an unknown name resolves to the view's
            // current style, so it changes nothing either.
            if (!CommonUtils.isNullOrEmpty(textStyle)) {
                TypefaceHelper.applyTypefaceStyle(view, FontProperty.getTypefaceStyle(view, textStyle))
            }
        }

        /**
         * A typeface registered under fontName wins; else fontFamily in fontStyle; else only
         * fontStyle on the current typeface.
         */
        fun applyFont(view: TextView, fontProperty: FontProperty?, otConfiguration: OTConfiguration?) {
            fontProperty ?: return
            // A registered typeface replaces everything, fontStyle included, and ends the method.
            otConfiguration?.getOtTypeFaceMap(fontProperty.fontName)?.let {
                view.typeface = it
                return
            }
            val style = FontProperty.getTypefaceStyle(view, fontProperty.fontStyle)
            if (CommonUtils.isNullOrEmpty(fontProperty.fontFamily)) {
                TypefaceHelper.applyTypefaceStyle(view, style)
            } else {
                // For example, "serif" with "bold" gives a bold serif; Typeface.create falls back
                // to the default family for a name it does not know.
                view.typeface = Typeface.create(fontProperty.fontFamily, style)
            }
        }

        fun applyTextFont(view: TextView, fontProperty: FontProperty?, otConfiguration: OTConfiguration?) =
            applyFont(view, fontProperty, otConfiguration)
    }
}
