/*
 * Robolectric tests of the TV consent banner. show() stores banner JSON under
 * BannerPropertyBuilder.BANNER_DATA_KEY, starts an AppCompatActivity and adds BannerTvFragment to
 * its content view. The fragment's listener records each callback as a string in calls, so tests
 * compare the exact order of reported actions. The tests cover texts, the order of buttons by
 * buttonOrder, focus colours, the action codes reported by D-pad, Enter and accessibility clicks,
 * the bottom button layout, variants of the close control, the policy QR code decoded with ZXing,
 * detail-pane focus tracking, and rebuilding after the activity is recreated.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.ButtonHelper
import com.lansano.otpublishers.headless.cmp.BannerPropertyBuilder
import com.lansano.otpublishers.headless.cmp.SdkStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class BannerTvFragmentTest {
    /**
     * Action codes are stored as their decimal text, and preference-centre requests as "prefs
     * true" or "prefs false", in the order they arrive.
     */
    private val calls = mutableListOf<String>()
    /**
     * Set by each show() call; the recreate test uses it to recreate the activity hosting the
     * fragment.
     */
    private lateinit var controller: ActivityController<AppCompatActivity>
    private val listener = object : BannerActionListener {
        override fun onBannerAction(action: Int) { calls += "$action" }
        override fun onShowPreferenceCenter(show: Boolean) { calls += "prefs $show" }
    }

    /**
     * extra is raw text placed before the closing brace, so it must start with a comma. Every
     * button is #111111 unfocused and white on blue when focused.
     */
    private fun button(text: String, order: Int, extra: String = "") =
        """{"text":"$text","buttonOrder":$order,"textColor":"#111111",
           "focusedTextColor":"#FFFFFF","focusedBackgroundColor":"#0000FF"$extra}"""

    /**
     * The defaults place the buttons on the right and give the close control both an icon and a
     * text button.
     */
    private fun show(
        position: String = "right",
        close: String = """{"closeIconProperty":{"text":"Close"},"closeTextButtonProperty":${button("Skip", 0)}}""",
        showQr: String = "false"
    ): BannerTvFragment {
        // The buttonOrder values are Reject 1, Vendors 2, Accept 3 and Settings 4, which gives the
        // expected row order. qrCodeAriaLabel "Scan <x>" combined with qrCodeTextProperty "the
        // policy" yields "Scan the policy".
        val json = """{"backgroundColor":"#FAFAFA","buttonLayoutPosition":"$position",
          "titleTextProperty":{"text":"Your privacy","textColor":"#000000"},
          "descriptionTextProperty":{"text":"We use cookies","textColor":"#222222"},
          "iabTitleTextProperty":{"text":"IAB title","textColor":"#000000"},
          "iabDescriptionTextProperty":{"text":"IAB text","textColor":"#000000"},
          "additionalDescriptionTextProperty":{"text":"More","textColor":"#000000","show":"TRUE"},
          "additionalDescriptionPlacement":"AfterDPD",
          "acceptAllButtonProperty":${button("Accept", 3)}, "rejectAllButtonProperty":${button("Reject", 1)},
          "showPreferencesButtonProperty":${button("Settings", 4)},
          "vendorListLinkButtonProperty":${button("Vendors", 2)}, "closeButtonProperty":$close,
          "logoProperty":{"showLogo":true}, "qrCodeAriaLabel":"Scan <x>",
          "policyLinkProperty":{"url":"http://127.0.0.1/policy","showQrCode":"$showQr",
            "qrCodeTextProperty":{"text":"the policy"}}}"""
        // Data is written to the application's preferences before the activity is built, so the
        // fragment finds it when its view is created.
        RuntimeEnvironment.getApplication().getSharedPreferences(SdkStorage.PREFERENCES_NAME, Context.MODE_PRIVATE)
            .edit().putString(BannerPropertyBuilder.BANNER_DATA_KEY, json).commit()
        controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = controller.get()
        val fragment = BannerTvFragment().apply { actionListener = listener }
        // commitNow() adds the fragment synchronously; idling the looper then runs anything the
        // fragment posted during setup.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        ShadowLooper.idleMainLooper()
        return fragment
    }

    private fun ViewGroup.kids() = (0 until childCount).map { getChildAt(it) }

    /**
     * Sends both the down and the up event, because a press only counts on release (see
     * keyActionIsCentreOrEnterOnRelease).
     */
    private fun press(view: View, keyCode: Int = KeyEvent.KEYCODE_DPAD_CENTER) {
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, keyCode))
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, keyCode))
    }

    @Test
    fun showsStoredBannerAndReportsEachControl() {
        val f = show()
        val texts = listOf(f.tvBannerTitle, f.tvBannerDesc, f.iabTitle, f.iabDesc, f.bannerDescriptionTextAfterDPD)
        assertEquals(listOf("Your privacy", "We use cookies", "IAB title", "IAB text", "More"), texts.map { it.text.toString() })
        texts.forEach { assertEquals(View.VISIBLE, it.visibility) }
        assertEquals(View.GONE, f.bannerDescriptionTextAfterTitle.visibility)
        // With showLogo true and no logo given, the banner uses the ic_ot drawable.
        assertEquals(R.drawable.ic_ot, shadowOf(f.bannerLogo.drawable).createdFromResId)
        // Only Buttons are compared; the right column may hold other views.
        assertEquals(
            listOf("Reject", "Vendors", "Accept", "Settings"),
            f.linearLayoutButtonRight.kids().filterIsInstance<Button>().map { it.text.toString() }
        )
        // The lowest-ordered button, Reject, starts with focus and the focused text colour. Moving
        // focus to Accept swaps the two colours.
        assertTrue(f.btnRejectTV.isFocused)
        assertEquals(Color.parseColor("#FFFFFF"), f.btnRejectTV.currentTextColor)
        assertEquals(Color.parseColor("#111111"), f.btnAcceptTV.currentTextColor)
        f.btnAcceptTV.requestFocus()
        assertEquals(Color.parseColor("#FFFFFF"), f.btnAcceptTV.currentTextColor)
        assertEquals(Color.parseColor("#111111"), f.btnRejectTV.currentTextColor)

        val controls = listOf(f.btnAcceptTV, f.btnRejectTV, f.btnManagePrefTV, f.btnVendorListLinkTV, f.bannerClose, f.btnCloseText)
        // In control order: Accept 11, Reject 12, Settings asks for the preference centre instead
        // of reporting an action, Vendors 15, close icon 13, close text 16.
        val expected = listOf("11", "12", "prefs true", "15", "13", "16")
        controls.forEach { assertEquals(View.VISIBLE, it.visibility) }
        controls.forEach { press(it) }
        assertEquals(expected, calls)
        calls.clear()
        press(f.btnAcceptTV, KeyEvent.KEYCODE_ENTER)
        // Enter on Accept first adds "11". An accessibility click on each control must be handled
        // (return true) and reports the same codes as a key press.
        controls.forEach { assertTrue(it.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null)) }
        assertEquals(listOf("11") + expected, calls)
    }

    @Test
    fun bottomPositionMovesButtonsToTheBottomRow() {
        // "Bottom" is capitalised here, unlike the default "right", and it still selects the
        // bottom row.
        val f = show(position = "Bottom")
        assertTrue(f.buttonsAtBottom)
        assertEquals(View.VISIBLE, f.buttonLayoutBottom.visibility)
        assertEquals(View.GONE, f.linearLayoutButtonRight.visibility)
        // The bottom row holds exactly the four buttons, in buttonOrder order, and no Button is
        // left in the right column.
        assertEquals(
            listOf(f.btnRejectTV, f.btnVendorListLinkTV, f.btnAcceptTV, f.btnManagePrefTV),
            f.buttonLayoutBottom.kids()
        )
        assertFalse(f.linearLayoutButtonRight.kids().any { it is Button })
    }

    @Test
    fun closeControlFollowsItsConfiguration() {
        // With only an icon, its text becomes the icon's content description and the text button
        // hides.
        val icon = show(close = """{"closeIconProperty":{"text":"Close"}}""")
        assertEquals(View.VISIBLE, icon.closeLayout.visibility)
        assertEquals(View.VISIBLE, icon.bannerClose.visibility)
        assertEquals("Close", icon.bannerClose.contentDescription)
        assertEquals(View.GONE, icon.btnCloseText.visibility)

        // With only a text button, the icon hides and the text uses the unfocused #111111 without
        // underline.
        val text = show(close = """{"closeTextButtonProperty":${button("Skip", 0)}}""")
        assertEquals(View.GONE, text.bannerClose.visibility)
        assertEquals("Skip", text.btnCloseText.text.toString())
        assertEquals(Color.parseColor("#111111"), text.btnCloseText.currentTextColor)
        assertEquals(0, text.btnCloseText.paintFlags and Paint.UNDERLINE_TEXT_FLAG)

        // showAsLink is the string "true" and turns on the underline flag.
        val link = show(close = """{"closeTextButtonProperty":${button("Skip", 0, ",\"showAsLink\":\"true\"")}}""")
        assertEquals(View.VISIBLE, link.btnCloseText.visibility)
        assertNotEquals(0, link.btnCloseText.paintFlags and Paint.UNDERLINE_TEXT_FLAG)

        // visibility 8 is View.GONE; with the icon hidden and no text button, the whole close
        // layout hides.
        val none = show(close = """{"closeIconProperty":{"visibility":8}}""")
        assertEquals(View.GONE, none.closeLayout.visibility)
    }

    @Test
    @Config(qualifiers = "television")
    fun qrCodeOfThePolicyLinkShowsOnlyWhenEnabled() {
        val f = show(showQr = "true")
        assertEquals(View.VISIBLE, f.qrCodeLyt.visibility)
        assertEquals("Scan the policy", f.qrCodeLyt.contentDescription)
        // The bitmap's ARGB pixels feed ZXing's luminance source, and the decoded QR text must
        // equal the policy URL.
        val bitmap = (f.qrCode.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        assertEquals("http://127.0.0.1/policy", QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text)

        // The same test then shows a banner with showQr "false", whose QR layout stays hidden.
        assertEquals(View.GONE, show(showQr = "false").qrCodeLyt.visibility)
    }

    @Test
    fun detailPaneFocusRecordsOnlyTextViews() {
        val f = show()
        // The focus listeners are called directly rather than by moving focus. Focusing the
        // TextView records it, and focusing the scroll view afterwards leaves that record
        // unchanged.
        f.makeDetailViewsFocusable(f.focusableViews)
        f.iabDesc.onFocusChangeListener.onFocusChange(f.iabDesc, true)
        f.nestedScrollView.onFocusChangeListener.onFocusChange(f.nestedScrollView, true)
        assertSame(f.iabDesc, f.firstFocusedDetailViewItem)
    }

    @Test
    fun recreatedActivityRebuildsTheRetainedBannerOnTheNewActivity() {
        val f = show()
        // recreate() destroys the activity and builds a new one. The test expects the same
        // fragment instance to now refer to the new activity, with seven focusable views starting
        // with the scroll view.
        controller.recreate()
        ShadowLooper.idleMainLooper()
        assertSame(controller.get(), f.fragmentActivity)
        assertEquals(7, f.focusableViews.size)
        assertSame(f.nestedScrollView, f.focusableViews[0])
    }

    @Test
    fun keyActionIsCentreOrEnterOnRelease() {
        fun action(key: Int, up: Boolean) =
            ButtonHelper.getKeyAction(key, KeyEvent(if (up) KeyEvent.ACTION_UP else KeyEvent.ACTION_DOWN, key))
        // getKeyAction returns 21 for centre or Enter only on ACTION_UP; a down event, or another
        // key on release, gives a different value.
        assertEquals(21, action(KeyEvent.KEYCODE_DPAD_CENTER, true))
        assertEquals(21, action(KeyEvent.KEYCODE_ENTER, true))
        assertNotEquals(21, action(KeyEvent.KEYCODE_DPAD_CENTER, false))
        assertNotEquals(21, action(KeyEvent.KEYCODE_DPAD_RIGHT, true))
    }
}
