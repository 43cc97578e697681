// Stand-in for React Native's generated PackageList (the autolinked packages); this app links
// none besides those that MainApplication adds.
package com.facebook.react

import android.content.Context

/**
 * Starts empty here; React Native's generated list always includes its main package.
 */
class PackageList(context: Context) {
    val packages: MutableList<ReactPackage> = ArrayList()
}
