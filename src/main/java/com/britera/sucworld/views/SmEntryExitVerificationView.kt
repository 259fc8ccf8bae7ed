/*
 * Lets the user pick a from and to date and an executive, then fetches that executive's daily
 * reports and opens them in SmExecutivesDailyStatusReportsListView. onCreate reads ExecutiveID,
 * wires the click listeners in initViews and, when the network is up, posts a LoginExec request
 * whose reply fills the executives spinner. The date pickers write into fromCalendar and
 * toCalendar and into the fromDate and toDate strings. Choosing a new from date wipes the to date,
 * so the end date is always picked after the start. Submit checks both dates, posts a PSExecutive
 * request and forwards the resulting list as a serializable extra.
 */
package com.britera.sucworld.views

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.Button
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.NamedCode
import com.britera.sucworld.models.SchoolPhotoRecord
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.google.gson.Gson
import java.io.Serializable
import java.util.Calendar
import java.util.Collections
import org.json.JSONArray
import org.json.JSONObject

class SmEntryExitVerificationView : AppCompatActivity(), LoadListener {

    /**
     * Created in initViews; each POST shows it before sending, and the finally block of each
     * response callback dismisses it.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Supplies both request URLs, psExecutiveUrl for reports and salesExecutiveUrl for executives,
     * and is set in initViews before any request runs.
     */
    private var userSession: ApiEndpoints? = null
    /**
     * Holds the month/day/year text sent to the server, while the screen field shows
     * day/month/year; null or empty means not chosen yet, and submit stops there.
     */
    private var fromDate: String? = null
    /**
     * Same format as fromDate; reset to empty whenever the from date changes, so an old end date
     * is never sent with a new start.
     */
    private var toDate: String? = null
    /**
     * ID from the launching intent; sent as UCODE when loading executives and forwarded as
     * UniqueCode to the list screen, independent of the executive picked in the spinner.
     */
    private var executiveId: String? = null
    /**
     * Mutated in place by the picker and passed as MinCalendar to the to-date picker, so that
     * picker receives the current start date.
     */
    private val fromCalendar: Calendar = Calendar.getInstance()
    /**
     * A var because a from-date change replaces it with a fresh calendar for the current moment.
     */
    private var toCalendar: Calendar = Calendar.getInstance()
    /**
     * Typed Any so it can go to MultiTypeComparator and TextArrayAdapter; submit casts the spinner
     * selection back to NamedCode; fetchExecutives only appends to it and never clears it.
     */
    private val executives: MutableList<Any> = ArrayList()
    /**
     * Cleared at the start of every report fetch, so repeated submits never pile up earlier
     * results.
     */
    private val reports: MutableList<SchoolPhotoRecord> = ArrayList()

    private fun fromDateSelected() {
        //starting calendar fragment to add the from date
        val from = DatePickerDialogFragment()
        val bd = Bundle()
        // Seeds the picker with the last chosen start date, or today on first open, and caps it at
        // the current moment.
        bd.putInt("year", fromCalendar.get(Calendar.YEAR))
        bd.putInt("month", fromCalendar.get(Calendar.MONTH))
        bd.putInt("day", fromCalendar.get(Calendar.DAY_OF_MONTH))
        bd.putSerializable("MaxCalendar", Calendar.getInstance())
        bd.putInt("calender_min_max_type", 1)
        from.arguments = bd
        from.setOnDateSetListener(object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                // monthOfYear is zero-based like Calendar.MONTH, so it is stored without
                // adjustment before both date strings are formatted.
                fromCalendar[Calendar.MONTH] = monthOfYear
                fromCalendar[Calendar.YEAR] = year
                fromCalendar[Calendar.DATE] = dayOfMonth
                fromDate = CommonUtils.formatDateMdySlash(fromCalendar)
                val fromDateField = findViewById<TextView>(ViewIds.fromDateField)
                fromDateField.text = CommonUtils.formatDateDmySlash(fromCalendar)
                // Clearing toDate and its field and resetting toCalendar makes the user choose the
                // end date again against the new MinCalendar.
                toDate = ""
                val toDateField = findViewById<TextView>(ViewIds.toDateField)
                toDateField.text = ""
                toCalendar = Calendar.getInstance()
            }

        })
        from.show(fragmentManager, " From Date Picker")
    }

    private fun toDateSelected() {
        //starting calendar fragment to add the to date
        val from = DatePickerDialogFragment()
        val bd = Bundle()
        // The picker opens on the previous end date, or on today after a reset by the from-date
        // listener.
        bd.putInt("year", toCalendar.get(Calendar.YEAR))
        bd.putInt("month", toCalendar.get(Calendar.MONTH))
        bd.putInt("day", toCalendar.get(Calendar.DAY_OF_MONTH))
        bd.putBoolean("IsStartCalendar", false)
        // Passes the live fromCalendar object as MinCalendar, with the current moment as
        // MaxCalendar.
        bd.putSerializable("MinCalendar", fromCalendar)
        bd.putSerializable("MaxCalendar", Calendar.getInstance())
        bd.putInt("calender_min_max_type", Calendar.DATE)
        from.arguments = bd
        from.setOnDateSetListener(object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                toCalendar[Calendar.MONTH] = monthOfYear
                toCalendar[Calendar.YEAR] = year
                toCalendar[Calendar.DATE] = dayOfMonth
                // Only the end date changes here; the start date and its field stay as they were.
                toDate = CommonUtils.formatDateMdySlash(toCalendar)
                val toDateField = findViewById<TextView>(ViewIds.toDateField)
                toDateField.text = CommonUtils.formatDateDmySlash(toCalendar)
            }

        })
        from.show(fragmentManager, " To Date Picker")
    }

    private fun fetchExecutiveReports(request: JSONObject) {
        reports.clear()
        val requestURL = userSession?.psExecutiveUrl
        DebugLog.logInfo("get executives daily reports list request url ", requestURL)
        DebugLog.logInfo("get executives daily reports list request ", request.toString())
        val networkService = NetworkServiceImpl.create()
        val delegatingNetworkService = DelegatingNetworkService(networkService)
        loadingDialog?.show()
        // The callback gets a JSONObject for a server reply or a String carrying an error message;
        // any other type does nothing except dismiss the dialog.
        delegatingNetworkService.requestPost(this@SmEntryExitVerificationView, requestURL, request) { response ->
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("get executives daily reports list response", response.toString())
                    val reportsResponse = response.optString("PSExecutiveResult")
                    // parseStatusResponse splits the PSExecutiveResult text into a status key and
                    // a value; only a "success" key lets the value be read as a JSON array of
                    // SchoolPhotoRecord.
                    val statusResponse = CommonUtils.parseStatusResponse(this@SmEntryExitVerificationView, reportsResponse)
                    val status = statusResponse.key
                    if (status == "success") {
                        val reportsArray = statusResponse.value as String
                        if (!TextUtils.isEmpty(reportsArray)) {
                            val reportsList = Gson().fromJson(reportsArray, Array<SchoolPhotoRecord>::class.java)
                            reports.addAll(reportsList)
                        }
                    }
                    // Runs for every JSONObject reply, so a failed status or an empty array still
                    // ends in the no-information message.
                    openReportsList()
                } else if (response is String) {
                    DebugLog.logDebug("get executives daily reports list Response error", response)
                    showToast(response)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get executives daily reports list Response Exception", e.message)
                // A failure while parsing, such as a non-String value, only shows an alert and
                // leaves the screen open, unlike the same failure while loading executives.
                showToast(e.message)
            } finally {
                loadingDialog?.dismiss()
            }
        }
    }

    private fun fetchExecutives(request: JSONObject) {
        val requestURL = userSession?.salesExecutiveUrl
        DebugLog.logInfo("get executives list request url ", requestURL)
        DebugLog.logInfo("get executives list request ", request.toString())
        val networkService = NetworkServiceImpl.create()
        val delegatingNetworkService = DelegatingNetworkService(networkService)
        loadingDialog?.show()
        delegatingNetworkService.requestPost(this@SmEntryExitVerificationView, requestURL, request) { response ->
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("get executives list response", response.toString())
                    val executivesResponse = response.optString("GetSalesExecutiveResult")
                    val statusResponse = CommonUtils.parseStatusResponse(this@SmEntryExitVerificationView, executivesResponse)
                    val status = statusResponse.key
                    if (status == "success") {
                        val executivesArray = statusResponse.value as String
                        if (!TextUtils.isEmpty(executivesArray)) {
                            val executivesList = Gson().fromJson(executivesArray, Array<NamedCode>::class.java)
                            executives.addAll(executivesList)
                        }
                    }
                    // Called even when the status is not success, so the empty list leads to the
                    // no-executives alert and then to finish.
                    populateExecutives()
                } else if (response is String) {
                    DebugLog.logDebug("get executives listResponse error", response)
                    // showAlert passes this activity as the dialog listener, and its onOkClicked
                    // finishes the activity.
                    showAlert(response)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get executives list Response Exception", e.message)
                showAlert(e.message)
            } finally {
                loadingDialog?.dismiss()
            }
        }
    }

    private fun openReportsList() {
        if (reports.isNotEmpty()) {
            val intent = Intent(this@SmEntryExitVerificationView, SmExecutivesDailyStatusReportsListView::class.java)
            intent.putExtra("UniqueCode", executiveId)
            // reports is an ArrayList, so the cast to Serializable holds, and the list screen
            // reads it back under the same key.
            intent.putExtra("ExecutivesDailyStatusList", reports as Serializable)
            startActivity(intent)
        } else {
            showToast(getString(R.string.no_information_available))
        }
    }

    private fun initViews() {
        loadingDialog = ProgressDialogHelper.companion.createLoadingDialog(this@SmEntryExitVerificationView)
        userSession = ApiEndpoints.getInstance(this@SmEntryExitVerificationView)
        val fromDateLayout = findViewById<LinearLayout>(ViewIds.fromDateLayoutField)
        fromDateLayout.setOnClickListener { fromDateSelected() }
        val toDateLayout = findViewById<LinearLayout>(ViewIds.toDateLayoutField)
        toDateLayout.setOnClickListener { toDateSelected() }
        val submitBtn = findViewById<Button>(ViewIds.submitBtnField)
        submitBtn.setOnClickListener { submitSelected() }
    }

    private fun populateExecutives() {
        if (executives.isNotEmpty()) {
            //sorting the list of executives
            Collections.sort(executives, MultiTypeComparator())
            //updating the executive names to the spinner
            val adapter = TextArrayAdapter(this, R.layout.custom_spinner_view, executives)
            //loading the executive names to spinner
            val executivesSpinner = findViewById<Spinner>(ViewIds.executivesSpinnerField)
            executivesSpinner.adapter = adapter
        } else {
            // The OK dialog from showAlert closes this screen, because without executives nothing
            // can be submitted.
            showAlert(getString(R.string.no_executives_found))
        }
    }

    private fun showAlert(message: String?) {
        // The isFinishing check keeps a dialog from being attached to an activity that is already
        // closing.
        if (!isFinishing) {
            DialogUtils.showOkDialog(this, message, this)
        }
    }

    private fun showToast(message: String?) {
        if (!isFinishing) {
            // Unlike showAlert, passes no listener, so the user stays on the screen after the
            // message.
            DialogUtils.showAlert(this, message)
        }
    }

    private fun submitSelected() {
        //validating UI elements
        val message: Int
        // Checks run in order: a missing from date is reported before a missing to date, and the
        // network is tested only once both are set.
        if (TextUtils.isEmpty(fromDate)) {
            message = R.string.from_date_cannot_be_empty
        } else if (TextUtils.isEmpty(toDate)) {
            message = R.string.to_date_cannot_be_empty
        } else {
            val spinner = findViewById<Spinner>(ViewIds.executivesSpinnerField)
            val selectedExecutive: NamedCode = spinner.selectedItem as NamedCode
            if (NetworkUtils.isNetworkAvailable(this@SmEntryExitVerificationView)) {
                val requestArray = JSONArray()
                val request = JSONObject()
                try {
                    //create request json object
                    request.put("Mode", "GetFieldExecutiveDailyReport")
                    request.put("ExecutiveCode", selectedExecutive.uniqueCode)
                    request.put("StartDate", fromDate)
                    request.put("EndDate", toDate)
                    requestArray.put(request)
                    val requestParams: MutableMap<String, String> = HashMap()
                    // The one-element array goes under the PSExecutive key, and the map's text
                    // form is parsed back into the JSONObject that is posted.
                    requestParams["PSExecutive"] = requestArray.toString()
                    // Request the executive daily reports list
                    fetchExecutiveReports(JSONObject(requestParams.toString()))
                } catch (e: Exception) {
                    // Errors here go through showAlert, so a failure while building the report
                    // request also closes the screen through onOkClicked.
                    showAlert(e.message)
                }
            } else {
                showToast(getString(R.string.internet_fail))
            }
            // Returning here skips the final message, which is assigned only on the two
            // validation-failure paths.
            return
        }
        showToast(getString(message))
    }

    /**
     * The only LoadListener callback that acts here; it is reached through showAlert's OK dialog.
     */
    override fun onOkClicked() {
        finish()
    }

    /**
     * No results are delivered to this activity through LoadListener, so this stays empty.
     */
    override fun onResult(`object`: Any?) {}
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sm_entry_exit_verification_view)
        DebugLog.logInfo("Activity", "SmEntryExitVerificationView")
        val extras = intent.extras
        // Without extras, executiveId stays null and is still used for the executive request.
        if (extras != null) {
            executiveId = extras.getString("ExecutiveID")
        }
        //initializing the UI elements
        initViews()
        //Fetching active executives list
        if (NetworkUtils.isNetworkAvailable(this@SmEntryExitVerificationView)) {
            val registerArray = JSONArray()
            val baseObject = JSONObject()
            try {
                baseObject.put("UCODE", executiveId)
                registerArray.put(baseObject)
                val requestParams: MutableMap<String, String> = HashMap()
                requestParams["LoginExec"] = registerArray.toString()
                fetchExecutives(JSONObject(requestParams.toString()))
            } catch (e: Exception) {
                showAlert(e.message)
            }
        } else {
            showAlert(getString(R.string.internet_fail))
        }
    }
}
