/*
 * An activity that requests call-outcome records for one executive over a date range, then either
 * totals them into text fields and a pie chart or hands them to a separate display screen.
 * onCreate reads the executive code and setupViews sets a default range for the current day.
 * fetchCallStatusReport builds the request, and postReportRequest sends it and fills callsList.
 * summarizeCalls then reads callsList and picks its branch from reportMode. Opening the
 * custom-dates dialog switches reportMode, so every later result is forwarded to the display
 * screen instead of being charted.
 */
package com.britera.sucworld.views

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.CallOutcome
import com.britera.sucworld.models.LabeledValue
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.views.customui.PieChart
import com.britera.sucworld.views.customui.dialogs.DateRangeDialog
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import java.io.Serializable
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject

class DtWorkAnalyticsView : AppCompatActivity(), LoadListener {

    /**
     * Starts at -1 and is set before any fetch. summarizeCalls reads it only when a response
     * arrives, so it must hold the intended mode before the request is posted.
     */
    private var reportMode: Int = -1
    /**
     * Stays null when the intent has no extras; it is sent as the ExecutiveCode field.
     */
    private var executiveCode: String? = null
    /**
     * Formatted by DateUtils.formatDateTimeMdy. These strings are sent as StartDate and EndDate
     * and also seed the date-range dialog.
     */
    private var startDate: String? = null
    private var endDate: String? = null
    /**
     * Kept in step with startDate and endDate: set in setupViews and replaced by parsing the
     * strings after a custom range is chosen.
     */
    private var startCalendar: Calendar = Calendar.getInstance()
    private var endCalendar: Calendar = Calendar.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dt_work_analytics_view)
        DebugLog.logInfo("Activity", "DtWorkAnalyticsView")

        setupViews()

        val bundle = intent.extras
        if (bundle != null) {
            executiveCode = bundle.getString("UniqueCode")
        }
        // Fetch all calls data
        reportMode = MODE_WORK_SUMMARY
        // The mode is assigned just above so that the first response is summarized on screen
        // rather than forwarded.
        fetchCallStatusReport()
    }

    private fun setupViews() {
        findViewById<Button>(ViewIds.customReportsBtnField).setOnClickListener { showCustomDatesDialog() }

        // The default range runs from 08:00:00 to 23:59:00 on the day the screen opens. For
        // example, opened at 14:30 it covers 08:00:00 to 23:59:00 of that date. Milliseconds are
        // left as they were.
        startCalendar.set(Calendar.HOUR_OF_DAY, 8)
        startCalendar.set(Calendar.MINUTE, 0)
        startCalendar.set(Calendar.SECOND, 0)

        endCalendar.set(Calendar.HOUR_OF_DAY, 23)
        endCalendar.set(Calendar.MINUTE, 59)
        endCalendar.set(Calendar.SECOND, 0)

        startDate = DateUtils.formatDateTimeMdy(startCalendar)
        endDate = DateUtils.formatDateTimeMdy(endCalendar)
    }

    /**
     * Cleared at the start of every post and refilled from the response. summarizeCalls and
     * openReportDisplay both read it.
     */
    private val callsList: MutableList<CallOutcome> = ArrayList()

    /**
     * On success the method returns early; otherwise the build exception's message or the
     * no-network text is shown as an alert.
     */
    private fun fetchCallStatusReport() {
        var message: String? = null
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val jsonObject = JSONObject()
                val jsonArrayRecords = JSONArray()

                jsonObject.put("Mode", "GetCallStatusReport")
                jsonObject.put("ExecutiveCode", executiveCode)
                jsonObject.put("StartDate", startDate)
                jsonObject.put("EndDate", endDate)

                jsonArrayRecords.put(jsonObject)

                // The record array is wrapped under the PreSales key. The map's string form is
                // then parsed into the JSONObject that gets posted.
                val workMap: MutableMap<String, String> = HashMap()
                workMap["PreSales"] = jsonArrayRecords.toString()

                val requestJson = JSONObject(workMap.toString())

                postReportRequest(requestJson)
                return

            } catch (error: Exception) {
                message = error.message
            }
        } else {
            message = getString(R.string.internet_fail)
        }

        showError(message)
    }

    /**
     * The loading dialog is dismissed in the finally block, so it closes after an object response,
     * a string response or an exception.
     */
    private fun postReportRequest(requestJson: JSONObject) {
        callsList.clear()
        val url = ApiEndpoints.getInstance(this).preSalesUrl
        DebugLog.logInfo("get work calls list status details url ", url)
        DebugLog.logInfo("get work calls list status details request ", requestJson.toString())

        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        val progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        progressDialog.show()
        networkService.requestPost(this, url, requestJson) { response ->
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("get work calls list status details response", response.toString())

                    // The PreSalesResult text is split by CommonUtils.parseStatusResponse into a
                    // status key and a payload.
                    val jsonResponse = response.optString("PreSalesResult")
                    val errorResultEntity = CommonUtils.parseStatusResponse(this@DtWorkAnalyticsView, jsonResponse)

                    // If the payload is not a String, this cast throws and the catch below turns
                    // it into an alert.
                    val result = errorResultEntity.value as String
                    // Records are decoded only on a "success" key with a non-empty payload.
                    // summarizeCalls still runs otherwise, and it reports the empty list as
                    // calls_log_not_found.
                    if (errorResultEntity.key == "success" && !TextUtils.isEmpty(result)) {
                        val list = Gson().fromJson(result, Array<CallOutcome>::class.java).toList()
                        callsList.addAll(list)
                    }

                    summarizeCalls()
                } else if (response is String) {
                    DebugLog.logDebug("get work calls list status details Response error", response)
                    showError(response)
                }
            } catch (npe: Exception) {
                DebugLog.logDebug("get work calls list status details Response Exception", npe.message)
                showError(npe.message)
            } finally {
                progressDialog.dismiss()
            }
        }
    }

    private fun showCustomDatesDialog() {
        // The mode switches as soon as the dialog opens, even if no range is picked, and stays
        // custom for the rest of the activity.
        reportMode = MODE_CUSTOM_DATES

        val dialogFragment = DateRangeDialog.newInstance(1, startDate, endDate)
        dialogFragment.setLoadListener(object : LoadListener {
            override fun onResult(response: Any?) {
                if (response is NamedValue) {
                    // Only the "Date Selection" result triggers a refetch. Its value carries the
                    // new start and its label the new end.
                    if (response.key == "Date Selection") {
                        startDate = response.value as String
                        endDate = response.label
                        startCalendar = DateUtils.parseDateTime(startDate)
                        endCalendar = DateUtils.parseDateTime(endDate)

                        fetchCallStatusReport()
                    }
                }
            }

            override fun onOkClicked() {
            }
        })

        // Skips showing the dialog while the activity is closing.
        if (!isFinishing) {
            dialogFragment.show(supportFragmentManager, "Custom Dates")
        }
    }

    private fun openReportDisplay() {
        val intent = Intent(this, DtWorkAnalyticsDisplayView::class.java)
        // Passes the fetched records to DtWorkAnalyticsDisplayView under "CustomDatesList".
        intent.putExtra("CustomDatesList", callsList as Serializable)
        startActivity(intent)
    }

    /**
     * Empty string fields are skipped and the rest are parsed with CommonUtils.parseDigitsInt. The
     * total is the sum of the four categories, recomputed on each pass so the final pass holds the
     * full sum. For example, records (demo 3, appointment 1, not lifting 0, wrong 2) and (2, 0, 4,
     * 1) give demo 5, appointment 1, not lifting 4, wrong 3 and total 13.
     */
    private fun summarizeCalls() {
        if (!callsList.isEmpty()) {
            when (reportMode) {
                MODE_WORK_SUMMARY -> {
                    var totalCallsSize = 0
                    var totalDemoSize = 0
                    var totalAppointment = 0
                    var totalNotLifting = 0
                    var totalWrongNo = 0
                    val valuesList: MutableList<LabeledValue> = ArrayList()

                    for (outcome in callsList) {
                        val productExplanation = outcome.productExplanation
                        val appointmentFixing = outcome.appointmentFixing
                        val notLifting = outcome.notLifting
                        val wrongNumber = outcome.wrongNumber

                        if(!TextUtils.isEmpty(productExplanation)){
                            val productExplanationValue = CommonUtils.parseDigitsInt(productExplanation)
                            totalDemoSize += productExplanationValue
                        }

                        if(!TextUtils.isEmpty(appointmentFixing)){
                            val appointmentFixingValue = CommonUtils.parseDigitsInt(appointmentFixing)
                            totalAppointment += appointmentFixingValue
                        }

                        if(!TextUtils.isEmpty(notLifting)){
                            val notLiftingValue = CommonUtils.parseDigitsInt(notLifting)
                            totalNotLifting += notLiftingValue
                        }

                        if(!TextUtils.isEmpty(wrongNumber)){
                            val wrongNumberValue = CommonUtils.parseDigitsInt(wrongNumber)
                            totalWrongNo += wrongNumberValue
                        }

                        totalCallsSize = (totalDemoSize + totalAppointment + totalNotLifting + totalWrongNo)
                    }

                    findViewById<TextView>(ViewIds.totalCallsField).text = totalCallsSize.toString()
                    findViewById<TextView>(ViewIds.demoGivenField).text = totalDemoSize.toString()
                    findViewById<TextView>(ViewIds.appointmentGivenField).text = totalAppointment.toString()
                    findViewById<TextView>(ViewIds.wrongNoField).text = totalWrongNo.toString()
                    findViewById<TextView>(ViewIds.notLiftingField).text = totalNotLifting.toString()

                    // Slices are added in this order: wrong number, demo, appointment, not
                    // lifting. Categories at zero are left out, so positions shift, and if all
                    // four are zero the chart gets an empty list.
                    val wrongNoValue = LabeledValue()
                    if(totalWrongNo > 0){
                        wrongNoValue.value = totalWrongNo.toFloat()
                        wrongNoValue.label = totalWrongNo.toString()
                        valuesList.add(wrongNoValue)
                    }

                    if (totalDemoSize > 0){
                        val demoValue = LabeledValue()
                        demoValue.value = totalDemoSize.toFloat()
                        demoValue.label = totalDemoSize.toString()
                        valuesList.add(demoValue)
                    }

                    if (totalAppointment > 0){
                        val appointment = LabeledValue()
                        appointment.value = totalAppointment.toFloat()
                        appointment.label = totalAppointment.toString()
                        valuesList.add(appointment)
                    }

                    if(totalNotLifting > 0){
                        val notLifting = LabeledValue()
                        notLifting.value = totalNotLifting.toFloat()
                        notLifting.label = totalNotLifting.toString()
                        valuesList.add(notLifting)
                    }

                    // Font size is set before the data is handed to the chart.
                    findViewById<PieChart>(ViewIds.pieChartField).setLabelFontSize(100)
                    findViewById<PieChart>(ViewIds.pieChartField).setData(valuesList)
                }
                MODE_WORK_DASHBOARD -> {
                }
                else -> openReportDisplay()
            }
        } else {
            // Also reached when the response reported a non-success status, because the list was
            // cleared before the request.
            showError(getString(R.string.calls_log_not_found))
        }
    }

    /**
     * The activity's own listener methods do nothing; date results arrive through the anonymous
     * listener in showCustomDatesDialog.
     */
    override fun onOkClicked() {

    }

    override fun onResult(response: Any?) {

    }

    /**
     * Skips the alert once the activity is finishing, since a response can arrive after the user
     * leaves.
     */
    private fun showError(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    companion object {
        private const val MODE_CUSTOM_DATES = 2
        private const val MODE_WORK_SUMMARY = 0
        private const val MODE_WORK_DASHBOARD = 1
    }
}
