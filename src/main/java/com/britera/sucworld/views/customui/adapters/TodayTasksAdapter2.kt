/*
 * Binds a list of SchoolInfo records into RecyclerView rows, each showing a school name, an
 * optional action date and two colored circle indicators driven by basicSchoolInfo and
 * actionStatus. onCreateViewHolder inflates a row, and TaskViewHolder looks up its views once.
 * onBindViewHolder then rewrites every piece of row state on each bind, because rows are recycled.
 * Four clickable views carry their row position as a tag. When one is clicked, it sends a
 * NamedValue to the optional LoadListener, holding a resource-string key and the SchoolInfo at
 * that position.
 */
package com.britera.sucworld.views.customui.adapters

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.SchoolInfo
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.views.customui.CustomCircleView

/**
 * listener may be null; clicks are then still handled, but nothing is reported.
 */
class TodayTasksAdapter2(private val context: Context, private val dataList: List<SchoolInfo>,private val listener:LoadListener?) : RecyclerView.Adapter<TodayTasksAdapter2.TaskViewHolder>() {
    private val inflater = LayoutInflater.from(context)

    /**
     * Colors are resolved once per adapter from the context's resources, so binding only reuses
     * these ints; colorFive is shared by the nonzero basicSchoolInfo circle and by actionStatus
     * 11.
     */
    private val colorFive = ContextCompat.getColor(context, R.color.color5)
    private val colorFour = ContextCompat.getColor(context, R.color.color4)
    private val colorOrange = ContextCompat.getColor(context, R.color.orange)
    private val colorTrsPink = ContextCompat.getColor(context, R.color.trs_pink)
    private val colorViolet = ContextCompat.getColor(context, R.color.violet)
    private val colorBrown = ContextCompat.getColor(context, R.color.brown)
    private val colorYellow = ContextCompat.getColor(context, R.color.yellow)
    private val colorScratchStart = ContextCompat.getColor(context, R.color.scratch_start_gradient)
    private val colorRed = ContextCompat.getColor(context, R.color.red)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
        val view = inflater.inflate(R.layout.fs_today_tasks_list_items_view,parent, false)
        return TaskViewHolder(view)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
        val school = dataList[position]

        holder.schoolName?.text = school.schoolName

        // Both branches set fill, stroke and enabled state, so a recycled row never keeps the
        // previous school's look. For example, basicSchoolInfo 0 gives a red circle and an enabled
        // layout, while 1 or any other value gives colorFive and disables the layout, which then
        // does not deliver the click set below.
        if (school.basicSchoolInfo == 0) {
            holder.basicInfoView?.setCircleFillColor(colorRed)
            holder.basicInfoView?.setCircleStrokeColor(colorRed)
            holder.basicInfoLayout?.isEnabled = true
        } else {
            holder.basicInfoView?.setCircleFillColor(colorFive)
            holder.basicInfoView?.setCircleStrokeColor(colorFive)
            holder.basicInfoLayout?.isEnabled = false
        }

        var date = school.actionDate
        // A null or empty date hides the field and clears its text, so a reused row shows no stale
        // date; otherwise the raw value is passed to DateUtils.formatMillisDmyDateTime and shown.
        if (!TextUtils.isEmpty(date)) {
            holder.dateTimeView?.visibility = View.VISIBLE
            holder.dateTimeView?.text = DateUtils.formatMillisDmyDateTime(date)
        } else {
            holder.dateTimeView?.visibility = View.GONE
            holder.dateTimeView?.text = ""
        }

        val actionStatus = school.actionStatus
        // Only actionStatus 11 disables the status layout; every other value, including ones
        // outside the color table below, leaves it enabled.
        holder.statusLayout?.isEnabled = actionStatus != 11

        // The position is stored as a tag so each listener can read its row at click time; it is
        // rewritten on every bind, so a reused holder reports its current row.
        holder.entryButton?.tag = position
        holder.exitButton?.tag = position
        holder.basicInfoLayout?.tag = position
        holder.statusLayout?.tag = position

        // Listeners are replaced on every bind. The key is the text of a string resource, so it
        // follows the app's resources, while the value is always the full SchoolInfo for the
        // tagged row.
        holder.entryButton?.setOnClickListener {
            val pos = it.tag as Int
            val item = dataList[pos]
            val data = NamedValue()
            data.key = context.getString(R.string.entry)
            data.value = item
            listener?.onResult(data)
        }

        holder.exitButton?.setOnClickListener {
            val pos = it.tag as Int
            val item = dataList[pos]
            val data = NamedValue()
            data.key = context.getString(R.string.exit)
            data.value = item
            listener?.onResult(data)
        }

        holder.basicInfoLayout?.setOnClickListener {
            val pos = it.tag as Int
            val item = dataList[pos]
            val data = NamedValue()
            data.key = context.getString(R.string.basic_info)
            data.value = item
            listener?.onResult(data)
        }

        holder.statusLayout?.setOnClickListener {
            val pos = it.tag as Int
            val item = dataList[pos]
            val data = NamedValue()
            data.key = context.getString(R.string.status)
            data.value = item
            listener?.onResult(data)
        }

        // actionStatus 11 through 17 each map to one color, used for both fill and stroke; any
        // other value, for example 0 or 18, falls to colorScratchStart.
        when (school.actionStatus) {
            11 -> {
                holder.statusView?.setCircleFillColor(colorFive)
                holder.statusView?.setCircleStrokeColor(colorFive)
            }
            12 -> {
                holder.statusView?.setCircleFillColor(colorFour)
                holder.statusView?.setCircleStrokeColor(colorFour)
            }
            13 -> {
                holder.statusView?.setCircleFillColor(colorOrange)
                holder.statusView?.setCircleStrokeColor(colorOrange)
            }
            14 -> {
                holder.statusView?.setCircleFillColor(colorTrsPink)
                holder.statusView?.setCircleStrokeColor(colorTrsPink)
            }
            15 -> {
                holder.statusView?.setCircleFillColor(colorViolet)
                holder.statusView?.setCircleStrokeColor(colorViolet)
            }
            16 -> {
                holder.statusView?.setCircleFillColor(colorBrown)
                holder.statusView?.setCircleStrokeColor(colorBrown)
            }
            17 -> {
                holder.statusView?.setCircleFillColor(colorYellow)
                holder.statusView?.setCircleStrokeColor(colorYellow)
            }
            else -> {
                holder.statusView?.setCircleFillColor(colorScratchStart)
                holder.statusView?.setCircleStrokeColor(colorScratchStart)
            }
        }
    }

    inner class TaskViewHolder(view: View) : RecyclerView.ViewHolder(view)
    {
        /**
         * Each view is found once per holder; an id missing from the layout yields null, and every
         * binding step uses ?. so that piece is simply skipped.
         */
        val schoolName : TextView? = view.findViewById(ViewIds.school_name_field)
        val entryButton : Button? = view.findViewById(ViewIds.entry_field)
        val exitButton : Button? = view.findViewById(ViewIds.exit_field)
        val basicInfoLayout : LinearLayout? = view.findViewById(ViewIds.basic_info_layout_field)
        val basicInfoView : CustomCircleView? = view.findViewById(ViewIds.basic_info_field)
        val statusLayout : LinearLayout? = view.findViewById(ViewIds.status_layout_field)
        val statusView : CustomCircleView? = view.findViewById(ViewIds.status_field)
        val dateTimeView : TextView? = view.findViewById(ViewIds.date_time_field)

        init {
            // Looked up but never used
            val appointmentDateTimeView : TextView? = view.findViewById(ViewIds.appointment_date_time_field)
        }
    }
}
