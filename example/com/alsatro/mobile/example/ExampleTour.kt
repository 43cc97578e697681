/*
 * Drives the app and the consent SDK's screens under Robolectric with television qualifiers, and
 * prints what each screen shows, so the output reads as a walkthrough. The single test first
 * checks the cast hooks at app start. For each SDK screen it then stores sample JSON in the SDK's
 * preference file and opens the screen in a host activity. It idles the main looper after each
 * action so fragments commit and clicks take effect, then prints the view tree. Order matters:
 * data must be stored before the fragment that reads it is shown, and the vendor entry edited in
 * place is the one the vendor detail screen opens.
 */
package com.alsatro.mobile.example

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.alsatro.mobile.MainActivity
import com.brentvatne.react.VideoManagerModule
import com.bugsnag.android.Bugsnag
import com.google.android.gms.cast.framework.CastContext
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.cmp.SdkStorage
import com.lansano.otpublishers.headless.cmp.ucp.ui.fragments.ConsentPreferencesFragment
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcDataModel
import com.lansano.otpublishers.headless.cmp.ui.mobile.fragments.IllustrationDetailsFragment
import com.lansano.otpublishers.headless.cmp.ui.mobile.fragments.VendorDetailFragment
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.BannerActionListener
import com.lansano.otpublishers.headless.cmp.ui.tv.fragments.BannerTvFragment
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * Starts the app as its host does, then opens each SDK screen with the sample data in
 * example/data and prints what it shows and what a click or key does. Run: mvn -B -Pexample test
 */
@RunWith(RobolectricTestRunner::class)
class ExampleTour {
    /**
     * The Robolectric application; its preferences are the ones the SDK screens read.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Relative to the working directory, so the tour must run from the project root.
     */
    private val data = File("example/data")

    /**
     * commit writes synchronously, so a fragment shown right after already sees the JSON.
     */
    private fun store(key: String, json: String) =
        app.getSharedPreferences(SdkStorage.PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, json).commit()

    /**
     * Runs tasks queued on the paused main looper, such as fragment transactions and posted
     * clicks; without it, views and dialogs are not there yet.
     */
    private fun idle() = ShadowLooper.idleMainLooper()

    /** Prints the visible texts of a view tree, with the state of checkboxes and radio buttons. */
    private fun show(title: String, view: View) {
        println("== $title")
        // An invisible or gone view returns before recursing, so its whole subtree is skipped; a
        // checked checkbox labelled Offers prints "[x] Offers".
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) {
                val state = if (v is CompoundButton) (if (v.isChecked) "[x] " else "[ ] ") else ""
                println("   $state${v.text}")
            }
            if (v is ViewGroup) (0 until v.childCount).forEach { walk(v.getChildAt(it)) }
        }
        walk(view)
    }

    /**
     * setup() takes a plain AppCompatActivity through create, start and resume, so it can host
     * dialog fragments.
     */
    private fun activity() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    @Test
    @Config(qualifiers = "television")
    fun tour() {
        println("== App start: Bugsnag started: ${Bugsnag.isStarted()}")
        val cast = CastContext.getSharedInstance(app)
        // The !! throws when the module holds no provider, which fails the test here.
        println("   cast state read through the video module: ${VideoManagerModule.castStateProvider!!()}")
        cast.changeDeviceState(CastContext.CONNECTED)
        // Prints the provider again and the last state the module recorded, to show whether the
        // connection reached it.
        println("   after the device connects: ${VideoManagerModule.castStateProvider!!()}, module told ${VideoManagerModule.lastCastState}")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The real MainActivity hosts the dialog; the idle below lets it show before the latest
        // dialog is read.
        VideoManagerModule.castDialogOpener!!(main, true)
        idle()
        // Prints null when no dialog was shown.
        println("   cast dialog with controllers: ${ShadowDialog.getLatestDialog()?.javaClass?.simpleName}")

        store("OT_UC_CONFIGURATION", File(data, "uc_configuration.json").readText())
        val host = activity()
        // Idling inside also commits the show transaction, so requireView below has a view.
        val ucp = ConsentPreferencesFragment().also { it.show(host.supportFragmentManager, "ucp"); idle() }
        show("UC preference center", ucp.requireView())
        // Each click is idled before the next, so the toggles apply in order; FIND_VIEWS_WITH_TEXT
        // matches text containing the name, ignoring case, and first() throws when nothing
        // matches.
        listOf("Offers", "Weekly").forEach { name ->
            val found = ArrayList<View>()
            ucp.requireView().findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT)
            println("   click $name")
            found.first().performClick()
            idle()
        }
        ucp.requireView().findViewById<View>(R.id.btn_save_consent_preferences).performClick()
        idle()
        println("   click Save My Choices: sheet closed = ${ucp.dialog == null || !ucp.dialog!!.isShowing}")
        // A fresh instance under another tag shows whether the saved choices come back when the
        // screen is opened again.
        val again = ConsentPreferencesFragment().also { it.show(host.supportFragmentManager, "ucp2"); idle() }
        show("UC preference center, opened again", again.requireView())
        again.dismiss()

        val vendorData = JSONObject(File(data, "vendor_data.json").readText())
        val vendor = vendorData.getJSONObject("vendors").getJSONObject("7")
        // The sample's relative disclosure path becomes a file URI under example/data, so the
        // detail screen reads a local file; vendor 7 is the one opened below.
        vendor.put("deviceStorageDisclosureUrl", File(data, vendor.getString("deviceStorageDisclosureUrl")).absoluteFile.toURI())
        store("OT_CMP_VENDOR_DATA", vendorData.toString())
        // A minimal purpose group; the bold tag in the first illustration shows how HTML is
        // rendered.
        val group = JSONObject().put("groupName", "Store and/or access information on a device")
            .put("iabIllustrations", JSONArray(listOf("An app stores a <b>cookie</b> to remember you.", "A site reads that cookie.")))
        val pcData = PcDataModel(title = "Illustrations", poweredByLogoProperty = TextProperty().apply { text = "Powered by the consent SDK" })
        val sheet = IllustrationDetailsFragment.newInstance(OTConfiguration(), group, pcData)
        sheet.setSdk(OTPublishersHeadlessSDK(host))
        sheet.show(host.supportFragmentManager, "illustrations")
        idle()
        show("IAB illustrations sheet", sheet.requireView())
        // Only an ACTION_UP back event is sent, so this checks that the release alone closes the
        // sheet.
        sheet.dialog!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idle()
        println("   back key: sheet closed = ${!sheet.isAdded}")

        val details = VendorDetailFragment.newInstance("7", null)
        details.show(host.supportFragmentManager, VendorDetailFragment.TAG)
        idle()
        // Waiting on an empty task lets work queued before it on the disclosure executor finish,
        // if that executor runs tasks in order; the idle after it runs anything that work posted
        // to the main looper.
        VendorDetailFragment.disclosureExecutor.submit {}.get()
        idle()
        show("Vendor details", details.requireView())
        details.dismiss()
        idle()

        store("OT_CMP_BANNER_DATA", File(data, "banner_data.json").readText())
        val tv = activity()
        val banner = BannerTvFragment().apply {
            actionListener = object : BannerActionListener {
                override fun onBannerAction(action: Int) = println("   listener: onBannerAction($action)")
                override fun onShowPreferenceCenter(show: Boolean) = println("   listener: onShowPreferenceCenter($show)")
            }
        }
        // commitNow adds the banner at once over the activity's content, before the idle and the
        // print.
        tv.supportFragmentManager.beginTransaction().add(android.R.id.content, banner as Fragment).commitNow()
        idle()
        show("TV banner", banner.requireView())
        println("   QR code shown: ${banner.isQrCodeVisible()}")
        // The four buttons, then the close icon and the close text, each pressed in turn.
        listOf(banner.btnAcceptTV, banner.btnRejectTV, banner.btnManagePrefTV, banner.btnVendorListLinkTV, banner.bannerClose, banner.btnCloseText)
            .forEach {
                // The close icon has no text, so its content description names it.
                println("   D-pad centre on ${(it as? TextView)?.text ?: it.contentDescription}")
                // Down then up makes one full press, as a remote sends it.
                it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
                it.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER))
            }
    }
}
