package com.lansano.otpublishers.headless.Internal.Preferences

import android.content.Context
import android.content.SharedPreferences
import com.lansano.otpublishers.headless.cmp.SdkStorage

/**
 * The stored SDK data of one profile: the preference file named after the SDK's file and the
 * profile id ("<SDK file>_<profileId>"). Without a profile id it is the SDK's own store, prefs.
 */
open class ProfilePreferences(context: Context, prefs: SharedPreferences, profileId: String?) :
    SharedPreferences by (
        if (profileId.isNullOrEmpty()) prefs
        else context.getSharedPreferences("${SdkStorage.PREFERENCES_NAME}_$profileId", Context.MODE_PRIVATE)
    )
