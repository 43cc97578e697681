package cast

import com.google.android.gms.cast.framework.CastContext

/**
 * Brings up the Cast framework for a CastManager. prepare() must run before install().
 */
object CastSetup {
    var prepared = false
        private set

    fun prepare() {
        prepared = true
    }

    /** Starts the cast context when the manager is enabled and set to auto-start. */
    fun install(manager: CastManager): CastContext? {
        // Throws IllegalStateException when prepare() has not run.
        check(prepared) { "CastSetup.install called before CastSetup.prepare" }
        val settings = manager.settings()
        // Null when either flag is off; the cast context is then not touched.
        if (!settings.enabled || !settings.autoStart) return null
        return CastContext.getSharedInstance(manager.context)
    }
}
