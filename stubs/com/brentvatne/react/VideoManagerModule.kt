// Stand-in for the video module of the React Native side: keeps the cast-state provider and the
// cast-dialog opener that the application registers, and the last cast state it was told of, so
// that the JavaScript side (here the example and tests) can call them.
package com.brentvatne.react

import android.app.Activity

object VideoManagerModule {
    var castStateProvider: (() -> Int)? = null
        private set
    var castDialogOpener: ((Activity, Boolean) -> Unit)? = null
        private set
    var lastCastState: Int? = null
        private set

    fun j(provider: () -> Int) {
        castStateProvider = provider
    }

    fun i(opener: (Activity, Boolean) -> Unit) {
        castDialogOpener = opener
    }

    fun e(state: Int) {
        lastCastState = state
    }
}
