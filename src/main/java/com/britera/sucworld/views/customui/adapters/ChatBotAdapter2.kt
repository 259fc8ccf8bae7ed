/*
 * Renders a chat-bot conversation as a RecyclerView list in which each ApiResponse's typeId picks
 * the row kind: loading dots, a text message, three report buttons, a tappable list of options, or
 * a month/year picker. getItemViewType maps typeId to a view type and onCreateViewHolder inflates
 * the matching layout; onBindViewHolder then fills the row and wires its clicks. Every user choice
 * leaves through the one listener's onResult: a report-type string, the tapped option object, or a
 * MonthInfo. The report type picked on a button row is kept in adapter state and later decides the
 * header text of any details row that is bound.
 */
package com.britera.sucworld.views.customui.adapters

import android.annotation.SuppressLint
import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.ApiResponse
import com.britera.sucworld.models.ExamType
import com.britera.sucworld.models.MonthInfo
import com.britera.sucworld.models.IdNamePair
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.views.customui.LoadingDots
import java.util.Calendar
import java.util.Collections

/**
 * This is custom chat bot adapter, use to display all details about chat bot section
 */
class ChatBotAdapter2(private val activity: Activity, private var items: List<ApiResponse>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Created once from the activity and reused by onCreateViewHolder for every row.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(activity)

    /**
     * Binding expects IdNamePair entries whose id is the month number counted from 1. The submit
     * click casts the selected entry to IdNamePair.
     */
    private val months = AppUtils.getMonthsWithNumbers(activity)
    /**
     * Binding selects the entry equal to the current year, and the submit click casts the selected
     * entry to Int.
     */
    private val years = AppUtils.getYears()

    /**
     * Read once at construction, so the default month and year in picker rows come from when the
     * adapter was created, not when a row is bound.
     */
    private val calendar: Calendar
    private val month: Int
    private val year: Int
    /**
     * Written only by the button-row clicks and read when details rows are bound. While it is
     * still null, no header text is set.
     */
    private var reportType: String? = null

    init {
        calendar = Calendar.getInstance()
        // Calendar.MONTH counts from 0. For example, an adapter created in March stores 2, and the
        // picker selects the IdNamePair with id 3.
        month = calendar.get(Calendar.MONTH)
        year = calendar.get(Calendar.YEAR)
    }

    /**
     * A null list shows no rows.
     */
    override fun getItemCount(): Int {
        return if (items != null)
            items!!.size
        else
            0
    }

    /**
     * typeIds 0 to 3 keep their value and any other typeId becomes 4. For example, typeId 7 gets
     * the month/year layout. A null entry gives -1, which also falls into the else branch of
     * onCreateViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        val response = items?.get(position)

        return if (response != null) {
            when (response.typeId) {
                0 -> 0
                1 -> 1
                2 -> 2
                3 -> 3
                else -> 4
            }
        } else {
            -1
        }
    }

    /**
     * Receives a String from the button row, the tapped item from a details row, or a MonthInfo
     * from the picker row.
     */
    var listener: LoadListener? = null

    @SuppressLint("InflateParams")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val response = items?.get(position)
        if (response != null) {
            // Only typeIds 1 to 4 bind anything. Loading rows with typeId 0 show their layout as
            // inflated.
            when (response.typeId) {
                1 -> {
                    val messageHolder = holder as MessageViewHolder
                    messageHolder.messageView?.text = response.message

                    // The time shown is the clock at bind time, not a time carried by the
                    // response, so a row that is re-bound later shows a newer time.
                    val calendar = Calendar.getInstance()
                    messageHolder.timeView?.text = DateUtils.formatTime12Upper(calendar)
                }
                2 -> {
                    val buttonsHolder = holder as ButtonsViewHolder

                    // Holders are recycled and a previous click may have disabled these buttons,
                    // so each bind enables them again.
                    AppUtils.enableView(buttonsHolder.attendanceButton)
                    AppUtils.enableView(buttonsHolder.feesButton)
                    AppUtils.enableView(buttonsHolder.marksButton)

                    buttonsHolder.attendanceButton?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            // Each button stores its report type, disables all three so the row
                            // accepts one choice, and then notifies the listener.
                            reportType = "attendance"

                            AppUtils.disableView(buttonsHolder.attendanceButton)
                            AppUtils.disableView(buttonsHolder.feesButton)
                            AppUtils.disableView(buttonsHolder.marksButton)

                            listener?.onResult(reportType)
                        }
                    })
                    buttonsHolder.feesButton?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            reportType = "fees report"

                            AppUtils.disableView(buttonsHolder.attendanceButton)
                            AppUtils.disableView(buttonsHolder.feesButton)
                            AppUtils.disableView(buttonsHolder.marksButton)

                            listener?.onResult(reportType)
                        }
                    })
                    buttonsHolder.marksButton?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            reportType = "marks report"

                            AppUtils.disableView(buttonsHolder.attendanceButton)
                            AppUtils.disableView(buttonsHolder.feesButton)
                            AppUtils.disableView(buttonsHolder.marksButton)

                            listener?.onResult(reportType)
                        }
                    })
                }
                3 -> {
                    val detailsHolder = holder as DetailsListViewHolder

                    // Only the marks and fees reports set a header. For attendance, the header
                    // keeps whatever text the layout or an earlier bind left in it.
                    if (reportType == "marks report") {
                        detailsHolder.headerView?.text = activity.getString(R.string.select_exam)
                    } else if (reportType == "fees report") {
                        detailsHolder.headerView?.text = activity.getString(R.string.select_fees_type)
                    }

                    // This shadows the adapter's list and holds only this response's options.
                    val items = response.items

                    // Option views from a previous bind of this recycled holder are removed before
                    // new ones are added.
                    detailsHolder.detailsLayout?.removeAllViews()
                    if (items != null) {
                        // Sorts the response's own list in place, so the new order persists in the
                        // model and holds across re-binds.
                        Collections.sort(items, MultiTypeComparator())
                        for (item in items) {
                            // One row view is inflated per option. Items that are neither ExamType
                            // nor String get a row with no text set.
                            val v = View.inflate(activity, R.layout.custom_text_view_one, null)
                            val textView = v.findViewById<TextView>(R.id.custom_text_view)
                            if (item is ExamType) {
                                textView?.text = item.examTypeName
                            } else if (item is String) {
                                textView?.text = item
                            }
                            // The tag carries the original item, so the click hands the listener
                            // the ExamType or String object itself rather than the displayed text.
                            v?.tag = item
                            v?.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View) {
                                    val value = view.tag

                                    listener?.onResult(value)
                                }
                            })

                            detailsHolder.detailsLayout?.addView(v)
                        }
                    }
                }
                4 -> {
                    val monthYearHolder = holder as MonthYearViewHolder

                    // A new spinner adapter is built on every bind.
                    val monthsAdapter = ColoredTextAdapter(activity, months)
                    monthsAdapter.enableHighlight()
                    monthYearHolder.monthSpinner?.adapter = monthsAdapter

                    // Selects the position whose id equals the current month plus one. If no entry
                    // matches, no selection call is made.
                    var i = 0
                    for (item in months) {
                        if (item is IdNamePair) {
                            if (item.id == month + 1)
                                monthYearHolder.monthSpinner?.setSelection(i)
                        }
                        i++
                    }

                    val adapter = ColoredTextAdapter(activity, years)
                    adapter.enableHighlight()
                    monthYearHolder.yearSpinner?.adapter = adapter

                    // Same matching for years: the position whose Int equals the year captured at
                    // construction is selected.
                    var j = 0
                    for (item in years) {
                        if (item is Int) {
                            if (item == year)
                                monthYearHolder.yearSpinner?.setSelection(j)
                        }
                        j++
                    }

                    // The spinners are read when the button is clicked, so the MonthInfo reflects
                    // whatever the user changed after binding.
                    monthYearHolder.submitButton?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(view: View) {
                            val monthInfo = MonthInfo()

                            // These casts rely on the months list holding IdNamePair and the
                            // years list holding Int at the selected positions.
                            val selectedMonth = monthYearHolder.monthSpinner?.selectedItem as IdNamePair
                            val selectedYear = monthYearHolder.yearSpinner?.selectedItem as Int

                            // The month id comes from the IdNamePair, which is counted from 1, not
                            // from the 0-based Calendar value.
                            monthInfo.setMonthId(selectedMonth.getId())
                            monthInfo.setMonthName(selectedMonth.getName())
                            monthInfo.setYear(selectedYear)

                            listener?.onResult(monthInfo)
                        }
                    })
                }
            }
        }
    }

    /**
     * View type 4 and the -1 given to null entries both get the month/year picker layout through
     * the else branch.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder

        when (viewType) {
            0 -> {
                holder = LoadingViewHolder(inflater.inflate(R.layout.chat_bot_loadings_dots_footer_view, parent, false))
            }
            1 -> {
                holder = MessageViewHolder(inflater.inflate(R.layout.chat_bot_list_items, parent, false))
            }
            2 -> {
                holder = ButtonsViewHolder(inflater.inflate(R.layout.parent_chat_bot_list_items_footer_view, parent, false))
            }
            3 -> {
                holder = DetailsListViewHolder(inflater.inflate(R.layout.parent_chat_bot_list_items_details_list_footer_view, parent, false))
            }
            else -> {
                holder = MonthYearViewHolder(inflater.inflate(R.layout.parent_chat_bot_list_attendance_selection_footer_view, parent, false))
            }
        }

        return holder
    }

    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val messageView: TextView? = itemView.findViewById(R.id.message_field)
        val timeView: TextView? = itemView.findViewById(R.id.time_field)
    }

    class ButtonsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val attendanceButton: Button? = itemView.findViewById(R.id.attendance_reports_btn_field)
        val feesButton: Button? = itemView.findViewById(R.id.fees_reports_btn_field)
        val marksButton: Button? = itemView.findViewById(R.id.marks_reports_btn_field)
    }

    class DetailsListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headerView: TextView? = itemView.findViewById(R.id.header_title_field)
        val detailsLayout: LinearLayout? = itemView.findViewById(R.id.details_list_layout_field)
    }

    class MonthYearViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val monthSpinner: Spinner? = itemView.findViewById(R.id.select_month_spinner_field)
        val yearSpinner: Spinner? = itemView.findViewById(R.id.select_year_spinner_field)
        val submitButton: Button? = itemView.findViewById(R.id.submit_btn_field)
    }

    class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            val loadingDots: LoadingDots? = itemView.findViewById(R.id.loading_dots_field)
        }
    }
}
