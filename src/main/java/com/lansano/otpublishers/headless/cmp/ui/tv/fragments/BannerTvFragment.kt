/*
 * Shows a consent banner on a TV screen as a Fragment and drives remote-control focus across its
 * text pane, action buttons, close control and optional QR code. onCreateView inflates the layout,
 * binds views into lateinit fields and registers key and focus listeners. setupBannerUi then
 * styles everything from a BannerProperty and picks the initial focus, and a posted
 * setupFocusNavigation later measures the text and wires the next-focus ids. Three invisible
 * redirector views receive focus and forward it to a button, the close control, the QR code or a
 * detail text, using shared state such as lastFocusedButton, pendingDetailFocus and
 * contentOverflows. Selecting a control with a key reports the action to actionListener.
 */
package com.lansano.otpublishers.headless.cmp.ui.tv.fragments

import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Internal.ConsentHelper
import com.lansano.otpublishers.headless.Internal.Helper.LayoutDirectionHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Network.NetworkConnectivityHelper
import com.lansano.otpublishers.headless.Internal.Network.NetworkStatusHelper
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.DataModel.OTCustomConfigurator
import com.lansano.otpublishers.headless.Public.DataModel.OTProxyType
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.ButtonHelper
import com.lansano.otpublishers.headless.UI.Helper.FocusHelper
import com.lansano.otpublishers.headless.UI.Helper.HtmlTextHelper
import com.lansano.otpublishers.headless.UI.UIProperty.BannerProperty
import com.lansano.otpublishers.headless.UI.UIProperty.ButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.CloseButtonProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.UI.extensions.ImageLoaderExt
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.accessibility.AccessibilityHelper
import com.lansano.otpublishers.headless.cmp.BannerPropertyBuilder
import com.lansano.otpublishers.headless.cmp.ui.CmpColorUtils
import com.lansano.otpublishers.headless.cmp.ui.tv.TvBannerUtils
import com.lansano.otpublishers.headless.qrcode.OTQRCodeUtils
import java.net.MalformedURLException
import java.net.URL

class BannerTvFragment : Fragment(), View.OnKeyListener, View.OnFocusChangeListener {
    /**
     * Detail text that receives focus when focus moves into the text pane.
     * findFirstVisibleDetailItem sets it first, and the listeners from makeDetailViewsFocusable
     * later replace it with whichever detail TextView last gained focus.
     */
    lateinit var firstFocusedDetailViewItem: TextView
    lateinit var progressBar: LinearLayout
    var fragmentActivity: FragmentActivity? = null
    var actionListener: BannerActionListener? = null
    /**
     * Initial focus choice read from the OT_TV_FOCUSED_BTN argument: 0 focuses the first visible
     * button, 1 the manage-preferences button with pendingDetailFocus set, and 2 the vendor-list
     * button; focusInitialButton ignores other values.
     */
    var focusedButtonIndex = 0
    /**
     * True when the close icon or close text can take focus. focusFirstVisibleButton writes it and
     * setupFocusNavigation recomputes it at its end, where false (with no overflow and no link)
     * takes the text pane out of focus order.
     */
    var closeFocusable = false
    var otConfiguration: OTConfiguration? = null
    /**
     * Set by setupBannerUi from the button layout position; most of the focus wiring branches on
     * it.
     */
    var buttonsAtBottom = false
    /**
     * Last action button that gained focus, as recorded in onFocusChange: 1 accept, 2 reject, 3
     * manage preferences, 4 vendor list. requestFocusOnButton maps the same numbers back; the
     * default 0 makes it focus the first visible button instead.
     */
    var lastFocusedButton = 0
    /**
     * A non-null accessibility manager from this helper is treated as accessibility being on
     * throughout the class. It is assigned in onCreateView before setupBannerUi reads it.
     */
    var accessibilityHelper: AccessibilityHelper? = null
    /**
     * One-shot flag: when set, the next move into the text pane focuses the scroll view itself and
     * clears the flag, instead of focusing the first detail text.
     */
    var pendingDetailFocus = false
    lateinit var tvBannerTitle: TextView
    lateinit var tvBannerDesc: TextView
    lateinit var btnAcceptTV: Button
    lateinit var btnRejectTV: Button
    lateinit var btnManagePrefTV: Button
    lateinit var bannerBGLayout: RelativeLayout
    lateinit var buttonLayoutBottom: LinearLayout
    lateinit var linearLayoutButtonRight: LinearLayout
    lateinit var closeLayout: LinearLayout
    lateinit var iabTitle: TextView
    lateinit var iabDesc: TextView
    lateinit var bannerClose: ImageButton
    lateinit var bannerLogo: ImageView
    lateinit var bannerDescriptionTextAfterTitle: TextView
    lateinit var bannerDescriptionTextAfterDesc: TextView
    lateinit var bannerDescriptionTextAfterDPD: TextView
    lateinit var closeIconText: TextView
    lateinit var btnVendorListLinkTV: Button
    lateinit var btnCloseText: Button
    lateinit var qrCode: ImageView
    lateinit var qrCodeLyt: LinearLayout
    lateinit var qrCodeText: TextView
    lateinit var nestedScrollView: NestedScrollView
    /**
     * Invisible focus targets used as forwarding points. Focus landing on any of these three is
     * moved elsewhere by the listeners in setupListeners, so nextFocus ids can point at them
     * rather than at a fixed destination.
     */
    lateinit var downButtonRedirectorView: View
    lateinit var rightFocusRedirectorView: View
    lateinit var movingFocusFromButtonView: View
    /**
     * Starts true and is only corrected once setupFocusNavigation has measured the text; until
     * then handleFocusFromButtons assumes the pane can scroll.
     */
    var contentOverflows = true
    /**
     * Detail-pane views in a fixed top-to-bottom order, filled in onCreateView. The scroll view is
     * the first entry, followed by the text views.
     */
    val focusableViews = ArrayList<View?>()
    /**
     * onCreateView replaces this with a built property, so the default instance only exists before
     * the view is created.
     */
    var bannerProperty: BannerProperty? = BannerProperty()

    /**
     * A null property leaves the view untouched, and empty text hides it with GONE. Otherwise the
     * view is shown, coloured from textColor with gray as the fallback, and filled as HTML. Under
     * a right-to-left layout the text is also aligned to the view start. The HTML step and the
     * alignment are skipped when fragmentActivity or the view is null.
     */
    fun applyTextProperty(view: TextView?, textProperty: TextProperty?) {
        if (textProperty != null) {
            val text = textProperty.text
            if (!text.isNullOrEmpty()) {
                view?.visibility = View.VISIBLE
                view?.setTextColor(CmpColorUtils.parseColorOrDefault(Color.GRAY, textProperty.textColor))
                val context = fragmentActivity
                if (context != null && view != null) {
                    HtmlTextHelper.setHtmlText(context, view, textProperty.text)
                    if (LayoutDirectionHelper.isRtl(context)) {
                        view.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                        return
                    }
                }
            } else {
                view?.visibility = View.GONE
            }
        }
    }

    /**
     * Walks focusableViews from the back so the lowest visible detail view gets its down and
     * forward focus pinned by lockDownFocus. With the seven entries added in onCreateView, if the
     * after-DPD text is GONE and the IAB description is visible, the second check pins the IAB
     * description. When a view's parent group is not visible, lockDownFocus returns false and the
     * walk continues upward. A RecyclerView stops the walk without being changed.
     */
    fun lockFocusOnLastVisibleItem() {
        for (index in focusableViews.size downTo 1) {
            val view = focusableViews[index - 1]!!
            if (view.visibility == View.VISIBLE) {
                OTLogger.logMessage(
                    "pcTvDownFocusLockedView",
                    "OTBannerTVFragmentLocking the Focus to the last visible item $index"
                )
                OTLogger.logMessage(
                    "pcTvDownFocusLockedView",
                    "OTBannerTVFragmentLocking the Focus to the last visible item " + view.javaClass.name
                )
                if (view is RecyclerView || lockDownFocus(view)) {
                    return
                }
            }
        }
    }

    /**
     * Routes key presses of the buttons, close controls, QR views, scroll view and close frame to
     * onKey, and focus changes of the buttons and close controls to onFocusChange. The three
     * redirector views get their own listeners, which act only on gaining focus and move focus on
     * at once.
     */
    fun setupListeners() {
        btnAcceptTV.setOnKeyListener(this)
        btnRejectTV.setOnKeyListener(this)
        btnManagePrefTV.setOnKeyListener(this)
        bannerClose.setOnKeyListener(this)
        btnVendorListLinkTV.setOnKeyListener(this)
        btnCloseText.setOnKeyListener(this)
        qrCode.setOnKeyListener(this)
        qrCodeText.setOnKeyListener(this)
        nestedScrollView.setOnKeyListener(this)
        closeLayout.setOnKeyListener(this)
        closeLayout.onFocusChangeListener = this
        btnAcceptTV.onFocusChangeListener = this
        btnRejectTV.onFocusChangeListener = this
        btnManagePrefTV.onFocusChangeListener = this
        btnVendorListLinkTV.onFocusChangeListener = this
        btnCloseText.onFocusChangeListener = this
        bannerClose.onFocusChangeListener = this
        // Down from the text pane lands here and returns focus to the last action button that had
        // it, or to the first visible button when none has been recorded.
        downButtonRedirectorView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                OTLogger.log("OTBannerTVFragment", Log.DEBUG, "Forwarding focus from Banner detail page.")
                requestFocusOnButton(lastFocusedButton)
            }
        }
        // Right from a detail view lands here. With bottom buttons, the QR code comes first when
        // accessibility is on and the code is shown, then the close text, then the close icon. In
        // every other case, including bottom buttons with no close control visible, focus goes
        // back to the last focused action button.
        rightFocusRedirectorView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                OTLogger.log("OTBannerTVFragment", Log.DEBUG, "Forwarding focus to right side of banner view.")
                if (buttonsAtBottom) {
                    if (fragmentActivity?.let { accessibilityHelper?.getAccessibilityManager(it) } != null &&
                        isQrCodeVisible()
                    ) {
                        qrCodeLyt.requestFocus()
                        return@setOnFocusChangeListener
                    }
                }
                if (buttonsAtBottom && isCloseButtonVisible()) {
                    if (btnCloseText.visibility == View.VISIBLE) {
                        btnCloseText.requestFocus()
                        return@setOnFocusChangeListener
                    }
                    if (bannerClose.visibility == View.VISIBLE) {
                        bannerClose.requestFocus()
                        return@setOnFocusChangeListener
                    }
                } else {
                    requestFocusOnButton(lastFocusedButton)
                }
            }
        }
        // Reached when focus leaves the buttons or close controls toward the text pane.
        // Bottom-button layouts defer to handleFocusFromButtons, which may send focus to the close
        // control instead; the right-side layout always enters the pane.
        movingFocusFromButtonView.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                OTLogger.log("OTBannerTVFragment", Log.DEBUG, "Moving focus from outside the button view")
                if (buttonsAtBottom) {
                    handleFocusFromButtons()
                    return@setOnFocusChangeListener
                }
                if (pendingDetailFocus) {
                    pendingDetailFocus = false
                    nestedScrollView.requestFocus()
                    return@setOnFocusChangeListener
                }
                firstFocusedDetailViewItem.let {
                    // Posted so the request runs after the current focus change has finished
                    // rather than from inside this listener. The focused event is then sent so
                    // accessibility services announce the text.
                    nestedScrollView.post {
                        firstFocusedDetailViewItem.requestFocus()
                        firstFocusedDetailViewItem.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                    }
                }
            }
        }
    }

    /**
     * Either close control counts; the visibility of the surrounding closeLayout is not checked.
     */
    fun isCloseButtonVisible(): Boolean {
        return btnCloseText.visibility == View.VISIBLE || bannerClose.visibility == View.VISIBLE
    }

    fun isQrCodeVisible(): Boolean {
        return qrCodeLyt.visibility == View.VISIBLE
    }

    /**
     * Applies bannerProperty to the bound views in a fixed order: button layout, texts, additional
     * description, colours and button styles, close control, QR code, then initial focus. The
     * focus navigation step is posted because it depends on measured sizes, and accessibility
     * extras and delegates come last.
     */
    fun setupBannerUi() {
        val buttonLayout: LinearLayout?
        if (bannerProperty?.buttonLayoutPosition.equals("bottom", ignoreCase = true)) {
            buttonsAtBottom = true
            buttonLayoutBottom.visibility = View.VISIBLE
            linearLayoutButtonRight.visibility = View.GONE
            buttonLayout = buttonLayoutBottom
        } else {
            buttonsAtBottom = false
            buttonLayoutBottom.visibility = View.GONE
            linearLayoutButtonRight.visibility = View.VISIBLE
            buttonLayout = linearLayoutButtonRight
        }
        // The four buttons are taken out of the right-hand column before arrangeButtons places
        // them, since an Android view can have only one parent.
        linearLayoutButtonRight.removeView(btnAcceptTV)
        linearLayoutButtonRight.removeView(btnRejectTV)
        linearLayoutButtonRight.removeView(btnManagePrefTV)
        linearLayoutButtonRight.removeView(btnVendorListLinkTV)
        if (buttonLayout != null) {
            // Each button is paired with its configured order; a missing property gives it an
            // order of 0.
            val buttons = listOf(
                btnAcceptTV to (bannerProperty?.acceptAllButtonProperty?.buttonOrder ?: 0),
                btnRejectTV to (bannerProperty?.rejectAllButtonProperty?.buttonOrder ?: 0),
                btnManagePrefTV to (bannerProperty?.showPreferencesButtonProperty?.buttonOrder ?: 0),
                btnVendorListLinkTV to (bannerProperty?.vendorListLinkButtonProperty?.buttonOrder ?: 0)
            )
            TvBannerUtils.arrangeButtons(buttonLayout, buttons, buttonsAtBottom, btnCloseText)
        }
        applyTextProperty(tvBannerTitle, bannerProperty?.titleTextProperty)
        applyTextProperty(tvBannerDesc, bannerProperty?.descriptionTextProperty)
        applyTextProperty(iabTitle, bannerProperty?.iabTitleTextProperty)
        applyTextProperty(iabDesc, bannerProperty?.iabDescriptionTextProperty)

        val currentProperty = bannerProperty
        val placement = currentProperty?.additionalDescriptionPlacement
        val additionalDescription = currentProperty?.additionalDescriptionTextProperty
        // The additional description shows only when its text is non-empty and its show flag reads
        // "true" in any letter case. Placements "AfterTitle" and "AfterDPD" pick their own slots;
        // any other placement, including null, puts it after the description.
        if (additionalDescription != null && !CommonUtils.isNullOrEmpty(additionalDescription.text) &&
            true.toString().equals(additionalDescription.show, ignoreCase = true)
        ) {
            val descriptionView: TextView? = when (placement) {
                "AfterTitle" -> bannerDescriptionTextAfterTitle
                "AfterDPD" -> bannerDescriptionTextAfterDPD
                else -> bannerDescriptionTextAfterDesc
            }
            if (descriptionView != null) {
                descriptionView.visibility = View.VISIBLE
                descriptionView.setTextColor(Color.parseColor(additionalDescription.textColor))
                val context = fragmentActivity
                if (context != null) {
                    HtmlTextHelper.setHtmlText(context, descriptionView, additionalDescription.text)
                    // The text is aligned to the view start whatever the layout direction, whereas
                    // applyTextProperty does this only for right-to-left.
                    descriptionView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START
                }
            }
        }

        val banner = bannerProperty
        if (banner != null) {
            setBannerLogo(banner)
            val backgroundColor = banner.backgroundColor
            // The same background colour is set on the banner and on the bottom button row.
            bannerBGLayout.setBackgroundColor(Color.parseColor(backgroundColor))
            buttonLayoutBottom.setBackgroundColor(Color.parseColor(backgroundColor))
            ButtonHelper.applyButtonStyle(banner.acceptAllButtonProperty, btnAcceptTV)
            ButtonHelper.applyButtonStyle(banner.rejectAllButtonProperty, btnRejectTV)
            ButtonHelper.applyButtonStyle(banner.showPreferencesButtonProperty, btnManagePrefTV)
            val vendorListLinkProperty = banner.vendorListLinkButtonProperty
            if (vendorListLinkProperty != null) {
                ButtonHelper.applyButtonStyle(vendorListLinkProperty, btnVendorListLinkTV)
            }
            val closeButtonProperty = banner.closeButtonProperty
            // Gives the close icon its unfocused look at the start. It is styled from the
            // accept-all button's property and tinted with the description text colour.
            updateCloseButton(false, banner.acceptAllButtonProperty)
            // The close frame shows when the text, the link or the icon would be visible.
            if (closeButtonProperty.closeTextButtonProperty?.visibility == View.VISIBLE ||
                closeButtonProperty.showCloseAsLink ||
                closeButtonProperty.closeIconProperty.visibility == View.VISIBLE
            ) {
                closeLayout.visibility = View.VISIBLE
            } else {
                closeLayout.visibility = View.GONE
            }
            // The close icon's text doubles as the icon button's content description, and the icon
            // and its text label share one visibility value.
            closeIconText.text = closeButtonProperty.closeIconProperty.text
            bannerClose.visibility = closeButtonProperty.closeIconProperty.visibility
            closeIconText.visibility = closeButtonProperty.closeIconProperty.visibility
            bannerClose.contentDescription = closeButtonProperty.closeIconProperty.text
            // The close text button is shown only for non-empty text. It gets full button styling,
            // or link styling against the banner background when showCloseAsLink is set. Empty
            // text leaves its visibility as inflated.
            if (!CommonUtils.isNullOrEmpty(closeButtonProperty.closeTextButtonProperty.text)) {
                btnCloseText.text = closeButtonProperty.closeTextButtonProperty.text
                btnCloseText.visibility = View.VISIBLE
                if (!closeButtonProperty.showCloseAsLink) {
                    ButtonHelper.applyButtonStyle(closeButtonProperty.closeTextButtonProperty, btnCloseText)
                } else {
                    val linkTextColor = closeButtonProperty.closeTextButtonProperty.textColor
                    ButtonHelper.applyLinkStyle(btnCloseText, linkTextColor, banner.backgroundColor)
                }
            }
            // The QR code is set up before focus is chosen, so the later visibility checks see its
            // final state.
            setQRCodeIfConfigured(banner)
            // A focusedButtonIndex of 0 means no preset choice, so the first visible button or
            // close control is focused.
            if (focusedButtonIndex == 0) {
                focusFirstVisibleButton(closeButtonProperty)
            } else {
                focusInitialButton()
            }
        }
        // Runs once the detail pane has been laid out, as it relies on measured heights.
        nestedScrollView.post { setupFocusNavigation() }
        val context = fragmentActivity
        // With accessibility on, the initial focus choice is made once more and both titles are
        // marked as accessibility headings. The banner title is also made focusable for
        // accessibility when it is shown.
        if (context != null && accessibilityHelper?.getAccessibilityManager(context) != null) {
            if (focusedButtonIndex == 0) {
                val closeButtonProperty = bannerProperty?.closeButtonProperty
                if (closeButtonProperty != null) {
                    focusFirstVisibleButton(closeButtonProperty)
                }
            } else {
                focusInitialButton()
            }
            ViewCompat.setAccessibilityHeading(iabTitle, true)
            ViewCompat.setAccessibilityHeading(tvBannerTitle, true)
            if (tvBannerTitle.visibility == View.VISIBLE) {
                tvBannerTitle.isFocusableInTouchMode = true
                tvBannerTitle.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
            }
        }
        // Each button and close control gets its own accessibility delegate, and every one of them
        // is given this fragment.
        btnManagePrefTV.accessibilityDelegate = ManagePrefAccessibilityDelegate(this)
        btnAcceptTV.accessibilityDelegate = AcceptAccessibilityDelegate(this)
        btnRejectTV.accessibilityDelegate = RejectAccessibilityDelegate(this)
        btnVendorListLinkTV.accessibilityDelegate = VendorListAccessibilityDelegate(this)
        btnCloseText.accessibilityDelegate = CloseTextAccessibilityDelegate(this)
        bannerClose.accessibilityDelegate = BannerCloseAccessibilityDelegate(this)
    }

    /**
     * Index 1 focuses the manage-preferences button and sets pendingDetailFocus, so the first move
     * into the text pane focuses the scroll view. Index 2 focuses the vendor-list button, and any
     * other value requests no focus.
     */
    fun focusInitialButton() {
        val index = focusedButtonIndex
        if (index == 1) {
            pendingDetailFocus = true
            btnManagePrefTV.requestFocus()
            return
        }
        if (index == 2) {
            btnVendorListLinkTV.requestFocus()
        }
    }

    /**
     * Decides where focus goes when it leaves the bottom button row toward the text pane. If the
     * text fits, the description has no "href" and accessibility is off, the pane is skipped:
     * focus goes to the close icon, else to the close text, else nowhere is requested. Otherwise
     * focus enters the pane, going to the scroll view once if pendingDetailFocus is set, or else
     * to the remembered detail text through a posted request.
     */
    fun handleFocusFromButtons() {
        if (!contentOverflows) {
            val descriptionText = bannerProperty?.descriptionTextProperty?.text
            if (descriptionText == null || !descriptionText.contains("href")) {
                // fragmentActivity must be set here; it is assigned in onCreate and onCreateView.
                val manager = accessibilityHelper?.getAccessibilityManager(fragmentActivity!!)
                if (manager == null) {
                    if (bannerClose.visibility == View.VISIBLE) {
                        bannerClose.requestFocus()
                        return
                    }
                    if (btnCloseText.visibility == View.VISIBLE) {
                        btnCloseText.requestFocus()
                    }
                    return
                }
            }
        }
        if (pendingDetailFocus) {
            pendingDetailFocus = false
            nestedScrollView.requestFocus()
            return
        }
        firstFocusedDetailViewItem.let {
            nestedScrollView.post {
                firstFocusedDetailViewItem.requestFocus()
                firstFocusedDetailViewItem.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            }
        }
    }

    /**
     * Instance retention keeps field values such as lastFocusedButton across configuration
     * changes; the activity captured here is refreshed in onCreateView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        retainInstance = true
        fragmentActivity = activity
    }

    /**
     * Binds every view and builds the banner property before setupListeners and setupBannerUi,
     * since both touch these lateinit fields.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A retained instance skips onCreate after a configuration change, so the new activity is
        // taken here.
        fragmentActivity = activity
        val context = fragmentActivity!!
        val layoutId = R.layout.fragment_ot_tv_banner
        // When CommonUtils asks for an AppCompat theme, the inflater is cloned with a light,
        // no-action-bar AppCompat theme so the layout's widgets resolve against it.
        val view: View = if (CommonUtils.shouldUseAppCompatTheme(context)) {
            inflater.cloneInContext(ContextThemeWrapper(context, R.style.Theme_AppCompat_Light_NoActionBar))
                .inflate(layoutId, container, false)
        } else {
            inflater.inflate(layoutId, container, false)
        }
        // The property is rebuilt on every view creation from the current context.
        bannerProperty = BannerPropertyBuilder(22, context).build(false)
        nestedScrollView = view.findViewById(R.id.banner_detail_pane_tv)
        // The order these views are added matters. findFirstVisibleDetailItem scans from the front
        // and lockFocusOnLastVisibleItem from the back. Views left from an earlier onCreateView are
        // cleared first.
        focusableViews.clear()
        focusableViews.add(nestedScrollView)
        bannerDescriptionTextAfterTitle = view.findViewById(R.id.banner_ad_after_title_tv)
        focusableViews.add(bannerDescriptionTextAfterTitle)
        tvBannerDesc = view.findViewById(R.id.banner_desc_tv)
        focusableViews.add(tvBannerDesc)
        bannerDescriptionTextAfterDesc = view.findViewById(R.id.banner_ad_after_desc_tv)
        focusableViews.add(bannerDescriptionTextAfterDesc)
        iabTitle = view.findViewById(R.id.banner_iab_title_tv)
        focusableViews.add(iabTitle)
        iabDesc = view.findViewById(R.id.banner_iab_desc_tv)
        focusableViews.add(iabDesc)
        bannerDescriptionTextAfterDPD = view.findViewById(R.id.banner_ad_after_dpd_tv)
        focusableViews.add(bannerDescriptionTextAfterDPD)
        btnAcceptTV = view.findViewById(R.id.btn_accept_TV)
        btnRejectTV = view.findViewById(R.id.btn_reject_TV)
        btnManagePrefTV = view.findViewById(R.id.btn_mp_TV)
        tvBannerTitle = view.findViewById(R.id.banner_title_tv)
        bannerBGLayout = view.findViewById(R.id.ot_banner_main)
        bannerClose = view.findViewById(R.id.tv_close_banner)
        bannerLogo = view.findViewById(R.id.ot_tv_banner_logo)
        btnVendorListLinkTV = view.findViewById(R.id.btn_VL_link_TV)
        btnCloseText = view.findViewById(R.id.tv_close_banner_text)
        buttonLayoutBottom = view.findViewById(R.id.button_layout_bottom)
        linearLayoutButtonRight = view.findViewById(R.id.button_layout)
        qrCodeLyt = view.findViewById(R.id.tv_qr_code_banner)
        qrCode = view.findViewById(R.id.qrcode_img_tv_banner)
        qrCodeText = view.findViewById(R.id.tv_qr_code_text_banner)
        closeLayout = view.findViewById(R.id.tv_close_frame)
        closeIconText = view.findViewById(R.id.ot_tv_close_icon_text)
        downButtonRedirectorView = view.findViewById(R.id.banner_detail_down_focus_redirector)
        rightFocusRedirectorView = view.findViewById(R.id.banner_accessibility_focus_bridge_right)
        movingFocusFromButtonView = view.findViewById(R.id.banner_accessibility_out_of_button)
        progressBar = view.findViewById(R.id.ot_progress_banner)
        // Right from the close icon keeps focus on the icon.
        FocusHelper.setNextFocusRight(bannerClose, R.id.tv_close_banner)
        // Listeners are attached and the focused-button argument is read before setupBannerUi,
        // which requests focus and reads focusedButtonIndex.
        setupListeners()
        // The argument is read only when a bundle exists and contains the key. Otherwise the index
        // keeps its current value, which is 0 on a new instance.
        if (arguments != null && requireArguments().containsKey("OT_TV_FOCUSED_BTN")) {
            focusedButtonIndex = requireArguments().getInt("OT_TV_FOCUSED_BTN")
        }
        accessibilityHelper = AccessibilityHelper()
        setupBannerUi()
        // The title never passes focus left, and passes it right only when a close control is
        // visible.
        FocusHelper.setNextFocusLeft(tvBannerTitle, tvBannerTitle.id)
        if (!isCloseButtonVisible()) {
            FocusHelper.setNextFocusRight(tvBannerTitle, tvBannerTitle.id)
        }
        // Right from any detail view goes to the right-hand bridge when the buttons are in the
        // right column, when a close control is visible, or when accessibility is on and the QR
        // code is shown. Otherwise focus stays on the view. The bridge's listener then picks the
        // real target.
        for (focusableView in focusableViews) {
            if (focusableView != null) {
                if (!buttonsAtBottom) {
                    FocusHelper.setNextFocusRight(focusableView, R.id.banner_accessibility_focus_bridge_right)
                    continue
                }
                if (isCloseButtonVisible()) {
                    FocusHelper.setNextFocusRight(focusableView, R.id.banner_accessibility_focus_bridge_right)
                    continue
                }
                val manager = accessibilityHelper?.getAccessibilityManager(fragmentActivity!!)
                if (manager != null && isQrCodeVisible()) {
                    FocusHelper.setNextFocusRight(focusableView, R.id.banner_accessibility_focus_bridge_right)
                    continue
                }
                FocusHelper.setNextFocusRight(focusableView, focusableView.id)
            }
        }
        // Left from a detail view always stays on that view.
        for (focusableView in focusableViews) {
            if (focusableView != null) {
                FocusHelper.setNextFocusLeft(focusableView, focusableView.id)
            }
        }
        // A delegate with no overrides is set on the root, so the root keeps the default
        // accessibility handling.
        view.accessibilityDelegate = object : View.AccessibilityDelegate() {}
        return view
    }

    /**
     * Gaining focus on an action button records its number in lastFocusedButton, and both gaining
     * and losing focus restyle the button. Losing focus leaves lastFocusedButton unchanged, so it
     * keeps the most recent button.
     */
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (v.id == R.id.btn_accept_TV) {
            if (hasFocus) {
                lastFocusedButton = 1
            }
            ButtonHelper.updateButtonFocus(hasFocus, btnAcceptTV, bannerProperty?.acceptAllButtonProperty)
        }
        if (v.id == R.id.btn_reject_TV) {
            if (hasFocus) {
                lastFocusedButton = 2
            }
            ButtonHelper.updateButtonFocus(hasFocus, btnRejectTV, bannerProperty?.rejectAllButtonProperty)
        }
        if (v.id == R.id.btn_mp_TV) {
            if (hasFocus) {
                lastFocusedButton = 3
            }
            ButtonHelper.updateButtonFocus(hasFocus, btnManagePrefTV, bannerProperty?.showPreferencesButtonProperty)
        }
        if (v.id == R.id.btn_VL_link_TV) {
            if (hasFocus) {
                lastFocusedButton = 4
            }
            ButtonHelper.updateButtonFocus(hasFocus, btnVendorListLinkTV, bannerProperty?.vendorListLinkButtonProperty)
        }
        if (v.id == R.id.tv_close_banner_text) {
            val closeTextProperty = bannerProperty?.closeButtonProperty?.closeTextButtonProperty
            if (closeTextProperty != null) {
                // showAsLink is parsed as a boolean string. Only "true" in any letter case gives
                // link styling, which uses the close text colour on the banner background.
                if (!java.lang.Boolean.parseBoolean(closeTextProperty.showAsLink)) {
                    ButtonHelper.updateButtonFocus(hasFocus, btnCloseText, closeTextProperty)
                } else {
                    val banner = bannerProperty
                    ButtonHelper.updateLinkFocus(
                        hasFocus,
                        btnCloseText,
                        closeTextProperty,
                        banner?.closeButtonProperty?.closeTextColor,
                        banner?.backgroundColor
                    )
                }
            }
        }
        // The close icon is styled from the accept-all button's property in both states; see
        // updateCloseButton.
        if (v.id == R.id.tv_close_banner) {
            val acceptAllProperty = bannerProperty?.acceptAllButtonProperty
            if (acceptAllProperty != null) {
                updateCloseButton(hasFocus, acceptAllProperty)
            }
        }
    }

    /**
     * Each control fires its action when getKeyAction returns KEY_ACTION_SELECT. Only the vendor
     * list button consumes the event. The others return false, so the default key handling still
     * runs.
     */
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (view.id == R.id.btn_accept_TV && ButtonHelper.getKeyAction(keyCode, event) == ButtonHelper.KEY_ACTION_SELECT) {
            actionListener?.onBannerAction(11)
        }
        if (view.id == R.id.btn_reject_TV && ButtonHelper.getKeyAction(keyCode, event) == ButtonHelper.KEY_ACTION_SELECT) {
            actionListener?.onBannerAction(12)
        }
        if (view.id == R.id.btn_mp_TV && ButtonHelper.getKeyAction(keyCode, event) == ButtonHelper.KEY_ACTION_SELECT) {
            actionListener?.onShowPreferenceCenter(true)
        }
        if (view.id == R.id.tv_close_banner && ButtonHelper.getKeyAction(keyCode, event) == ButtonHelper.KEY_ACTION_SELECT) {
            actionListener?.onBannerAction(13)
        }
        if (view.id == R.id.tv_close_banner_text && ButtonHelper.getKeyAction(keyCode, event) == ButtonHelper.KEY_ACTION_SELECT) {
            actionListener?.onBannerAction(16)
        }
        if (view.id == R.id.btn_VL_link_TV && ButtonHelper.getKeyAction(keyCode, event) == ButtonHelper.KEY_ACTION_SELECT) {
            actionListener?.onBannerAction(15)
            return true
        }
        return false
    }

    /**
     * Whatever the helper is reading stops when the fragment pauses. An Exception from stopping is
     * logged and not rethrown.
     */
    override fun onPause() {
        super.onPause()
        try {
            val context = fragmentActivity
            if (context != null) {
                accessibilityHelper?.stopReading(context)
            }
        } catch (e: Exception) {
            OTLogger.logError("OTBannerTVFragment", "Error stopping accessibility reading: " + e.message)
        }
    }

    /**
     * Runs after onCreateView, so both detail scans see the visibilities set by setupBannerUi. The
     * last visible detail view has its down focus pinned, and the first visible text becomes the
     * default entry point into the pane. When no initial button was preset, the banner title and
     * the accessibility description are announced together, separated by a period.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ButtonHelper.setupTvView(view, fragmentActivity)
        lockFocusOnLastVisibleItem()
        findFirstVisibleDetailItem()
        if (focusedButtonIndex == 0) {
            val context = fragmentActivity
            if (context != null) {
                val text = tvBannerTitle.text
                val description = bannerProperty?.accessibilityDescription
                AccessibilityHelper.announce(context, "$text. $description")
            }
        }
    }

    /**
     * Focuses the first visible button in the order TvBannerUtils.buttons holds them. With none
     * visible, it falls back to the close icon, then the close text, recording in closeFocusable
     * whether a close control took focus. When a button is focused, closeFocusable is left
     * untouched.
     */
    fun focusFirstVisibleButton(closeButtonProperty: CloseButtonProperty) {
        val firstVisibleButton = TvBannerUtils.buttons.map { it.button }
            .firstOrNull { it.visibility == View.VISIBLE }
        if (firstVisibleButton != null) {
            firstVisibleButton.requestFocus()
            return
        }
        if (closeButtonProperty.closeIconVisibility == View.VISIBLE) {
            closeFocusable = true
            bannerClose.requestFocus()
            return
        }
        if (closeButtonProperty.closeTextButtonProperty.visibility == View.VISIBLE) {
            closeFocusable = true
            btnCloseText.requestFocus()
            return
        }
        closeFocusable = false
    }

    fun hideProgressBar() {
        try {
            progressBar.visibility = View.GONE
        } catch (e: Exception) {
            OTLogger.logError("OTBannerTVFragment", "Error hiding progress bar: " + e.message)
        }
    }

    /**
     * Estimates whether the detail text overflows, then writes next-focus ids so D-pad moves pass
     * through the redirector views only when the pane needs focus. It is posted from
     * setupBannerUi, so measured heights and the scroll view's height are available. It ends by
     * deciding whether the scroll view and detail views are focusable at all.
     */
    private fun setupFocusNavigation() {
        // The summed measured heights are multiplied by the font scale. For example, heights of
        // 120 and 40 with the rest at 0 and a scale of 1.3 give 208, which overflows a 200-pixel
        // scroll view; at a scale of 1.0 the sum of 160 would fit.
        val fontScale = resources.configuration.fontScale
        val contentHeight = listOf(
            tvBannerDesc.measuredHeight,
            tvBannerTitle.measuredHeight,
            iabDesc.measuredHeight,
            iabTitle.measuredHeight,
            bannerDescriptionTextAfterDesc.measuredHeight,
            bannerDescriptionTextAfterDPD.measuredHeight,
            bannerDescriptionTextAfterTitle.measuredHeight
        ).sumOf { it.toDouble() } * fontScale
        contentOverflows = contentHeight > nestedScrollView.height
        val context = fragmentActivity
        if (context != null) {
            val descriptionHasLink = bannerProperty?.descriptionTextProperty?.text?.contains("href") == true
            val isAccessibilityOn = accessibilityHelper?.getAccessibilityManager(context) != null
            // The detail pane takes part in focus navigation when its content needs scrolling or reading.
            val focusDetailPane = contentOverflows || descriptionHasLink || isAccessibilityOn
            // With accessibility off, left from a close control enters the text pane through the
            // out-of-button redirector when there is overflow or a link; otherwise left keeps
            // focus on the control.
            if (accessibilityHelper!!.getAccessibilityManager(context) == null && (contentOverflows || descriptionHasLink)) {
                FocusHelper.setNextFocusLeft(btnCloseText, R.id.banner_accessibility_out_of_button)
                FocusHelper.setNextFocusLeft(bannerClose, R.id.banner_accessibility_out_of_button)
            }
            if (accessibilityHelper!!.getAccessibilityManager(context) == null && !contentOverflows && !descriptionHasLink) {
                FocusHelper.setNextFocusLeft(btnCloseText, btnCloseText.id)
                FocusHelper.setNextFocusLeft(bannerClose, bannerClose.id)
            }
            // With accessibility on, left from a close control goes to the banner title and up
            // stays put, whatever the content.
            if (isAccessibilityOn) {
                FocusHelper.setNextFocusLeft(btnCloseText, R.id.banner_title_tv)
                FocusHelper.setNextFocusLeft(bannerClose, R.id.banner_title_tv)
                btnCloseText.nextFocusUpId = btnCloseText.id
                bannerClose.nextFocusUpId = bannerClose.id
            }
            // A focusable QR code, which needs accessibility on, never passes focus right. Left
            // from it leads into the pane when the pane takes focus.
            if (isAccessibilityOn && isQrCodeVisible()) {
                if (focusDetailPane) {
                    FocusHelper.setNextFocusLeft(qrCodeLyt, R.id.banner_accessibility_out_of_button)
                }
                FocusHelper.setNextFocusRight(qrCodeLyt, qrCodeLyt.id)
            }
            if (isAccessibilityOn && focusDetailPane) {
                tvBannerTitle.nextFocusForwardId = R.id.banner_accessibility_out_of_button
                tvBannerTitle.nextFocusDownId = R.id.banner_accessibility_out_of_button
            }
            // Bottom row: up from any visible button leads into the text pane, and down and
            // forward stay put. The row's first visible button does not pass focus left and its
            // last visible button does not pass focus right.
            if (buttonsAtBottom) {
                val buttons = TvBannerUtils.buttons.map { it.button }
                var firstVisibleLocked = false
                for (button in buttons) {
                    if (button.visibility == View.VISIBLE) {
                        button.nextFocusUpId = R.id.banner_accessibility_out_of_button
                        button.nextFocusDownId = button.id
                        button.nextFocusForwardId = button.id
                        if (!firstVisibleLocked) {
                            FocusHelper.setNextFocusLeft(button, button.id)
                            firstVisibleLocked = true
                        }
                    }
                }
                val lastVisibleButton = buttons.lastOrNull { it.visibility == View.VISIBLE }
                if (lastVisibleButton != null) {
                    FocusHelper.setNextFocusRight(lastVisibleButton, lastVisibleButton.id)
                }
                // Down and forward from the close controls go into the text pane when it takes
                // focus and no QR code is shown. Otherwise, with accessibility off, down goes into
                // the pane when it takes focus, or else to the down redirector, which returns to
                // the last button; forward always goes to that redirector.
                if (focusDetailPane && !isQrCodeVisible()) {
                    closeIconText.nextFocusDownId = R.id.banner_accessibility_out_of_button
                    btnCloseText.nextFocusDownId = R.id.banner_accessibility_out_of_button
                    bannerClose.nextFocusDownId = R.id.banner_accessibility_out_of_button
                    btnCloseText.nextFocusForwardId = R.id.banner_accessibility_out_of_button
                    bannerClose.nextFocusForwardId = R.id.banner_accessibility_out_of_button
                    closeIconText.nextFocusForwardId = R.id.banner_accessibility_out_of_button
                } else if (accessibilityHelper!!.getAccessibilityManager(context) == null) {
                    btnCloseText.nextFocusDownId = if (focusDetailPane) R.id.banner_accessibility_out_of_button
                    else R.id.banner_detail_down_focus_redirector
                    bannerClose.nextFocusDownId = if (focusDetailPane) R.id.banner_accessibility_out_of_button
                    else R.id.banner_detail_down_focus_redirector
                    btnCloseText.nextFocusForwardId = R.id.banner_detail_down_focus_redirector
                    bannerClose.nextFocusForwardId = R.id.banner_detail_down_focus_redirector
                } else if (isAccessibilityOn && !isQrCodeVisible()) {
                    closeIconText.nextFocusDownId = R.id.banner_detail_down_focus_redirector
                    btnCloseText.nextFocusDownId = R.id.banner_detail_down_focus_redirector
                    bannerClose.nextFocusDownId = R.id.banner_detail_down_focus_redirector
                    btnCloseText.nextFocusForwardId = R.id.banner_detail_down_focus_redirector
                    bannerClose.nextFocusForwardId = R.id.banner_detail_down_focus_redirector
                    closeIconText.nextFocusForwardId = R.id.banner_detail_down_focus_redirector
                }
                // With accessibility on, down from the shown QR code returns to the buttons
                // through the down redirector.
                if (isAccessibilityOn && isQrCodeVisible()) {
                    qrCodeLyt.nextFocusDownId = R.id.banner_detail_down_focus_redirector
                }
            } else {
                // Right column: left from each visible button leads into the pane only when the
                // pane takes focus, and right always stays on the button. lastVisibleButton starts
                // at the first listed button and ends as the last visible one.
                val buttons = TvBannerUtils.buttons.map { it.button }
                var lastVisibleButton: Button? = buttons.firstOrNull()
                for (button in buttons) {
                    if (button.visibility == View.VISIBLE) {
                        if (focusDetailPane) {
                            FocusHelper.setNextFocusLeft(button, R.id.banner_accessibility_out_of_button)
                        } else {
                            FocusHelper.setNextFocusLeft(button, button.id)
                        }
                        FocusHelper.setNextFocusRight(button, button.id)
                        lastVisibleButton = button
                    }
                }
                if (lastVisibleButton != null) {
                    // Down from the last visible button goes to the QR code only when
                    // accessibility is on and the code is shown, and the code then keeps down
                    // focus. In every other case, down and forward stay on that button.
                    if (isQrCodeVisible()) {
                        if (accessibilityHelper!!.getAccessibilityManager(context) != null) {
                            lastVisibleButton.nextFocusDownId = qrCodeLyt.id
                            qrCodeLyt.nextFocusDownId = qrCodeLyt.id
                        } else {
                            lastVisibleButton.nextFocusForwardId = lastVisibleButton.id
                            lastVisibleButton.nextFocusDownId = lastVisibleButton.id
                        }
                    } else {
                        lastVisibleButton.nextFocusForwardId = lastVisibleButton.id
                        lastVisibleButton.nextFocusDownId = lastVisibleButton.id
                    }
                }
            }
        }
        // The close control counts as focusable when the icon is visible, when the text button is
        // visible, or when the close link is enabled.
        val closeButtonProperty = bannerProperty?.closeButtonProperty
        closeFocusable = if (closeButtonProperty == null || closeButtonProperty.closeIconVisibility != View.VISIBLE) {
            if (closeButtonProperty?.closeTextButtonProperty?.visibility == View.VISIBLE) {
                true
            } else {
                java.lang.Boolean.parseBoolean(closeButtonProperty?.closeTextButtonProperty?.linkEnabled)
            }
        } else {
            true
        }
        val hasLink = bannerProperty?.descriptionTextProperty?.text?.contains("href") == true
        val accessibilityEnabled =
            fragmentActivity?.let { accessibilityHelper?.getAccessibilityManager(it) } != null
        // With nothing to close, nothing to scroll and no link, the scroll view is taken out of
        // focus so D-pad moves stay among the buttons.
        if (!closeFocusable && !contentOverflows && !hasLink) {
            OTLogger.logMessage(
                "OTTVBanner",
                "Banner content is not scrollable, setting focus to button layout $closeFocusable"
            )
            nestedScrollView.isFocusable = false
            nestedScrollView.isFocusableInTouchMode = false
            return
        }
        // Reaching this point with no overflow and no link means a close control is focusable. If
        // accessibility is also off, focusability is left as the layout set it.
        if (!contentOverflows && !hasLink && !accessibilityEnabled) {
            return
        }
        // Otherwise the scroll view and every detail view become focusable, and the detail views
        // start tracking the last focused text.
        nestedScrollView.isFocusable = true
        nestedScrollView.isFocusableInTouchMode = true
        makeDetailViewsFocusable(focusableViews)
    }

    /**
     * Scans focusableViews from the front and stores the first visible TextView whose parent group
     * is also visible. The scroll view at the front is not a TextView, so it is passed over. If
     * nothing qualifies, firstFocusedDetailViewItem is left as it was.
     */
    fun findFirstVisibleDetailItem() {
        val size = focusableViews.size
        for (index in 0 until size) {
            val view = focusableViews[index]!!
            if (view.visibility == View.VISIBLE) {
                OTLogger.logMessage("pcTvDownFocusLockedView", "OTBannerTVFragmentChecking the first visible item $index")
                OTLogger.logMessage(
                    "pcTvDownFocusLockedView",
                    "OTBannerTVFragmentChecking the first visible item " + view.javaClass.name
                )
                if (view is TextView && setFirstFocusedItem(view)) {
                    return
                }
            }
        }
    }

    /**
     * A view inside a hidden parent group is rejected with false so the caller keeps scanning. A
     * parent that is not a ViewGroup does not block the view.
     */
    fun setFirstFocusedItem(view: TextView): Boolean {
        val parent = view.parent
        if (parent is ViewGroup && parent.visibility != View.VISIBLE) {
            return false
        }
        OTLogger.logMessage(
            "pcTvDownFocusLockedView",
            "OTBannerTVFragmentFirst visible view , view : " + view.javaClass.name
        )
        firstFocusedDetailViewItem = view
        return true
    }

    /**
     * Uses the same parent-visibility check as setFirstFocusedItem. With bottom buttons, down and
     * forward from the view go to the down redirector, which hands focus to the last focused
     * button. With right-side buttons they stay on the view, so the bottom of the pane keeps
     * focus.
     */
    fun lockDownFocus(view: View): Boolean {
        val parent = view.parent
        if (parent is ViewGroup && parent.visibility != View.VISIBLE) {
            return false
        }
        OTLogger.logMessage(
            "pcTvDownFocusLockedView",
            "OTBannerTVFragmentLocked the Focus to the last visible item confirmed , view : " + view.javaClass.name
        )
        if (buttonsAtBottom) {
            view.nextFocusDownId = R.id.banner_detail_down_focus_redirector
            view.nextFocusForwardId = R.id.banner_detail_down_focus_redirector
        } else {
            view.nextFocusDownId = view.id
            view.nextFocusForwardId = view.id
        }
        return true
    }

    /**
     * The listener records only a focused TextView, since the list's first entry is the
     * NestedScrollView.
     */
    fun makeDetailViewsFocusable(views: ArrayList<View?>) {
        // Setting a listener here replaces any focus listener the view already had.
        for (index in views.size downTo 1) {
            val view = views[index - 1]
            view?.isFocusable = true
            view?.isFocusableInTouchMode = true
            view?.setOnFocusChangeListener { focusedView, hasFocus ->
                if (hasFocus) {
                    (focusedView as? TextView)?.let { firstFocusedDetailViewItem = it }
                }
            }
        }
    }

    /**
     * Does nothing unless the logo is enabled. In local-logo mode, or in offline mode with no
     * connection, only the pcLogo drawable from otConfiguration is used, and the logo stays as
     * inflated when that drawable is absent. Otherwise the configured URL is loaded, through a
     * proxy URL string when OTCustomConfigurator supplies one. A malformed URL leaves the proxy
     * null while the direct URL is still passed along with R.drawable.ic_ot.
     */
    fun setBannerLogo(property: BannerProperty) {
        if (property.logoProperty.showLogo) {
            if (NetworkStatusHelper.useLocalLogo(fragmentActivity)) {
                val configuration = otConfiguration
                if (configuration != null && configuration.pcLogo != null) {
                    bannerLogo.setImageDrawable(configuration.pcLogo)
                    return
                }
            } else {
                if (NetworkStatusHelper.isOfflineModeEnabled(fragmentActivity)) {
                    if (!NetworkConnectivityHelper.isConnected(fragmentActivity!!)) {
                        val configuration = otConfiguration
                        if (configuration != null && configuration.pcLogo != null) {
                            bannerLogo.setImageDrawable(configuration.pcLogo)
                            return
                        }
                        return
                    }
                }
                val logoUrl = property.logoProperty.url
                val proxyDomainURLString = try {
                    val logo = OTProxyType.BannerLogo(URL(logoUrl))
                    OTCustomConfigurator.getProxyDomainURLString(logo)
                } catch (e: MalformedURLException) {
                    OTLogger.logError("TV_BANNER", "Error while fetching Banner Logo using proxy" + e.message)
                    null
                }
                ImageLoaderExt.loadImage(R.drawable.ic_ot, 10000, bannerLogo, proxyDomainURLString, logoUrl, "Banner")
            }
        }
    }

    /**
     * Uses the numbering of lastFocusedButton. 0 falls back to focusFirstVisibleButton when the
     * close property exists, and numbers outside 0 to 4 request nothing.
     */
    fun requestFocusOnButton(buttonIndex: Int) {
        if (buttonIndex != 0) {
            if (buttonIndex == 1) {
                btnAcceptTV.requestFocus()
                return
            }
            if (buttonIndex == 2) {
                btnRejectTV.requestFocus()
                return
            }
            if (buttonIndex == 3) {
                btnManagePrefTV.requestFocus()
                return
            }
            if (buttonIndex == 4) {
                btnVendorListLinkTV.requestFocus()
                return
            }
        } else {
            val closeButtonProperty = bannerProperty?.closeButtonProperty
            if (closeButtonProperty != null) {
                focusFirstVisibleButton(closeButtonProperty)
            }
        }
    }

    /**
     * On gaining focus, focused styling is applied only if the property has both a focused
     * background colour and a focused text colour; otherwise the icon keeps its look. On losing
     * focus, the icon and its text label are reset using the description text colour.
     */
    fun updateCloseButton(hasFocus: Boolean, buttonProperty: ButtonProperty) {
        val textColor = bannerProperty?.descriptionTextProperty?.textColor
        if (hasFocus) {
            if (!CommonUtils.isNullOrEmpty(buttonProperty.focusedBackgroundColor) &&
                !CommonUtils.isNullOrEmpty(buttonProperty.focusedTextColor)
            ) {
                ButtonHelper.updateCloseIconFocus(true, buttonProperty, bannerClose, textColor)
            }
            return
        }
        ButtonHelper.updateCloseIconFocus(false, buttonProperty, bannerClose, textColor)
        closeIconText.setTextColor(Color.parseColor(textColor))
    }

    /**
     * Shows the QR block only when the policy link enables the QR code, its URL is non-empty and
     * MobileDataUtils allows it for this banner; otherwise the block is GONE. Any Exception along
     * the way is logged, so visibility changes made before it stay in place.
     */
    fun setQRCodeIfConfigured(property: BannerProperty) {
        try {
            val policyLinkProperty = property.policyLinkProperty
            val qrCodeUrl = policyLinkProperty.url
            val showQrCode = ConsentHelper.isEnabled(policyLinkProperty.showQrCode) &&
                !CommonUtils.isNullOrEmpty(qrCodeUrl) &&
                MobileDataUtils.shouldShowQrCode(activity, "OT_BANNER")
            qrCodeLyt.visibility = if (showQrCode) View.VISIBLE else View.GONE
            if (showQrCode) {
                val context = fragmentActivity
                if (context != null && accessibilityHelper?.getAccessibilityManager(context) != null) {
                    qrCodeLyt.isFocusable = true
                    qrCodeLyt.isFocusableInTouchMode = true
                    qrCodeLyt.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                }
                // The right-hand button column is made visible whenever a QR code is shown,
                // regardless of buttonsAtBottom.
                linearLayoutButtonRight.visibility = View.VISIBLE
                val hostActivity = activity
                if (hostActivity != null) {
                    OTQRCodeUtils.setQRCode(
                        qrCodeUrl,
                        hostActivity,
                        property.backgroundColor,
                        property.descriptionTextProperty.textColor,
                        qrCode
                    )
                }
                // The QR label and its colour change only when non-empty values are configured;
                // otherwise the inflated values remain.
                policyLinkProperty.qrCodeTextProperty.text
                    ?.takeUnless { CommonUtils.isNullOrEmpty(it) }
                    ?.let { qrCodeText.text = it }
                property.descriptionTextProperty.textColor
                    ?.takeUnless { CommonUtils.isNullOrEmpty(it) }
                    ?.let { qrCodeText.setTextColor(Color.parseColor(it)) }
                // The content description fills the "<X>" placeholder, matched in any letter case,
                // with the label. For example, an aria label "Scan <x> code" with the label
                // "policy" gives "Scan policy code".
                qrCodeText.text?.toString()?.let { label ->
                    qrCodeLyt.contentDescription = property.qrCodeAriaLabel.replace("<X>", label, ignoreCase = true)
                }
            }
        } catch (e: Exception) {
            OTLogger.logError("TV_BANNER", "setQRCodeIfConfigured() : $e")
        }
    }
}
