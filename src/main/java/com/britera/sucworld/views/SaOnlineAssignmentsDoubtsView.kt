/*
 * An Android activity that lists a video's student questions and lets staff reply to them.
 * onCreate reads the unique code and video id, then setupRecyclerView creates the loading dialog,
 * the endpoint config and an adapter bound to the shared questionsList. fetchQuestions builds the
 * request and requestQuestions clears the list and posts it. ResponseHandler parses the reply into
 * that same list, refreshes the view or shows an alert, and always dismisses the dialog. onResult
 * takes events from the adapter and the reply dialog: a "Reply" NamedValue opens the reply dialog,
 * and the string "refresh" fetches again.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.DoubtsAdapter
import com.britera.sucworld.views.customui.adapters.StudentQuestion
import com.britera.sucworld.views.customui.dialogs.CreateOnlineDoubtsAnswerDialog
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject

class SaOnlineAssignmentsDoubtsView : AppCompatActivity(), LoadListener {
    /**
     * This single list instance is shared with the adapter. It is emptied before each request and
     * filled only by ResponseHandler.
     */
    private val questionsList = mutableListOf<StudentQuestion>()
    private var uniqueCode: String? = null
    /**
     * Stays -1 only until onCreate reads extras. Bundle.getInt returns 0 when the "VideoDetails"
     * key is absent.
     */
    private var videoId: Int = -1
    private var questionsAdapter: DoubtsAdapter? = null
    private var loadingDialog: Dialog? = null
    private var apiConfig: ApiEndpoints? = null

    private fun fetchQuestions() {
        // Set once in either failing branch. The success path returns before showAlert is reached.
        val errorMsg: String?
        if (NetworkUtils.isNetworkAvailable(this)) {
            val params = JSONObject()
            val questionsJsonArray = JSONArray()
            try {
                // The request is a JSON array holding one object with Mode and VideoID, and its
                // string form is stored under "VideoQuestion". For example, videoId 42 yields an
                // array string with one object carrying Mode "GetAllVideoQuestion" and VideoID 42.
                params.put("Mode", "GetAllVideoQuestion")
                params.put("VideoID", videoId)
                questionsJsonArray.put(params)
                val jObj = HashMap<String, String>()
                jObj["VideoQuestion"] = questionsJsonArray.toString()
                val request = JSONObject(jObj.toString())
                requestQuestions(request)
                return
            } catch (e: Exception) {
                errorMsg = e.message
            }
        } else {
            errorMsg = getString(R.string.internet_fail)
        }
        showAlert(errorMsg)
    }

    /**
     * Get Questions list from API
     */
    private fun requestQuestions(request: JSONObject) {
        // Clearing first makes a refresh replace the list; without it, the handler's addAll would
        // append duplicates.
        clearQuestions()
        // Null if setupRecyclerView has not run yet.
        val url = apiConfig?.videoQuestionUrl
        DebugLog.logInfo("get questions list request url ", url)
        DebugLog.logInfo("get questions list request ", request.toString())
        val networkService = NetworkServiceImpl.create()
        val delegatingNetworkService = DelegatingNetworkService(networkService)
        loadingDialog?.show()
        // The reply is delivered to ResponseHandler, which also closes the loading dialog shown
        // just above.
        delegatingNetworkService.requestPost(this, url, request, ResponseHandler())
    }

    /**
     * This method will open the reply dialog so staff can send a reply to student doubts
     */
    private fun openReplyDialog(question: StudentQuestion) {
        val dialog = CreateOnlineDoubtsAnswerDialog.newInstance(uniqueCode, question)
        // The dialog reports back through onResult; sending the string "refresh" triggers a new
        // fetch.
        dialog.setListener(this as LoadListener)
        if (!isFinishing) dialog.show(supportFragmentManager, CreateOnlineDoubtsAnswerDialog::class.java.name)
    }

    private fun setupRecyclerView() {
        // Created here so that the fetchQuestions call that follows in onCreate can show it.
        loadingDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        apiConfig = ApiEndpoints.getInstance(this)
        findViewById<RecyclerView>(ViewIds.questionsListField).setHasFixedSize(false)
        val dividerItemDecoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        val unwrappedDrawable = ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)
        // Throws if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(unwrappedDrawable!!)
        findViewById<RecyclerView>(ViewIds.questionsListField).addItemDecoration(dividerItemDecoration)
        // The activity is passed as the listener, so adapter clicks arrive in onResult.
        questionsAdapter = DoubtsAdapter(this, questionsList, this)
        findViewById<RecyclerView>(ViewIds.questionsListField).adapter = questionsAdapter
    }

    /**
     * Remove questions from question list
     */
    private fun clearQuestions() {
        questionsList.clear()
        questionsAdapter?.updateDataList(questionsList)
        questionsAdapter?.notifyDataSetChanged()
    }

    /**
     * Display Error message
     */
    private fun showAlert(errorMsg: String?) {
        if (!isFinishing) DialogUtils.showAlert(this, errorMsg)
    }

    /**
     * Refresh view depends on questions list
     */
    private fun refreshQuestionsView() {
        // An empty list, including after a non-success status, shows the no-questions alert and
        // leaves the adapter as cleared.
        if (questionsList.isNotEmpty()) {
            questionsAdapter?.updateDataList(questionsList)
            questionsAdapter?.notifyDataSetChanged()
        } else {
            showAlert(getString(R.string.no_questions_found))
        }
    }

    override fun onOkClicked() {

    }

    /**
     * It our click event handler for adapter we will achieve click from view
     *
     */
    override fun onResult(obj: Any?) {
        when (obj) {
            is NamedValue -> {
                // Only the "Reply" key is acted on; NamedValues with other keys are ignored.
                if (obj.key == "Reply")
                    openReplyDialog(obj.value as StudentQuestion)
            }
            is String -> {
                if (obj == "refresh") {
                    fetchQuestions()
                }
            }
        }

    }

    // Handler for the response
    private inner class ResponseHandler : (Any?) -> Unit {
        override fun invoke(dataObj: Any?) {
            try {
                // A JSONObject is the server payload and a String is error text. Any other type is
                // ignored, but the dialog is still dismissed.
                when (dataObj) {
                    is JSONObject -> {
                        DebugLog.logInfo("get questions list response", dataObj.toString())

                        val responseData = dataObj.optString("VideoQuestionResult")
                        val responsePair = CommonUtils.parseStatusResponse(this@SaOnlineAssignmentsDoubtsView, responseData)
                        // On a non-success status nothing is added, so refreshQuestionsView
                        // reports no questions.
                        if (responsePair.key == "success") {
                            val result = responsePair.value as String
                            if (!TextUtils.isEmpty(result)) {
                                // Gson parses the result string as a JSON array into
                                // StudentQuestion objects, which are then appended to the shared
                                // list.
                                val typeToken = Array<StudentQuestion>::class.java
                                val doubtsResponse = Gson().fromJson(result, typeToken)
                                questionsList.addAll(doubtsResponse)
                            }
                        }
                        refreshQuestionsView()
                    }
                    is String -> {
                        DebugLog.logDebug("get questions list response error", dataObj)
                        showAlert(dataObj)
                    }
                }
            } catch (ex: Exception) {
                // Parse or cast failures are logged and shown as an alert instead of propagating.
                DebugLog.logDebug("get questions list response exception", ex.message)
                showAlert(ex.message)
            } finally {
                // Runs on every path, so the loading dialog never stays open after a response.
                loadingDialog?.dismiss()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_online_assignments_doubts_view)
        DebugLog.logInfo("Activity", "SaOnlineAssignmentsDoubtsView")
        intent?.extras?.let {
            uniqueCode = it.getString("UniqueCode")
            videoId = it.getInt("VideoDetails")
        }
        setupRecyclerView()
        // Fetch questions
        fetchQuestions()
    }
}
