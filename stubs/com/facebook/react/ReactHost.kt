// Stand-in for React Native's ReactHost: keeps the packages that it was built from.
package com.facebook.react

import android.content.Context

class ReactHost(val context: Context, val packages: List<ReactPackage>)
