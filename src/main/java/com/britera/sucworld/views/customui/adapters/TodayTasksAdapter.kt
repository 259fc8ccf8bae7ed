/*
 * Shows a list of SchoolInfo entries as rows with a formatted date, executive code and school
 * name, and turns taps on four sections of each row into LoadListener callbacks. onBindViewHolder
 * fills the text, writes the row position into each section's tag and attaches a fresh click
 * listener to each section. A tap reads the tag, takes that entry from the current list and sends
 * a NamedValue whose key is a string resource naming the section. Client history and basic info
 * send only getSchoolId(), while order status and client type send the whole SchoolInfo, so the
 * listener has to branch on the key to know the value's type.
 */
package com.britera.sucworld.views.customui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.SchoolInfo
import com.britera.sucworld.utils.DateUtils

class TodayTasksAdapter(context: Context, dataList: List<SchoolInfo>
, interfaceListener : LoadListener) : RecyclerView.Adapter<TodayTasksAdapter.TodayTasksViewHolder>()
{
    /**
     * Each view is looked up once and kept nullable, and binding uses ?., so a section missing
     * from the layout gets no text or listener.
     */
    inner class TodayTasksViewHolder(view: View) : RecyclerView.ViewHolder(view)
    {
        val dateView: TextView? = view.findViewById(ViewIds.date_field)
        val executiveCodeView: TextView? = view.findViewById(ViewIds.executive_code_field)
        val organizationNameView: TextView? = view.findViewById(ViewIds.organization_name_field)
        val clientHistoryLayout: RelativeLayout? = view.findViewById(ViewIds.client_history_layout_field)
        val orderStatusLayout: RelativeLayout? = view.findViewById(ViewIds.order_status_layout_field)
        val clientTypeLayout: RelativeLayout? = view.findViewById(ViewIds.client_type_layout_field)
        val basicInfoLayout: RelativeLayout? = view.findViewById(ViewIds.basic_info_layout_field)
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var items: List<SchoolInfo> = dataList
    private val listener: LoadListener = interfaceListener
    private val context :Context = context

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TodayTasksViewHolder
    {
        val view: View = inflater.inflate(R.layout.cc_today_tasks_list_items, parent, false)
        return TodayTasksViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    /**
     * Replaces the list reference only and makes no notify call, so visible rows refresh only when
     * the caller notifies the adapter.
     */
    fun setItems(dataList: List<SchoolInfo>)
    {
        items = dataList
    }

    override fun onBindViewHolder(holder: TodayTasksViewHolder, position: Int) {
        val item = items[position]

        holder.dateView?.text = DateUtils.formatMillisDmyDateTime(item.getDateTime())
        holder.executiveCodeView?.text = item.getFieldExecutiveCode()
        holder.organizationNameView?.text = item.getSchoolName()

        // These tags are the only link from a tapped section back to its entry. Each bind
        // overwrites them, so a recycled row reports its current position.
        holder.clientHistoryLayout?.tag = position
        holder.orderStatusLayout?.tag = position
        holder.clientTypeLayout?.tag = position
        holder.basicInfoLayout?.tag = position

        // A new listener object replaces the previous one on every bind. It reads the position
        // from the tag, not from the bind parameter, and its local position and item shadow those
        // of onBindViewHolder.
        holder.clientHistoryLayout?.apply {
            setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    val position = v?.tag as Int
                    val item: SchoolInfo = items!![position]

                    val namedValue = NamedValue()
                    namedValue.key = this@TodayTasksAdapter.context.getString(R.string.client_history)
                    // Only the id is sent for this section, unlike order status and client type.
                    namedValue.value = item.getSchoolId()

                    listener.onResult(namedValue)
                }
            })
        }

        holder.orderStatusLayout?.apply {
            setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    val position = v?.tag as Int
                    val item: SchoolInfo = items!![position]

                    val namedValue = NamedValue()
                    namedValue.key = this@TodayTasksAdapter.context.getString(R.string.order_status)
                    // Here the value is the full SchoolInfo, so the listener receives every field,
                    // not just the id.
                    namedValue.value = item

                    listener.onResult(namedValue)
                }
            })
        }

        holder.clientTypeLayout?.apply {
            setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    val position = v?.tag as Int
                    val item: SchoolInfo = items!![position]

                    val namedValue = NamedValue()
                    namedValue.key = this@TodayTasksAdapter.context.getString(R.string.client_type)
                    namedValue.value = item

                    listener.onResult(namedValue)
                }
            })
        }

        holder.basicInfoLayout?.apply {
            setOnClickListener(object :View.OnClickListener{
                override fun onClick(v: View?) {
                    val position = v?.tag as Int
                    val item: SchoolInfo = items!![position]

                    val namedValue = NamedValue()
                    namedValue.key = this@TodayTasksAdapter.context.getString(R.string.basic_info)
                    // Like client history, this section sends the id, so the two are told apart
                    // only by their key strings.
                    namedValue.value = item.getSchoolId()

                    listener.onResult(namedValue)
                }
            })
        }
    }
}
