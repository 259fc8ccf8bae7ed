/*
 * Loads the students of one class from hallTicketAdmissionUrl and shows one editable row per
 * student, then posts the edited admission or hall ticket numbers back to the same URL. Both
 * requests wrap a JSON array, as a string, under "HallTicketAdmissionNumber". Both responses are
 * read from "HallTicketAdmissionNumberResult" through CommonUtils.parseStatusResponse. Each row's
 * tag is its StudentRecord, so validateAndSubmit writes the typed value back into the same objects
 * that populateStudentList displayed. initViews must run before either request, because it sets
 * apiConfig and the shared progressDialog that each request shows and then dismisses in its
 * finally block. updateType, the label chosen on the previous screen, decides which of the two
 * numbers is edited.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.StudentRecord
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections
import java.util.HashMap

class SaAdmissionOrHallTicketTwoView : AppCompatActivity(), LoadListener {

    private var organizationCode: String? = null
    private var organizationName: String? = null
    /**
     * Bundle.getInt returns 0 when "SelectedClassDetails" is absent, so the fetch then asks for
     * class 0.
     */
    private var selectedClassId: Int = 0
    private var selectedClassName: String? = null
    /**
     * Filled only by fetchStudents and only appended to; populateStudentList renders the whole
     * list each time it runs.
     */
    private val studentList: ArrayList<StudentRecord> = ArrayList()
    private var apiConfig: ApiEndpoints? = null
    private var progressDialog: Dialog? = null

    private var updateType: String? = null

    private fun fetchStudents(request: JSONObject) {
        // The !! throws if initViews has not yet set apiConfig.
        val serviceURL = apiConfig?.hallTicketAdmissionUrl!!
        DebugLog.logInfo("get students list URL ", serviceURL)
        DebugLog.logInfo("get students request ", request.toString())
        val networkService = NetworkServiceImpl.create()
        progressDialog?.show()
        // The callback receives a JSONObject for a parsed response or a String error message; each
        // case is logged and handled separately.
        DelegatingNetworkService(networkService).requestPost(this, serviceURL, request) { output ->
            try {
                if (output is JSONObject) {
                    DebugLog.logInfo("get students list Response ", output.toString())
                    // A result that is not a String fails the cast; the catch below then shows the
                    // exception message.
                    val body = output.opt("HallTicketAdmissionNumberResult")
                    val statusResponse = CommonUtils.parseStatusResponse(this, body as String)
                    // A non-success status adds nothing, so populateStudentList below reports that
                    // no students are available.
                    if (statusResponse.key == "success") {
                        val responseObject = statusResponse.value as String
                        if (!responseObject.isNullOrEmpty()) {
                            val testStudents = Gson().fromJson(responseObject, Array<StudentRecord>::class.java)
                            val tempStudentList = testStudents.toList()
                            if (tempStudentList.isNotEmpty()) {
                                studentList.addAll(tempStudentList)
                            }
                        }
                    }
                    // Runs for every JSONObject response, success or not, so the screen always
                    // either builds rows or shows the empty-list alert.
                    populateStudentList()
                } else if (output is String) {
                    DebugLog.logDebug("get students list Response error", output)
                    showAlert(output)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get students list Response Exception", e.message)
                showAlert(e.message)
            } finally {
                // Dismisses the dialog on every path, including exceptions thrown while building
                // rows.
                progressDialog?.dismiss()
            }
        }
    }

    private fun initViews() {
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        apiConfig = ApiEndpoints.getInstance(this)
        findViewById<Button>(ViewIds.updateBtnField)?.setOnClickListener { validateAndSubmit() }

    }

    /**
     * The dialog's OK goes to onOkClicked, which finishes the activity; use this only for errors
     * that end the screen.
     */
    private fun showAlert(message: String?) {
        if (!isFinishing) {
            DialogUtils.showOkDialog(this, message, this)
        }
    }


    /**
     * Passes no LoadListener, so dismissing this dialog does not call onOkClicked and the screen
     * stays open.
     */
    private fun showToast(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }


    /**
     * Walks the rows in display order; each row's tag must be the StudentRecord set by
     * populateStudentList, otherwise the cast fails.
     */
    private fun validateAndSubmit() {
        AppUtils.hideKeyboard(this, findViewById<Button>(ViewIds.updateBtnField))
        val admissionListPair = mutableListOf<StudentRecord>()
        for (i in 0 until findViewById<LinearLayout>(ViewIds.studentsRollNoListLayoutField).childCount) {
            val view = findViewById<LinearLayout>(ViewIds.studentsRollNoListLayoutField).getChildAt(i)
            val studentRecord = view.tag as StudentRecord
            val areaEditTextValue = view.findViewById<EditText>(ViewIds.admission_or_hall_ticket_no_field)
            var admissionNumber = areaEditTextValue.text.toString().trim()
            if (TextUtils.isEmpty(admissionNumber)) {
                admissionNumber = ""
            }
            // The typed value overwrites only the number selected by updateType; the other number
            // keeps its fetched value and is still sent.
            if (updateType == getString(R.string.admission_no)) {
                studentRecord.admissionNumber = admissionNumber
            } else {
                studentRecord.hallTicketNumber = admissionNumber
            }

            // Blank entries are only sent for students that already have a mapping
            if (!TextUtils.isEmpty(admissionNumber) || studentRecord.exist!!) {
                admissionListPair.add(studentRecord)
            }
        }
        // For example, if every row is blank and no student already exists, nothing is sent and
        // the user is prompted to enter a number.
        if (admissionListPair.isEmpty()) {
            showToast(getString(R.string.please_enter_atleast_hall_ticket_or_admission_no))
            return
        }
        var errorMsg: String? = null
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val jsonArray = JSONArray()
                for (studentRecord in admissionListPair) {
                    val jsonObject = JSONObject()
                    // Each student becomes its own array element carrying both numbers plus the
                    // shared organization and class fields.
                    jsonObject.put("Mode", "MappingIDs")
                    jsonObject.put("HallTicketNumber", studentRecord.hallTicketNumber)
                    jsonObject.put("AdmissionNumber", studentRecord.admissionNumber)
                    jsonObject.put("OrganizationCode", organizationCode)
                    jsonObject.put("OrganizationName", organizationName)
                    jsonObject.put("ClassId", selectedClassId)
                    jsonObject.put("ClassName", selectedClassName)
                    jsonObject.put("StudentCode", studentRecord.studentCode)
                    // Uses the same joinWithDot name form that the row displays.
                    jsonObject.put("StudentName", CommonUtils.joinWithDot(studentRecord.studentInitial, studentRecord.studentName))
                    jsonObject.put("CreatedBy", organizationCode)
                    jsonObject.put("Exist", studentRecord.exist)
                    jsonArray.put(jsonObject)
                }
                val parentObject = HashMap<String, String>()
                // The array is stored as a string value, so the map holds only Strings.
                parentObject["HallTicketAdmissionNumber"] = jsonArray.toString()
                // The map's toString() form is parsed leniently by JSONObject
                val request = JSONObject(parentObject.toString())
                sendUpdate(request)
                // Returning here means showToast below runs only when the network is unavailable
                // or building the request threw.
                return
            } catch (ex: Exception) {
                errorMsg = ex.message
            }
        } else {
            errorMsg = getString(R.string.internet_fail)
        }
        // errorMsg can be null if the exception carried no message.
        showToast(errorMsg)
    }

    /**
     * On success the confirmation goes through showAlert, so its OK closes the screen; failures
     * use showToast so the user can edit and retry.
     */
    private fun sendUpdate(request: JSONObject) {
        val serviceURL = apiConfig?.hallTicketAdmissionUrl!!
        DebugLog.logInfo("update students hall ticket or admission no URL ", serviceURL)
        DebugLog.logInfo("update students hall ticket or admission no request ", request.toString())
        val networkService = NetworkServiceImpl.create()
        progressDialog?.show()
        DelegatingNetworkService(networkService).requestPost(this, serviceURL, request) { output ->
            try {
                if (output is JSONObject) {
                    DebugLog.logInfo("update students hall ticket or admission no Response ", output.toString())
                    val body = output.opt("HallTicketAdmissionNumberResult")
                    val statusResponse = CommonUtils.parseStatusResponse(this, body as String)
                    // The value is cast before the status is checked, so a non-String value fails
                    // on both success and failure and ends in the catch.
                    val responseObject = statusResponse.value as String
                    if (statusResponse.key == "success") {
                        // The success text follows updateType, matching which number was edited.
                        val msg = if (updateType == getString(R.string.admission_no)) {
                            getString(R.string.admissions_updated_successfully)
                        } else {
                            getString(R.string.hall_ticket_no_updated_successfully)
                        }
                        showAlert(msg)
                    } else {
                        showToast(responseObject)
                    }
                } else if (output is String) {
                    DebugLog.logDebug("update students hall ticket or admission no Response error", output)
                    showToast(output)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("update students hall ticket or admission no Response Exception", e.message)
                showToast(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Sorts studentList in place with MultiTypeComparator before inflating, so row order and list
     * order agree.
     */
    private fun populateStudentList() {
        if (studentList.isNotEmpty()) {
            Collections.sort(studentList, MultiTypeComparator())
            for (studentRecord in studentList) {
                val studentView = View.inflate(this, R.layout.sa_admission_or_hall_ticket_two_list_items, null)
                val nameTextView = studentView.findViewById<TextView>(ViewIds.student_name_field)
                val admissionOrHallTicketEditText = studentView.findViewById<EditText>(ViewIds.admission_or_hall_ticket_no_field)
                // The hint is the chosen label, such as the admission-number text, telling the
                // user which number the field holds.
                admissionOrHallTicketEditText.hint = updateType
                // validateAndSubmit reads this tag back to update the same record.
                studentView.tag = studentRecord
                val studentNameTextValue = CommonUtils.joinWithDot(studentRecord.studentInitial, studentRecord.studentName)
                nameTextView.text = studentNameTextValue
                val admissionOrHallTicketTextValue = if (updateType == getString(R.string.admission_no)) {
                    studentRecord.admissionNumber
                } else {
                    studentRecord.hallTicketNumber
                }
                // The !! throws on a null number; fetchStudents' catch then shows the message, and
                // any rows already added stay on screen.
                if (!TextUtils.isEmpty(admissionOrHallTicketTextValue!!)) {
                    admissionOrHallTicketEditText.setText(admissionOrHallTicketTextValue)
                }
                findViewById<LinearLayout>(ViewIds.studentsRollNoListLayoutField).addView(studentView)
            }
        } else {
            // An empty list shows an alert whose OK finishes the activity.
            showAlert(getString(R.string.no_students_available))
        }
    }

    override fun onOkClicked() {
        finish()
    }

    override fun onResult(result: Any?) {
    }

    /**
     * Extras are read before initViews and the fetch, because the request needs selectedClassId
     * and row building needs updateType.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_admission_or_hall_ticket_two_view)
        DebugLog.logInfo("Activity", "SaAdmissionOrHallTicketTwoView")

        val myIntent = intent
        val bundle = myIntent.extras
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode")
            organizationName = bundle.getString("OrganizationName")
            selectedClassId = bundle.getInt("SelectedClassDetails")
            updateType = bundle.getString("UpdateType")
            selectedClassName = bundle.getString("SelectedClassNameDetails")
        }

        initViews()
        var errorMsg: String? = null
        if (NetworkUtils.isNetworkAvailable(this)) {
            val classDetailsRequest = JSONObject()
            val jsonArray = JSONArray()
            try {
                classDetailsRequest.put("ClassId", selectedClassId)
                // This mode asks the server for the class's students, as opposed to "MappingIDs"
                // used when saving.
                classDetailsRequest.put("Mode", "GetHallTicketAdmissions")
                jsonArray.put(classDetailsRequest)
                val parentObject: HashMap<String, String> = HashMap()
                parentObject["HallTicketAdmissionNumber"] = jsonArray.toString()
                // The map's toString() form is parsed leniently by JSONObject
                val request = JSONObject(parentObject.toString())
                fetchStudents(request)
                // The return skips the alert below, which only shows the missing-network or
                // request-building error and then closes the screen on OK.
                return
            } catch (ex: Exception) {
                errorMsg = ex.message
            }
        } else {
            errorMsg = getString(R.string.internet_fail)
        }
        showAlert(errorMsg)
    }


}
