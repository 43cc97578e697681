/*
 * Robolectric tests for the illustration details bottom sheet: the styling it takes from stored
 * vendor data, the list of a group's illustrations, how it closes, and how it copes with missing
 * inputs. Each test stores an "OT_CMP_VENDOR_DATA" JSON built by vendorData and a group JSON built
 * by group. It then opens the sheet through newInstance with a PcDataModel and a new SDK, and
 * idles the main looper. Rows are read from the RecyclerView's attached children, so assertions
 * see only rows laid out on screen. The multi-profile test changes the global
 * CmpGlobals.isDotPrefixEnabled, and the After hook sets it back to false.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.fragments

import android.content.Context.MODE_PRIVATE
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.UIProperty.PCUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.cmp.CmpGlobals
import com.lansano.otpublishers.headless.cmp.SdkStorage
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcDataModel
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class IllustrationDetailsFragmentTest {
    private val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
    private val activity = controller.get()
    /**
     * scaledDensity turns the sp font sizes into the pixel values TextView.textSize reports. For
     * example, font size "20" at scaledDensity 2 reads back as 40f.
     */
    private val density = activity.resources.displayMetrics.scaledDensity

    @After
    fun resetGlobals() {
        CmpGlobals.isDotPrefixEnabled = false
    }

    /**
     * commit writes synchronously, so the sheet opened next reads the stored value.
     */
    private fun store(file: String, key: String, value: String) =
        activity.getSharedPreferences(file, MODE_PRIVATE).edit().putString(key, value).commit()

    /**
     * Sets the multi-profile flag in the named file. Which file the sheet consults depends on
     * isDotPrefixEnabled, as the multi-profile test shows.
     */
    private fun flag(file: String) = activity.getSharedPreferences(file, MODE_PRIVATE).edit()
        .putBoolean("OT_ENABLE_MULTI_PROFILE", true).commit()

    /**
     * The defaults give background #102030, row text #333333 and row font size 20. The back icon
     * properties sit under commonUIProperty, not under illustrationsUIProperty.
     */
    private fun vendorData(background: String = "#102030", textColor: String = "#333333") = JSONObject()
        .put("illustrationsUIProperty", JSONObject()
            .put("backgroundColor", background)
            .put("detailsSummaryDescriptionTextProperty", JSONObject().put("textColor", textColor))
            .put("purposeItemTextProperty", JSONObject().put("fontProperty", JSONObject().put("fontSize", "20"))))
        .put("commonUIProperty", JSONObject()
            .put("backIconProperty", JSONObject().put("color", "#FF0000").put("contentDescription", "Close")))
        .toString()

    /**
     * With no illustrations the key is left out entirely rather than set to an empty array; this
     * is the case the show-empty test covers.
     */
    private fun group(vararg illustrations: String) = JSONObject().put("groupName", "Storage")
        .apply { if (illustrations.isNotEmpty()) put("iabIllustrations", JSONArray(illustrations.toList())) }

    /**
     * The default pcUIProperty makes the title green; passing null checks the sheet without it.
     */
    private fun open(
        group: JSONObject,
        showEmpty: Boolean = false,
        pcUIProperty: PCUIProperty? = PCUIProperty().apply { summaryTitleTextProperty.color = "#00FF00" }
    ): IllustrationDetailsFragment {
        val pcData = PcDataModel(
            title = "Illustrations", pcUIProperty = pcUIProperty,
            poweredByLogoProperty = TextProperty().apply { text = "Powered by test" },
            showEmptyIllustrations = showEmpty
        )
        val fragment = IllustrationDetailsFragment.newInstance(OTConfiguration(), group, pcData)
        // The SDK is set before show, so it is in place when the sheet builds its view.
        fragment.setSdk(OTPublishersHeadlessSDK(activity))
        fragment.show(activity.supportFragmentManager, "illustrations")
        ShadowLooper.idleMainLooper()
        return fragment
    }

    private fun close(fragment: IllustrationDetailsFragment) {
        fragment.dismiss()
        ShadowLooper.idleMainLooper()
    }

    private fun list(fragment: IllustrationDetailsFragment): RecyclerView =
        fragment.requireView().findViewById(R.id.iab_illustration_details_list)

    /**
     * Only attached children are returned, so a list taller than the screen would be cut short.
     */
    private fun rows(fragment: IllustrationDetailsFragment): List<View> =
        list(fragment).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    /**
     * Rows with a hidden header, such as the powered-by row, are skipped.
     */
    private fun purposeRows(fragment: IllustrationDetailsFragment) =
        rows(fragment).filter { it.findViewById<View>(R.id.iab_illustration_item_header).visibility == View.VISIBLE }
            .map { it.findViewById<TextView>(R.id.iab_illustration_purpose_item) }

    private fun poweredByRows(fragment: IllustrationDetailsFragment) =
        rows(fragment).map { it.findViewById<TextView>(R.id.view_powered_by_logo) }.filter { it.visibility == View.VISIBLE }

    /**
     * The cast expects the background set by setBackgroundColor, which is a ColorDrawable.
     */
    private fun background(fragment: IllustrationDetailsFragment) =
        (fragment.requireView().findViewById<View>(R.id.iab_illustration_detail_RL).background as ColorDrawable).color

    @Test
    fun showsStyledIllustrationsAndClosesOnBackArrowAndKey() {
        store(SdkStorage.PREFERENCES_NAME, "OT_CMP_VENDOR_DATA", vendorData())
        val fragment = open(group("<b>First</b> use", "Second", "Third"))
        val view = fragment.requireView()

        assertEquals("Illustrations", view.findViewById<TextView>(R.id.iab_illustration_title).text.toString())
        // Color.GREEN is #00FF00, the summaryTitleTextProperty colour from open's default.
        assertEquals(Color.GREEN, view.findViewById<TextView>(R.id.iab_illustration_title).currentTextColor)
        assertEquals("Storage", view.findViewById<TextView>(R.id.iab_group_name).text.toString())
        assertEquals(Color.parseColor("#102030"), background(fragment))
        assertEquals("Close", view.findViewById<ImageView>(R.id.iab_illustration_detail_back).contentDescription)

        val purposes = purposeRows(fragment)
        // HTML in an illustration is rendered, so the bold tags do not appear in the text.
        assertEquals(listOf("First use", "Second", "Third"), purposes.map { it.text.toString() })
        assertEquals(Color.parseColor("#333333"), purposes[0].currentTextColor)
        // Font size 20 from purposeItemTextProperty, converted to pixels at this density.
        assertEquals(20 * density, purposes[0].textSize, 0.01f)
        // Only the first purpose row hides its divider, so dividers appear only between rows.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE), purposes.map {
            (it.parent as View).findViewById<View>(R.id.iab_illustration_purpose_item_divider).visibility
        })
        val poweredBy = poweredByRows(fragment)
        assertEquals(listOf("Powered by test"), poweredBy.map { it.text.toString() })
        // Three illustrations plus the three rows an empty group also gets (itemCount 3 below)
        // make six children, and the powered-by row is the last of them.
        assertEquals(list(fragment).getChildAt(5), poweredBy[0].parent)

        view.findViewById<View>(R.id.iab_illustration_detail_back).performClick()
        ShadowLooper.idleMainLooper()
        // The back arrow dismisses the sheet, so no fragment remains under its tag.
        assertNull(activity.supportFragmentManager.findFragmentByTag("illustrations"))

        val second = open(group("Only"))
        // A back key release sent to the dialog closes the sheet the same way.
        second.requireDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        ShadowLooper.idleMainLooper()
        assertNull(activity.supportFragmentManager.findFragmentByTag("illustrations"))
    }

    @Test
    fun groupWithoutIllustrationsListsOnlyWhenShowEmptyIllustrations() {
        store(SdkStorage.PREFERENCES_NAME, "OT_CMP_VENDOR_DATA", vendorData())
        val hidden = open(group())
        // With showEmptyIllustrations false and no illustrations, the list gets no adapter at all.
        assertNull(list(hidden).adapter)
        close(hidden)

        val shown = open(group(), showEmpty = true)
        // The three rows remain with no illustrations, and none of them is a purpose row.
        assertEquals(3, list(shown).adapter!!.itemCount)
        assertEquals(emptyList<TextView>(), purposeRows(shown))
        assertEquals(listOf("Powered by test"), poweredByRows(shown).map { it.text.toString() })
    }

    @Test
    fun missingPcDataPartsDoNotCrashTheSheet() {
        store(SdkStorage.PREFERENCES_NAME, "OT_CMP_VENDOR_DATA", vendorData())
        // A null pcUIProperty still shows the title and the purpose rows.
        val withoutPcUi = open(group("First"), pcUIProperty = null)
        assertEquals("Illustrations", withoutPcUi.requireView().findViewById<TextView>(R.id.iab_illustration_title).text.toString())
        assertEquals(listOf("First"), purposeRows(withoutPcUi).map { it.text.toString() })

        // Restored after process death without pcData and sdk: onCreate's dismiss runs before any view is built.
        val state = Bundle().also { controller.saveInstanceState(it) }
        // set(null, null) works only on a static field, so this clears pcData for every instance
        // of IllustrationDetailsFragment, including the one restored next.
        IllustrationDetailsFragment::class.java.getDeclaredField("pcData").apply { isAccessible = true }.set(null, null)
        // The new activity recreates its fragments from the saved state, without newInstance and
        // setSdk.
        val restored = Robolectric.buildActivity(AppCompatActivity::class.java).setup(state).get()
        ShadowLooper.idleMainLooper()
        // The recreated sheet dismisses itself, so no fragment stays under the tag.
        assertNull(restored.supportFragmentManager.findFragmentByTag("illustrations"))
    }

    @Test
    fun multiProfileReadsVendorDataFromActiveProfileStore() {
        // Each store gets its own background colour, so the colour the sheet shows tells which
        // store it read: the base file or the file suffixed with a profile id.
        store(SdkStorage.PREFERENCES_NAME, "OT_CMP_VENDOR_DATA", vendorData("#111111"))
        store("${SdkStorage.PREFERENCES_NAME}_p1", "OT_CMP_VENDOR_DATA", vendorData("#222222"))
        store("${SdkStorage.PREFERENCES_NAME}_p2", "OT_CMP_VENDOR_DATA", vendorData("#333333"))

        // Dot-prefixed common store
        CmpGlobals.isDotPrefixEnabled = true
        // With the dot prefix, the multi-profile flag is read from the dot-prefixed file. In both
        // cases the active profile id is stored in the base store.
        flag(".OT_CMP_DEFAULT_USER")
        store(SdkStorage.PREFERENCES_NAME, "OT_ACTIVE_PROFILE_ID", "p1")
        val first = open(group("One"))
        // #222222 comes from profile p1's store, not from the base store's #111111.
        assertEquals(Color.parseColor("#222222"), background(first))
        close(first)

        // Plain common store
        CmpGlobals.isDotPrefixEnabled = false
        // Without the prefix, the flag is set in the plain file name.
        flag("OTT_DEFAULT_USER")
        store(SdkStorage.PREFERENCES_NAME, "OT_ACTIVE_PROFILE_ID", "p2")
        // Profile p2's colour shows that the sheet follows the current active id, not the earlier
        // profile.
        assertEquals(Color.parseColor("#333333"), background(open(group("One"))))
    }

    @Test
    fun malformedColours() {
        // A malformed row colour is caught by the adapter: the text shows, the later styling is skipped.
        store(SdkStorage.PREFERENCES_NAME, "OT_CMP_VENDOR_DATA", vendorData(textColor = "not-a-colour"))
        val fragment = open(group("First", "Second"))
        val purposes = purposeRows(fragment)
        assertEquals(listOf("First", "Second"), purposes.map { it.text.toString() })
        // A successful style would give 20 * density; reading 14 * density shows the size step
        // never ran for this row.
        assertEquals(14 * density, purposes[0].textSize, 0.01f)
        close(fragment)

        // applyStyles catches only JSONException: a malformed background colour escapes it.
        store(SdkStorage.PREFERENCES_NAME, "OT_CMP_VENDOR_DATA", vendorData(background = "not-a-colour"))
        val error = assertThrows(IllegalArgumentException::class.java) { open(group("First")) }
        // The message is the one Color.parseColor gives for an unparsable string.
        assertEquals("Unknown color", error.message)
    }
}
