/*
 * Lets a user schedule a voice-call announcement for a school class. On create it reads the
 * organization code from the launching intent, wires the spinner, the date and time rows and the
 * submit button, then posts a class-list request whose JSON reply fills the class spinner. The
 * date and time pickers both write into one shared Calendar, which is shown in the form and also
 * sent as the scheduled moment. Submit checks the text, date and time, and that the moment is in
 * the future, before posting the notification request. Dialogs raised through showErrorDialog
 * finish the activity on OK via onOkClicked, while showAlert leaves the form open.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.callbacks.ItemListener
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.ClassDetails
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.utils.SoapResultNames
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.views.customui.adapters.CustomTextAdapter
import com.britera.sucworld.views.customui.dialogs.DatePickerFragment
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.britera.sucworld.views.customui.dialogs.TimePickerFragment
import java.util.Calendar
import java.util.Collections
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as its own LoadListener, so OK dialogs that are given this activity as their listener call
 * back into onOkClicked.
 */
class SaSmsVoiceCallsView : AppCompatActivity(), LoadListener {
    private var organizationCode: String? = null
    private var progressDialog: Dialog? = null
    /**
     * Sole source of the scheduled moment: the date picker sets year, month and day, the time
     * picker sets hour and minute, and seconds and milliseconds keep the values from when the
     * activity was created.
     */
    private val voiceCallCalendar = Calendar.getInstance()
    /**
     * Only tested for emptiness in submitSelected; the request formats the calendar itself with
     * formatDateTimeDmy, so this month-day-year string works as a flag that a date was picked.
     */
    private var selectedDate: String? = null
    /**
     * Cleared whenever a new date is picked, so a time must be chosen again after each date change
     * before submit gets past the time check.
     */
    private var selectedTime: String? = null
    /**
     * Stays -1 until the spinner reports a ClassDetails selection, and is sent as ClassId exactly
     * as held.
     */
    private var selectedClassId: Int = -1
    /**
     * Typed Any so the same list can be sorted with MultiTypeComparator and handed to
     * CustomTextAdapter; it is filled only from the class-list reply.
     */
    private val classList = mutableListOf<Any>()
    private var classAdapter: CustomTextAdapter? = null
    private var appConfig: ApiEndpoints? = null

    private fun dateSelected() {
        val datePickerFragment = DatePickerFragment()
        // Opens the picker on the calendar's current date, so reopening it starts from the last
        // pick.
        val args = Bundle().apply {
            putInt("year", voiceCallCalendar.get(Calendar.YEAR))
            putInt("month", voiceCallCalendar.get(Calendar.MONTH))
            putInt("day", voiceCallCalendar.get(Calendar.DAY_OF_MONTH))
            putInt(
                "calender_min_max_type", 0
            )
        }
        datePickerFragment.arguments = args
        datePickerFragment.setListener(object : ItemListener {
            override fun onItemSelected(year: Int, month: Int, day: Int) {
                voiceCallCalendar.apply {
                    set(Calendar.YEAR, year)
                    set(Calendar.MONTH, month)
                    set(Calendar.DAY_OF_MONTH, day)
                }
                // The field shows day-month-year while selectedDate holds month-day-year; both are
                // formatted from the same calendar.
                val dateField = findViewById<TextView>(R.id.dateField)
                dateField?.text = DateUtils.formatDmy(voiceCallCalendar)
                selectedDate = DateUtils.formatMdy(voiceCallCalendar)

                // The calendar keeps its earlier hour and minute, but the field and selectedTime
                // are blanked, which forces a fresh time pick.
                val timeField = findViewById<TextView>(R.id.timeField)
                timeField?.text = ""
                selectedTime = ""
            }

            // The date picker reports only through onItemSelected, so this callback is left empty.
            override fun onItemChanged(hour: Int, minute: Int, amOrPm: String) {

            }
        })

        datePickerFragment.show(supportFragmentManager, "Date Picker")
    }

    override fun onResult(data: Any?) {
        //do nothing
    }

    override fun onOkClicked() {
        // Runs when OK is pressed on dialogs from showErrorDialog, so a failed class load, an
        // empty class list and a successful schedule all close the screen.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_sms_voice_calls_view)
        DebugLog.logInfo("Activity", "SaSmsVoiceCallsView")

        val extras = intent.extras
        if (extras != null) {
            // Without extras, organizationCode stays null.
            organizationCode = extras.getString("OrganizationCode")
        }
        // setupViews must run first because it sets appConfig and progressDialog, which
        // sendClassListRequest reads.
        setupViews()
        loadClasses()
    }

    private fun loadClasses() {
        // The if-expression yields a message only on failure; the success path returns right after
        // sending. The dialog below therefore appears only when there is no network or building
        // the request threw. For example, offline gives internet_fail, an OK dialog, and the
        // activity finishes.
        val errorMessage = if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val requestObject = JSONObject().apply {
                    put("SCHOOLCode", organizationCode)
                }

                val requestArray = JSONArray().apply {
                    put(requestObject)
                }

                // The one-element array is stringified under a single key, and the map's string
                // form is parsed back into the JSONObject that is sent.
                val jsonObject = HashMap<String, String>()
                jsonObject["SUCCODESenapathi"] = requestArray.toString()
                val request: JSONObject = JSONObject(jsonObject.toString())
                sendClassListRequest(request)
                return
            } catch (e: Exception) {
                e.message
            }
        } else {
            getString(R.string.internet_fail)
        }
        showErrorDialog(errorMessage)
    }

    private fun sendClassListRequest(requestObj: JSONObject) {
        val url: String = appConfig?.classNamesByCodeUrl!!
        DebugLog.logInfo("get Student classes list URL ", url)
        DebugLog.logInfo("get Student classes list request ", requestObj.toString())

        // Each call builds a fresh service; the progress dialog shown here is dismissed in the
        // finally block of processResponse.
        val networkService = NetworkServiceImpl.create()
        val delegatingNetworkService = DelegatingNetworkService(networkService)
        progressDialog?.show()
        delegatingNetworkService.requestPost(
            this, url, requestObj
        ) { response ->
            processResponse(response)
        }
    }

    private fun processResponse(response: Any?) {
        try {
            when (response) {
                is JSONObject -> {
                    DebugLog.logInfo("get Student classes list Response ", response.toString())
                    // opt returns null when the key is absent, and the cast to String then throws,
                    // which lands in the catch below.
                    val resultString =
                        response.opt(SoapResultNames.classNamesResult) as String
                    val status = CommonUtils.parseStatusResponse(
                        this@SaSmsVoiceCallsView, resultString
                    )
                    // Classes are added only for a "success" status whose value is a non-empty
                    // JSON array of ClassDetails; every other outcome leaves the list empty.
                    if (status.key == "success") {
                        val classesJson = status.value as String
                        if (TextUtils.isEmpty(classesJson).not()) {
                            val classes = Gson().fromJson(
                                classesJson, Array<ClassDetails>::class.java
                            ).asList()
                            if (classes.isNotEmpty()) {
                                classList.addAll(classes)
                            }
                        }
                    }
                }

                is String -> DebugLog.logDebug("get Student classes list Response error", response)
            }
        } catch (e: Exception) {
            DebugLog.logDebug("get Student classes list Response Exception", e.message)
        } finally {
            // The finally block always runs, so any failure ends with an empty list, and
            // populateClassSpinner then shows no_classes_found, which closes the screen on OK.
            progressDialog?.dismiss()
            populateClassSpinner()
        }
    }

    private fun populateClassSpinner() {
        if (classList.isNotEmpty()) {
            // Sorts the list in place before the same list is handed to the adapter.
            Collections.sort(classList, MultiTypeComparator())
            classAdapter = CustomTextAdapter(this@SaSmsVoiceCallsView, classList)
            classAdapter?.enableDarkText()
            val selectClassSpinner: Spinner? = findViewById(R.id.selectClassSpinnerField)
            selectClassSpinner?.adapter = classAdapter
        } else {
            showErrorDialog(getString(R.string.no_classes_found))
        }
    }

    private fun showErrorDialog(errorMessage: String?) {
        // No dialog is shown once the activity is finishing, so nothing is attached to a closing
        // window.
        if (isFinishing.not()) {
            DialogUtils.showOkDialog(this@SaSmsVoiceCallsView, errorMessage, this@SaSmsVoiceCallsView)
        }
    }

    /**
     * Passes no listener, so dismissing the alert leaves the form open for another try.
     */
    private fun showAlert(errorMsg: String?) {
        if (isFinishing.not()) {
            DialogUtils.showAlert(this, errorMsg)
        }
    }

    private fun sendSubmitRequest(requestObj: JSONObject) {
        val url: String = appConfig?.timeBasedNotificationsUrl!!
        DebugLog.logInfo("submit voice selection URL ", url)
        DebugLog.logInfo("submit voice selection request ", requestObj.toString())

        val networkService = NetworkServiceImpl.create()
        val delegatingNetworkService = DelegatingNetworkService(networkService)
        progressDialog?.show()
        delegatingNetworkService.requestPost(this, url, requestObj) { response ->
            processSubmitResponse(response)
        }
    }

    private fun processSubmitResponse(response: Any?) {
        try {
            when (response) {
                is JSONObject -> {
                    DebugLog.logInfo("submit voice selection Response ", response.toString())
                    // This reply key is a literal, while the class-list reply key comes from
                    // SoapResultNames.
                    val resultString = response.opt("TimeBasedNotificationsResult")
                            as String
                    val status = CommonUtils.parseStatusResponse(this, resultString)
                    if (status.key == "success") {
                        // This goes through showErrorDialog, so pressing OK after a successful
                        // schedule finishes the activity. Failures use showAlert and leave the
                        // form open.
                        showErrorDialog(getString(R.string.voice_call_scheduled_successfully))
                    } else {
                        // On a non-success status, the value is taken as the server's message text
                        // and shown to the user.
                        val responseMsg = status.value as String
                        showAlert(responseMsg)
                    }
                }

                is String -> {
                    DebugLog.logDebug("submit voice selection Response error", response)
                    showAlert(response)
                }
            }
        } catch (e: Exception) {
            DebugLog.logDebug("submit voice selection Response Exception", e.message)
            showAlert(e.message)
        } finally {
            progressDialog?.dismiss()
        }
    }

    private fun setupViews() {
        appConfig = ApiEndpoints.getInstance(this@SaSmsVoiceCallsView)
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(
            this@SaSmsVoiceCallsView
        )
        val selectClassSpinner: Spinner? = findViewById(R.id.selectClassSpinnerField)
        // The listener is attached before the adapter exists; classAdapter stays null until the
        // class reply is processed, so a selection made before then sets nothing.
        selectClassSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selectedItem = classAdapter?.getItem(position)
                if (selectedItem is ClassDetails) {
                    selectedClassId = selectedItem.id
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                //do nothing
            }
        }
        val submitBtnField: Button? = findViewById(R.id.submitBtnField)
        submitBtnField?.setOnClickListener {
            submitSelected()
        }
        val selectDateLayoutField: LinearLayout? = findViewById(R.id.selectDateLayoutField)
        selectDateLayoutField?.setOnClickListener {
            // Hides the keyboard using the submit button's view, since the announcement field may
            // still hold focus.
            AppUtils.hideKeyboard(this, findViewById<Button>(R.id.submitBtnField))
            dateSelected()
        }
        val selectTimeLayoutField: LinearLayout? = findViewById(R.id.selectTimeLayoutField)
        selectTimeLayoutField?.setOnClickListener {
            AppUtils.hideKeyboard(this, findViewById<Button>(R.id.submitBtnField))
            timeSelected()
        }
    }

    private fun submitSelected() {
        AppUtils.hideKeyboard(this, findViewById<Button>(R.id.submitBtnField))
        val announcementFieldObj: TextInputEditText? = findViewById(R.id.announcementField)
        val announcement = announcementFieldObj?.text.toString().trim()
        // Checks run in order: announcement, date, time, then a future moment. The first one that
        // fails shows its message and stops. Only the announcement error appears inline on the
        // field; the rest appear as alerts.
        if (TextUtils.isEmpty(announcement)) {
            findViewById<EditText>(R.id.announcementField)?.error =
                getString(R.string.announcement_cannot_be_empty)
        } else if (TextUtils.isEmpty(selectedDate)) {
            showAlert(getString(R.string.date_cannot_be_empty))
        } else if (TextUtils.isEmpty(selectedTime)) {
            showAlert(getString(R.string.time_in_minutes_cannot_be_empty))
        } else {
            // Compares the current instant with the picked calendar. For example, if it is now
            // 14:00 and the pick is 13:30 today, before is false and please_select_future_date is
            // shown; a pick of 14:01 passes.
            if (Calendar.getInstance().before(voiceCallCalendar)) {
                val errorMessage = if (NetworkUtils.isNetworkAvailable(this)) {
                    try {
                        // Only OrganisationCode, ClassId, Text, DateTime and CreatedBy come from
                        // the form or intent; the other fields are fixed values sent as written.
                        val requestObject = JSONObject().apply {
                            put("OrganisationCode", organizationCode)
                            put("ClassId", selectedClassId)
                            put("StaffId", "")
                            put("StudentCode", "")
                            put("MessageTypeId", 1)
                            put("SenderTypeId", 1)
                            put("PushToId", 4)
                            put("ModuleId", 4)
                            put("VisibleID", 1)
                            put("Title", "")
                            put("Text", announcement)
                            put("ExamID", -1)
                            put(
                                "DateTime",
                                DateUtils.formatDateTimeDmy(voiceCallCalendar)
                            )
                            put("CreatedBy", organizationCode)
                        }

                        val requestArray = JSONArray().apply {
                            put(requestObject)
                        }
                        val jsonObject = HashMap<String, String>()
                        jsonObject["TimeBasedNotifications"] = requestArray.toString()
                        val request = JSONObject(jsonObject.toString())
                        // As in loadClasses, success returns here; the catch turns an exception
                        // into its message, which is shown as an alert so the form stays open.
                        sendSubmitRequest(request)
                        return
                    } catch (e: Exception) {
                        e.message
                    }
                } else {
                    getString(R.string.internet_fail)
                }
                showAlert(errorMessage)
            } else {
                showAlert(getString(R.string.please_select_future_date))
            }
        }
    }

    private fun timeSelected() {
        val timePickerFragment = TimePickerFragment()
        val timeArgs = Bundle().apply {
            // Before any pick, the picker starts at the hour and minute when the activity was
            // created.
            putInt("hour", voiceCallCalendar.get(Calendar.HOUR_OF_DAY))
            putInt("minute", voiceCallCalendar.get(Calendar.MINUTE))
        }
        timePickerFragment.arguments = timeArgs
        timePickerFragment.setListener(object : ItemListener {
            // The time picker reports through onItemChanged, so this callback is empty.
            override fun onItemSelected(hour: Int, minute: Int, timeUnit: Int) {
            }

            override fun onItemChanged(hour: Int, minute: Int, amOrPm: String) {
                // The hour is stored as HOUR_OF_DAY and amOrPm is not read, so the hour is taken
                // as given on a 24-hour scale.
                voiceCallCalendar.apply {
                    set(Calendar.HOUR_OF_DAY, hour)
                    set(Calendar.MINUTE, minute)
                }
                // This string fills the field, and its being non-empty is what lets submit pass
                // the time check.
                selectedTime = DateUtils.formatTime12Upper(voiceCallCalendar)
                val timeField = findViewById<TextView>(R.id.timeField)
                timeField?.text = selectedTime
            }
        })
        timePickerFragment.show(supportFragmentManager, "Time Picker")
    }
}
