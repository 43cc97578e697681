// Stand-in for a React Native library package that the minified build names P2.
package com.alsatro.mobile

import com.facebook.react.ReactPackage

class P2 : ReactPackage {
    companion object {
        @JvmStatic
        fun a_2(): ReactPackage = P2()
    }
}
