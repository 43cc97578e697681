/*
 * Robolectric tests for the consent preferences sheet, driven entirely through stored
 * configuration and the rendered views. Each test writes a configuration JSON, built from the
 * option and group string helpers, under UcpConfigLoader.UC_CONFIGURATION_KEY in the SDK's shared
 * preferences. It then opens a new fragment on the one shared activity and idles the main looper
 * so the sheet is shown. Options are found by walking the view tree for visible CompoundButtons
 * and matching their text, so option names must differ. Stored choices are checked by opening a
 * second fragment, which has to read them back from storage.
 */
package com.lansano.otpublishers.headless.cmp.ucp.ui.fragments

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.cmp.SdkStorage
import com.lansano.otpublishers.headless.cmp.UcpConfigLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ConsentPreferencesFragmentTest {
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /**
     * Every option gets parentId "p1" and, unless a status is given, OPT_OUT. The name also serves
     * as the id.
     */
    private fun option(groupId: String, name: String, status: String = "OPT_OUT") =
        """{"id":"$name","groupId":"$groupId","parentId":"p1","name":"$name","consentStatus":"$status"}"""

    /**
     * The options are raw JSON strings from option(), joined into the array as they are; enabled
     * defaults to true.
     */
    private fun group(name: String, type: String, vararg options: String, enabled: Boolean = true) =
        """{"name":"$name","selectionType":"$type","enabled":$enabled,"options":[${options.joinToString(",")}]}"""

    /**
     * extra is spliced in just before "purposeGroups", so it must end with a comma, as the
     * visibility test's values do. Calling configure again replaces the whole stored
     * configuration.
     */
    private fun configure(vararg groups: String, extra: String = "") {
        // commit writes synchronously, so the fragment opened next reads this configuration.
        activity.getSharedPreferences(SdkStorage.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
            .putString(
                UcpConfigLoader.UC_CONFIGURATION_KEY,
                """{"titleText":"Your choices",$extra"purposeGroups":[${groups.joinToString(",")}]}"""
            ).commit()
    }

    /**
     * Each call shows a new fragment under the same "ucp" tag. The idle lets the show transaction
     * and view creation finish before the caller reads views.
     */
    private fun open(): ConsentPreferencesFragment = ConsentPreferencesFragment().also {
        it.show(activity.supportFragmentManager, "ucp")
        ShadowLooper.idleMainLooper()
    }

    /**
     * Only visible buttons are collected, depth first in child order, so the lists follow
     * on-screen order.
     */
    private fun buttons(v: View): List<CompoundButton> = when (v) {
        is CompoundButton -> if (v.visibility == View.VISIBLE) listOf(v) else emptyList()
        is ViewGroup -> (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * single throws unless exactly one visible button carries this text.
     */
    private fun ConsentPreferencesFragment.option(name: String) =
        buttons(requireView()).single { it.text.toString() == name }

    private fun ConsentPreferencesFragment.click(name: String) {
        option(name).performClick()
        // Idles so that any work queued on the main looper by the click has run before the next
        // assertion.
        ShadowLooper.idleMainLooper()
    }

    private fun ConsentPreferencesFragment.clickView(id: Int) {
        requireView().findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun ConsentPreferencesFragment.checked() =
        buttons(requireView()).filter { it.isChecked }.map { it.text.toString() }

    private fun ConsentPreferencesFragment.view(id: Int): View = requireView().findViewById(id)

    @Test
    fun savedChoicesShowInANewFragment() {
        configure(
            group("Topics", "CHECKBOXES", option("g1", "News"), option("g1", "Sport")),
            group("Frequency", "BUTTONS", option("g2", "Daily"), option("g2", "Weekly"))
        )
        val fragment = open()
        // Checkbox and radio options come back as one flat list in group order. None is checked,
        // because every option here is OPT_OUT.
        assertEquals(listOf("News", "Sport", "Daily", "Weekly"), buttons(fragment.requireView()).map { it.text.toString() })
        assertEquals(emptyList<String>(), fragment.checked())

        fragment.click("Sport")
        fragment.click("Weekly")
        // Saving dismisses the sheet. The new fragment's checked list shows the choices were
        // stored, not just held in the old views.
        fragment.clickView(R.id.btn_save_consent_preferences)

        assertFalse(fragment.isAdded)
        assertEquals(listOf("Sport", "Weekly"), open().checked())
    }

    @Test
    fun radioButtonGivesItsOptionAndTakesTheOthers() {
        configure(
            group("Frequency", "BUTTONS", option("g2", "Daily", "OPT_IN"), option("g2", "Weekly"), option("g2", "Monthly"))
        )
        val fragment = open()
        // An OPT_IN option starts checked.
        assertEquals(listOf("Daily"), fragment.checked())

        fragment.click("Weekly")
        // Picking another button in a BUTTONS group unchecks the earlier one, so at most one stays
        // checked.
        assertEquals(listOf("Weekly"), fragment.checked())
        fragment.click("Monthly")
        assertEquals(listOf("Monthly"), fragment.checked())
        fragment.clickView(R.id.btn_save_consent_preferences)

        // The configured default and the earlier tap were both stored as not given.
        assertEquals(listOf("Monthly"), open().checked())
    }

    @Test
    fun closeBackKeyAndEvent1CloseWithoutStoring() {
        configure(group("Topics", "CHECKBOXES", option("g1", "News")))
        // Three ways to close: the close view, a back key release on the dialog, and
        // refreshOnEvent(1).
        val closers = listOf<(ConsentPreferencesFragment) -> Unit>(
            { it.clickView(R.id.close_cp) },
            { it.requireDialog().dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)) },
            { it.refreshOnEvent(1) }
        )
        for (close in closers) {
            val fragment = open()
            fragment.click("News")
            close(fragment)
            // Idles after every closer, because only the clickView one idles on its own.
            ShadowLooper.idleMainLooper()

            assertFalse(fragment.isAdded)
            // The tap on News was not stored, so each round of the loop starts from the same
            // stored state, with nothing checked.
            assertEquals(emptyList<String>(), open().checked())
        }
    }

    @Test
    fun visibilityStringsShowTextsAndGroupsFollowTheirEnabledFlag() {
        configure(
            group("Topics", "CHECKBOXES", option("g1", "News"), enabled = false),
            extra = """"preferencesTitle":{"text":"Pick","visibility":"TRUE"},""" +
                """"mainInfoText":{"text":"<b>Info</b>","visibility":"True"},"showPoweredBy":true,"""
        )
        var fragment = open()
        assertEquals("Your choices", (fragment.view(R.id.title) as TextView).text.toString())
        assertEquals("Pick", (fragment.view(R.id.consent_preferences_title) as TextView).text.toString())
        // The HTML in mainInfoText is rendered, so the shown text lacks the bold tags.
        assertEquals("Info", (fragment.view(R.id.consent_preferences_description) as TextView).text.toString())
        for (id in listOf(R.id.consent_preferences_title, R.id.consent_preferences_description,
                R.id.view_powered_by_logo, R.id.header_rv_divider)) {
            // All four views show when both texts are visible and showPoweredBy is true.
            assertEquals(View.VISIBLE, fragment.view(id).visibility)
        }
        // A group with enabled false still lists its options, but disabled.
        assertFalse(fragment.option("News").isEnabled)

        // No groups are passed, so the stored purposeGroups array is empty and only the header
        // views are checked.
        configure(
            extra = """"preferencesTitle":{"text":"Pick","visibility":"false"},""" +
                """"mainInfoText":{"text":"Info","visibility":"yes"},"showPoweredBy":false,"""
        )
        fragment = open()
        for (id in listOf(R.id.consent_preferences_title, R.id.consent_preferences_description,
                R.id.view_powered_by_logo, R.id.header_rv_divider)) {
            assertEquals(View.GONE, fragment.view(id).visibility)
        }
    }
}
