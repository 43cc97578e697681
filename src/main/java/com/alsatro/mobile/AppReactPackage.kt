package com.alsatro.mobile

import com.facebook.react.ReactPackage

/**
 * The app's own React Native package.
 */
class AppReactPackage : ReactPackage
