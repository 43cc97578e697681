// Stand-in for a React Native library package that the minified build names O2.
package com.alsatro.mobile

import com.facebook.react.ReactPackage

class O2 : ReactPackage {
    companion object {
        @JvmStatic
        fun a_2(): ReactPackage = O2()
    }
}
