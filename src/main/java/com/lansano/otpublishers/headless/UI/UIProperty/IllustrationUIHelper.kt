package com.lansano.otpublishers.headless.UI.UIProperty

import android.content.Context

/**
 * UI helper of the IAB illustrations screen for an SDK theme (HtmlTextHelper.LIGHT_THEME or
 * DARK_THEME). The screen creates it but reads nothing from it.
 */
class IllustrationUIHelper(themeId: Int, context: Context)
