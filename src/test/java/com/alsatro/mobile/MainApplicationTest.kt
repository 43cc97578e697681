/*
 * Robolectric tests of the application's startup wiring: the cast state and cast dialog hooks it
 * installs on VideoManagerModule, its React host, and the order CastSetup needs between prepare
 * and install. The application and the shared CastContext are read once per test instance, and the
 * tests change cast state on them. For that reason, tests that set mergedSelector clear it again,
 * and the media router is reset after every test. Dialogs open through the module's
 * castDialogOpener hook, and the main looper is idled so that any main-thread work the hook queues
 * runs before the assertions.
 */
package com.alsatro.mobile

import android.app.Activity
import androidx.mediarouter.app.MediaRouteChooserDialogFragment
import androidx.mediarouter.app.MediaRouteControllerDialog
import androidx.mediarouter.media.MediaControlIntent
import androidx.mediarouter.media.MediaRouter
import androidx.mediarouter.media.MediaRouteSelector
import org.robolectric.RuntimeEnvironment
import cast.CastManager
import cast.CastSetup
import com.brentvatne.react.VideoManagerModule
import com.bugsnag.android.Bugsnag
import com.google.android.gms.cast.framework.CastContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    private val castContext = CastContext.getSharedInstance(app)

    // Robolectric resets the platform router between tests; the androidx one must follow.
    @After
    fun resetMediaRouter() = MediaRouter.resetGlobalRouter()

    private fun openCastDialog(activity: Activity, showControllers: Boolean) {
        // The !! fails the test with NullPointerException if startup did not install the opener.
        VideoManagerModule.castDialogOpener!!(activity, showControllers)
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun startRegistersCastAndBuildsReactHostOnce() {
        // Startup is expected to have started Bugsnag error reporting before any test code runs.
        assertTrue(Bugsnag.isStarted())

        castContext.changeDeviceState(CastContext.NOT_CONNECTED)
        // Two state changes show that the provider reports the context's current state on each
        // call, not a value captured at startup.
        assertEquals(CastContext.NOT_CONNECTED, VideoManagerModule.castStateProvider!!())
        castContext.changeDeviceState(CastContext.CONNECTED)
        assertEquals(CastContext.CONNECTED, VideoManagerModule.castStateProvider!!())
        // lastCastState must follow the latest change as well, so the app has to be notified of
        // changes, not only asked.
        assertEquals(CastContext.CONNECTED, VideoManagerModule.lastCastState)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        openCastDialog(activity, true)
        // With showControllers true, the opener shows the controller dialog rather than the
        // chooser.
        assertTrue(ShadowDialog.getLatestDialog() is MediaRouteControllerDialog)

        val host = app.reactHost
        // A second read returns the same instance, so the host is built only once.
        assertSame(host, app.reactHost)
        // Order matters: the host must list exactly these four package classes, in this order.
        assertEquals(
            listOf(AppReactPackage::class, P2::class, O2::class, Q2::class),
            host.packages.map { it::class }
        )
    }

    @Test
    fun chooserUsesMergedSelectorOrTheEmptyOne() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // With no merged selector, the chooser gets MediaRouteSelector.EMPTY rather than null.
        castContext.mergedSelector = null
        openCastDialog(activity, false)
        val chooser = activity.supportFragmentManager.findFragmentByTag("cast_dialog")
            as MediaRouteChooserDialogFragment
        assertEquals(MediaRouteSelector.EMPTY, chooser.routeSelector)

        val selector = MediaRouteSelector.Builder()
            .addControlCategory(MediaControlIntent.CATEGORY_REMOTE_PLAYBACK).build()
        castContext.mergedSelector = selector
        // The first chooser is dismissed so that the second open adds a fresh fragment under the
        // same "cast_dialog" tag.
        chooser.dismiss()
        openCastDialog(activity, false)
        val second = activity.supportFragmentManager.findFragmentByTag("cast_dialog")
            as MediaRouteChooserDialogFragment
        assertEquals(selector, second.routeSelector)
        // Clears the shared context's selector so the other tests start without one.
        castContext.mergedSelector = null
    }

    @Test
    fun chooserOnNonAppCompatActivityIsLoggedNotThrown() {
        // A plain Activity has no supportFragmentManager, so the chooser cannot be shown. The app
        // must log "Error showing cast dialog" under the MainApplication tag instead of throwing.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        openCastDialog(activity, false)
        assertTrue(ShadowLog.getLogsForTag("MainApplication").any { it.msg == "Error showing cast dialog" })
    }

    @Test
    fun installRefusesToRunBeforePrepare() {
        // Reflection clears CastSetup's private prepared flag so that install can be tried before
        // prepare.
        val prepared = CastSetup::class.java.getDeclaredField("prepared").apply { isAccessible = true }
        prepared.setBoolean(CastSetup, false)
        try {
            val refused = runCatching { CastSetup.install(CastManager.getInstance(app)) }
            assertTrue(refused.exceptionOrNull() is IllegalStateException)
        } finally {
            // Running prepare in finally restores the flag even if the assertion fails, so the
            // later install calls and other tests see a prepared CastSetup.
            CastSetup.prepare()
        }
        // Once prepared, install returns the shared CastContext. With auto start off it returns
        // null, so auto start is switched back on afterwards.
        assertSame(castContext, CastSetup.install(CastManager.getInstance(app)))
        CastManager.getInstance(app).settings().setAutoStart(false)
        assertNull(CastSetup.install(CastManager.getInstance(app)))
        CastManager.getInstance(app).settings().setAutoStart(true)
    }
}
