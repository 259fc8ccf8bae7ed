/*
 * Lists the students of one class in a dialog, marks those whose codes were passed in, and opens
 * per-student work when a row is tapped. newInstance packs class, organization, role, homework,
 * worksheet and student codes into the arguments. onCreateDialog unpacks them, prepares the
 * RecyclerView and posts a class lookup; the response fills students, and markSelectedStudents
 * then flags and displays them. A tap either starts the homework submission screen or fetches the
 * student's questionnaire result, which requestResultsDetails stores in lessonDetails before
 * showLessonResults opens the report. Network and parsing failures end in a message dialog.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.models.AnswerSelection
import com.britera.sucworld.models.Notice
import com.britera.sucworld.models.QuizQuestion
import com.britera.sucworld.models.QuizScore
import com.britera.sucworld.models.StudentInfo2
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.PsHomeWorkSubmissionTwoView
import com.britera.sucworld.views.customui.RecyclerItemClickListener
import com.britera.sucworld.views.customui.adapters.SelectableTextAdapter2
import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable

/**
 * Class to show the students list dialog
 *
 */
class StudentSelectionDialog : DialogFragment() {

    companion object {

        /**
         * selectedClassId and workSheetId must be non-null because of the !! before putInt; the
         * code list is stored as Serializable and later copied into a mutable list.
         */
        fun newInstance(classType: String?,
                        organizationCode: String?,
                        selectedClassId: Int?,
                        roleId: String?,
                        studentsVideoSeenList: List<String>,
                        isClickable: Boolean,
                        details: Notice?,
                        workSheetId: Int?): StudentSelectionDialog {

            val dialog = StudentSelectionDialog()
            val arguments = Bundle()
            arguments.putInt("SelectedClassDetails", selectedClassId!!)
            arguments.putString("OrganizationCode", organizationCode)
            arguments.putString("UniqueCode", classType)
            arguments.putSerializable("HomeWorkDetails", details)
            arguments.putString("role_id", roleId)
            arguments.putBoolean("IsClickable", isClickable)
            arguments.putInt("WorkSheetDetails", workSheetId!!)
            arguments.putSerializable("StudentDetailsList", studentsVideoSeenList as Serializable)
            dialog.arguments = arguments
            return dialog
        }
    }

    private var selectedClassId: Int = -1
    private var recyclerView: RecyclerView? = null
    /**
     * Mutable copy of the passed student codes, consumed by markSelectedStudents as it matches
     * them.
     */
    private var studentDetails: MutableList<*>? = null
    private var workSheetId: Int = -1
    private var organizationCode: String? = null
    private var roleId: String? = null
    private var isClickable: Boolean = false
    private var homeWorkDetails: Notice? = null
    /**
     * Score of the student whose questionnaire result was fetched last.
     */
    private var lessonDetails:QuizScore? = null
    /**
     * Filled only from the class lookup response; recycler positions index straight into this
     * list.
     */
    private var students: MutableList<StudentInfo2> = mutableListOf()
    private var viewCache: HashMap<*, *>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(activity!!, R.style.DialogFragmentStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Touching outside does not close the dialog. The back key closes it through
        // dismissDialog, and returning false leaves the key event unconsumed.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setOnKeyListener { _, keyCode, _ ->

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissDialog()
            }
            false
        }
        val view = View.inflate(activity!!, R.layout.sa_online_classes_four_view, null)
        dialog.setContentView(view)
        DebugLog.logInfo("DialogFragment", "SaOnlineClassesFourDialogView")
        val arguments = arguments
        if (arguments != null) {
            selectedClassId = arguments.getInt("SelectedClassDetails")
            // Copied into a mutable list because markSelectedStudents removes codes through its
            // iterator.
            studentDetails = (arguments.getSerializable("StudentDetailsList") as List<*>?)?.toMutableList()
            arguments.getString("UniqueCode")
            organizationCode = arguments.getString("OrganizationCode")
            roleId = arguments.getString("role_id")
            homeWorkDetails = arguments.getSerializable("HomeWorkDetails") as Notice?
            isClickable = arguments.getBoolean("IsClickable")
            workSheetId=arguments.getInt("WorkSheetDetails")
        }
        // The recycler view is prepared before the request goes out, because the response handler
        // sets its adapter.
        setupRecyclerView(view)

        if (NetworkUtils.isNetworkAvailable(activity)) {
            try {
                val studentRequest = JSONObject()
                val requestArray = JSONArray()
                studentRequest.put("SCHOOLCode", organizationCode)
                studentRequest.put("ClassId", selectedClassId)
                requestArray.put(studentRequest)
                val parameters = HashMap<String, String>()
                parameters["StuOC"] = requestArray.toString()
                // HashMap.toString yields text like {StuOC=[{...}]}. org.json accepts '=' as a key
                // separator, so parsing it back gives an object whose StuOC entry is the request
                // array itself.
                val values = parameters.toString()
                requestStudentClasses(JSONObject(values))
            } catch (e: Exception) {
                // A failure while building the request, or having no connection, shows a message
                // whose OK closes this dialog.
                showRetryDialog(e.message)
            }
        } else {
            showRetryDialog(getString(R.string.internet_fail))
        }
        return dialog
    }


    /**
     * Method to set up the recycler view and its item click handling
     *
     */
    private fun setupRecyclerView(view: View) {

        recyclerView = view.findViewById<View>(ViewIds.custom_recycler_view) as RecyclerView?
        recyclerView?.setHasFixedSize(false)

        val itemDecoration = DividerItemDecoration(activity, LinearLayoutManager.VERTICAL)
        itemDecoration.setDrawable(ContextCompat.getDrawable(activity!!, R.drawable.recycler_decoration_divider_two)!!)
        recyclerView?.addItemDecoration(itemDecoration)

        recyclerView?.addOnItemTouchListener(RecyclerItemClickListener(activity, recyclerView, object : RecyclerItemClickListener.OnItemClickListener {

            // Trace: with homework sno 5 and isClickable true, an unchecked student is ignored and
            // a checked one opens submission; with isClickable false every student opens
            // submission. With sno -1, only checked students fetch a questionnaire result. A null
            // homeWorkDetails is unequal to -1, so it takes the submission branch.
            override fun onItemClick(view: View, position: Int) {
                val studentInfo = students[position]
                if (homeWorkDetails?.sno != -1) {
                    if (isClickable) {
                        if (!studentInfo.checked) {
                            return
                        }
                    }

                    openSubmissionActivity(studentInfo.studentCode)
                } else if (homeWorkDetails?.sno != -100 && studentInfo.checked) {
                    fetchQuestionnaireResults(studentInfo.studentCode)
                }
            }

            override fun onItemLongClick(view: View?, position: Int) {

            }
        }))
    }


    /**
     * Checks that the dialog exists and is showing, so the back key and message callbacks can both
     * call it at any time.
     */
    private fun dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

    /**
     * Method to mark selected student details
     *
     */
    private fun markSelectedStudents() {

        // Runs after the lookup response is merged. An empty list means the class has no students
        // or the lookup failed, and the user gets a message instead of the list.
        if (students.isNotEmpty()) {
            val iterator = studentDetails?.iterator()
            while (iterator?.hasNext()!!) {
                val details = iterator!!.next()
                if (details is String) {
                    val studentInfo = StudentInfo2()
                    studentInfo.studentCode = details
                    // The probe holds only the code, so whether it matches a fetched student
                    // depends on how StudentInfo2 defines equality.
                    val position = students.indexOf(studentInfo)
                    if (position > -1) {
                        val student = students[position]
                        student.checked = true
                        students[position] = student
                        // Matched codes are removed from this copy of the argument list, so
                        // each code is applied once.
                        iterator.remove()
                    }
                }
            }
            // The adapter is created only after the flags are set, so the list first appears with
            // the passed-in students already marked.
            val adapter = SelectableTextAdapter2(activity!!, students)
            recyclerView?.setAdapter(adapter)
        } else {
            showRetryDialog(getString(R.string.no_students_available))
        }
    }

    /**
     * Method to open the submission activity
     */
    private fun openSubmissionActivity(studentCode: String?) {
        // The organization code is sent under the "UniqueCode" extra key.
        val intent = Intent(activity, PsHomeWorkSubmissionTwoView::class.java)
        intent.putExtra("UniqueCode", organizationCode)
        intent.putExtra("Details", homeWorkDetails)
        intent.putExtra("role_id", roleId)
        intent.putExtra("SelectedStudentDetails", studentCode)
        startActivity(intent)
    }


    /**
     * Method to populate the student details result
     *
     * @param jsonObjectRequest onLine class request details
     */
    private fun requestStudentClasses(jsonObjectRequest: JSONObject) {
        val classesURL = ApiEndpoints.getInstance(activity).studentDetailsByOcUrl!!
        DebugLog.logInfo("get Student classes list URL ", classesURL)
        DebugLog.logInfo("get Student classes list request ", jsonObjectRequest.toString())
        val networkService = NetworkServiceImpl.create()
        val repository = DelegatingNetworkService(networkService)
        // The loading dialog is shown before the post and dismissed in finally, so it closes on a
        // JSON result, an error string or an exception alike.
        val dialogFragment = ProgressDialogHelper.companion.createLoadingDialog(activity)
        dialogFragment.show()
        repository.requestPost(activity!!, classesURL, jsonObjectRequest) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("get Student classes list Response ", result.toString())
                    // parseStatusResponse yields a key and value pair; only a key of "success"
                    // leads to parsing the value as a StudentInfo2 array.
                    val classResponse = result.opt("GetStudentDetailsByOCResult") as String
                    val res = CommonUtils.parseStatusResponse(activity, classResponse)
                    if ("success" == res.key) {
                        val classesJsonString = res.value as String
                        if (!TextUtils.isEmpty(classesJsonString)) {
                            val parser = Gson()
                            val studentInfo = parser.fromJson(classesJsonString, Array<StudentInfo2>::class.java)
                            for (student in studentInfo) {
                                // Every fetched student starts unchecked, so only codes from the
                                // arguments can mark rows.
                                student.checked = false
                                students.add(student)
                            }
                        }
                    }
                    // Called even when the status is not success; the list then stays empty and
                    // leads to the no-students message.
                    markSelectedStudents()

                } else if (result is String) {
                    DebugLog.logDebug("get Student classes list Response error", result)
                    // A String result is treated as error text and shown in a message whose OK
                    // closes this dialog.
                    showRetryDialog(result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get Student classes list Response Exception", e.message)
                showRetryDialog(e.message)
            } finally {
                dialogFragment.dismiss()
            }
        }
    }


    /**
     * Method to show the message dialog, closing this dialog on its callback
     *
     * @param message request result message
     */
    private fun showRetryDialog(message: String?) {

        // Nothing is shown while the activity is finishing; OK closes this dialog, and onResult is
        // ignored.
        if (activity?.isFinishing == false) {

            DialogUtils.showOkDialog(activity, message, object : LoadListener {

                override fun onOkClicked() {
                    dismissDialog()
                }

                override fun onResult(result: Any?) {

                }
            })
        }
    }

    /**
     * Method to show the alert message
     *
     * @param message pass the message
     */
    private fun showMessage(message: String?) {

        if (!activity?.isFinishing!!) {
            DialogUtils.showAlert(activity, message)
        }
    }

    /**
     * Method to display the lesson results
     *
     */
    private fun showLessonResults() {

        // Only the score object carries data; the question and answer lists are passed to the
        // report empty.
        if (lessonDetails != null) {
            val quizQuestions = mutableListOf<QuizQuestion?>()
            val answerSelectionDetails = mutableListOf<AnswerSelection?>()
            val reportDetailsDialog = ExaminationReportDetailsDialog.newInstance(quizQuestions, answerSelectionDetails, lessonDetails)
            if (!activity?.isFinishing!!) {
                reportDetailsDialog.show(activity?.supportFragmentManager, ExaminationReportDetailsDialog::class.java.name)
            }
        } else {
            showMessage(getString(R.string.no_information_available))
        }
    }


    /**
     * Method to post questionnaire details
     *
     */
    private fun fetchQuestionnaireResults(studentCode: String?) {
        // message stays null on the success path, which returns right after sending; both failure
        // paths fall through to showMessage.
        var message: String? = null
        if (NetworkUtils.isNetworkAvailable(activity)) {
            try {
                val request = JSONObject()
                val jsonArray = JSONArray()
                request.put("Mode", "GetQuestionarResults")
                request.put("SCODE", studentCode)
                request.put("WorkSheetId", workSheetId)
                jsonArray.put(request)
                val parameters = HashMap<String, String>()
                parameters["OnlineEducationLessons"] = jsonArray.toString()
                // Same conversion as the class lookup, so OnlineEducationLessons ends up holding
                // the request array.
                val values = JSONObject(parameters.toString())
                requestResultsDetails(values)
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
     * Method to request the student questionnaire results
     *
     * @param jsonObjectRequest results request details
     */
    private fun requestResultsDetails(jsonObjectRequest: JSONObject) {
        val classesURL = ApiEndpoints.getInstance(activity).onlineEducationLessonsUrl
        // Cleared before sending so that showLessonResults, which always runs afterwards, shows
        // the no-information message when this request fails instead of another student's score.
        lessonDetails = null
        DebugLog.logInfo("get students results details request url ", classesURL)
        DebugLog.logInfo("get students results details request ", jsonObjectRequest.toString())
        val networkService = NetworkServiceImpl.create()
        val repository = DelegatingNetworkService(networkService)
        val dialogFragment = ProgressDialogHelper.companion.createLoadingDialog(activity)
        dialogFragment.show()
        repository.requestPost(activity!!, classesURL, jsonObjectRequest) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("get students results details response", result.toString())
                    val classesResponse = result.optString("OnlineEducationLessonsResult")
                    val studentsResult = CommonUtils.parseStatusResponse(activity, classesResponse)
                    if ("success" == studentsResult.key) {
                        val examDetailsJsonString = studentsResult.value as String
                        if (!TextUtils.isEmpty(examDetailsJsonString)) {
                            val resultsArray = JSONArray(examDetailsJsonString)
                            val resultsCount: Int = resultsArray.length()
                            if (resultsCount > 0) {
                                // Only the last entry is kept; with three results, index 2 is
                                // parsed into a QuizScore.
                                val resultDetailsJsonObject = resultsArray.getJSONObject(resultsCount - 1)
                                val parser = Gson()
                                lessonDetails = parser.fromJson(resultDetailsJsonObject.toString(), QuizScore::class.java)
                            }
                        }
                    }
                } else if (result is String) {
                    // Error strings are only logged here; the user sees the no-information message
                    // from showLessonResults.
                    DebugLog.logDebug("get students results details response error", result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get students results details response exception", e.message)
            } finally {
                dialogFragment.dismiss()
                // Runs in finally, so every response, including exceptions, ends in either the
                // report or a message.
                showLessonResults()
            }
        }
    }


    /**
     * Method to clear the view cache
     *
     */
    fun clearViewCache() {
        if (viewCache != null) {
            viewCache?.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }
}
