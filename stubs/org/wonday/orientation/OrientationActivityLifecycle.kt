// Stand-in for react-native-orientation's lifecycle callbacks: a singleton that keeps the
// activity in front, as the orientation module reads it.
package org.wonday.orientation

import android.app.Activity
import android.app.Application
import android.os.Bundle

class OrientationActivityLifecycle private constructor() : Application.ActivityLifecycleCallbacks {
    var resumedActivity: Activity? = null
        private set

    override fun onActivityResumed(activity: Activity) {
        resumedActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        if (resumedActivity === activity) resumedActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private val shared by lazy { OrientationActivityLifecycle() }

        @JvmStatic
        fun getInstance(): OrientationActivityLifecycle = shared
    }
}
