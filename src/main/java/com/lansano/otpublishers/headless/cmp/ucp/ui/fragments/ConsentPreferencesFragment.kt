/*
 * Shows the universal consent preference screen as a bottom sheet. onCreate builds the SDK and
 * takes its UCP data handler. onCreateView inflates the layout, loads UI properties from
 * UcpConfigLoader, and fills in the title, the texts and a list of purpose groups. The list
 * adapter gets this fragment as its event listener along with the same data handler, so choices
 * made in the list go through that handler while the sheet is open. The save button calls
 * saveConsent and then dismisses; the close icon, a back-key release and event 1 dismiss without
 * calling saveConsent.
 */
package com.lansano.otpublishers.headless.cmp.ucp.ui.fragments

import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Internal.Helper.UcPurposesDataHandler
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.Helper.HtmlTextHelper
import com.lansano.otpublishers.headless.UI.UIProperty.UcUiProperties
import com.lansano.otpublishers.headless.UI.UiEventListener
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.cmp.UcpConfigLoader
import com.lansano.otpublishers.headless.cmp.ucp.ui.adapters.PurposeGroupAdapter

/*
* This dialog fragment shows preference list
* This used in universal consent
* */
class ConsentPreferencesFragment : BottomSheetDialogFragment(), View.OnClickListener,
    UiEventListener {

    private lateinit var recyclerView: RecyclerView
    private lateinit var saveConsentPreferences: Button
    private lateinit var title: TextView
    private lateinit var mainText: TextView
    private lateinit var mainInfoText: TextView
    private lateinit var closeConsentPref: ImageView
    private lateinit var headerDivider: View
    /**
     * This is only set once the sheet is shown. Until then it is null, and onConfigurationChanged
     * passes that null to applyDialogLayout.
     */
    private var dialog: BottomSheetDialog ?= null
    private lateinit var otPoweredByLogo: TextView
    private var uiProperties: UcUiProperties? = null
    private var viewContext: Context? = null
    /**
     * Built in onCreate only when getContext returns non-null. onClick dereferences it with !!, so
     * the save action depends on that having happened.
     */
    private var sdk: OTPublishersHeadlessSDK? = null
    var uiHelper: HtmlTextHelper? = null
    /**
     * If this is null, no adapter is created and the list shows nothing.
     */
    private var ucpHandler: UcPurposesDataHandler? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Keeps this fragment instance, together with its sdk and handler, across configuration
        // changes.
        retainInstance = true

        super.getContext()?.apply {
            sdk = if (sdk == null) {
                OTPublishersHeadlessSDK(this)
            } else {
                sdk
            }
        }

        sdk?.let { ucpHandler = it.getUcpHandler() }

        uiHelper = HtmlTextHelper()

        MobileDataUtils.initMobileData(this, activity, "OT_UC_PURPOSES")

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        // The dialog is stored and configured in the show listener. Outside touches and cancel are
        // turned off, so only the key listener and the buttons close it.
        dialog.setOnShowListener {

            this.dialog = it as BottomSheetDialog

            if (uiHelper != null) {
                HtmlTextHelper.applyDialogLayout(activity, this.dialog)
            }

            this.dialog?.setCancelable(false)
            this.dialog?.setCanceledOnTouchOutside(false)
            // Returning true consumes every key event. A back-key release dismisses the sheet, and
            // all other keys are swallowed with no effect.
            this.dialog?.setOnKeyListener { _, keyCode, keyEvent ->
                if (keyEvent.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss()
                }
                true
            }
        }
        return dialog
    }

    fun onCloseClick(view: View) {
        dismiss()
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val context = super.getContext()
        viewContext = context

        if (context != null) {
            // When CommonUtils reports that the context needs it, the layout is inflated through
            // an AppCompat light theme wrapper.
            val view = if (CommonUtils.needsThemeWrapper(context)) {
                val wrapper =
                    ContextThemeWrapper(context, R.style.Theme_AppCompat_Light_NoActionBar)
                inflater.cloneInContext(wrapper)
                    .inflate(R.layout.fragment_ot_uc_purposes, container, false)
            } else {
                inflater.inflate(R.layout.fragment_ot_uc_purposes, container, false)
            }
            HtmlTextHelper.applyDialogLayout(context, null)

            bindViews(view)

            saveConsentPreferences.setOnClickListener(this)
            closeConsentPref.setOnClickListener(this)
            uiProperties = UcpConfigLoader.loadUiProperties(context)

            title.text = uiProperties?.titleText

            title.setTextColor(Color.DKGRAY)

            val pfPref = uiProperties?.preferencesTitle
            // The title is shown only when preferencesTitle exists and its visibility string
            // equals "true" ignoring case. For example, "TRUE" shows it, while "yes" or a null
            // entry hides it.
            mainText.visibility =
                if(pfPref != null && true.toString().equals(pfPref.visibility, ignoreCase = true))
                    View.VISIBLE else View.GONE
            mainText.setTextColor(Color.DKGRAY)
            if (uiHelper != null) {
                HtmlTextHelper.setHtmlText(context,
                    mainText,
                    pfPref?.text)
            }

            val info = uiProperties?.mainInfoText
            mainInfoText.visibility =
                if(info != null && true.toString().equals(info.visibility, ignoreCase = true))
                    View.VISIBLE else View.GONE
            mainInfoText.setTextColor(Color.DKGRAY)
            if (uiHelper != null) {
                HtmlTextHelper.setHtmlText(context,
                    mainInfoText,
                    info?.text)
            }

            otPoweredByLogo.visibility =
                if(uiProperties?.showPoweredBy == true)
                    View.VISIBLE else View.GONE
            otPoweredByLogo.text = requireContext().getString(R.string.ot_powered_by_one_trust)

            // The divider is hidden only for a non-null, empty group list. A null list leaves it
            // visible.
            if (uiProperties?.purposeGroups?.isEmpty() == true) {
                headerDivider.visibility = View.GONE
            }

            // The adapter is created only when a UCP handler exists. Otherwise null is assigned to
            // the list.
            val adapter = ucpHandler?.let {
                PurposeGroupAdapter(
                    context,
                    uiProperties,
                    this, it)
            }
            recyclerView.adapter = adapter

            saveConsentPreferences.background.setTint(resources.getColor(R.color.colorPrimaryOT));
            saveConsentPreferences.setTextColor(resources.getColor(R.color.whiteOT))
            saveConsentPreferences.text = "Save My Choices"


            return view
        } else {
            // Without a context, the layout is returned unbound. The lateinit views stay unset and
            // no listeners are attached.
            return inflater.inflate(R.layout.fragment_ot_uc_purposes, container, false);
        }

    }

    private fun bindViews(view: View) {
        recyclerView = view.findViewById(R.id.consent_preferences_list)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        title = view.findViewById(R.id.title)
        saveConsentPreferences = view.findViewById(R.id.btn_save_consent_preferences)
        mainText = view.findViewById(R.id.consent_preferences_title)
        mainInfoText = view.findViewById(R.id.consent_preferences_description)
        closeConsentPref = view.findViewById(R.id.close_cp)
        headerDivider = view.findViewById(R.id.header_rv_divider)
        // This listener is replaced by setOnClickListener(this) in onCreateView. Both paths end in
        // dismiss.
        closeConsentPref.setOnClickListener {
            onCloseClick(it)
        }

        otPoweredByLogo = view.findViewById(R.id.view_powered_by_logo)
    }

    /**
     * Reapplies the dialog layout for the new configuration, using the stored dialog, which may
     * still be null.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (uiHelper != null)
            HtmlTextHelper.applyDialogLayout(activity, dialog)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_save_consent_preferences -> {
                // Commits the consent choices through the SDK before closing the sheet.
                sdk!!.saveConsent("UC Preference Center - Confirm")
                dismiss()
            }
            R.id.close_cp -> {
                dismiss()
            }
        }
    }

    override fun refreshOnEvent(eventId: Int) {
        // Event 1 closes this screen
        when (eventId) {
            1 -> dismiss()
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
