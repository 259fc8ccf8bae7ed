/*
 * An Android screen that lets the user pick a class, a student and a date range, then fetches that
 * student's attendance records and opens a details screen with them. onCreate posts a request for
 * the school's classes. Choosing a class posts a request for that class's students, and choosing a
 * student records its code. Each request shows the shared loading dialog, unwraps the status pair
 * from the response, and fills the list behind a spinner adapter or the attendance list. The
 * dialog is dismissed in a finally block. Submit validates the student code and both dates before
 * posting the attendance query.
 */
package com.britera.sucworld.views

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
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
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.AttendanceRecord
import com.britera.sucworld.models.ClassDetails
import com.britera.sucworld.models.StudentInfo2
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import java.io.Serializable
import java.util.Calendar
import java.util.Collections
import org.json.JSONArray
import org.json.JSONObject

class SaSmartAttendanceReportsDateSelectionView : AppCompatActivity(), LoadListener {
    /**
     * Both lists are typed as Any and are the same instances the spinner adapters are built over
     * in initViews. Adding to them and calling notifyDataSetChanged is enough to refresh a
     * spinner, and the selection listeners type-check each entry.
     */
    private val classes: MutableList<Any> = mutableListOf()
    private val students: MutableList<Any> = mutableListOf()
    private var classesAdapter: TextArrayAdapter? = null
    private var studentsAdapter: TextArrayAdapter? = null
    /**
     * These strings are sent as FromDate and ToDate. initViews fills them with
     * DateUtils.formatDateMdyUpper, while the date pickers replace them with
     * CommonUtils.formatDateMdySlash output.
     */
    private var fromDate: String? = null
    private var toDate: String? = null
    private var fromCalendar: Calendar = Calendar.getInstance()
    private var toCalendar: Calendar = Calendar.getInstance()
    private var progressDialog: Dialog? = null
    private var organizationCode: String? = null
    /**
     * Both stay -1 until set. categoryId comes from the CategoryID extra, and Bundle.getInt gives
     * 0 when extras exist but lack that key, so -1 only survives when there are no extras at all.
     */
    private var classId = -1
    private var categoryId = -1
    /**
     * studentCode is null before any student is chosen, and resetStudents sets it to an empty
     * string. TextUtils.isEmpty treats both the same, so submit is blocked in either case.
     */
    private var studentCode: String? = null
    private var settings: ApiEndpoints? = null
    /**
     * Cleared at the start of each fetchAttendance call, so every call holds only that call's
     * records.
     */
    private val attendanceList: MutableList<AttendanceRecord> = ArrayList()

    /**
     * Posts the body to classNamesByCodeUrl. The GetClassNamesbycodeResult string goes through
     * CommonUtils.parseStatusResponse, whose key must equal "success" and whose value is a JSON
     * array for Gson. Classes are appended without clearing first, and onCreate is the only
     * caller.
     */
    private fun fetchClasses(jsonObject: JSONObject) {
        val url = settings?.classNamesByCodeUrl
        DebugLog.logInfo("get classes list list request url ", url)

        DebugLog.logInfo("get classes list request ", jsonObject.toString())

        val networkService = NetworkServiceImpl.create()
        val service = DelegatingNetworkService(networkService)
        progressDialog?.show()
        service.requestPost(
            this,
            url,
            jsonObject
        ) { response ->
            try {

                if (response is JSONObject) {
                    DebugLog.logInfo("get classes list response", response.toString())

                    val jsonPair = CommonUtils.parseStatusResponse(
                        this, response.optString("GetClassNamesbycodeResult")
                    )
                    // The cast throws if the value is not a String. The catch below turns that
                    // into a showMessage dialog, which closes the screen once acknowledged.
                    val json = jsonPair.value as String
                    if (jsonPair.key == "success") {
                        if (!TextUtils.isEmpty(json)) {
                            val jsonParser = Gson()
                            val items = jsonParser.fromJson(json, Array<ClassDetails>::class.java)
                            val list = items.toList()
                            classes.addAll(list)
                        }
                    }

                    // Runs even when the status is not "success". With no classes loaded, this
                    // leads to the "no classes found" dialog, and its OK closes the activity.
                    sortClasses()
                } else if (response is String) {
                    DebugLog.logDebug("get classes list Response error", response)
                    showMessage(response)

                }
            } catch (e: Exception) {
                DebugLog.logDebug("get classes list Response Exception", e.message)
                showMessage(e.message)
            } finally {
                // Runs on every path, including exceptions, so the loading dialog shown above
                // never stays open after a callback.
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Same request-and-parse pattern as fetchClasses, but reads SmartAttendanceResult into
     * attendanceList. Errors use showError, so the screen stays open for another try.
     */
    private fun fetchAttendance(jsonObject: JSONObject) {
        attendanceList.clear()
        val url = settings?.smartAttendanceUrl
        DebugLog.logInfo("get students smart attendance list list request url ", url)

        DebugLog.logInfo("get students smart attendance list request ", jsonObject.toString())

        val networkService = NetworkServiceImpl.create()
        val service = DelegatingNetworkService(networkService)
        progressDialog?.show()
        service.requestPost(this, url, jsonObject
        ) { response ->
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo(
                        "get students smart attendance list response",
                        response.toString()
                    )

                    val jsonPair = CommonUtils.parseStatusResponse(
                        this, response.optString("SmartAttendanceResult")
                    )
                    val json = jsonPair.value as String
                    if (jsonPair.key == "success") {
                        if (!TextUtils.isEmpty(json)) {
                            val jsonParser = Gson()
                            val items =
                                jsonParser.fromJson(json, Array<AttendanceRecord>::class.java)
                            val list = items.toList()
                            attendanceList.addAll(list)
                        }
                    }


                    // Called regardless of status. A non-success reply leaves the list empty, so
                    // the user sees "no information available" instead of the details screen.
                    openAttendanceDetails()

                } else if (response is String) {

                    DebugLog.logDebug("get students smart attendance list Response error", response)
                    showError(response)

                }
            } catch (e: Exception) {
                DebugLog.logDebug("get students smart attendance list Response Exception", e.message)
                showError(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Builds the student request for the current classId. For example, school code S1 and class 3
     * give the map text {StuOC=[{"SCHOOLCode":"S1","ClassId":3}]}. org.json's lenient parser
     * accepts '=' as the key separator and reads StuOC as an array.
     */
    private fun fetchStudents() {
        var errorMessage: String? = ""
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val studentObj = JSONObject()
                val studentArr = JSONArray()
                studentObj.put("SCHOOLCode", organizationCode)
                studentObj.put("ClassId", classId)
                studentArr.put(studentObj)
                val obj = HashMap<String, String>()
                obj["StuOC"] = studentArr.toString()
                // The return skips the error dialog after a successful dispatch. Only a thrown
                // exception or a lack of network reaches showError below.
                fetchStudentDetails(JSONObject(obj.toString()))
                return
            } catch (e: Exception) {
                errorMessage = e.message
            }
        } else {
            errorMessage = this.getString(R.string.internet_fail)
        }
        showError(errorMessage)
    }

    /**
     * Starts with resetStudents, so the student spinner empties and studentCode is cleared before
     * the new class's students arrive. Submit then stays blocked until a student of the new class
     * is chosen.
     */
    private fun fetchStudentDetails(jsonObject: JSONObject) {
        resetStudents()
        val url = settings?.studentDetailsByOcUrl
        DebugLog.logInfo("get students list list request url ", url)

        DebugLog.logInfo("get students list request ", jsonObject.toString())

        val networkService = NetworkServiceImpl.create()
        val service = DelegatingNetworkService(networkService)
        progressDialog?.show()
        service.requestPost(this, url, jsonObject
        ) { response ->
            try {

                if (response is JSONObject) {
                    DebugLog.logInfo("get students list response", response.toString())


                    val jsonPair = CommonUtils.parseStatusResponse(
                        this, response.optString("GetStudentDetailsByOCResult")
                    )
                    val json = jsonPair.value as String
                    if (jsonPair.key == "success") {
                        if (!TextUtils.isEmpty(json)) {
                            val jsonParser = Gson()
                            val items = jsonParser.fromJson(json, Array<StudentInfo2>::class.java)
                            val list = items.toList()
                            students.addAll(list)
                        }
                    }

                    // Runs even when the status is not "success". An empty list then shows "no
                    // students available" as an alert, and the screen stays open.
                    sortStudents()

                } else if (response is String) {

                    DebugLog.logDebug("get students list Response error", response)
                    showError(response)

                }
            } catch (e: Exception) {
                DebugLog.logDebug("get students list Response Exception", e.message)
                showError(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Opens the start-date picker seeded from fromCalendar, with the current moment as the
     * maximum. The picked date is stored twice: the request form goes in fromDate, and the display
     * form goes in the field.
     */
    private fun fromDateSelected() {
        val calendarDialogFragment = DatePickerDialogFragment()

        val b = Bundle()
        b.putInt("year", fromCalendar.get(Calendar.YEAR))
        b.putInt("month", fromCalendar.get(Calendar.MONTH))
        b.putInt("day", fromCalendar.get(Calendar.DAY_OF_MONTH))
        b.putSerializable("MaxCalendar", Calendar.getInstance())
        b.putInt("calender_min_max_type", 1)
        calendarDialogFragment.arguments = b

        calendarDialogFragment.setOnDateSetListener(
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                fromCalendar[Calendar.MONTH] = monthOfYear
                fromCalendar[Calendar.YEAR] = year
                fromCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                fromDate = CommonUtils.formatDateMdySlash(fromCalendar)
                findViewById<TextView>(ViewIds.fromDateField).text =
                    CommonUtils.formatDateDmySlash(fromCalendar)

                // A new start date invalidates the previously chosen end date
                toDate = ""
                findViewById<TextView>(ViewIds.toDateField).text = ""
                // Resetting toCalendar to now makes the end picker open on the current date. The
                // empty toDate blocks submit until a new end date is chosen.
                toCalendar = Calendar.getInstance()
            }
        )
        calendarDialogFragment.show(fragmentManager, " From Date Picker")
    }

    /**
     * Must run before onCreate's class request, because fetchClasses relies on progressDialog and
     * settings created here. A null settings would give a null url.
     */
    private fun initViews() {
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        settings = ApiEndpoints.getInstance(this)
        classesAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, classes)
        findViewById<Spinner>(ViewIds.classesSpinnerField)?.adapter = classesAdapter

        studentsAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, students)
        findViewById<Spinner>(ViewIds.studentsSpinnerField)?.adapter = studentsAdapter
        findViewById<Spinner>(ViewIds.classesSpinnerField)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Selecting a class triggers a fresh student fetch. Entries that are not
                // ClassDetails are ignored.
                classes[position].let {
                    if (it is ClassDetails) {
                        classId = it.id
                        fetchStudents()
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        findViewById<Spinner>(ViewIds.studentsSpinnerField)
            .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Only StudentInfo2 entries set studentCode. Any other entry leaves the previous
                // value in place.
                students[position].let {
                    if (it is StudentInfo2) {
                        studentCode = it.studentCode
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        // The field shows today, but the stored end date is one day later. For example, on the
        // 15th the field reads the 15th and toDate holds the 16th. On the 31st, the lenient
        // Calendar rolls the 32nd over to the 1st of the next month.
        findViewById<TextView>(ViewIds.toDateField).text = DateUtils.formatDate(toCalendar)

        toCalendar[Calendar.DAY_OF_MONTH] = toCalendar[Calendar.DAY_OF_MONTH] + 1
        toDate = DateUtils.formatDateMdyUpper(toCalendar)
        // The default start date is the first day of the current month. For example, on the 15th
        // the range starts on the 1st.
        fromCalendar[Calendar.DAY_OF_MONTH] = fromCalendar.getMinimum(Calendar.DAY_OF_MONTH)
        fromDate = DateUtils.formatDateMdyUpper(fromCalendar)
        findViewById<TextView>(ViewIds.fromDateField).text = DateUtils.formatDate(fromCalendar)

        findViewById<LinearLayout>(ViewIds.fromDateLayoutField).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                fromDateSelected()
            }
        })

        findViewById<LinearLayout>(ViewIds.toDateLayoutField).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                toDateSelected()
            }
        })

        findViewById<Button>(ViewIds.submitBtnField).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                submitSelected()
            }
        })
    }

    /**
     * Starts SaSmartAttendanceDetailsView only when records exist. The list is passed as
     * Serializable under the key SmartAttendanceList. An empty list shows an alert and the screen
     * stays open.
     */
    private fun openAttendanceDetails() {
        if (!attendanceList.isEmpty()) {
            val intent = Intent(this, SaSmartAttendanceDetailsView::class.java)
            intent.putExtra("SmartAttendanceList", attendanceList as Serializable)
            startActivity(intent)
        } else {
            showError(this.getString(R.string.no_information_available))
        }
    }

    /**
     * Reads OrganizationCode and CategoryID from the launching intent, then sets up the views
     * before sending the first request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_smart_attendance_reports_date_selection_view)
        DebugLog.logInfo("Activity", "SaSmartAttendanceReportsDateSelectionView")
        intent.extras?.let {
            organizationCode = it.getString("OrganizationCode")
            categoryId = it.getInt("CategoryID")
        }
        initViews()
        var errorMessage: String? = ""
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val studentObj = JSONObject()
                val studentArr = JSONArray()
                studentObj.put("SCHOOLCode", organizationCode)
                studentArr.put(studentObj)

                // The request body is the map's text form, parsed back into a JSONObject
                val obj = HashMap<String, String>()
                // The resulting body holds SUCCODESenapathi mapped to an array with one object
                // containing SCHOOLCode.
                obj["SUCCODESenapathi"] = studentArr.toString()

                fetchClasses(JSONObject(obj.toString()))
                // A successful dispatch returns early. Any failure falls through to showMessage,
                // which closes the screen once the user taps OK.
                return
            } catch (e: Exception) {
                errorMessage = e.message
            }
        } else {
            errorMessage = this.getString(R.string.internet_fail)
        }
        showMessage(errorMessage)
    }

    /**
     * Empties the student data and the spinner together, and clears the chosen code so it cannot
     * refer to a student from another class.
     */
    private fun resetStudents() {
        studentCode = ""
        students.clear()
        studentsAdapter?.notifyDataSetChanged()
    }

    private fun showMessage(message: String?) {
        if (!isFinishing) {
            // This passes the activity as the LoadListener, whose onOkClicked finishes it. Class-load
            // problems therefore close the screen, while showError leaves it open.
            DialogUtils.showOkDialog(this, message, this)
        }
    }

    /**
     * Shows an alert without a listener, so dismissing it keeps the activity open.
     */
    private fun showError(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    /**
     * This LoadListener callback has no effect on this screen.
     */
    override fun onResult(obj: Any?) {

    }

    /**
     * The OK button of every showMessage dialog lands here and closes the screen.
     */
    override fun onOkClicked() {
        finish()
    }

    /**
     * Checks the student, then the start date, then the end date, and reports only the first
     * missing one. A valid form becomes SmartAttendance mapped to a one-object array with Mode,
     * UCode, FromDate, ToDate and CategoryId.
     */
    private fun submitSelected() {
        var errorMessage: String? = ""

        if (TextUtils.isEmpty(studentCode)) {
            errorMessage = this.getString(R.string.no_students_available)
        } else if (TextUtils.isEmpty(fromDate)) {
            errorMessage = this.getString(R.string.from_date_cannot_be_empty)
        } else if (TextUtils.isEmpty(toDate)) {
            errorMessage = this.getString(R.string.to_date_cannot_be_empty)
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {
                try {
                    val studentObj = JSONObject()
                    val studentArr = JSONArray()
                    studentObj.put("Mode", "GetAttendenceRecord")
                    studentObj.put("UCode", studentCode)
                    studentObj.put("FromDate", fromDate)
                    studentObj.put("ToDate", toDate)
                    studentObj.put("CategoryId", categoryId)
                    studentArr.put(studentObj)
                    val obj = HashMap<String, String>()
                    obj["SmartAttendance"] = studentArr.toString()
                    fetchAttendance(JSONObject(obj.toString()))
                    return
                } catch (e: Exception) {
                    errorMessage = e.message
                }
            } else {
                errorMessage = this.getString(R.string.internet_fail)
            }
            // Reached only when the network is down or building the body threw. The return keeps
            // the final showError from running a second time.
            showError(errorMessage)
            return
        }
        showError(errorMessage)
    }

    /**
     * Opens the end-date picker seeded from toCalendar. fromCalendar is the minimum and the
     * current moment is the maximum. Picking a date changes only the end date, and the start date
     * stays as it is.
     */
    private fun toDateSelected() {

        val calendarDialogFragment = DatePickerDialogFragment()

        val b = Bundle()
        b.putInt("year", toCalendar[Calendar.YEAR])
        b.putInt("month", toCalendar[Calendar.MONTH])
        b.putInt("day", toCalendar[Calendar.DAY_OF_MONTH])
        b.putBoolean("IsStartCalendar", false)
        b.putSerializable("MinCalendar", fromCalendar)
        b.putSerializable("MaxCalendar", Calendar.getInstance())
        b.putInt("calender_min_max_type", 5)
        calendarDialogFragment.arguments = b

        calendarDialogFragment.setOnDateSetListener(
            DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                toCalendar[Calendar.MONTH] = monthOfYear
                toCalendar[Calendar.YEAR] = year
                toCalendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                toDate = CommonUtils.formatDateMdySlash(toCalendar)
                findViewById<TextView>(ViewIds.toDateField).text =
                    CommonUtils.formatDateDmySlash(toCalendar)
            }
        )
        calendarDialogFragment.show(fragmentManager, " To Date Picker")


    }

    /**
     * Sorts with MultiTypeComparator in its default mode and hands the same list back to the
     * adapter. An empty list shows a dialog that closes the screen, since there is nothing to
     * choose from.
     */
    private fun sortClasses() {
        if (classes.isNotEmpty()) {
            Collections.sort(classes, MultiTypeComparator())
            classesAdapter?.setItems(classes)
            classesAdapter?.notifyDataSetChanged()
        } else {
            showMessage(this.getString(R.string.no_classes_found))
        }
    }

    /**
     * Students are sorted with sort mode 1. An empty result gives only an alert, so the user can
     * still pick another class.
     */
    private fun sortStudents() {
        if (students.isNotEmpty()) {

            val multiTypeComparator = MultiTypeComparator()
            multiTypeComparator.setSortMode(1)
            Collections.sort(students, multiTypeComparator)
            studentsAdapter?.setItems(students)
            studentsAdapter?.notifyDataSetChanged()
        } else {
            showError(this.getString(R.string.no_students_available))
        }
    }


}
