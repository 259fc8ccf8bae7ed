/*
 * Lists the students of one class, each with an editable smart card number, and posts the entered
 * numbers back. onCreate reads the OrganizationCode and SelectedClassDetails extras and calls
 * initViews to create the shared progress dialog and endpoint settings. It then sends a GetRfids
 * request through fetchStudents, which fills students and lets populateStudentList inflate one row
 * per record. The update button runs submitCardMappings, which gathers the rows that have a card
 * number and passes them to sendUpdate, posting to the same URL in MappingIDs mode.
 * showDialogMessage gives the dialog this activity as listener, whose onOkClicked finishes it,
 * while showAlert passes no listener.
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
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject

class SaSmartClassMappingView : AppCompatActivity(), LoadListener {
    private var organizationCode: String? = null
    private var selectedClassId = -1

    /**
     * Appended to by fetchStudents. Each record also becomes its row's tag, so submitCardMappings
     * writes rfid into these same objects.
     */
    private val students = mutableListOf<StudentRecord>()

    /**
     * Set in initViews and shared by the fetch and update requests.
     */
    private var progressDialog: Dialog? = null
    /**
     * Set in initViews. fetchStudents dereferences it with !!, so initViews must run first, as
     * onCreate ensures.
     */
    private var settings: ApiEndpoints? = null

    private fun fetchStudents(request: JSONObject) {
        // The !! throws if settings is still null. This line sits outside the callback's try, so
        // the exception would leave onCreate.
        val url = settings?.rfidMappingUrl!!


        DebugLog.logInfo("get rfid mapping students list URL ", url)
        DebugLog.logInfo("get rfid mapping students request ", request.toString())

        val networkService = NetworkServiceImpl.create()
        val api = DelegatingNetworkService(networkService)

        progressDialog?.show()

        api.requestPost(this, url, request) {
            try {
                if (it is JSONObject) {
                    DebugLog.logInfo("get rfid mapping students list Response ", it.toString())

                    // A missing or non-string result throws here, and the catch turns it into a
                    // dialog.
                    val rfidMappingResult = it.opt("RFIDmappingResult") as String
                    val (key, value) = CommonUtils.parseStatusResponse(this, rfidMappingResult).let { it.key to it.value }

                    if (key == "success") {
                        if (!TextUtils.isEmpty(value as String)) {
                            val studentRecords = Gson().fromJson(value, Array<StudentRecord>::class.java).toList()

                            if (studentRecords.isNotEmpty()) {
                                students.addAll(studentRecords)
                            }
                        }
                    }
                    // Also runs when the status is not success, so an empty list then shows the
                    // no-students dialog.
                    populateStudentList()
                } else if (it is String) {
                    DebugLog.logDebug("get rfid mapping students list Response error", it)
                    showDialogMessage(it)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get rfid mapping students list Response Exception", e.message)
                showDialogMessage(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    override fun onOkClicked() {

        finish()

    }


    override fun onResult(result: Any) {}

    private fun initViews() {
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        settings = ApiEndpoints.getInstance(this)


        // The safe call means no listener is set if the layout has no such button.
        findViewById<Button>(ViewIds.updateBtnField)?.setOnClickListener {
            submitCardMappings()
        }
    }


    private fun showDialogMessage(message: String?) {
        if (!isFinishing) {
            DialogUtils.showOkDialog(this, message, this)
        }
    }

    private fun showAlert(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    private fun submitCardMappings() {
        // Hides the keyboard before any alert or progress dialog appears.
        AppUtils.hideKeyboard(this, findViewById<Button>(ViewIds.updateBtnField))

        val studentsList = mutableListOf<StudentRecord>()

        val studentsContainer = findViewById<LinearLayout>(ViewIds.studentsRollNoListLayoutField)
        val childCount = studentsContainer.childCount
        // Visits the rows in container order, which is the sorted order populateStudentList added
        // them in.
        for (i in 0 until childCount) {
            val studentView = findViewById<LinearLayout>(ViewIds.studentsRollNoListLayoutField).getChildAt(i)
            // Every child of the container must carry a StudentRecord tag, set in
            // populateStudentList. Any other child fails this cast outside a try block.
            val studentDetails = studentView.tag as StudentRecord

            val smartCardNo = studentView.findViewById<EditText>(ViewIds.smart_card_no_field)
            // Trimmed, so a field of only spaces counts as empty. For rows "  ", "A1 " and "",
            // only the second is kept, with rfid "A1".
            val rfidTagNum = smartCardNo.text.toString().trim()

            if (!TextUtils.isEmpty(rfidTagNum)) {
                studentDetails.rfid = rfidTagNum
                studentsList.add(studentDetails)
            }
        }

        // If no row has a number, only an alert is shown and no request is sent.
        if (studentsList.isEmpty()) {
            showAlert(getString(R.string.please_enter_atleast_smart_card_details))
            return
        }


        val errorMessage: String?
        if (NetworkUtils.isNetworkAvailable(this)) {

            try {
                val jsonArray = JSONArray()

                // One object per filled row. The organisation and class fields are repeated in
                // each object.
                for (student in studentsList) {
                    val paramObject = JSONObject()

                    paramObject.put("Mode", "MappingIDs")
                    paramObject.put("RFID", student.rfid)
                    paramObject.put("OrganisationId", organizationCode)
                    paramObject.put("OrganisationName", organizationCode)
                    paramObject.put("ClassId", selectedClassId)
                    paramObject.put("ClassName", selectedClassId)
                    paramObject.put("StudentId", student.studentCode)
                    // Uses the same name format as the row label built in populateStudentList.
                    paramObject.put("StudentName", CommonUtils.joinWithDot(student.studentInitial, student.studentName))
                    paramObject.put("CreatedBy", organizationCode)

                    jsonArray.put(paramObject)
                }

                val params = HashMap<String, String>()
                // As in onCreate, the map's {RFIDmapping=[...]} string form is parsed back into a
                // JSONObject whose single key holds the array.
                params["RFIDmapping"] = jsonArray.toString()

                // The service expects the array wrapped under a single key
                val postObject = JSONObject(params.toString())

                sendUpdate(postObject)

                // Returning here skips the alert below, which only reports a thrown exception or a
                // missing network.
                return

            } catch (e: Exception) {
                errorMessage = e.message
            }

        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        showAlert(errorMessage)
    }

    private fun sendUpdate(request: JSONObject) {
        // The URL stays nullable here, with no !!, and is passed on to requestPost as is.
        val url = settings?.rfidMappingUrl


        DebugLog.logInfo("update smart card Details URL ", url)
        DebugLog.logInfo("update smart card Details request ", request.toString())

        val networkService = NetworkServiceImpl.create()
        val api = DelegatingNetworkService(networkService)

        progressDialog?.show()

        api.requestPost(this, url, request) {
            try {
                if (it is JSONObject) {
                    DebugLog.logInfo("update smart card Details Response ", it.toString())

                    // The payload string from parseStatusResponse doubles as the error text when
                    // the status is not success.
                    val getClassNamesbycodeResult = it.opt("RFIDmappingResult") as String
                    val (key, value) = CommonUtils.parseStatusResponse(this, getClassNamesbycodeResult).let { it.key to it.value }
                    val responseMessage = value as String

                    if (key == "success") {
                        // Success uses showDialogMessage, so pressing OK finishes the activity. A
                        // failure uses showAlert and leaves the screen open.
                        showDialogMessage(getString(R.string.smart_card_details_updated_successfully))
                    } else {
                        showAlert(responseMessage)
                    }
                } else if (it is String) {
                    DebugLog.logDebug("update smart card Details Response error", it)
                    showAlert(it)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("update smart card Details Response Exception", e.message)
                showAlert(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    private fun populateStudentList() {
        if (students.isNotEmpty()) {

            // Sorted before any row is inflated, so the rows appear in sorted order.
            students.sortWith(MultiTypeComparator())

            for (student in students) {
                // Inflated with a null root, so the row is not attached until the addView at the
                // end of the loop.
                val studentView = View.inflate(this, R.layout.sa_smart_card_list_items_view, null)

                val viewStudentName = studentView.findViewById<TextView>(ViewIds.student_name_field)
                val viewCardNumber = studentView.findViewById<EditText>(ViewIds.smart_card_no_field)

                // submitCardMappings relies on this tag being a StudentRecord; it casts every
                // child of the container to that type.
                studentView.tag = student
                val studentName = CommonUtils.joinWithDot(student.studentInitial, student.studentName)
                viewStudentName.text = studentName

                val smartCardNumber = student.rfid
                // An existing card number is prefilled, so submitting unchanged rows resends their
                // current numbers.
                if (!TextUtils.isEmpty(smartCardNumber)) {
                    viewCardNumber.setText(smartCardNumber)
                }

                findViewById<LinearLayout>(ViewIds.studentsRollNoListLayoutField).addView(studentView)
            }
        } else {
            showDialogMessage(getString(R.string.no_students_available))
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_smart_class_mapping_view)
        DebugLog.logInfo("Activity", "SaSmartClassMappingClassSelectionView")

        val extras = intent.extras

        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode")
            // getInt returns 0 when extras exist but lack this key, so -1 remains only when there
            // are no extras at all.
            selectedClassId = extras.getInt("SelectedClassDetails")
        }

        initViews()

        val errorMessage: String?
        if (NetworkUtils.isNetworkAvailable(this)) {


            val paramObject = JSONObject()

            val jsonArray = JSONArray()

            try {

                // With class id 5 the array becomes [{"ClassId":5,"Mode":"GetRfids"}], which is
                // then wrapped under RFIDmapping as in submitCardMappings.
                paramObject.put("ClassId", selectedClassId)
                paramObject.put("Mode", "GetRfids")
                jsonArray.put(paramObject)

                val params = HashMap<String, String>()
                params["RFIDmapping"] = jsonArray.toString()


                val postObject = JSONObject(params.toString())

                fetchStudents(postObject)

                // Returning skips the dialog below, which reports only a build exception or a
                // missing network.
                return

            } catch (e: Exception) {
                errorMessage = e.message
            }

        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        showDialogMessage(errorMessage)

    }
}
