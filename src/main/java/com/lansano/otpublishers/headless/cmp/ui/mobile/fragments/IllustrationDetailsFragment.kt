/*
 * Shows a bottom sheet that lists the IAB illustrations of one consent group. newInstance stores
 * the configuration and group JSON on the instance and the PcDataModel in a companion field that
 * every instance shares, and setSdk must be called before onCreate or the dialog dismisses itself.
 * onCreateView chooses which SharedPreferences store holds the vendor data (the default CMP store,
 * a multi-profile store or a single-profile store) and builds the illustration UI property from
 * that data into pcData. It then inflates the layout, runs applyStyles and fills the title, group
 * name and RecyclerView adapter from the group JSON. onCreateDialog styles the sheet once it is
 * shown, and both the back key and the back arrow dismiss it.
 */
package com.lansano.otpublishers.headless.cmp.ui.mobile.fragments

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.Internal.CommonUtils
import com.lansano.otpublishers.headless.Internal.InternalUtils
import com.lansano.otpublishers.headless.Internal.Helper.SharedPrefsHelper
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Internal.Preferences.MultiProfilePreferences
import com.lansano.otpublishers.headless.Internal.Preferences.OTPreferenceHelper
import com.lansano.otpublishers.headless.Internal.Preferences.ProfilePreferences
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.Public.OTPublishersHeadlessSDK
import com.lansano.otpublishers.headless.UI.Helper.HtmlTextHelper
import com.lansano.otpublishers.headless.UI.UIProperty.IllustrationUIHelper
import com.lansano.otpublishers.headless.UI.UIProperty.PCUIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.TextProperty
import com.lansano.otpublishers.headless.UI.UIProperty.UIProperty
import com.lansano.otpublishers.headless.UI.UIProperty.UIPropertyFactory
import com.lansano.otpublishers.headless.UI.UIProperty.UIPropertyHelper
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.cmp.CmpDataProvider
import com.lansano.otpublishers.headless.cmp.CmpGlobals
import com.lansano.otpublishers.headless.cmp.ui.CmpUiUtils
import com.lansano.otpublishers.headless.cmp.ui.datamodels.PcDataModel
import com.lansano.otpublishers.headless.cmp.ui.mobile.adapters.IabIllustrationAdapter

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Bottom sheet that displays the list of IAB illustration details of a group.
 */
internal class IllustrationDetailsFragment : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * Set to the host context at the start of onCreateView and later used to build
     * CmpDataProvider, the LinearLayoutManager and the adapter, so the list stays empty while it
     * is null.
     */
    var fragmentContext: Context? = null

    private lateinit var bottomSheetDialog: BottomSheetDialog

    private lateinit var vendorDetailHeader: RelativeLayout

    private lateinit var vdLinearLyt: LinearLayout

    private lateinit var vendorDetailContent: RelativeLayout

    private lateinit var illustrationDetailBack: ImageView

    private lateinit var iabIllustrationTitle: TextView

    private lateinit var iabIllustrationGroupName: TextView

    private lateinit var illustrationDetails: RecyclerView

    /**
     * Built in onCreateView from the stored vendor data; it stays null when that data is empty, in
     * which case applyStyles changes nothing and no adapter is attached.
     */
    private var illustrationProperty: UIProperty? = null

    private var otConfiguration: OTConfiguration? = null

    /**
     * Created in onCreateView just before applyStyles, so a non-null value also marks that the
     * view exists; bottom sheet styling and custom fonts are applied only then.
     */
    private var uiHelper: HtmlTextHelper? = null

    /**
     * Filled by applyStyles from the details description text property; the adapter falls back to
     * "#000000" while it is null.
     */
    private var descriptionTextColor: String? = null

    /**
     * Group passed to newInstance; onCreateView reads its "groupName" and "iabIllustrations"
     * entries.
     */
    private var groupJson: JSONObject? = null

    /**
     * Assigned only through setSdk, and onCreate dismisses the dialog when it is still null.
     */
    private var sdk: OTPublishersHeadlessSDK? = null

    /**
     * Copied from pcData when that model carries a PC UI property; applyStyles checks
     * isInitialized before reading it.
     */
    private lateinit var pcUIProperty: PCUIProperty

    /**
     * Dismisses the dialog when the back arrow is clicked.
     * @param v is the clicked View
     */
    override fun onClick(v: View) {
        // Only the back arrow registers this listener, but the ID check keeps other views from
        // dismissing the sheet.
        if (v.id == R.id.iab_illustration_detail_back) {
            dismiss()
        }
    }

    /**
     * On Configuration change, reapply bottom sheet styles.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // uiHelper is non-null only after onCreateView, so restyling is skipped before the view
        // has been built.
        if (null != uiHelper) {
            HtmlTextHelper.applyBottomSheetStyle(activity, bottomSheetDialog)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Retaining the instance keeps sdk, otConfiguration and groupJson across configuration
        // changes, whereas a fragment rebuilt from scratch would have sdk null and be dismissed
        // below.
        retainInstance = true

        /* We are making sure that, we do not recreate an instance of the DF
           if the [OTPublishersHeadlessSDK] instance does not exist. */
        if (sdk == null)
            dismiss()

        // The tag matches the "string" argument put in the bundle by newInstance.
        MobileDataUtils.setupDialogFragment(this, activity, "OT_IAB_ILLUSTRATION_DETAILS_TAG")
    }

    /**
     * Inflates the layout, loads the illustration data from the stored vendor data
     * and binds it to the views.
     */
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?
    ): View? {
        fragmentContext = context
        var inflaterTemp = inflater
        val themeId = HtmlTextHelper.getOTThemeId(requireContext(), otConfiguration)

        /*
            Get shared preferences
         */
        val sharedPreferencesOTCMP = requireContext()
            .getSharedPreferences(
                "com.lansano.otpublishers.headless.preference.OT_CMP_DEFAULT_USER",
                Context.MODE_PRIVATE
            )
        // This flag decides both where the multi-profile setting is read and which preference
        // wrapper is created below.
        val isDotPrefixEnabled = CmpGlobals.isDotPrefixEnabled
        var preferencesOT: SharedPreferences? = sharedPreferencesOTCMP

        // Inside this branch the dot prefix is on, so the setting is read from the
        // ".OT_CMP_DEFAULT_USER" store; when it is off the value starts as false and the else
        // branch below reads "OTT_DEFAULT_USER" instead.
        val isMultiProfile = if (isDotPrefixEnabled) {
            val commonData = (if (isDotPrefixEnabled) OTPreferenceHelper(
                requireContext(), ".OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE
            ) else OTPreferenceHelper(
                requireContext(), "OTT_DEFAULT_USER", Context.MODE_PRIVATE
            )).getPreferences()
            SharedPrefsHelper.getBoolean(false, commonData, "OT_ENABLE_MULTI_PROFILE")
        } else {
            false
        }
        var activeProfileId: String?
        // Set when a profile specific preference store has been created
        var hasActiveProfile = isMultiProfile

        // Outcomes: dot prefix on with the setting true gives a MultiProfilePreferences; dot
        // prefix off with the setting true in "OTT_DEFAULT_USER" gives a ProfilePreferences and
        // sets hasActiveProfile; otherwise the loader is null and preferencesOT stays the default
        // CMP store.
        val preferenceLoader = if (isMultiProfile) {
            // A missing active profile ID is read as an empty string.
            activeProfileId = sharedPreferencesOTCMP.getString("OT_ACTIVE_PROFILE_ID", "")
            OTLogger.log("OTCMP", Log.DEBUG, "activeprofileId = $activeProfileId")
            MultiProfilePreferences(requireContext(), sharedPreferencesOTCMP, activeProfileId)
        } else {
            val commonData = (if (isDotPrefixEnabled) OTPreferenceHelper(
                requireContext(), ".OT_CMP_DEFAULT_USER", Context.MODE_PRIVATE
            ) else OTPreferenceHelper(
                requireContext(), "OTT_DEFAULT_USER", Context.MODE_PRIVATE
            )).getPreferences()
            val isMultiProfile = SharedPrefsHelper.getBoolean(false, commonData, "OT_ENABLE_MULTI_PROFILE")
            if (isMultiProfile) {
                hasActiveProfile = true
                activeProfileId = sharedPreferencesOTCMP.getString("OT_ACTIVE_PROFILE_ID", "")
                ProfilePreferences(requireContext(), sharedPreferencesOTCMP, activeProfileId)
            } else {
                null
            }
        }
        if (isDotPrefixEnabled && hasActiveProfile) {
            // The safe cast leaves preferencesOT null if the loader is not a
            // MultiProfilePreferences, and the !! on the next read then throws. In the else branch
            // of isMultiProfile the loader is a ProfilePreferences, so this cast fails exactly
            // when isDotPrefixEnabled is true and that branch was taken.
            preferencesOT = preferenceLoader as? MultiProfilePreferences
        } else if (hasActiveProfile) {
            // Reached only when the dot prefix is off and the setting was found true in the else
            // branch, where the loader was built as a ProfilePreferences.
            preferencesOT = preferenceLoader as ProfilePreferences
        }
        //Get the vendor data JSONObject from Shared Pref.
        val ottData: String? = preferencesOT!!.getString("OT_CMP_VENDOR_DATA", "")
        if (!ottData.isNullOrEmpty()) {
            val vendorDetailApiUIData =
                JSONObject(ottData)

            // Set Text Data and styling for UI elements
            val uiPropertyHelper = UIPropertyHelper(requireContext())
            // Uses fragmentContext, which was set at the top of this method.
            val cmpDataProvider = CmpDataProvider(themeId, this.fragmentContext)

            val iabUiPropertyHelper = IllustrationUIHelper(
                themeId, requireContext()
            )

            // Inside apply, this is the shared pcData; the raw property from the vendor JSON is
            // merged by the factory with the helper's illustration and common properties, and the
            // merged result is also kept in illustrationProperty.
            pcData!!.apply {
                illustrationsUIProperty = cmpDataProvider.getIllustrationsData(vendorDetailApiUIData, true, this)
                illustrationsUIProperty = UIPropertyFactory.getIllustrationsUIProperty(
                    uiPropertyHelper.getIllustrationsProperty(),
                    illustrationsUIProperty,
                    uiPropertyHelper.getCommonProperty()
                )
                illustrationProperty = illustrationsUIProperty
            }
            // pcUIProperty is lateinit. If it is never set here, applyStyles leaves the title and
            // group name with their layout styling.
            if (null != pcData && null != pcData!!.pcUIProperty) {
                pcUIProperty = pcData!!.pcUIProperty!!
            }
        }
        val hostContext = requireContext()
        // In dark theme the inflater is cloned with a light AppCompat theme, so this layout is
        // always inflated with light styling.
        if (CommonUtils.isDarkTheme(hostContext)) {
            inflaterTemp = inflater.cloneInContext(
                ContextThemeWrapper(hostContext, R.style.Theme_AppCompat_Light_NoActionBar)
            )
        }
        val view = inflaterTemp.inflate(
            R.layout.ot_iab_illustrations_details_fragment, container, false
        )
        iabIllustrationTitle = view.findViewById(R.id.iab_illustration_title)
        iabIllustrationGroupName = view.findViewById(R.id.iab_group_name)
        vendorDetailHeader = view.findViewById(R.id.iab_illustration_detail_header)
        vendorDetailContent = view.findViewById(R.id.iab_illustration_detail_RL)
        illustrationDetailBack = view.findViewById(R.id.iab_illustration_detail_back)
        vdLinearLyt = view.findViewById(R.id.iab_illustration_linearLyt)
        illustrationDetails = view.findViewById(R.id.iab_illustration_details_list)

        // Tags the inflated views using the screen data of the shared model.
        pcData?.let { pcDataModel ->
            CmpUiUtils.applyViewTags(
                "IabIllustrations", pcDataModel.screenData,
                view
            )
        }

        // Must be set before applyStyles, because applyTextProperty applies custom fonts only when
        // uiHelper is non-null.
        uiHelper = HtmlTextHelper()

        // Runs after all findViewById calls, since it writes to the lateinit views; it sets only
        // colors, fonts and descriptions, so the text assigned afterwards is unaffected.
        applyStyles()

        groupJson?.apply {
            val groupName = optString("groupName")
            iabIllustrationGroupName.text = groupName
            ViewCompat.setAccessibilityHeading(iabIllustrationGroupName, true)

            // A group without the key gives null, which the availability check below treats as no
            // data.
            val illustrationsJsonArray =
                if (has("iabIllustrations")) getJSONArray("iabIllustrations") else null

            // The title is shown only when the shared model has one.
            pcData?.title?.run {
                iabIllustrationTitle.text = this
                ViewCompat.setAccessibilityHeading(iabIllustrationTitle, true)
            }
            // The list is populated only when the group has illustration data, or when
            // showEmptyIllustrations is true. In the latter case a missing array becomes an empty
            // JSONArray.
            if (!InternalUtils.isInternalDataAvailable(illustrationsJsonArray)
                && pcData?.showEmptyIllustrations != true
            ) return@apply

            val illustrationArr: JSONArray = illustrationsJsonArray ?: JSONArray()

            // The adapter is attached only when fragmentContext, illustrationProperty and pcData
            // are all non-null; illustrationProperty is passed both as the nullable field and as
            // the non-null value.
            fragmentContext?.apply {
                illustrationProperty?.let { iabIllustrationUIProperty ->
                    pcData?.let { pcDataModel ->
                        illustrationDetails.layoutManager = LinearLayoutManager(this)
                        illustrationDetails.adapter =
                            IabIllustrationAdapter(
                                this,
                                illustrationArr,
                                descriptionTextColor ?: "#000000",
                                illustrationProperty,
                                otConfiguration,
                                iabIllustrationUIProperty,
                                pcDataModel,
                            )
                    }
                }
            }
        }
        // The listener is registered even when no list was built, so the sheet can always be
        // closed.
        illustrationDetailBack.setOnClickListener(this)

        return view
    }

    /**
     * This Method set the styling of Illustration Details Elements like back buttons and Background color
     * If any problem occurred during the execution will print the Error Message
     */
    private fun applyStyles() {
        // Only JSONException is caught here; any other exception from parsing a color passes on to
        // onCreateView.
        try {
            this.illustrationProperty?.let { illustrationUIProperty ->
                val descriptionProperty = illustrationUIProperty.getDetailsSummaryDescriptionTextProperty()
                // Keeps the previous value when the property has no text color.
                descriptionProperty.getTextColor()?.let { descriptionTextColor = it }

                // One background color is applied to the content area, the header and the inner
                // linear layout so they match.
                illustrationUIProperty.getBackgroundColor()?.let { backgroundColor ->
                    val bgColorInt =
                        Color.parseColor(backgroundColor)
                    vendorDetailContent.setBackgroundColor(bgColorInt)
                    vendorDetailHeader.setBackgroundColor(bgColorInt)
                    vdLinearLyt.setBackgroundColor(bgColorInt)
                }

                illustrationUIProperty.getBackIconProperty()?.let { backIconProperty ->
                    backIconProperty.getColor()?.let { filterColorStr ->
                        val filterIconColor =
                            Color.parseColor(filterColorStr)
                        illustrationDetailBack.setColorFilter(filterIconColor)
                    }
                    // The content description is set even when the icon has no color.
                    illustrationDetailBack.contentDescription = backIconProperty.getContentDescription()
                }

                //apply text style
                if (this::pcUIProperty.isInitialized) {
                    val titleTextProperty = pcUIProperty.getSummaryTitleTextProperty()
                    val groupNameTextProperty = pcUIProperty.getPurposeItemTextProperty()
                    applyTextProperty(iabIllustrationTitle, titleTextProperty)
                    applyTextProperty(iabIllustrationGroupName, groupNameTextProperty)
                }
            }
        } catch (e: JSONException) {
            OTLogger.logError(
                "OneTrust",
                "Error while applying styles to Illustration details, err : ${e.message}"
            )
        }
    }

    /**
     * Applies TextProperty to the given view.
     *
     * @param view is the view to which textProperty needs to be applied
     * @param property is the text styling to apply
     */
    @SuppressLint("WrongConstant")
    private fun applyTextProperty(view: TextView?, property: TextProperty) {
        // Every step is nested under a non-empty color, so a property with color "" and font size
        // "14" leaves the view unchanged.
        view?.run {
            property.color?.takeIf {
                it.isNotEmpty()
            }?.let { colorStr ->
                setTextColor(Color.parseColor(colorStr))
                HtmlTextHelper.applyFontStyle(this, property.textStyle)

                val sizeStr =
                    property.fontProperty.fontSize?.takeIf {
                        it.isNotEmpty()
                    }
                sizeStr?.let {
                    // The TextView textSize setter treats the value as sp; a size such as "14px"
                    // would make toFloat throw NumberFormatException.
                    textSize = it.toFloat()
                }

                if (uiHelper != null) {
                    HtmlTextHelper.applyTextFont(
                        this, property.fontProperty, otConfiguration
                    )
                }
            }
        }
    }

    /**
     * @param savedInstanceState is a reference to a Bundle object that is passed into the onCreate method of
     *
     * Creates the dialog and styles the bottom sheet once it is shown.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The show listener assigns the lateinit bottomSheetDialog, which onConfigurationChanged
        // later reads.
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener { dialogInterface: DialogInterface? ->
            bottomSheetDialog = dialogInterface as BottomSheetDialog
            if (null != uiHelper) {
                HtmlTextHelper.applyBottomSheetStyle(activity, bottomSheetDialog)
            }

            bottomSheetDialog.let {
                // With the sheet not cancelable, outside touches and the default back handling do
                // not close it; the key listener below handles back instead.
                it.setCancelable(false)
                pcData?.run {
                    title?.let { dialogTitle ->
                        it.setTitle(dialogTitle)
                    }
                }
                it.setOnKeyListener { _,
                                      keyCode: Int,
                                      keyEvent: KeyEvent ->
                    if (MobileDataUtils.isBackKeyPressed(keyCode, keyEvent)) this.dismiss()
                    // Returning false lets the key event continue to default handling after a
                    // possible dismiss.
                    false
                }
            }
        }
        return dialog
    }

    /**
     * Sets the [OTPublishersHeadlessSDK] instance used by this DF.
     */
    fun setSdk(sdk: OTPublishersHeadlessSDK) {
        // Must be called after newInstance and before the fragment is created, otherwise onCreate
        // dismisses it.
        this.sdk = sdk
    }

    companion object {

        /**
         * Held in the companion, so all instances share one model and each newInstance call
         * replaces the model seen by any earlier fragment.
         */
        private var pcData: PcDataModel? = null

        fun newInstance(
            otConfiguration: OTConfiguration?,
            groupJson: JSONObject,
            pcDataModel: PcDataModel
        ) =
            IllustrationDetailsFragment().apply {
                arguments = Bundle().apply {
                    // The same tag string that onCreate passes to setupDialogFragment.
                    putString("string", "OT_IAB_ILLUSTRATION_DETAILS_TAG")
                }
                this.otConfiguration = otConfiguration
                this.groupJson = groupJson
                pcData = pcDataModel
            }
    }
}
