/*
 * Shows the questions a student has asked about one video and lets them ask new ones. onCreate
 * reads the student code and video id from the intent extras, builds the views, then loadQuestions
 * builds the request and sendQuestionsRequest posts it. The reply is parsed into the shared
 * questions list, which is handed to the adapter. The ask button opens CreateQuestionDialog with
 * this activity as its refresh listener, and a "refresh" result through onResult fetches the whole
 * list again. initViews must run before any load, since it creates the progress dialog, the
 * endpoints and the adapter that the request path uses.
 */
package com.britera.sucworld.views

import android.widget.Button
import android.support.v7.widget.RecyclerView
import com.britera.sucworld.ViewIds
import android.app.Dialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.text.TextUtils
import android.view.View
import com.britera.sucworld.R
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.views.customui.adapters.DoubtsAdapter2
import com.britera.sucworld.views.customui.adapters.StudentQuestion
import com.britera.sucworld.views.customui.dialogs.CreateQuestionDialog
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

class PsOnlineAssignmentsDoubtsView : AppCompatActivity(), LoadListener {

    private var studentCode: String? = null
    private var progressDialog: Dialog? = null
    private var appSettings: ApiEndpoints? = null
    private var questionsAdapter: DoubtsAdapter2? = null
    /**
     * Stays -1 when the intent has no extras; with extras but no "VideoDetails" key, getInt gives
     * 0 instead.
     */
    private var videoId = -1
    /**
     * The one list that each load fills, and that refreshQuestionList passes to the adapter
     * through setData.
     */
    private val questions: MutableList<StudentQuestion> = ArrayList()

    private fun showAskDoubtDialog() {
        val createQuestionDialog = CreateQuestionDialog.newInstance(studentCode, videoId)
        createQuestionDialog.setRefreshListener(this)
        // Skips showing the dialog onto an activity that is already closing.
        if (!isFinishing) {
            createQuestionDialog.show(supportFragmentManager, CreateQuestionDialog::class.java.name)
        }
    }

    /**
     * Without a network it shows the internet failure alert and sends nothing; a JSON build error
     * is shown as an alert too.
     */
    private fun loadQuestions() {
        // Network connection check.
        if (NetworkUtils.isNetworkAvailable(this)) {
            val requestRecord = JSONObject()
            val requestArray = JSONArray()
            try {
                requestRecord.put("Mode", "GetAllVideoQuestion")
                requestRecord.put("Scode", studentCode)
                requestRecord.put("VideoID", videoId)
                requestArray.put(requestRecord)
                val reqData = HashMap<String, String>()
                reqData["VideoQuestion"] = requestArray.toString()
                // The map's toString gives text like
                // {VideoQuestion=[{"Mode":"GetAllVideoQuestion",...}]}, and org.json accepts '='
                // as a key separator. So the request becomes an object whose VideoQuestion value
                // is the parsed array, not a quoted string.
                val request = JSONObject(reqData.toString())
                sendQuestionsRequest(request)
            } catch (e: Exception) {
                showAlert(e.message)
            }
        } else {
            showAlert(getString(R.string.internet_fail))
        }
    }

    private fun sendQuestionsRequest(request: JSONObject) {
        // Clear old data, if any.
        questions.clear()

        // API url.
        val url = appSettings?.videoQuestionUrl
        DebugLog.logInfo("get questions list request url ", url)
        DebugLog.logInfo("get questions list request ", request.toString())

        // Request service for payload.
        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        networkService.requestPost(this, url, request) { responseData ->
            try {
                if (responseData is JSONObject) {
                    DebugLog.logInfo("get questions list response", responseData.toString())

                    // From this structure, it will extract the values.
                    val responseResult = responseData.optString("VideoQuestionResult")
                    val statusResponse = CommonUtils.parseStatusResponse(this@PsOnlineAssignmentsDoubtsView, responseResult)
                    // Only a "success" key fills the list; any other status leaves it empty, and
                    // refreshQuestionList then shows the no-questions alert.
                    if (statusResponse.key == "success") {
                        val statusMessage = statusResponse.value as String

                        // If the response has data, add it to the list.
                        if (!TextUtils.isEmpty(statusMessage)) {
                            // The status value is JSON array text, which Gson maps to
                            // StudentQuestion objects. An empty value adds nothing.
                            val questionsList = Gson().fromJson(statusMessage, Array<StudentQuestion>::class.java)
                            questions.addAll(questionsList)
                        }
                    }

                    // Refresh the questions.
                    refreshQuestionList()
                } else if (responseData is String) {
                    // A String reply means no JSON could be produced, and it is shown to the user
                    // as it is.
                    DebugLog.logDebug("get questions list response error", responseData)

                    // Json response cannot be generated.
                    // Display the error message.
                    showAlert(responseData)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get questions list response exception", e.message)
                showAlert(e.message)
            } finally {
                // Runs on every path of the callback, including the String branch and exceptions,
                // so the loading dialog never stays on screen.
                progressDialog?.dismiss()
            }
        }
    }

    private fun initViews() {
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this@PsOnlineAssignmentsDoubtsView)
        appSettings = ApiEndpoints.getInstance(this@PsOnlineAssignmentsDoubtsView)

        // Recycler view - question list.
        findViewById<RecyclerView>(ViewIds.questionsListField).setHasFixedSize(false)
        val dividerItemDecoration = DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
        )
        // The !! throws if the divider drawable cannot be loaded.
        val divider: Drawable = ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)!!
        dividerItemDecoration.setDrawable(divider)
        findViewById<RecyclerView>(ViewIds.questionsListField).addItemDecoration(dividerItemDecoration)

        // Button - add question.
        findViewById<Button>(ViewIds.askYourDoubtsBtnField).setOnClickListener(View.OnClickListener {

            // Show question create dialog screen.
            showAskDoubtDialog()
        })

        // Adapter - question list.
        questionsAdapter = DoubtsAdapter2(this, questions)
        findViewById<RecyclerView>(ViewIds.questionsListField).adapter = questionsAdapter
    }

    private fun showAlert(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this@PsOnlineAssignmentsDoubtsView, message)
        }
    }

    /**
     * With an empty list the adapter is not given the data or notified; only the alert is shown.
     */
    private fun refreshQuestionList() {
        if (!questions.isEmpty()) {
            questionsAdapter?.setData(questions)
            questionsAdapter?.notifyDataSetChanged()
        } else {
            showAlert(getString(R.string.no_questions_found))
        }
    }

    override fun onResult(`object`: Any?) {
        // Only the exact string "refresh" triggers a reload; every other result is ignored.
        if (`object` is String && `object` == "refresh") loadQuestions()
    }

    override fun onOkClicked() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ps_online_assignments_doubts_view)

        DebugLog.logInfo("Activity", "PsOnlineAssignmentsDoubtsView")

        // Get the extras of video, if any.
        val bundle: Bundle? = this@PsOnlineAssignmentsDoubtsView.getIntent().getExtras()
        if (bundle != null) {
            studentCode = bundle.getString("UniqueCode")
            videoId = bundle.getInt("VideoDetails")
        }

        // Initialize all the views.
        initViews()
        // Runs after initViews so that the progress dialog, the endpoints and the adapter already
        // exist when the reply arrives.
        loadQuestions()
    }
}
