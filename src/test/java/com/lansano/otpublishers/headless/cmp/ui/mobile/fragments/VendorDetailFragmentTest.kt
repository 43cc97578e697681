/*
 * Robolectric tests of the vendor detail dialog. Each test stores vendor JSON under
 * OT_CMP_VENDOR_DATA in the SDK's shared preferences, with a deviceStorageDisclosureUrl that
 * points at a temporary file. It then shows VendorDetailFragment for vendor "7" and drains both
 * the main looper and the fragment's disclosure executor, so the fetched disclosures and domains
 * are bound before any assertion. Some tests then call VendorDisclosureCallback directly with a
 * hand-made response, to check how later responses change the visibility of the disclosure section
 * and the domain title.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.fragments

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.cmp.SdkStorage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VendorDetailFragmentTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * These are JSON members without braces, so tests splice them into a response such as
     * "{$disclosures, $domains}". The second disclosure has no maxAgeSeconds, which lets a test
     * check that it falls back to the vendor's cookieMaxAgeSeconds of 86400.
     */
    private val disclosures = """"disclosures": [
        {"identifier": "_vd_id", "type": "cookie", "maxAgeSeconds": 3600},
        {"identifier": "vd_store", "type": "web"}]"""
    private val domains = """"domains": [{"domain": "cdn.example.com", "use": "Analytics"}]"""

    /** Stores a vendor whose disclosure URL is a file holding [response] and opens its screen. */
    private fun open(response: String?): VendorDetailFragment {
        // Given a response, this writes it to disclosures.json and uses that file's URI. Given
        // null, it points at missing.json, which is never created, so the fetch finds nothing to
        // read.
        val url = response?.let { File(tmp.root, "disclosures.json").apply { writeText(it) }.toURI() }
            ?: File(tmp.root, "missing.json").toURI()
        // The detailsSummaryDescriptionTextProperty colour #1A2B3C is checked later as the purpose
        // rows' text colour, and "Purposes" as the list title.
        val data = """{
          "vendors": {"7": {"name": "Acme Ads", "description": "Ads for everyone",
            "purposes": ["Store information", "Measure content"], "cookieMaxAgeSeconds": 86400,
            "deviceStorageDisclosureUrl": "$url"}},
          "vendorDetailsUIProperty": {"backgroundColor": "#FFFFFF",
            "detailsSummaryTitleTextProperty": {"text": "Purposes"},
            "detailsSummaryDescriptionTextProperty": {"textColor": "#1A2B3C"}}
        }"""
        // setup() moves the activity through create, start and resume, so its fragment manager can
        // show the dialog.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commit() returns only after the write, so the data is stored before the fragment is
        // created and reads it.
        activity.getSharedPreferences(SdkStorage.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putString("OT_CMP_VENDOR_DATA", data).commit()
        val fragment = VendorDetailFragment.newInstance("7", null)
        fragment.show(activity.supportFragmentManager, VendorDetailFragment.TAG)
        // Running the main looper carries out the show transaction, so the fragment's view exists
        // before the test waits for the fetch.
        ShadowLooper.idleMainLooper()
        // The fetch runs on the fragment's executor; wait for it, then run what it posted.
        VendorDetailFragment.disclosureExecutor.submit {}.get()
        ShadowLooper.idleMainLooper()
        return fragment
    }

    /**
     * The callback is built for the same vendor object the fragment read from preferences, so
     * tests can hand onDisclosureFetched a response without going through the file. The !! throws
     * if the stored data is missing.
     */
    private fun callback(fragment: VendorDetailFragment): VendorDisclosureCallback {
        val vendor = SdkStorage.readJson(fragment.requireContext(), "OT_CMP_VENDOR_DATA")!!
            .getJSONObject("vendors").getJSONObject("7")
        return VendorDisclosureCallback(fragment, vendor)
    }

    /** Texts of the visible views [id] in the list's rows. */
    private fun RecyclerView.texts(id: Int): List<String> = (0 until childCount)
        .map { getChildAt(it)!!.findViewById<TextView>(id)!! }
        .filter { it.visibility == View.VISIBLE }
        .map { it.text.toString() }

    @Test
    fun showsPurposesDisclosuresAndDomainsOfTheStoredVendor() {
        val fragment = open("{$disclosures, $domains}")
        val view = fragment.requireView()
        assertEquals("Acme Ads", view.findViewById<TextView>(R.id.vendor_detail_name)!!.text.toString())

        val purposes = view.findViewById<RecyclerView>(R.id.vendor_detail_purposes)!!
        assertEquals(listOf("Ads for everyone"), purposes.texts(R.id.general_vendor_description))
        assertEquals(listOf("Purposes"), purposes.texts(R.id.general_vendor_sdk_list_title))
        assertEquals(listOf("Store information", "Measure content"), purposes.texts(R.id.vd_purpose_item))
        // The test relies on the first purpose being child 2, after the description row and the
        // title row.
        val firstPurpose = purposes.getChildAt(2)!!.findViewById<TextView>(R.id.vd_purpose_item)!!
        // #1A2B3C is parsed with full alpha as 0xFF1A2B3C; that literal is a Long in Kotlin, hence
        // toInt().
        assertEquals(0xFF1A2B3C.toInt(), firstPurpose.currentTextColor)

        assertEquals(View.VISIBLE, fragment.disclosureLyt.visibility)
        assertEquals(View.VISIBLE, fragment.disclosureLabel.visibility)
        assertEquals(listOf("_vd_id", "vd_store"), fragment.disclosureRv.texts(R.id.disclosure_identifier))
        // A disclosure without its own max age shows the vendor's.
        assertEquals(
            listOf("cookie · Max age: 3600 s", "web · Max age: 86400 s"),
            fragment.disclosureRv.texts(R.id.disclosure_details)
        )
        assertEquals(View.VISIBLE, fragment.domainUsedTitle.visibility)
        // "Domains Used" does not appear in the stored JSON, so the title text comes from the
        // fragment itself.
        assertEquals("Domains Used", fragment.domainUsedTitle.text.toString())
        assertEquals(listOf("cdn.example.com"), fragment.domainUsedRv.texts(R.id.domain_used_name))
        assertEquals(listOf("Analytics"), fragment.domainUsedRv.texts(R.id.domain_used_use))
    }

    @Test
    fun withoutDisclosuresOnlyTheDomainsShow() {
        val fragment = open("{$domains}")
        // With no disclosures, the section stays visible for the domains, but its label hides and
        // the disclosure list gets no adapter.
        assertEquals(View.VISIBLE, fragment.disclosureLyt.visibility)
        assertEquals(View.GONE, fragment.disclosureLabel.visibility)
        assertNull(fragment.disclosureRv.adapter)
        assertEquals(View.VISIBLE, fragment.domainUsedTitle.visibility)
        assertEquals(listOf("cdn.example.com"), fragment.domainUsedRv.texts(R.id.domain_used_name))
    }

    @Test
    fun withoutDomainsTheDomainTitleHides() {
        // An empty domains array counts as no domains: the title hides and the list gets no
        // adapter.
        val fragment = open("{$disclosures, \"domains\": []}")
        assertEquals(View.VISIBLE, fragment.disclosureLyt.visibility)
        assertEquals(listOf("_vd_id", "vd_store"), fragment.disclosureRv.texts(R.id.disclosure_identifier))
        assertEquals(View.GONE, fragment.domainUsedTitle.visibility)
        assertNull(fragment.domainUsedRv.adapter)

        // A response without a "domains" key hides a title shown before.
        val shown = open("{$disclosures, $domains}")
        callback(shown).onDisclosureFetched(JSONObject("{$disclosures}"))
        assertEquals(View.GONE, shown.domainUsedTitle.visibility)
    }

    @Test
    fun emptyResponseHidesTheSectionAndNoResponseChangesNothing() {
        // A missing file or unparsable JSON hands null on: the section stays hidden.
        assertEquals(View.GONE, open(null).disclosureLyt.visibility)
        assertEquals(View.GONE, open("not json").disclosureLyt.visibility)

        val fragment = open("{$disclosures, $domains}")
        // A null response is treated as no answer and leaves the section as it was. The empty
        // object below is an answer with nothing in it, and it hides both the section and the
        // domain title.
        callback(fragment).onDisclosureFetched(null)
        assertEquals(View.VISIBLE, fragment.disclosureLyt.visibility)
        callback(fragment).onDisclosureFetched(JSONObject())
        assertEquals(View.GONE, fragment.disclosureLyt.visibility)
        assertEquals(View.GONE, fragment.domainUsedTitle.visibility)
    }
}
