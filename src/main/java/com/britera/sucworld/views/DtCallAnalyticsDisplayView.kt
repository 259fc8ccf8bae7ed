/*
 * Summarizes a serialized list of call logs by date and lets the user open the calls behind one
 * summary row. onCreate reads the "CustomDatesList" extra, and groupCallsBySummary folds it into
 * one SummaryData per date. The sorted summaries are then passed to CallAnalyticsAdapter. A row
 * tap comes back through callback as a NamedValue whose value is a SummaryData.
 * showCallsForSummary filters the stored list again and starts DtCallAnalyticsDisplayCallsView
 * with the matches under the "CallLogsList" key that screen reads. An empty list shows a dialog
 * that closes the screen.
 */
package com.britera.sucworld.views

import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.CallLog
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.SummaryData
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.views.customui.adapters.CallAnalyticsAdapter
import com.britera.sucworld.comparators.MultiTypeComparator
import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashMap

class DtCallAnalyticsDisplayView : AppCompatActivity() {
    /**
     * Released in onDestroy to free its native resources before the activity is torn down.
     */
    private val mediaPlayer = MediaPlayer()
    private val summaries = ArrayList<SummaryData>()
    /**
     * Keeps the full log list after onCreate so that showCallsForSummary can filter it on later
     * taps.
     */
    private var customDates: List<*>? = null

    private val callback = object : LoadListener {
        override fun onOkClicked() {}

        // Every key branch makes the same call, so the key does not change what opens. A result
        // that is not a NamedValue is ignored.
        override fun onResult(result: Any?) {
            if (result is NamedValue) {
                when (result.key) {
                    getString(R.string.missed_calls) -> showCallsForSummary(result.value as SummaryData)
                    getString(R.string.incoming_calls) -> showCallsForSummary(result.value as SummaryData)
                    else -> showCallsForSummary(result.value as SummaryData)
                }
            }
        }
    }

    // Opens the calls of the selected date that have the summary's call status
    private fun showCallsForSummary(summary: SummaryData) {
        // fourthCount holds the status of the first log seen for this date. Only calls on the
        // label's date with that same status are collected, so a date whose first call has status
        // 2 opens only its status-2 calls.
        val label = summary.label
        val status = summary.fourthCount
        val callLogList = ArrayList<CallLog>()
        customDates?.forEach {
            if (it is CallLog) {
                if (it.callDate == label && status == it.callStatus) {
                    callLogList.add(it)
                }
            }
        }
        // When nothing matches, nothing opens. The matches are sorted with MultiTypeComparator and
        // sent as an ArrayList, which is Serializable, so the other screen can read it back with
        // getSerializable.
        if (!callLogList.isEmpty()) {
            Collections.sort(callLogList, MultiTypeComparator())
            val intent = Intent(this, DtCallAnalyticsDisplayCallsView::class.java)
            intent.putExtra("CallLogsList", callLogList)
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dt_call_analytics_display_view)
        DebugLog.logInfo("Activity", "DtCallAnalyticsDisplayView")
        setupDatesList()

        val bundle = intent.extras
        if (bundle != null) {
            customDates = bundle.getSerializable("CustomDatesList") as MutableList<*>
        }
        if (customDates != null && customDates!!.size > 0) {
            val map = groupCallsBySummary(customDates)
            // The map keeps dates in first-seen order, but the summaries are then reordered by
            // MultiTypeComparator.
            for (entry in map.entries) {
                val value = entry.value
                summaries.add(value)
            }
            Collections.sort(summaries, MultiTypeComparator())
            val adapter = CallAnalyticsAdapter(this@DtCallAnalyticsDisplayView, callback, summaries)
            findViewById<RecyclerView>(ViewIds.customDatesField).adapter = adapter
        } else {
            showEmptyState()
        }
    }

    override fun onDestroy() {
        mediaPlayer.release()
        super.onDestroy()
    }

    // Groups the call logs by date and counts the calls of each status
    private fun groupCallsBySummary(callLogList: List<*>?): LinkedHashMap<String, SummaryData> {
        // Status 1 counts into secondCount, status 2 into firstCount, and anything else into
        // thirdCount. id ends up as the last log's id for the date, while fourthCount and the
        // setUnusedString value come from the first log. For a date with statuses 2, 1, 2 the
        // result is firstCount 2, secondCount 1, thirdCount 0 and fourthCount 2.
        val map = LinkedHashMap<String, SummaryData>()
        if (callLogList != null) {
            for (i in callLogList.indices) {
                val dt = callLogList[i]
                if (dt is CallLog) {
                    val date = dt.callDate
                    if (map.containsKey(date)) {
                        val data = map[date]
                        data?.label = date
                        data?.id = dt.id
                        when (dt.callStatus) {
                            1 -> data?.secondCount = data?.secondCount!! + 1

                            2 -> data?.firstCount = data?.firstCount!! + 1

                            else -> data?.thirdCount = data?.thirdCount!! + 1
                        }
                    } else {
                        val data = SummaryData()
                        data.label = date
                        data.id = dt.id
                        data.setUnusedString(dt.mobileNo)
                        data.fourthCount = dt.callStatus!!
                        when (dt.callStatus) {
                            1 -> data.secondCount = 1

                            2 -> data.firstCount = 1

                            else -> data.thirdCount = 1
                        }
                        map[date] = data
                    }
                }
            }
        }
        return map
    }

    private fun setupDatesList() {
        findViewById<RecyclerView>(ViewIds.customDatesField).setHasFixedSize(false)
        findViewById<RecyclerView>(ViewIds.customDatesField).itemAnimator = DefaultItemAnimator()
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)!!)
        findViewById<RecyclerView>(ViewIds.customDatesField).addItemDecoration(itemDecoration)
    }

    private fun showEmptyState() {
        // No dialog is shown when the activity is already finishing. Otherwise, pressing OK ends
        // this empty screen.
        if (!isFinishing) {
            DialogUtils.showOkDialog(this, getString(R.string.calls_log_not_found), object : LoadListener {
                // finish() runs when the dialog invokes onOkClicked, closing this empty screen.
                override fun onOkClicked() {
                    finish()
                }

                override fun onResult(result: Any?) {
                }
            })
        }
    }
}
