package com.lansano.otpublishers.headless.Internal.Preferences

import android.content.Context
import android.content.SharedPreferences

/**
 * The active profile's store when the multi-profile flag is kept in the dot-prefixed common store.
 */
class MultiProfilePreferences(context: Context, prefs: SharedPreferences, profileId: String?) :
    ProfilePreferences(context, prefs, profileId)
