/*
 * Sets up the Android application process: it starts crash reporting, configures and installs the
 * cast manager, registers orientation lifecycle callbacks and loads React Native. It then connects
 * the Google Cast framework to the video module through callbacks that read the cast state,
 * forward state changes and open a cast dialog. The React host is built lazily from the autolinked
 * packages plus extra ones. The companion's init calls CastSetup.prepare() when the class is first
 * loaded, before onCreate runs.
 */
package com.alsatro.mobile

import android.app.Activity
import android.app.Application
import android.content.Context
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.mediarouter.app.MediaRouteChooserDialogFragment
import androidx.mediarouter.app.MediaRouteControllerDialog
import androidx.mediarouter.media.MediaRouteSelector
import com.bugsnag.android.Bugsnag
import com.brentvatne.react.VideoManagerModule
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeApplicationEntryPoint.loadReactNative
import com.facebook.react.defaults.DefaultReactHost
import com.google.android.gms.cast.framework.CastContext
import org.wonday.orientation.OrientationActivityLifecycle
import cast.CastManager
import cast.CastStartPolicy
import cast.CastSetup

class MainApplication : Application(), ReactApplication {

  /**
   * Built on first read and reused afterwards; Kotlin's lazy is synchronized by default.
   */
  override val reactHost: ReactHost by lazy {
    createReactHost(this)
  }

  override fun onCreate() {
    super.onCreate()
    // Enable Bugsnag
    Bugsnag.start(this)

    // The settings and start policy are applied before CastSetup.install receives the manager.
    val manager = CastManager.getInstance(this)
    manager.settings().setEnabled(true)
    manager.settings().setAutoStart(true)
    manager.settings().setRestoreOnLaunch(true)
    manager.setStartPolicy(CastStartPolicy.START_ONLY)

    CastSetup.install(manager)


    registerActivityLifecycleCallbacks(OrientationActivityLifecycle.getInstance())

    loadReactNative(this)

    // Initialize Cast SDK and register the cast state provider with the native module
    try {
      // If this or any later registration throws, the error is logged and startup continues
      // without the remaining cast callbacks.
      val castContext = CastContext.getSharedInstance(this)

      VideoManagerModule.j {
        getCastState(castContext)
      }

      castContext.addCastStateListener { state: Int ->
        onCastStateChanged(state)
      }

      // Register function to show the Cast dialog (chooser or controller)
      VideoManagerModule.i { activity, showControllers ->
        showCastDialog(castContext, activity, showControllers)
      }
    } catch (e: Exception) {
      Log.e("MainApplication", "Cast SDK initialization failed", e)
    }
  }

  private fun getCastState(castContext: CastContext): Int = castContext.castState

  private fun onCastStateChanged(state: Int) {
    VideoManagerModule.e(state)
  }

  private fun showCastDialog(castContext: CastContext, activity: Activity, showControllers: Boolean) {
    try {
      // True opens the controller dialog; false opens the route chooser.
      if (showControllers) {
        val dialog = MediaRouteControllerDialog(activity)
        dialog.show()
      } else {
        val dialog = MediaRouteChooserDialogFragment()
        val selector = castContext.mergedSelector
        // Falls back to the empty selector when mergedSelector is null.
        dialog.setRouteSelector(selector ?: MediaRouteSelector.EMPTY)
        // A non-AppCompat activity makes this cast throw; the catch below logs it and no dialog
        // appears.
        dialog.show((activity as AppCompatActivity).supportFragmentManager, "cast_dialog")
      }
    } catch (e: Exception) {
      Log.e("MainApplication", "Error showing cast dialog", e)
    }
  }

  companion object {
    init {
      CastSetup.prepare()
    }

    private fun createReactHost(
      context: Context
    ): ReactHost {
      val applicationContext = context.applicationContext
      // The autolinked list is mutable, so extra packages are appended to it.
      val packages = PackageList(context).packages

      packages.add(AppReactPackage())
      packages.add(P2.a_2())
      packages.add(O2.a_2())
      packages.add(Q2.b_2())

      // The application context is passed, not the caller's context.
      return DefaultReactHost.getDefaultReactHost(
        context = applicationContext,
        packageList = packages,
      )
    }
  }

}
