/*
 * Binds a list of LiveClass items to rows of the live_scheduled_classes layout and reports button
 * taps to a LoadListener as NamedValue objects. onCreateViewHolder inflates a row, and the holder
 * wires its two buttons once. onBindViewHolder then fills the text, stores the row position in
 * each button's tag and enables or disables the go-live button. A tap reads that tag back and
 * looks up the item in the adapter's current list, and the key "LiveClasses" or "Details" tells
 * the listener which button was pressed. The row layout depends on listType, which is fixed at
 * construction.
 */
package com.britera.sucworld.views.customui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.LiveClass
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import java.util.Calendar

class ScheduledClassesAdapter(
    context: Context,
    private val listType: String?,
    private var items: List<LiveClass>,
    private val listener : LoadListener)
    : RecyclerView.Adapter<ScheduledClassesAdapter.ScheduledViewHolder>()
{

    /**
     * Holds nullable references to the row's views, and every later access uses ?., so a layout
     * without one of these ids leaves that part blank instead of failing.
     */
    inner class ScheduledViewHolder(view:View)
        : RecyclerView.ViewHolder(view)
    {
        val classNameView : TextView? = view.findViewById(ViewIds.class_name_field)
        val subjectNameView: TextView? = view.findViewById(ViewIds.subject_name_field)
        val scheduledTimeView: TextView? = view.findViewById(ViewIds.scheduled_time_field)
        val goLiveButton: Button? = view.findViewById(ViewIds.go_live_btn_field)
        val viewDetailsButton : Button? = view.findViewById(ViewIds.view_details_btn_field)

        /**
         * Click listeners are attached once per holder, not once per bind, so they cannot capture
         * an item. They rely on onBindViewHolder having set the button tag to the current position
         * before any tap.
         */
        init {
            goLiveButton?.apply {
                setOnClickListener(object: View.OnClickListener
                {
                    override fun onClick(v: View)
                    {
                        val position = v.tag as Int
                        val namedValue = NamedValue()
                        namedValue.key = "LiveClasses"
                        // items is the adapter property read at click time, so after setItems the
                        // stored position indexes into the new list.
                        namedValue.value = items[position]

                        listener.onResult(namedValue)
                    }
                })
            }

            viewDetailsButton?.apply {
                setOnClickListener(object: View.OnClickListener
                {
                    override fun onClick(v: View)
                    {
                        val position = v.tag as Int
                        val namedValue = NamedValue()
                        namedValue.key = "Details"
                        namedValue.value = items[position]

                        listener.onResult(namedValue)
                    }
                })
            }
        }
    }

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Only swaps the list reference and makes no notify call, so rows already on screen keep their
     * old content until the caller notifies the adapter.
     */
    fun setItems(dataList: List<LiveClass>)
    {
        items = dataList
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onBindViewHolder(holder: ScheduledViewHolder, position: Int)
    {
        val item = items[position]
        // list type "4" hides the subject line and shows the subject name in the class name slot
        val isAllSubjectTab = listType == "4"
        // Both branches set visibility explicitly because holders are recycled: a row bound once
        // with type "4" would otherwise keep its hidden views when reused for another type.
        if (isAllSubjectTab)
        {
            holder.subjectNameView?.visibility = View.GONE
            holder.viewDetailsButton?.visibility = View.GONE
            holder.classNameView?.text = item.subjectName
        }
        else
        {
            holder.subjectNameView?.visibility = View.VISIBLE
            holder.classNameView?.text = item.className
            holder.viewDetailsButton?.visibility = View.VISIBLE
            holder.subjectNameView?.text = item.subjectName
        }

        holder.scheduledTimeView?.text = DateUtils.formatMillisTime12(item.liveClassDateTime)

        // This tag is what the click listeners read back as the row index.
        holder.goLiveButton?.tag = position
        holder.viewDetailsButton?.tag = position

        val calendar: Calendar = DateUtils.millisStringToCalendar(item.liveClassDateTime)
        val currentCalendar = Calendar.getInstance()
        // Logged before clearTimeOfDay runs, so it shows the full scheduled and current times.
        DebugLog.logInfo("selectedDateCalendar", calendar.time.toString() + " currentCalendar "+
                currentCalendar.time)

        DateUtils.clearTimeOfDay(calendar)
        DateUtils.clearTimeOfDay(currentCalendar)

        val isDateLessThanToday = calendar < currentCalendar


        // classes scheduled before today can no longer go live
        when {
            // The else branch matters for recycled holders, whose button may have been disabled by
            // an earlier bind.
            isDateLessThanToday -> AppUtils.disableView(holder.goLiveButton)
            else -> AppUtils.enableView(holder.goLiveButton)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ScheduledViewHolder {
        val view = inflater.inflate(R.layout.live_scheduled_classes_list_items, parent, false)
        return ScheduledViewHolder(view)
    }
}
