/*
 * Keeps a single manager per process, built on the application context so no activity is held.
 * Callers change its settings through settings() and its policy through setStartPolicy.
 */
package cast

import android.content.Context

/**
 * One per process: holds the cast settings that CastSetup.install reads.
 */
class CastManager private constructor(val context: Context) {

    class Settings {
        var enabled = false
            private set
        var autoStart = false
            private set
        var restoreOnLaunch = false
            private set

        fun setEnabled(enabled: Boolean) {
            this.enabled = enabled
        }

        fun setAutoStart(autoStart: Boolean) {
            this.autoStart = autoStart
        }

        fun setRestoreOnLaunch(restoreOnLaunch: Boolean) {
            this.restoreOnLaunch = restoreOnLaunch
        }
    }

    private val settings = Settings()

    /**
     * Starts as START_ONLY, the enum's only value.
     */
    var startPolicy = CastStartPolicy.START_ONLY
        private set

    fun settings(): Settings = settings

    fun setStartPolicy(policy: CastStartPolicy) {
        startPolicy = policy
    }

    companion object {
        private var instance: CastManager? = null

        /**
         * Synchronized, so two threads asking first cannot each build a manager; once one exists,
         * any later context is ignored.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): CastManager =
            instance ?: CastManager(context.applicationContext).also { instance = it }
    }
}
