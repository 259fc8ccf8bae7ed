/*
 * Shows call statistics for one executive, whose code arrives in the launching intent's
 * "UniqueCode" extra. On start it posts a request for today's calls between 08:00 and 23:59, then
 * fills total, missed, incoming and outgoing counts and a pie chart. The hourly button re-posts
 * the range held in the two calendars, and the custom button takes a date range from a dialog,
 * re-fetches, and opens a separate list screen. reportMode is set by whichever action starts a
 * request and is read by updateSummary when the response arrives, so it decides what the shared
 * callLogs list is used for.
 */
package com.britera.sucworld.views

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.CallLog
import com.britera.sucworld.models.LabeledValue
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.PieChart
import com.britera.sucworld.views.customui.dialogs.DateRangeDialog
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable
import java.util.Calendar

class DtCallAnalyticsView : AppCompatActivity(), LoadListener {

    /**
     * Both calendars start as the current moment; setupViews pins their times, so the default
     * range is today 08:00:00 to today 23:59:00.
     */
    private var fromCalendar = Calendar.getInstance()
    private var toCalendar = Calendar.getInstance()
    /**
     * The formatted text form of the range, sent as StartTime and EndTime by fetchCallRecords; it
     * must be kept in step with the two calendars.
     */
    private var startTime: String? = null
    private var endTime: String? = null
    private var executiveCode: String? = null

    /**
     * Filled from each response and cleared at the start of every request, so the counts reflect
     * only the latest query.
     */
    private val callLogs = mutableListOf<CallLog>()
    /**
     * Stays -1 until onCreate sets it. 0 means the summary and chart, 1 is the hourly button, and
     * 2 means a custom range whose results go to the list screen.
     */
    private var reportMode = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dt_call_analytics_view)
        DebugLog.logInfo("Activity", "DtCallAnalyticsView")

        // This must run before fetchCallRecords because it sets startTime and endTime. The
        // executive code is read next, before the first request.
        setupViews()

        intent.extras?.let { uniCodeBundle ->
            executiveCode = uniCodeBundle.getString("UniqueCode")
        }
        reportMode = 0
        fetchCallRecords()
    }

    private fun setupViews() {
        fromCalendar.set(Calendar.HOUR_OF_DAY, 8)
        fromCalendar.set(Calendar.MINUTE, 0)
        fromCalendar.set(Calendar.SECOND, 0)

        toCalendar.set(Calendar.HOUR_OF_DAY, 23)
        toCalendar.set(Calendar.MINUTE, 59)
        toCalendar.set(Calendar.SECOND, 0)

        startTime = DateUtils.formatDateTimeMdy(fromCalendar)
        endTime = DateUtils.formatDateTimeMdy(toCalendar)

        // This path re-sends the current calendars rather than startTime and endTime, and marks
        // the request as mode 1.
        findViewById<Button>(ViewIds.hourlyReportsBtnField).setOnClickListener { _ ->
            fetchCallRecordsForDates()
        }

        findViewById<Button>(ViewIds.customReportsBtnField).setOnClickListener { _ ->
            showCustomDatesDialog()
        }
    }

    private fun showCustomDatesDialog() {
        // The mode is set before the dialog opens, so the next response is routed to
        // openCallRecordsDisplay.
        reportMode = 2
        val dateBuilder = DateRangeDialog.newInstance(1, startTime, endTime)
        dateBuilder.setLoadListener(object : com.britera.sucworld.callbacks.LoadListener {
            override fun onOkClicked() {
            }

            override fun onResult(result: Any?) {
                // Only a NamedValue keyed "Date Selection" is acted on. Its value holds the start
                // date and its label holds the end date, and any other result is dropped.
                val item = result as? NamedValue ?: return
                if(item.key == "Date Selection") {
                    startTime = item.value as String
                    endTime = item.label

                    // A midnight time is appended so the text parses as a date-time; the time part
                    // is then overwritten below.
                    startTime += " 00:00:00"
                    endTime += " 00:00:00"
                    fromCalendar = DateUtils.parseDateTime(startTime)
                    toCalendar = DateUtils.parseDateTime(endTime)

                    DebugLog.logInfo("From Date before ", fromCalendar.time.toString())
                    DebugLog.logInfo("To Date before ", toCalendar.time.toString())

                    // The chosen days get the same 08:00 to 23:59 window as the default range. For
                    // example, the end day gets 23:59:00 whatever time was parsed.
                    fromCalendar.set(Calendar.HOUR_OF_DAY, 8)
                    fromCalendar.set(Calendar.MINUTE, 0)
                    fromCalendar.set(Calendar.SECOND, 0)

                    toCalendar.set(Calendar.HOUR_OF_DAY, 23)
                    toCalendar.set(Calendar.MINUTE, 59)
                    toCalendar.set(Calendar.SECOND, 0)

                    DebugLog.logInfo("From Date after ", fromCalendar.time.toString())
                    DebugLog.logInfo("To Date after ", toCalendar.time.toString())

                    // The text form is rebuilt from the adjusted calendars so the request carries
                    // the windowed times.
                    startTime = DateUtils.formatDateTimeMdy(fromCalendar)
                    endTime = DateUtils.formatDateTimeMdy(toCalendar)

                    fetchCallRecords()
                }
            }
        })
        if (!isFinishing) {
            dateBuilder.show(supportFragmentManager, "Custom Dates")
        }
    }

    /**
     * If the network check fails, or building the JSON throws, no request is sent and an alert
     * with the reason is shown. On success it returns early and skips the alert.
     */
    private fun fetchCallRecords() {
        var dialogMessage: String? = null
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val outer = HashMap<String, String>()
                val inner = JSONArray()
                val details = JSONObject()
                details.put("Mode", "GetCallRecording")
                // A null executiveCode leaves the ExecutiveCode key out of the request, because
                // JSONObject.put removes a key when given null.
                details.put("ExecutiveCode", executiveCode)
                details.put("StartTime", startTime)
                details.put("EndTime", endTime)
                inner.put(details)
                outer.put("DistanceTeamCallRecording", inner.toString())

                // the map's text form is parsed leniently, so the array becomes a nested JSON array
                val request = JSONObject(outer.toString())
                requestCallRecords(request)
                return
            } catch (e: Exception) {
                dialogMessage = e.message
            }
        } else {
            dialogMessage = getString(R.string.internet_fail)
        }
        showError(dialogMessage)
    }

    private fun fetchCallRecordsForDates() {
        reportMode = 1
        var dialogMessage: String? = null
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val outer = HashMap<String, String>()
                val inner = JSONArray()
                val details = JSONObject()
                details.put("Mode", "GetCallRecording")
                details.put("ExecutiveCode", executiveCode)
                details.put("StartTime", DateUtils.formatDateTimeMdy(fromCalendar))
                details.put("EndTime", DateUtils.formatDateTimeMdy(toCalendar))
                inner.put(details)
                outer.put("DistanceTeamCallRecording", inner.toString())

                // The request body is built the same way as in fetchCallRecords, including the
                // array nested under the same key.
                val request = JSONObject(outer.toString())
                requestCallRecords(request)
                return
            } catch (e: Exception) {
                dialogMessage = e.message
            }
        } else {
            dialogMessage = getString(R.string.internet_fail)
        }
        showError(dialogMessage)
    }

    private fun requestCallRecords(postParams: JSONObject) {
        // The list is emptied before the call, so if the response is an error or not "success",
        // updateSummary sees an empty list and shows the not-found message.
        callLogs.clear()

        val distanceTeamCallRecordingUrl = ApiEndpoints.getInstance(this).distanceTeamCallRecordingUrl
        DebugLog.logInfo("get calls list status details url ", distanceTeamCallRecordingUrl)
        DebugLog.logInfo("get calls list status details request ", postParams.toString())

        val apiService = NetworkServiceImpl.create()
        val delegatingNetworkService = DelegatingNetworkService(apiService)

        // The loading dialog is shown before the post and dismissed in the finally block, so it
        // closes on success, on an error string and on any exception.
        val dialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        dialog.show()

        delegatingNetworkService.requestPost(this, distanceTeamCallRecordingUrl, postParams
        ) { response ->
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("get calls list status details response", response.toString())

                    // optString yields an empty string when the key is absent, and
                    // parseStatusResponse then receives that empty text.
                    val distanceTeamCallRecordingResult = response.optString("DistanceTeamCallRecordingResult")

                    val statusDetails = CommonUtils.parseStatusResponse(this@DtCallAnalyticsView, distanceTeamCallRecordingResult)

                    // If the status value is not a String, the cast throws. The catch below turns
                    // that into an alert.
                    val result = statusDetails.value as String
                    if (statusDetails.key == "success") {
                        if (!TextUtils.isEmpty(result)) {
                            val gson = com.google.gson.Gson()
                            val callsList = gson.fromJson(result, Array<CallLog>::class.java)
                            for (item in callsList.toList()) {
                                // Each record's callDate is derived from its callStartTime before
                                // it joins the list that later screens receive.
                                item.callDate = DateUtils.formatMillisDmy(item.callStartTime)
                                callLogs.add(item)
                            }
                        }
                    }
                    // This is reached for every JSONObject response, including a non-success
                    // status with an empty list.
                    updateSummary()
                } else if (response is String) {
                    DebugLog.logDebug("get calls list status details Response error", response)
                    showError(response)
                }
            } catch (ex: java.lang.Exception) {
                DebugLog.logDebug("get calls list status details Response Exception", ex.message)
                showError(ex.message)
            } finally {
                dialog.dismiss()
            }

        }
    }

    private fun showError(result: String?) {
        // No alert is shown once the activity is finishing, so a late response cannot raise a
        // dialog on a closing screen.
        if (!isFinishing) {
            DialogUtils.showAlert(this, result)
        }
    }

    private fun updateSummary() {
        if (callLogs.isEmpty()) {
            showError(getString(R.string.calls_log_not_found))
        } else {
            when (reportMode) {
                0-> {
                    val labeledValues = ArrayList<LabeledValue>(3)

                    var missed = 0
                    var incoming = 0
                    var outgoing = 0

                    // For example, statuses [1, 2, 5, 2] give missed 1, incoming 2 and outgoing 1,
                    // so the total shown is 4.
                    callLogs.forEach { logItem ->
                        when (logItem.callStatus) {
                            1 -> {
                                missed++
                            }
                            2 -> {
                                incoming++
                            }
                            else -> { // every other status counts as outgoing
                                outgoing++
                            }
                        }
                    }

                    findViewById<TextView>(ViewIds.totalCallsField).text = (missed + incoming + outgoing).toString()
                    findViewById<TextView>(ViewIds.missedCallsField).text = missed.toString()
                    findViewById<TextView>(ViewIds.outgoingCallsField).text = outgoing.toString()
                    findViewById<TextView>(ViewIds.incomingCallsField).text = incoming.toString()

                    // A slice is only added for a non-zero count, so the chart gets zero to three
                    // entries. With incoming at 0, only the missed and outgoing slices are drawn.
                    // Each label is the count itself.
                    if (missed > 0) {
                        val labeledValue = LabeledValue()
                        labeledValue.value = missed.toFloat()
                        labeledValue.label = missed.toString()
                        labeledValues.add(labeledValue)
                    }
                    if (incoming > 0) {
                        val labeledValue = LabeledValue()
                        labeledValue.value = incoming.toFloat()
                        labeledValue.label = incoming.toString()
                        labeledValues.add(labeledValue)
                    }
                    if (outgoing > 0) {
                        val labeledValue = LabeledValue()
                        labeledValue.value = outgoing.toFloat()
                        labeledValue.label = outgoing.toString()
                        labeledValues.add(labeledValue)
                    }

                    val pieChart = findViewById<PieChart>(ViewIds.pieChartField)
                    pieChart.setLabelFontSize(100)
                    pieChart.setData(labeledValues)
                }
                1 -> {
                    // nothing is shown for this mode
                }
                else -> {
                    // Mode 2, and any mode other than 0 or 1, passes the loaded records to the
                    // list screen.
                    openCallRecordsDisplay()
                }
            }
        }
    }

    private fun openCallRecordsDisplay() {
        val launchIntent = Intent(this, DtCallAnalyticsDisplayView::class.java)
        // mutableListOf produces an ArrayList, which is Serializable, so the cast succeeds and the
        // list can travel as an intent extra.
        launchIntent.putExtra("CustomDatesList", callLogs as Serializable)
        startActivity(launchIntent)
    }

    /**
     * The activity's own LoadListener callbacks do nothing; the date dialog reports through the
     * anonymous listener set in showCustomDatesDialog.
     */
    override fun onOkClicked() {
        //ignore
    }

    override fun onResult(result: Any?) {
        //ignore
    }
}
