package com.lansano.otpublishers.headless.UI.Helper

import android.view.View

/** Pins D-pad navigation: the view that left or right leads to from a view. */
object FocusHelper {
    fun setNextFocusLeft(view: View, id: Int) {
        // The id is a view id in the same hierarchy. View.NO_ID brings back the automatic focus
        // search.
        view.nextFocusLeftId = id
    }

    fun setNextFocusRight(view: View, id: Int) {
        view.nextFocusRightId = id
    }
}
