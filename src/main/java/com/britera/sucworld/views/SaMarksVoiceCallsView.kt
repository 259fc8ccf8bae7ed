/*
 * Lets a user pick a class, an exam, a date and a time, then posts one time-based notification
 * request that schedules a voice call for that class and exam. onCreate reads the organisation
 * code, initViews wires the listeners and creates shared state, and loadClasses starts a chain: a
 * filled class list populates its spinner and only then triggers loadExams, so the two lookups run
 * one after the other. Choices live in fields and in one shared Calendar, which both pickers write
 * into and the submit request serialises. Each request shows the shared progress dialog and
 * dismisses it in a finally block, and load failures go through showMessage rather than showAlert.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.ItemListener
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.ClassDetails
import com.britera.sucworld.models.ExamType
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.utils.SoapResultNames
import com.britera.sucworld.views.customui.adapters.CustomTextAdapter
import com.britera.sucworld.views.customui.dialogs.DateRangePickerDialog
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.britera.sucworld.views.customui.dialogs.TimePickerFragment
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.HashMap

class SaMarksVoiceCallsView : AppCompatActivity(), LoadListener {
    /**
     * Holds the chosen date in month-day-year form; submitSelected only checks that it is
     * non-empty, so the actual date sent comes from calendar.
     */
    private var selectedDate: String? = null
    /**
     * Cleared whenever a new date is picked, so a time chosen before the date must be chosen again
     * before submit passes validation.
     */
    private var selectedTime: String? = null
    private var organisationCode: String? = null
    private var apiUrls: ApiEndpoints? = null
    private var progressDialog: Dialog? = null
    private var classes: MutableList<Any>? = null
    private var classesAdapter: CustomTextAdapter? = null
    private var exams: MutableList<Any>? = null
    private var examsAdapter: CustomTextAdapter? = null
    /**
     * Stays -1 until the class spinner reports an item that is a ClassDetails; submit sends
     * whatever value is here.
     */
    private var selectedClassId: Int? = -1
    /**
     * Same rule as selectedClassId, fed by the exam spinner with ExamType items.
     */
    private var selectedExamId: Int = -1

    /**
     * Shared by both pickers and the submit request: the date picker sets year, month and day, the
     * time picker sets hour and minute, and submit formats the whole instant as DateTime. It
     * starts at the current moment, so unpicked fields keep their current values.
     */
    private val calendar: Calendar = Calendar.getInstance()

    /**
     * Skipped while finishing so no dialog is attached to an activity that is going away; unlike
     * showMessage, this leaves the screen open after the user dismisses it.
     */
    private fun showAlert(toastMessage: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, toastMessage)
        }
    }

    /**
     * Opens the picker seeded with the calendar's current date; on a pick it writes the three date
     * fields back, shows one format in the date field and stores another in selectedDate, then
     * blanks the time field and selectedTime so a fresh time is required.
     */
    private fun dateSelected() {
        val datepicker = DateRangePickerDialog()
        val bundle = Bundle()
        bundle.putInt("year", calendar.get(Calendar.YEAR))
        bundle.putInt("month", calendar.get(Calendar.MONTH))
        bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH))
        bundle.putInt("calender_min_max_type", 0)
        datepicker.setArguments(bundle)
        datepicker.setDateTimeListener(object : ItemListener {
            override fun onItemSelected(mYear: Int, mMonth: Int, mDay: Int) {
                calendar[Calendar.YEAR] = mYear
                calendar[Calendar.MONTH] = mMonth
                calendar[Calendar.DAY_OF_MONTH] = mDay

                val dateField: TextView? = findViewById(ViewIds.dateField)
                dateField?.text = DateUtils.formatDmy(calendar)
                selectedDate = DateUtils.formatMdy(calendar)

                val timeField: TextView? = findViewById(ViewIds.timeField)
                timeField?.text = ""
                selectedTime = ""
            }

            override fun onItemChanged(hour: Int, minute: Int, amPm: String) {
                /* Do Nothing */
            }
        })
        datepicker.show(supportFragmentManager, "Date Picker")
    }

    /**
     * Opens the time picker seeded with the calendar's 24-hour hour and minute; the amPm argument
     * from the listener is ignored and hour is written straight into HOUR_OF_DAY.
     */
    private fun timeSelected() {
        val timepicker = TimePickerFragment()
        val bundle = Bundle()
        bundle.putInt("hour", calendar[Calendar.HOUR_OF_DAY])
        bundle.putInt("minute", calendar[Calendar.MINUTE])
        timepicker.arguments = bundle
        timepicker.setListener(object : ItemListener {
            override fun onItemSelected(year: Int, month: Int, day: Int) {
                /* Do Nothing */
            }

            override fun onItemChanged(hour: Int, minute: Int, amPm: String) {
                calendar[Calendar.HOUR_OF_DAY] = hour
                calendar[Calendar.MINUTE] = minute
                // The 12-hour text is both shown and kept as selectedTime, which is the value
                // submit checks for emptiness.
                selectedTime = DateUtils.formatTime12Upper(calendar)

                val timeField: TextView? = findViewById(ViewIds.timeField)
                timeField?.text = selectedTime
            }
        })
        timepicker.show(supportFragmentManager, "Time Picker")
    }

    /**
     * Validates in order (date, then time, then connectivity) and reports only the first problem
     * found; on success it hands off to postSubmitRequest and returns, so the final showAlert runs
     * only for a validation, network or build error.
     */
    private fun submitSelected() {
        var message: String? = null

        if (TextUtils.isEmpty(selectedDate)) {
            message = getString(R.string.date_cannot_be_empty)
        } else if (TextUtils.isEmpty(selectedTime)) {
            message = getString(R.string.time_in_minutes_cannot_be_empty)
        } else {
            if (NetworkUtils.isNetworkAvailable(this@SaMarksVoiceCallsView)) {
                val parentJsonObject = JSONObject()
                val jsonArray = JSONArray()
                try {

                    // If no organisation code came in the intent this is null, and org.json's put
                    // with a null value removes the key, so OrganisationCode and CreatedBy would
                    // be missing from the request.
                    parentJsonObject.put("OrganisationCode", organisationCode)
                    parentJsonObject.put("ClassId", selectedClassId)
                    parentJsonObject.put("StaffId", "")
                    parentJsonObject.put("StudentCode", "")
                    parentJsonObject.put("MessageTypeId", 1)
                    parentJsonObject.put("SenderTypeId", 1)
                    parentJsonObject.put("PushToId", 4)
                    parentJsonObject.put("ModuleId", 4)
                    parentJsonObject.put("VisibleID", 1)
                    parentJsonObject.put("Title", "")
                    parentJsonObject.put("Text", "")
                    parentJsonObject.put("ExamID", selectedExamId)
                    // Combines the picked date and time from the shared calendar into the one
                    // timestamp the server receives.
                    parentJsonObject.put("DateTime", DateUtils.formatDateTimeMdy(calendar))
                    parentJsonObject.put("CreatedBy", organisationCode)
                    // The server takes an array, so the single notification object is wrapped in a
                    // one-element JSONArray.
                    jsonArray.put(parentJsonObject)

                    val postParams: MutableMap<String, String> = HashMap()
                    postParams["TimeBasedNotifications"] = jsonArray.toString()
                    // Builds the body by parsing the map's toString form back into a JSONObject; a
                    // parse failure lands in the catch below and is shown as an alert.
                    postSubmitRequest(JSONObject(postParams.toString()))
                    return
                } catch (e: Exception) {
                    message = e.message
                }
            } else {
                message = getString(R.string.internet_fail)
            }
        }

        showAlert(message)
    }

    /**
     * The URL read uses !!, so apiUrls must already be set by initViews. A JSONObject reply is
     * unwrapped from TimeBasedNotificationsResult and run through parseStatusResponse; a String
     * reply is treated as error text.
     */
    private fun postSubmitRequest(jsonObject: JSONObject) {
        val url = apiUrls?.timeBasedNotificationsUrl!!
        DebugLog.logInfo("submit marks voice calls selection URL ", url)
        DebugLog.logInfo("submit marks voice calls selection request ", jsonObject.toString())

        val networkService = NetworkServiceImpl.create()
        val callApi = DelegatingNetworkService(networkService)
        progressDialog?.show()
        callApi.requestPost(this, url, jsonObject) {
            try {
                if (it is JSONObject) {
                    DebugLog.logInfo("submit marks voice calls selection Response ", it.toString())
                    val nameObject = it.opt("TimeBasedNotificationsResult")
                    // A missing or non-string result fails this cast and is reported by the catch
                    // block, which still dismisses the progress dialog.
                    val nameStr = nameObject as String
                    val contentValues = CommonUtils.parseStatusResponse(this@SaMarksVoiceCallsView, nameStr)
                    // Only a success status uses showMessage, the OK dialog bound to this
                    // activity; any other status shows an alert and keeps the form open so the
                    // user can retry.
                    if (contentValues.key == "success") {
                        showMessage(getString(R.string.voice_call_scheduled_successfully))
                    } else {
                        showAlert(getString(R.string.no_information_available))
                    }
                } else if (it is String) {
                    DebugLog.logDebug("submit marks voice calls selection Response error", it)
                    showAlert(it)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("submit marks voice calls selection Response Exception", e.message)
                showAlert(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    private fun showMessage(message: String?) {
        if (!isFinishing) {
            // This activity is passed as the LoadListener, whose onOkClicked finishes the activity.
            DialogUtils.showOkDialog(this, message, this)
        }
    }

    /**
     * Sends the organisation code under SCHOOLCode inside a one-element array keyed
     * SUCCODESenapathi. It is called only from onCreate, and any build or connectivity error goes
     * to showMessage, since the screen cannot work without classes.
     */
    private fun loadClasses(organizationCode: String?) {
        var message: String? = null
        if (NetworkUtils.isNetworkAvailable(this@SaMarksVoiceCallsView)) {
            val parentJsonObject = JSONObject()
            val jsonArray = JSONArray()
            try {
                parentJsonObject.put("SCHOOLCode", organizationCode)
                jsonArray.put(parentJsonObject)

                val postParams: MutableMap<String, String> = HashMap()
                postParams["SUCCODESenapathi"] = jsonArray.toString()
                postClassesRequest(JSONObject(postParams.toString()))
                return
            } catch (e: Exception) {
                message = e.message
            }
        } else {
            message = getString(R.string.internet_fail)
        }
        showMessage(message)
    }

    /**
     * A success reply's value is a JSON array of ClassDetails that is appended to classes.
     * populateClasses runs for every JSONObject reply, success or not, so a failed status or empty
     * array ends in the no-classes message.
     */
    private fun postClassesRequest(jsonObject: JSONObject) {
        val url = apiUrls?.classNamesByCodeUrl!!
        DebugLog.logInfo("get Student classes list URL ", url)
        DebugLog.logInfo("get Student classes list request ", jsonObject.toString())

        val networkService = NetworkServiceImpl.create()
        val callApi = DelegatingNetworkService(networkService)
        progressDialog?.show()
        callApi.requestPost(this, url, jsonObject) {
            try {
                if (it is JSONObject) {
                    DebugLog.logInfo("get Student classes list Response ", it.toString())
                    val nameObject = it.opt(SoapResultNames.classNamesResult)
                    val nameStr = nameObject as String
                    val contentValues = CommonUtils.parseStatusResponse(this@SaMarksVoiceCallsView, nameStr)
                    if (contentValues.key == "success") {
                        val jsonArrayStr = contentValues.value as String
                        if (!TextUtils.isEmpty(jsonArrayStr)) {
                            val classInfo: List<ClassDetails> =
                                    Gson().fromJson(jsonArrayStr, Array<ClassDetails>::class.java).toList()

                            if (classInfo.isNotEmpty()) {
                                // addAll appends rather than replaces; the list starts empty from
                                // initViews and this request runs once per activity instance, so
                                // no duplicates build up.
                                classes?.addAll(classInfo)
                            }
                        }
                    }
                    populateClasses()
                } else if (it is String) {
                    DebugLog.logDebug("get Student classes list Response error", it)
                    showMessage(it)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get Student classes list Response Exception", e.message)
                showMessage(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Reached only from populateClasses after the class spinner is filled, which orders the two
     * lookups. The organisation code is sent under OrganisationId in an array keyed TOPICM.
     */
    private fun loadExams() {
        var message: String? = null
        if (NetworkUtils.isNetworkAvailable(this@SaMarksVoiceCallsView)) {
            val parentJsonObject = JSONObject()
            val jsonArray = JSONArray()
            try {
                parentJsonObject.put("OrganisationId", organisationCode)
                jsonArray.put(parentJsonObject)

                val postParams: MutableMap<String, String> = HashMap()
                postParams["TOPICM"] = jsonArray.toString()
                postExamsRequest(JSONObject(postParams.toString()))
                return
            } catch (e: Exception) {
                message = e.message
            }
        } else {
            message = getString(R.string.internet_fail)
        }

        showMessage(message)
    }

    /**
     * Unlike the other two replies, GetExamTypebyOCODEResult holds the exam array itself and is
     * not passed through parseStatusResponse. Entries with an empty examTypeName are dropped:
     * three exams with one blank name leave two spinner rows.
     */
    private fun postExamsRequest(jsonObject: JSONObject) {
        val url = apiUrls?.examTypeByOcodeUrl!!
        DebugLog.logInfo("get exams list URL ", url)
        DebugLog.logInfo("get exams list request ", jsonObject.toString())

        val networkService = NetworkServiceImpl.create()
        val callApi = DelegatingNetworkService(networkService)
        progressDialog?.show()
        callApi.requestPost(this, url, jsonObject) {
            try {
                if (it is JSONObject) {
                    DebugLog.logInfo("get exams list Response ", it.toString())
                    val nameObject = it.opt("GetExamTypebyOCODEResult")
                    val nameStr = nameObject as String
                    if (!TextUtils.isEmpty(nameStr)) {
                        val examsInfo: List<ExamType> =
                                Gson().fromJson(nameStr, Array<ExamType>::class.java).toList()

                        if (examsInfo.isNotEmpty()) {
                            for (item in examsInfo) {
                                val examName = item.examTypeName
                                if (!TextUtils.isEmpty(examName)) {
                                    exams?.add(item)
                                }
                            }
                        }
                    }
                    // Called even when the result string is empty, so an empty reply reaches the
                    // no-exams message through populateExams.
                    populateExams()
                } else if (it is String) {
                    DebugLog.logDebug("get exams list Response error", it)
                    showMessage(it)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get exams list Response Exception", e.message)
                showMessage(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Must run before any load or click, because it creates apiUrls, the progress dialog and both
     * lists that the request handlers and the !! in the populate methods rely on.
     */
    private fun initViews() {
        apiUrls = ApiEndpoints.getInstance(this)
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        classes = ArrayList()
        exams = ArrayList()

        // Submit
        val submitBtn: Button? = findViewById(ViewIds.submitBtnField)
        submitBtn?.setOnClickListener { submitSelected() }

        // Calendar Icon
        val dateLayout: LinearLayout? = findViewById(ViewIds.selectDateLayoutField)
        dateLayout?.setOnClickListener { dateSelected() }

        //Clock Icon
        val timeLayout: LinearLayout? = findViewById(ViewIds.selectTimeLayoutField)
        timeLayout?.setOnClickListener { timeSelected() }

        // Each spinner listener re-finds its spinner, paints the displayed selection white and
        // takes the id from the adapter item at that position, updating the id only when the item
        // has the expected type.
        val classesSpinner: Spinner? = findViewById(ViewIds.selectClassesSpinnerField)
        classesSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val classesSpinner: Spinner = findViewById(ViewIds.selectClassesSpinnerField)
                val selectedText = classesSpinner.selectedView as TextView
                selectedText.setTextColor(Color.WHITE)
                val eClass = classesAdapter?.getItem(position)
                if (eClass is ClassDetails) {
                    selectedClassId = eClass.classId
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                /* Do Nothing */
            }
        }

        val examsSpinner: Spinner? = findViewById(ViewIds.selectExamsSpinnerField)
        examsSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val examsSpinner: Spinner = findViewById(ViewIds.selectExamsSpinnerField)
                val selectedText = examsSpinner.selectedView as TextView
                selectedText.setTextColor(Color.WHITE)
                val selectedExamDetails = examsAdapter?.getItem(position)
                if (selectedExamDetails is ExamType) {
                    selectedExamId = selectedExamDetails.id
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
                /* Do Nothing */
            }
        }
    }

    /**
     * Needs at least one class: it sorts with MultiTypeComparator, attaches a new adapter and then
     * starts the exam load. An empty list shows the no-classes message through showMessage, so no
     * exam request is made.
     */
    private fun populateClasses() {
        if (classes!!.isNotEmpty()) {
            Collections.sort(classes!!, MultiTypeComparator())
            classesAdapter = CustomTextAdapter(this, (classes)!!)
            classesAdapter!!.enableDarkText()

            val classesSpinner: Spinner? = findViewById(ViewIds.selectClassesSpinnerField)
            classesSpinner?.adapter = classesAdapter

            loadExams()
        } else {
            showMessage(getString(R.string.no_classes_found))
        }
    }

    /**
     * Mirrors populateClasses without a follow-up request: non-empty exams are sorted and bound,
     * otherwise the no-exams message is shown through showMessage.
     */
    private fun populateExams() {
        if (exams!!.isNotEmpty()) {
            Collections.sort(exams!!, MultiTypeComparator())
            examsAdapter = CustomTextAdapter(this, (exams)!!)
            examsAdapter!!.enableDarkText()

            val examsSpinner: Spinner? = findViewById(ViewIds.selectExamsSpinnerField)
            examsSpinner?.adapter = examsAdapter
        } else {
            showMessage(getString(R.string.no_exams_available))
        }
    }

    /**
     * Reached from the OK dialogs raised by showMessage, so success, load errors and empty lists
     * all end the screen here.
     */
    override fun onOkClicked() {
        finish()
    }

    override fun onResult(result: Any?) {
        /* Do Nothing */
    }

    /**
     * The layout must be set before initViews, whose findViewById calls need it. A missing extras
     * bundle leaves organisationCode null, and every request is still sent with that value.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_marks_voice_calls_view)
        DebugLog.logInfo("Activity", "SaMarksVoiceCallsView")
        val extras = intent.extras
        if (extras != null) {
            organisationCode = extras.getString("OrganizationCode")
        }
        initViews()

        loadClasses(organisationCode)
    }
}
