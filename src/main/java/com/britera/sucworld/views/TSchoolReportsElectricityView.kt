/*
 * Shows an electricity-availability summary for the schools of the report chosen by the caller.
 * onCreate reads the OptionItem from the intent and titles the screen with its value. It then
 * posts the item's type as "Mode" to the reports endpoint. requestReports parses the reply with
 * Gson into the shared reports list and calls showSummary, which fills the count fields, a
 * coloured percentage sentence and a three-slice pie chart. Every message dialog is opened with
 * this activity as its LoadListener, so pressing OK on any error or empty-result dialog closes the
 * screen through onOkClicked.
 */
package com.britera.sucworld.views

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.widget.TextView
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.LabeledValue
import com.britera.sucworld.models.ReportCount
import com.britera.sucworld.models.OptionItem
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.AndroidUtils
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.PieChart
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.roundToInt

class TSchoolReportsElectricityView : AppCompatActivity(), LoadListener {
    /**
     * Filled only by requestReports and never cleared; onCreate makes one request, so the list
     * holds that single response.
     */
    private val reports: MutableList<ReportCount> = ArrayList()
    /**
     * Stays null when the intent has no extras; the title is then set to null, and org.json drops
     * a null "Mode" value, so the request goes out without it.
     */
    private var reportsModel: OptionItem? = null
    /**
     * Called when OK is pressed on dialogs from showMessage, so every error or "no information"
     * message ends the activity.
     */
    override fun onOkClicked() {
        finish()
    }

    override fun onResult(result: Any?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tschool_reports_electricity_view)

        if (intent.extras != null) {
            intent.extras!!.getString("UniqueCode")
            // Callers must put an OptionItem under "ReportsDetails". With extras present but that
            // key absent, the non-null cast throws before the layout is filled.
            reportsModel = intent.extras!!.getSerializable("ReportsDetails") as OptionItem
        }
        val title = findViewById<TextView>(R.id.titleField)
        title.text = reportsModel?.value
        DebugLog.logInfo("Activity", "TSchoolReportsElectricityView")

        if (NetworkUtils.isNetworkAvailable(this)) {
            val jsonArray = JSONArray()
            try {
                val jsonObject1 = JSONObject()
                jsonObject1.put("Mode", reportsModel?.type)
                jsonArray.put(jsonObject1)
                // The request body is parsed back from the map's string form
                val map = HashMap<String, String>()
                map["TsReports"] = jsonArray.toString()
                // The map prints as {TsReports=[...]}, and the org.json parser accepts '=' as a
                // key separator. Any failure while building or parsing the body is shown through
                // showMessage instead of sending a request.
                requestReports(JSONObject(map.toString()))
            } catch (e: Exception) {
                showMessage(e.message)
            }
        } else {
            showMessage(getString(R.string.internet_fail))
        }
    }

    /**
     * Request the reports details from server and show their summary
     * @param data JSON object sent as request
     */
    private fun requestReports(data: JSONObject) {
        val endpoints = ApiEndpoints.getInstance(this)
        val url = endpoints.tsReportsUrl
        DebugLog.logInfo("get school reports details url ", url)
        DebugLog.logInfo("get school reports details request ", data.toString())
        val service = DelegatingNetworkService(NetworkServiceImpl.create())
        val progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        // The dialog is always dismissed in the callback's finally block, whatever the outcome.
        if (!this@TSchoolReportsElectricityView.isFinishing) progressDialog.show()
        service.requestPost(this@TSchoolReportsElectricityView, url, data) { result: Any? ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("get school reports details Response ", result.toString())
                    // A missing or non-string "TsReportsResult" makes this cast throw, which the
                    // catch below turns into a message.
                    val response = result.opt("TsReportsResult") as String
                    val keyValue = CommonUtils.parseStatusResponse(this@TSchoolReportsElectricityView, response)
                    // Any status other than "success" leaves reports empty, so the showSummary
                    // call below reports that no information is available.
                    if (keyValue.key == "success") {
                        val responseJson = keyValue.value as String
                        if (!TextUtils.isEmpty(responseJson)) {
                            val reportsList = Gson().fromJson(responseJson, Array<ReportCount>::class.java)
                            reports.addAll(reportsList)
                        }
                    }
                    // Runs for every JSONObject reply, success or not. Because it runs inside this
                    // try, a null field or other exception in showSummary is also caught and shown
                    // as a message.
                    showSummary()
                } else if (result is String) {
                    DebugLog.logDebug("get school reports details Response error", result)
                    showMessage(result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get school reports details Response Exception", e.message)
                showMessage(e.message)
            } finally {
                progressDialog.dismiss()
            }
        }
    }

    /**
     * Show any message to client
     *
     * @param message any message to show
     */
    private fun showMessage(message: String?) {
        if (!this@TSchoolReportsElectricityView.isFinishing) DialogUtils.showOkDialog(this@TSchoolReportsElectricityView, message, this@TSchoolReportsElectricityView)
    }

    /**
     * Show reports summary
     */
    private fun showSummary() {
        if (reports.isEmpty()) {
            showMessage(getString(R.string.no_information_available))
        } else {
            var availableCount = 0
            var notAvailableCount = 0
            var partiallyCount = 0
            var reportedSchools = 0
            var totalSchools = 0
            // Each count adds to reportedSchools, but the category variables are assigned, not
            // added. A second report of the same category therefore replaces the first, and
            // totalSchools keeps the last report's total.
            for (report in reports) {
                val count = report.count!!
                reportedSchools += count
                totalSchools = report.totalCount!!
                val reportType = report.reportType
                // The available text is tested first, so a type containing both resource strings
                // counts as available. Any type matching neither is treated as partially
                // available.
                if (reportType!!.contains(getString(R.string.available))) availableCount = count else if (reportType.contains(getString(R.string.not_available))) notAvailableCount = count else partiallyCount = count
            }
            val availableReport = "${getString(R.string.available)}(${availableCount})"
            val notAvailableReport = "${getString(R.string.not_available)}(${notAvailableCount})"
            val partiallyReport = "${getString(R.string.partially_available)}(${partiallyCount})"
            val available = findViewById<TextView>(R.id.availableField)
            available.text = availableReport
            val notAvailable = findViewById<TextView>(R.id.notAvailableField)
            notAvailable.text = notAvailableReport
            val partiallyAvailable = findViewById<TextView>(R.id.partiallyAvailableField)
            partiallyAvailable.text = partiallyReport
            val totalSchoolsField = findViewById<TextView>(R.id.totalSchoolsField)
            totalSchoolsField?.text = totalSchools.toString()
            val schoolsProvidedDataField = findViewById<TextView>(R.id.schoolsProvidedDataField)
            schoolsProvidedDataField?.text = (availableCount + notAvailableCount + partiallyCount).toString()
            val schoolsNotProvidedDataField = findViewById<TextView>(R.id.schoolsNotProvidedDataField)
            // Example: counts available 30, not available 10, partial 5 with total 100 give
            // reportedSchools 45, so this shows 55 and the field above shows 45.
            schoolsNotProvidedDataField.text = (totalSchools - reportedSchools).toString()
            // This is the share of schools that reported, not of those with electricity. With 45
            // of 100 it gives 45, and the line below gives 55.
            val availablePercentage = (reportedSchools.toFloat() / totalSchools * 100).roundToInt()
            val notAvailablePercentage = 100 - availablePercentage
            val availableLabel = "$availablePercentage%"
            val notAvailableLabel = "$notAvailablePercentage%"
            var summaryText = getString(R.string.reports_status_description)
            // The template holds the markers "#$" and "$#"; after these calls the two percentage
            // labels sit in their place, and indexOf below locates them for styling.
            summaryText = AndroidUtils.replaceText(summaryText, availableLabel, "#$")
            summaryText = AndroidUtils.replaceText(summaryText, notAvailableLabel, "$#")
            val summary = SpannableString(summaryText)
            // Only the first occurrence of each label is found, and the reporting share is styled
            // green and bold.
            var start = summaryText.indexOf(availableLabel, 0, false)
            var end = start + availableLabel.length
            summary.setSpan(ForegroundColorSpan(Color.GREEN), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            summary.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            start = summaryText.indexOf(notAvailableLabel, 0, false)
            end = start + notAvailableLabel.length
            // The non-reporting share is styled red and bold.
            summary.setSpan(ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            summary.setSpan(StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(R.id.reportsDescriptionField).text = summary
            // Slice order is fixed as available, not available, partial, and each slice is
            // labelled with its raw count rather than a percentage.
            val values: MutableList<LabeledValue> = ArrayList(3)
            val labeledValue1 = LabeledValue()
            labeledValue1.value = availableCount.toFloat()
            labeledValue1.label = availableCount.toString()
            values.add(labeledValue1)
            val labeledValue2 = LabeledValue()
            labeledValue2.value = notAvailableCount.toFloat()
            labeledValue2.label = notAvailableCount.toString()
            values.add(labeledValue2)
            val labeledValue3 = LabeledValue()
            labeledValue3.value = partiallyCount.toFloat()
            labeledValue3.label = partiallyCount.toString()
            values.add(labeledValue3)
            val pieChart = findViewById<PieChart>(R.id.reportsPieChartField)
            pieChart.setLabelFontSize(100)
            pieChart.setData(values)
        }
    }
}
