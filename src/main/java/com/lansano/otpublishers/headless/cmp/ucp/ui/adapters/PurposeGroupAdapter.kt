/*
 * RecyclerView adapter that lists the UC purpose groups. Each row holds a name and a nested
 * RecyclerView, whose PurposesOptionsAdapter gets the group's options, its selection type, the
 * shared UcPurposesDataHandler and the group's enabled flag.
 */
package com.lansano.otpublishers.headless.cmp.ucp.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lansano.otpublishers.headless.Internal.Helper.UcPurposesDataHandler
import com.lansano.otpublishers.headless.R
import com.lansano.otpublishers.headless.UI.UIProperty.UcUiProperties
import com.lansano.otpublishers.headless.UI.UiEventListener

/**
 * One row per purpose group: its name and its options, listed by PurposesOptionsAdapter with the
 * group's selection type and enabled flag.
 */
class PurposeGroupAdapter(
    private val context: Context,
    uiProperties: UcUiProperties?,
    listener: UiEventListener,
    private val handler: UcPurposesDataHandler
) : RecyclerView.Adapter<PurposeGroupAdapter.ViewHolder>() {
    /**
     * Null properties or null purposeGroups give an empty list, so the adapter shows no rows
     * instead of failing.
     */
    private val groups = uiProperties?.purposeGroups.orEmpty()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView = itemView.findViewById(R.id.purpose_group_name)
        val options: RecyclerView = itemView.findViewById(R.id.purpose_group_options)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.ot_uc_purpose_group_item, parent, false)
        // The nested list's layout manager is set once per created holder, using the adapter's
        // context rather than the parent's.
        return ViewHolder(v).apply { options.layoutManager = LinearLayoutManager(context) }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val group = groups[position]
        holder.name.text = group.name
        // A new options adapter is made on every bind, so a recycled row never keeps the previous
        // group's options. The options are copied into a new ArrayList.
        holder.options.adapter =
            PurposesOptionsAdapter(ArrayList(group.options), group.selectionType, handler, group.enabled)
    }

    override fun getItemCount(): Int = groups.size
}
