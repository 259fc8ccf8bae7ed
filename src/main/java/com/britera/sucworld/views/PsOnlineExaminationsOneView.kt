/*
 * Shows the worksheet assignments for one class within the current calendar month and lets the
 * student open a worksheet or see its latest result. Each resume posts a GetWorkSheetAssignment
 * request, and its Gson-parsed worksheets fill workAssignments. If that list is not empty, a
 * second GetWorkSheetIDsByScode request fetches worksheet ids for the student, and applySeenMarks
 * flags the matching worksheets active before refreshing the adapter. Adapter callbacks come back
 * through onResult: a Worksheet opens the details screen, and a "ViewResults" NamedValue fetches a
 * QuizScore for the report dialog. Every request goes to the same URL, shares one progress dialog
 * and wraps a one-element JSON array string under "OnlineEducationLessons".
 */
package com.britera.sucworld.views

import android.support.v7.widget.RecyclerView
import com.britera.sucworld.ViewIds
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.text.TextUtils
import android.view.View
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.AnswerSelection
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.QuizQuestion
import com.britera.sucworld.models.QuizScore
import com.britera.sucworld.models.Worksheet
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.RecyclerItemClickListener
import com.britera.sucworld.views.customui.adapters.ExaminationsAdapter
import com.britera.sucworld.views.customui.dialogs.ExaminationReportDetailsDialog
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

class PsOnlineExaminationsOneView : AppCompatActivity(), LoadListener {

    /**
     * Built in setupRecyclerView over workAssignments and given the full list again by
     * applySeenMarks after each load.
     */
    private var assignmentsAdapter: ExaminationsAdapter? = null
    /**
     * Read from the "StudentUniqueCode" extra and sent as SCODE in the seen-ids and results
     * requests. It stays null when the activity starts without extras.
     */
    private var studentUniqueCode: String? = null
    /**
     * Shared by all three requests: shown just before each post and dismissed in that request's
     * finally block.
     */
    private var progressDialog: Dialog? = null
    /**
     * Supplies onlineEducationLessonsUrl for every request. It is set in setupRecyclerView, so the
     * url would be null in any request made before that runs.
     */
    private var sessionConfig: ApiEndpoints? = null
    /**
     * Cleared at the start of each results request and set only from a successful, non-empty
     * response. showResultsDialog decides between the report dialog and a prompt based on whether
     * this is null.
     */
    private var selectedResult: QuizScore? = null
    /**
     * fromDate and toDate hold the first and last day of the month, computed once in onCreate and
     * sent with every assignments request.
     */
    private var fromDate: String? = null
    private var toDate: String? = null
    private val workAssignments: MutableList<Worksheet> = mutableListOf()
    /**
     * Stays -1 only when the intent has no extras. With extras but no "SelectedClassDetails" key,
     * Bundle.getInt yields 0.
     */
    private var classId: Int = -1
    /**
     * Filled by requestSeenAssignments and emptied again by applySeenMarks.
     */
    private val seenWorksheetIds: MutableList<Int> = mutableListOf()
    /**
     * Mutated in onCreate to step from day 1 to the last day of the current month.
     */
    private val calendar = Calendar.getInstance()

    // Marks every assignment whose id was returned by the seen-list request as active
    private fun applySeenMarks() {
        // For each seen id, every worksheet with that id is marked. Ids that match nothing are
        // dropped. Example: seen [5, 9] against worksheet ids 3, 5, 7 marks only id 5 active.
        if (!seenWorksheetIds.isEmpty()) {
            val iterator = seenWorksheetIds.iterator()
            while (iterator.hasNext()) {
                val seenId = iterator.next()
                workAssignments.forEachIndexed { idx, worksheet ->
                    if (worksheet.workSheetId == seenId) {
                        worksheet.isActive = true
                        workAssignments[idx] = worksheet
                    }
                }
                // Removing each id as it is handled leaves the list empty, so a later call marks
                // nothing new.
                iterator.remove()
            }
        }
        // Runs even when no ids arrived, so the loaded list always reaches the adapter once the
        // seen request finishes.
        assignmentsAdapter?.setItems(workAssignments)
        assignmentsAdapter?.notifyDataSetChanged()
    }

    private fun requestAssignments(jsonObject: JSONObject) {
        // Both lists are emptied before posting so earlier results never mix with the new ones.
        // The adapter is not notified until applySeenMarks runs.
        workAssignments.clear()
        seenWorksheetIds.clear()

        val url = sessionConfig?.onlineEducationLessonsUrl
        DebugLog.logInfo("get work sheet assignments list request url ", url)
        DebugLog.logInfo("get work sheet assignments list request ", jsonObject.toString())
        val networkService = NetworkServiceImpl.create()
        val delegatingService = DelegatingNetworkService(networkService)
        progressDialog?.show()
        delegatingService.requestPost(this, url, jsonObject, { response ->
            try {
                if (response is JSONObject) {
                    val jsonStr = response.toString()
                    DebugLog.logInfo("get work sheet assignments list response", jsonStr)
                    val onlineEducationLessonsResult =
                        response.optString("OnlineEducationLessonsResult")
                    val result = CommonUtils.parseStatusResponse(
                        this,
                        onlineEducationLessonsResult
                    )
                    // Any key other than "success", or an empty payload, leaves the list empty,
                    // and requestSeenIdsIfAssigned then shows the no-assignments message.
                    if (result.key == "success") {
                        val dataStr = result.value as String
                        if (!TextUtils.isEmpty(dataStr)) {
                            // The payload must be a JSON array of Worksheet objects; a parse
                            // failure lands in the catch below and is shown as an alert.
                            val lWorkAssignmentsList = Gson().fromJson(
                                dataStr,
                                Array<Worksheet>::class.java
                            )
                            workAssignments.addAll(lWorkAssignmentsList)
                        }
                    }
                    // Chains the second request, so the seen-id lookup only starts once this
                    // response has filled workAssignments.
                    requestSeenIdsIfAssigned()

                } else if (response is String) {
                    DebugLog.logDebug("get work sheet assignments list response error", response)
                    showMessage(response)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug(
                    "get work sheet assignments list response exception",
                    ex.message
                )
                showMessage(ex.message)
            } finally {
                progressDialog?.dismiss()
            }
        })
    }


    /**
     * Guards on connectivity, then builds the GetWorkSheetIDsByScode payload keyed by the student
     * code.
     */
    private fun requestWorksheetIds() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val jsonRoot = JSONObject()
                val jsonContent = JSONArray()
                jsonRoot.put("Mode", "GetWorkSheetIDsByScode")
                jsonRoot.put("SCODE", studentUniqueCode)
                jsonContent.put(jsonRoot)
                val finalJson: MutableMap<String, String> =
                    HashMap()
                finalJson["OnlineEducationLessons"] = jsonContent.toString()
                // The map's string form is parsed back into a JSONObject, producing the same
                // envelope shape the assignments request uses.
                requestSeenAssignments(JSONObject(finalJson.toString()))
            } catch (ex: Exception) {
                showMessage(ex.message)
            }
        } else {
            showMessage(getString(R.string.internet_fail))
        }
    }

    /**
     * Unlike the assignments request, failures here are only logged. The list still reaches the
     * adapter through the finally block.
     */
    private fun requestSeenAssignments(jsonObject: JSONObject) {
        seenWorksheetIds.clear()

        val url = sessionConfig?.onlineEducationLessonsUrl
        DebugLog.logInfo("get work sheet assignments seen list request url ", url)
        DebugLog.logInfo("get work sheet assignments seen list request ", jsonObject.toString())
        val networkService = NetworkServiceImpl.create()
        val delegatingService = DelegatingNetworkService(networkService)
        progressDialog?.show()
        delegatingService.requestPost(this, url, jsonObject, { response ->
            try {
                if (response is JSONObject) {
                    val jsonStr = response.toString()
                    DebugLog.logInfo("get work sheet assignments list response", jsonStr)
                    val onlineEducationLessonsResult =
                        response.optString("OnlineEducationLessonsResult")
                    val result = CommonUtils.parseStatusResponse(
                        this,
                        onlineEducationLessonsResult
                    )
                    if (result.key == "success") {
                        val dataStr = result.value as String
                        if (!TextUtils.isEmpty(dataStr)) {
                            val dataArray = JSONArray(dataStr)
                            if (dataArray.length() > 0) {
                                for (i in 0 until dataArray.length()) {
                                    // Each element must carry an integer "WorksheetId". If one
                                    // lacks it, getInt throws, and the ids already collected are
                                    // still applied.
                                    val seenId = dataArray.getJSONObject(i).getInt("WorksheetId")
                                    seenWorksheetIds.add(seenId)
                                }
                            }
                        }
                    }
                } else if (response is String) {
                    DebugLog.logDebug("get work sheet assignments seen list response error", response)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug(
                    "get work sheet assignments list seen response exception",
                    ex.message
                )
            } finally {
                progressDialog?.dismiss()
                // Runs whatever the outcome, so a failed lookup shows the assignments without any
                // active marks.
                applySeenMarks()
            }
        })
    }

    /**
     * Called only from the assignments response. An empty result ends the chain with a message
     * instead of a second request.
     */
    private fun requestSeenIdsIfAssigned() {
        if (workAssignments.isNotEmpty()) {
            requestWorksheetIds()
        } else {
            showMessage(getString(R.string.no_assignments_found))
        }
    }

    private fun openWorksheetDetails(worksheet: Worksheet) {
        val details = Intent(
            this,
            PsOnlineExaminationsTwoView::class.java
        )
        details.putExtra("UniqueCode", studentUniqueCode)
        // The worksheet is passed whole as an extra, which requires Worksheet to be Parcelable or
        // Serializable.
        details.putExtra("WorkSheetQuestionDetails", worksheet)
        startActivity(details)
    }

    /**
     * Only the score is handed to the report dialog; the question and answer lists passed are
     * empty. Without a score, the user is told to finish the exam first.
     */
    private fun showResultsDialog() {
        if (selectedResult != null) {
            val argMainQuestions = ArrayList<QuizQuestion>()
            val argAnswers = ArrayList<AnswerSelection>()

            val fragment: ExaminationReportDetailsDialog =
                ExaminationReportDetailsDialog.newInstance(
                    argMainQuestions,
                    argAnswers,
                    selectedResult
                )
            fragment.setListener(this)
            // Showing a fragment while the activity is finishing is skipped, since the response
            // can arrive after the user has left.
            if (!isFinishing) {
                fragment.show(supportFragmentManager, ExaminationReportDetailsDialog::class.java.name)
            }
        } else {
            showMessage(getString(R.string.complete_the_exam_first))
        }
    }

    /**
     * Also creates progressDialog and sessionConfig, so it must run before any request. onCreate
     * calls it before onResume can fire.
     */
    private fun setupRecyclerView() {
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        sessionConfig = ApiEndpoints.getInstance(this)
        findViewById<RecyclerView>(ViewIds.worksheetAssignmentsListField).setHasFixedSize(false)
        val itemDecoration =
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        itemDecoration.setDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.recycler_decoration_divider
            )!!
        )
        findViewById<RecyclerView>(ViewIds.worksheetAssignmentsListField).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(ViewIds.worksheetAssignmentsListField).addOnItemTouchListener(
            RecyclerItemClickListener(
                this,
                findViewById<RecyclerView>(ViewIds.worksheetAssignmentsListField),
                object : RecyclerItemClickListener.OnItemClickListener {
                    override fun onItemClick(view: View?, position: Int) {
                        // Taps are looked up by position in workAssignments. Navigation itself
                        // arrives through onResult from the adapter.
                        val selectedItem = workAssignments[position]
                    }

                    override fun onItemLongClick(view: View?, position: Int) {
                    }
                })
        )
        // The activity is passed as the adapter's listener, which is how Worksheet and NamedValue
        // results reach onResult.
        assignmentsAdapter = ExaminationsAdapter(this, workAssignments, this)
        findViewById<RecyclerView>(ViewIds.worksheetAssignmentsListField).adapter = assignmentsAdapter
    }

    /**
     * Every alert on this screen goes through here and is suppressed once the activity is
     * finishing.
     */
    private fun showMessage(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ps_online_examinations_one_view)
        DebugLog.logInfo("Activity", "PsOnlineExaminationsOneView")
        setupRecyclerView()

        val ex = intent.extras
        if (ex != null) {
            studentUniqueCode = ex.getString("StudentUniqueCode")
            classId = ex.getInt("SelectedClassDetails")
        }
        // Setting day 1 and then the actual maximum brackets the current month. In a non-leap
        // February, for example, this gives day 1 and day 28.
        calendar[Calendar.DAY_OF_MONTH] = 1
        fromDate = DateUtils.formatDateMdyUpper(calendar)
        calendar[Calendar.DAY_OF_MONTH] = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        toDate = DateUtils.formatDateMdyUpper(calendar)
    }

    override fun onOkClicked() {

    }

    /**
     * Reloads the whole list each time the screen returns to the foreground, such as after coming
     * back from the details screen. It reuses the month range fixed in onCreate.
     */
    override fun onResume() {
        super.onResume()
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val jsonRoot = JSONObject()
                val jsonContent = JSONArray()
                jsonRoot.put("Mode", "GetWorkSheetAssignment")
                jsonRoot.put("ClassId", classId)
                jsonRoot.put("FromDate", fromDate)
                jsonRoot.put("ToDate", toDate)
                jsonContent.put(jsonRoot)
                val finalJson: MutableMap<String, String> =
                    HashMap()
                finalJson["OnlineEducationLessons"] = jsonContent.toString()
                requestAssignments(JSONObject(finalJson.toString()))
            } catch (ex: Exception) {
                showMessage(ex.message)
            }

        } else {
            showMessage(getString(R.string.internet_fail))
        }
    }

    /**
     * Builds the GetQuestionarResults payload for one worksheet and the current student, after a
     * connectivity check.
     */
    private fun requestResults(workSheetId: Int) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val jsonRoot = JSONObject()
                val jsonContent = JSONArray()
                jsonRoot.put("Mode", "GetQuestionarResults")
                jsonRoot.put("SCODE", studentUniqueCode)
                jsonRoot.put("WorkSheetId", workSheetId)
                jsonContent.put(jsonRoot)
                val finalJson: MutableMap<String, String> =
                    HashMap()
                finalJson["OnlineEducationLessons"] = jsonContent.toString()
                requestResultDetails(JSONObject(finalJson.toString()))
            } catch (ex: Exception) {
                showMessage(ex.message)
            }

        } else {
            showMessage(getString(R.string.internet_fail))
        }
    }

    private fun requestResultDetails(jsonObject: JSONObject) {
        // Reset first so a failed or empty response leads to the complete-the-exam message rather
        // than a stale score.
        selectedResult = null
        val url = sessionConfig?.onlineEducationLessonsUrl
        DebugLog.logInfo("get students results details request url ", url)
        DebugLog.logInfo("get students results details request ", jsonObject.toString())
        val networkService = NetworkServiceImpl.create()
        val delegatingService = DelegatingNetworkService(networkService)
        progressDialog?.show()
        delegatingService.requestPost(this, url, jsonObject, { response ->
            try {
                if (response is JSONObject) {
                    val jsonStr = response.toString()
                    DebugLog.logInfo("get students results details response", jsonStr)
                    val onlineEducationLessonsResult =
                        response.optString("OnlineEducationLessonsResult")
                    val result = CommonUtils.parseStatusResponse(
                        this,
                        onlineEducationLessonsResult
                    )
                    if (result.key == "success") {
                        val dataStr = result.value as String
                        if (!TextUtils.isEmpty(dataStr)) {
                            val dataArray = JSONArray(dataStr)
                            if (dataArray.length() > 0) {
                                // Only the last array element is used. With three entries, index 2
                                // becomes the score.
                                val resultJsonObj = dataArray.getJSONObject(dataArray.length() - 1)
                                selectedResult = Gson().fromJson(
                                    resultJsonObj.toString(),
                                    QuizScore::class.java
                                )
                            }
                        }
                    }
                } else if (response is String) {
                    DebugLog.logDebug("get students results details response error", response)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug(
                    "get students results details response exception",
                    ex.message
                )
            } finally {
                progressDialog?.dismiss()
                // Runs in finally, so every response ends in either the report dialog or a
                // message.
                showResultsDialog()
            }
        })
    }


    override fun onResult(result: Any?) {
        when (result) {
            is Worksheet -> {
                openWorksheetDetails(result)
            }
            is NamedValue -> {
                // The value must be the Int worksheet id; result types other than the two handled
                // here are ignored.
                if (result.key == "ViewResults") {
                    requestResults(result.value as Int)
                }
            }
        }
    }
}
