/*
 * Shows one purpose's options, either as checkboxes or as radio buttons depending on
 * selectionType. Each tap is written through dataHandler.updateConsent, and the option's
 * consentStatus is updated to match. The first checked state comes from dataHandler.getConsent and
 * counts as checked only when it returns 1. In button mode, selectedPosition is shared by all
 * rows: after the first tap it replaces stored consent as the source of the checked state, and the
 * tap opts out every other option before the whole list is redrawn.
 */
package com.lansano.otpublishers.headless.cmp.ucp.ui.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Helper.UcPurposesDataHandler
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.DataModels.PurposeOption
import com.lansano.otpublishers.headless.UI.UiEventListener

class PurposesOptionsAdapter(
    private val purposes: ArrayList<PurposeOption>,
    private val selectionType: String,
    private val dataHandler: UcPurposesDataHandler,
    private val enabled: Boolean
) :
    RecyclerView.Adapter<PurposesOptionsAdapter.ViewHolder>(), UiEventListener {
    private val customPrefOptionType = "customPrefOptionType"
    /**
     * A value of -1 means no radio button has been tapped yet, so rows show stored consent. After
     * a tap it holds the tapped row's index, and only that row's button is drawn checked.
     */
    private var selectedPosition = -1
    override fun refreshOnEvent(eventId: Int) {
        // Event 4 asks the list to redraw its options
        when (eventId) {
            4 -> notifyDataSetChanged()
            else -> {}
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val multiSelectionBox: CheckBox = itemView.findViewById(R.id.multi_selection)
        val singleSelectionButton: RadioButton = itemView.findViewById(R.id.single_selection)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.ot_uc_purposes_options_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindHolder(holder)
    }

    override fun getItemCount(): Int {
        return purposes.size
    }

    private fun bindHolder(holder: ViewHolder) {
        // The click listeners below capture this position at bind time. They use it later to index
        // purposes.
        val position = holder.adapterPosition
        holder.multiSelectionBox.isEnabled = enabled
        holder.singleSelectionButton.isEnabled = enabled

        if (customPrefOptionType == "customPrefOptionType") {
            if ("CHECKBOXES" == selectionType) {
                holder.singleSelectionButton.visibility = View.GONE
                holder.multiSelectionBox.visibility = View.VISIBLE
                holder.multiSelectionBox.text = purposes[position].name

                var intValue: Int? = null
                // The box is checked only when id, groupId and parentId are all non-null and
                // getConsent returns 1. If groupId or parentId is null, intValue stays null and
                // the box shows unchecked. A null id falls through the elvis to false.
                val isChecked: Boolean =
                    purposes[position].id?.let { purposeId ->
                        purposes[position].groupId?.let { groupId ->
                            purposes[position].parentId?.let { parentId ->
                                intValue = this.dataHandler.getConsent(purposeId, groupId, parentId)
                            }
                        }
                        intValue == 1
                    } ?: false

                holder.multiSelectionBox.isChecked = isChecked
                bindClickListener(holder, position)

            } else if ("BUTTONS" == selectionType) {
                holder.singleSelectionButton.text = purposes[position].name
                holder.singleSelectionButton.tag = position

                holder.multiSelectionBox.visibility = View.GONE
                holder.singleSelectionButton.visibility = View.VISIBLE

                var intValue: Int? = null

                // Before any tap, each row mirrors stored consent on its own, so several buttons
                // can show checked at once. After a tap, only selectedPosition is checked.
                if (selectedPosition == -1) {
                    val isChecked = purposes[position].id?.let { purposeId ->
                        purposes[position].groupId?.let { groupId ->
                            purposes[position].parentId?.let { parentId ->
                                intValue = this.dataHandler.getConsent(purposeId, groupId, parentId)
                            }
                        }
                        intValue == 1
                    } ?: false

                    holder.singleSelectionButton.isChecked =  isChecked
                } else {
                    holder.singleSelectionButton.isChecked = (position == selectedPosition)
                }
            }

            // This listener is attached in both selection modes, including checkbox mode where the
            // radio button is hidden.
            holder.singleSelectionButton.setOnClickListener {

                holder.singleSelectionButton.isChecked = true

                // The index is stored before the loop so that the loop and the OPT_IN write below
                // both refer to the tapped row. For example, with three options and a tap on row
                // 1, rows 0 and 2 get consent false and OPT_OUT, and row 1 gets true and OPT_IN.
                selectedPosition = position

                this.dataHandler.updateConsent(purposes[position].groupId, purposes[position].id, true)

                // Every other option is written as false and marked OPT_OUT, so at most one option
                // in this list keeps consent.
                for (i in purposes.indices) {
                    if (i != selectedPosition) {
                        this.dataHandler.updateConsent(purposes[i].groupId, purposes[i].id, false)
                        purposes[i].consentStatus = "OPT_OUT"
                    }
                }

                purposes[selectedPosition].consentStatus = "OPT_IN"
                // Rebinding every row lets the previously checked buttons redraw as unchecked from
                // selectedPosition.
                notifyDataSetChanged()
            }
        }
    }

    private fun bindClickListener(holder: ViewHolder, position: Int) {
        // By the time the click fires, the box has already toggled, so its new state decides
        // whether consent is given or withdrawn. Unlike button mode, other options are left
        // untouched and nothing is redrawn.
        holder.multiSelectionBox.setOnClickListener {

            if (holder.multiSelectionBox.isChecked) {
                this.dataHandler.updateConsent(purposes[position].groupId, purposes[position].id, true)
                purposes[position].consentStatus = "OPT_IN"

            } else {

                this.dataHandler.updateConsent(purposes[position].groupId, purposes[position].id, false)
                purposes[position].consentStatus = "OPT_OUT"
            }
        }
    }
}
