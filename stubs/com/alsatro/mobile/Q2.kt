// Stand-in for a React Native library package that the minified build names Q2.
package com.alsatro.mobile

import com.facebook.react.ReactPackage

class Q2 : ReactPackage {
    companion object {
        @JvmStatic
        fun b_2(): ReactPackage = Q2()
    }
}
