package com.lansano.otpublishers.headless.cmp.ui.mobile.fragments

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import com.lansano.otpublishers.headless.Public.DataModel.OTConfiguration
import com.lansano.otpublishers.headless.UI.Helper.HtmlTextHelper
import com.lansano.otpublishers.headless.UI.UIProperty.UIProperty
import com.lansano.otpublishers.headless.UI.mobiledatautils.MobileDataUtils
import com.lansano.otpublishers.headless.cmp.SdkStorage
import com.lansano.otpublishers.headless.cmp.SdkStorage.optStringOrNull
import com.lansano.otpublishers.headless.cmp.UiPropertyParser
import com.lansano.otpublishers.headless.cmp.ui.datamodels.VendorDataModel
import com.lansano.otpublishers.headless.cmp.ui.mobile.adapters.VendorDetailsPurposeAdapter

import org.json.JSONArray
import org.json.JSONObject

import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Bottom sheet that shows one vendor of the stored vendor data: its purposes, and the device
 * storage disclosures fetched from the vendor's disclosure URL, which VendorDisclosureCallback
 * binds.
 */
internal class VendorDetailFragment : BottomSheetDialogFragment(), View.OnClickListener {

    /**
     * This is set in onCreateView and stays null until then.
     */
    var fragmentContext: Context? = null

    /** The vendor details styling, from "vendorDetailsUIProperty" of the stored vendor data. */
    var uiProperty: UIProperty? = null

    /** Styling shared with the SDK's other screens, given by the caller; may be null. */
    var commonProperties: UIProperty? = null

    /**
     * It stays null until showVendor runs for a vendor found in the stored data.
     */
    var vendorDataModel: VendorDataModel? = null

    /**
     * It is read from the arguments, so unlike otConfiguration and commonProperties it survives
     * recreation.
     */
    var vendorId: String? = null

    private var otConfiguration: OTConfiguration? = null

    private lateinit var vendorDetailBack: ImageView

    private lateinit var vendorName: TextView

    private lateinit var purposesRv: RecyclerView

    /**
     * These views are assigned in onCreateView. Reading one before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var disclosureLyt: LinearLayout

    lateinit var disclosureLabel: TextView

    lateinit var disclosureRv: RecyclerView

    lateinit var domainUsedTitle: TextView

    lateinit var domainUsedRv: RecyclerView

    override fun onClick(v: View) {
        if (v.id == R.id.vendor_detail_back) {
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before onCreateView, which looks the vendor up by this id.
        vendorId = arguments?.getString(ARG_VENDOR_ID)
        MobileDataUtils.setupDialogFragment(this, activity, TAG)
    }

    /**
     * Inflates the layout and shows the vendor vendorId of the stored vendor data; an unknown
     * vendor leaves the screen empty.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        fragmentContext = context
        val view = inflater.inflate(R.layout.ot_vendor_details_fragment, container, false)
        vendorDetailBack = view.findViewById(R.id.vendor_detail_back)
        vendorName = view.findViewById(R.id.vendor_detail_name)
        purposesRv = view.findViewById(R.id.vendor_detail_purposes)
        disclosureLyt = view.findViewById(R.id.vendor_disclosure_lyt)
        disclosureLabel = view.findViewById(R.id.vendor_disclosure_label)
        disclosureRv = view.findViewById(R.id.vendor_disclosure_list)
        domainUsedTitle = view.findViewById(R.id.vendor_domain_used_title)
        domainUsedRv = view.findViewById(R.id.vendor_domain_used_list)
        // Every view is bound before applyStyles, which tints vendorDetailBack.
        vendorDetailBack.setOnClickListener(this)

        val storedData = SdkStorage.readJson(requireContext(), VENDOR_DATA_KEY)
        // uiProperty has to be set before showVendor, which takes the row text colour from it.
        uiProperty = UiPropertyParser.ui(storedData?.optJSONObject("vendorDetailsUIProperty"))
        applyStyles(view)
        storedData?.optJSONObject("vendors")?.optJSONObject(vendorId.orEmpty())?.let { showVendor(it) }
        return view
    }

    /** Background colour and back icon from uiProperty; Color.parseColor throws on a bad colour. */
    private fun applyStyles(view: View) {
        // Without a uiProperty, the layout's own background and icon stay.
        val property = uiProperty ?: return
        property.backgroundColor?.let { view.setBackgroundColor(Color.parseColor(it)) }
        property.backIconProperty?.let { icon ->
            icon.color?.let { vendorDetailBack.setColorFilter(Color.parseColor(it)) }
            icon.contentDescription?.let { vendorDetailBack.contentDescription = it }
        }
    }

    private fun showVendor(vendor: JSONObject) {
        val context = requireContext()
        // When no text colour is configured, rows use "#000000".
        val model = VendorDataModel(
            name = vendor.optStringOrNull("name"),
            description = vendor.optStringOrNull("description"),
            purposes = vendor.optJSONArray("purposes") ?: JSONArray(),
            disclosureUrl = vendor.optStringOrNull("deviceStorageDisclosureUrl"),
            textColor = uiProperty?.detailsSummaryDescriptionTextProperty?.textColor ?: "#000000",
            domainsUsedLabel = context.getString(R.string.ot_vd_domains_used)
        )
        // This is stored before the adapters and the disclosure callback are created, since they
        // read its text colour.
        vendorDataModel = model
        vendorName.text = model.name
        // Marking the name as a heading lets screen readers jump to it.
        ViewCompat.setAccessibilityHeading(vendorName, true)

        purposesRv.layoutManager = LinearLayoutManager(context)
        // uiProperty is passed twice, once as it is and once with an empty UIProperty in place of
        // null.
        purposesRv.adapter = VendorDetailsPurposeAdapter(
            context,
            model.purposes,
            model.textColor,
            uiProperty,
            otConfiguration,
            uiProperty?.detailsSummaryTitleTextProperty?.text,
            uiProperty ?: UIProperty(),
            model.description
        )
        // Without a disclosure URL the disclosure section stays hidden.
        model.disclosureUrl?.let { fetchDisclosures(it, vendor) }
    }

    /**
     * Reads the disclosure JSON on disclosureExecutor and hands it, or null when it cannot be read
     * or parsed, to VendorDisclosureCallback on the main thread.
     */
    private fun fetchDisclosures(url: String, vendor: JSONObject) {
        // The handler is bound to the main looper so the result is bound on the UI thread.
        val mainHandler = Handler(Looper.getMainLooper())
        disclosureExecutor.execute {
            // Any failure, whether network, I/O or JSON parsing, ends as a null response. It is
            // logged, not thrown, so the worker thread survives.
            val response = try {
                JSONObject(URL(url).readText())
            } catch (e: Exception) {
                OTLogger.logError("VendorDetail", "disclosure fetch failed for vendor $vendorId: $e")
                null
            }
            // The callback is built on the main thread after the read. With a single worker,
            // results arrive in the order the fetches were started.
            mainHandler.post { VendorDisclosureCallback(this, vendor).onDisclosureFetched(response) }
        }
    }

    /** Opens the sheet expanded to the screen's height. */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setOnShowListener {
            // The sheet style is applied in the show listener, so it runs each time the dialog is
            // shown.
            HtmlTextHelper.applyBottomSheetStyle(activity, it as BottomSheetDialog)
        }
        return dialog
    }

    companion object {
        /**
         * This tag is passed to setupDialogFragment in onCreate.
         */
        const val TAG = "OT_VENDOR_DETAILS_TAG"
        private const val ARG_VENDOR_ID = "vendorId"
        /**
         * The illustration screen's vendor data is stored under this same key.
         */
        private const val VENDOR_DATA_KEY = "OT_CMP_VENDOR_DATA"

        /** One thread for all disclosure fetches, so they never run on the main thread. */
        val disclosureExecutor: ExecutorService = Executors.newSingleThreadExecutor()

        fun newInstance(
            vendorId: String,
            otConfiguration: OTConfiguration?,
            commonProperties: UIProperty? = null
        ) = VendorDetailFragment().apply {
            // The id goes in the arguments so a recreated fragment can still find its vendor.
            arguments = Bundle().apply { putString(ARG_VENDOR_ID, vendorId) }
            // Plain fields, not arguments: they do not survive recreation.
            this.otConfiguration = otConfiguration
            this.commonProperties = commonProperties
        }
    }
}
