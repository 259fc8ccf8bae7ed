/*
 * Lets the user fetch either the video assignments or the live classes of one class from the
 * server, then opens PsOnlineAssignmentsView with the result. onCreate calls initViews, which sets
 * the date range, the endpoints and the two button handlers, and then reads the unique code and
 * LoginUser from the intent extras. Each button first sets liveClassesSelected and then builds its
 * own request for postClassesRequest. The response callback fills videoAssignments and calls
 * startAssignmentsActivity, which reads the flag, so the flag must be set before the request is
 * sent.
 */
package com.britera.sucworld.views

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.Button
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.models.LoginUser
import com.britera.sucworld.models.VideoLesson2
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

class PsOnlineClassesView : AppCompatActivity() {

    private var uniqueCode: String? = null
    private var selectedClass: LoginUser? = null
    private var fromDate: String? = null
    private var toDate: String? = null
    private var urlConfig: ApiEndpoints? = null
    /**
     * Holds the mode of the last button pressed; the response callback reads it to decide whether
     * an empty list may still open the next screen.
     */
    private var liveClassesSelected = false
    /**
     * Emptied at the start of every request and refilled from the response, so it only holds the
     * latest result.
     */
    private val videoAssignments = ArrayList<VideoLesson2>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ps_online_classes_view)
        DebugLog.logInfo("Activity", "PsOnlineClassesView")
        initViews()
        val bundle = intent.extras
        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode")
            // If there are no extras, selectedClass stays null and the null ClassId makes org.json
            // drop that key from the request.
            selectedClass = bundle.getSerializable("LoginInfo") as LoginUser?
        }
    }

    private fun videoClassesSelected() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showMessage(getString(R.string.internet_fail))
            return
        }

        val reqArray = JSONArray()
        val reqObj = JSONObject()
        try {
            reqObj.put("Mode", "GetVideosAssignments")
            reqObj.put("ClassId", selectedClass?.classId)
            reqObj.put("FromDate", fromDate)
            reqObj.put("ToDate", toDate)
            reqArray.put(reqObj)

            val reqMap: MutableMap<String, String> = HashMap()
            reqMap["VideosAssignments"] = reqArray.toString()
            // The map's toString gives text like {VideosAssignments=[...]}, and JSONObject parses
            // '=' as a key separator, so the array becomes a nested JSON array, not a quoted
            // string.
            val req = JSONObject(reqMap.toString())
            postClassesRequest(urlConfig?.videosAssignmentsUrl, req)
        } catch (e: Exception) {
            showMessage(e.message)
        }
    }

    private fun requestLiveClasses() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showMessage(getString(R.string.internet_fail))
            return
        }

        val reqArray = JSONArray()
        val reqObj = JSONObject()
        try {
            reqObj.put("Mode", "GetVideosAssignments")
            reqObj.put("ClassId", selectedClass?.classId)
            // FromDate and ToDate both take today's date here, so this request spans a single day.
            reqObj.put("FromDate", toDate)
            reqObj.put("ToDate", toDate)
            reqArray.put(reqObj)

            val reqMap: MutableMap<String, String> = HashMap()
            reqMap["OnlineEducationLiveClasses"] = reqArray.toString()
            val req = JSONObject(reqMap.toString())
            postClassesRequest(urlConfig?.onlineEducationLiveClassesUrl, req)
        } catch (e: Exception) {
            showMessage(e.message)
        }
    }

    /**
     * Shared by both modes: the callback accepts either a JSONObject with a result or a String
     * error, and the loading dialog stays up until the callback's finally block runs.
     */
    private fun postClassesRequest(url: String?, requestJson: JSONObject) {
        videoAssignments.clear()
        DebugLog.logInfo("get video assignments list request url ", url)
        DebugLog.logInfo("get video assignments list request ", requestJson.toString())

        val service = DelegatingNetworkService(NetworkServiceImpl.create())
        val progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        progressDialog.show()
        service.requestPost(this, url, requestJson) { responseBody ->
            try {
                when (responseBody) {
                    is JSONObject -> {
                        DebugLog.logInfo("get video assignments list response", responseBody.toString())
                        // The result key tells the two endpoints apart; when neither key is
                        // present, parseStatusResponse receives an empty string.
                        val key = when {
                            responseBody.has("VideosAssignmentsResult") -> responseBody.optString("VideosAssignmentsResult")
                            responseBody.has("OnlineEducationLiveClassesResult") -> responseBody.optString("OnlineEducationLiveClassesResult")
                            else -> ""
                        }
                        val response = CommonUtils.parseStatusResponse(this, key)
                        if (response.key == "success") {
                            // Any value that is not a String throws here, and the catch below
                            // shows that exception's message.
                            val value = response.value as String
                            if (!TextUtils.isEmpty(value)) {
                                // Gson reads the value as a JSON array; an empty value skips
                                // parsing and leaves the list empty.
                                val typeLookup: Array<VideoLesson2> = Gson().fromJson(value, Array<VideoLesson2>::class.java)
                                videoAssignments.addAll(typeLookup)
                            }
                        }
                        // This runs on every JSONObject response, even when the status is not
                        // success, so that case reaches the empty-list check.
                        startAssignmentsActivity()
                    }
                    is String -> {
                        DebugLog.logDebug("get video assignments list response error", responseBody)
                        showMessage(responseBody)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get video assignments list response exception", e.message)
                showMessage(e.message)
            } finally {
                // The dialog is dismissed on every path, including parse exceptions and error
                // strings.
                progressDialog.dismiss()
            }
        }
    }

    private fun startAssignmentsActivity() {
        // With an empty list, video mode stops with a message, but live mode still opens the
        // screen with an empty list.
        if (videoAssignments.isEmpty() && !liveClassesSelected) {
            showMessage(getString(R.string.no_assignments_found))
            return
        }

        val intent = Intent(this, PsOnlineAssignmentsView::class.java)
        intent.putExtra("UniqueCode", uniqueCode)
        intent.putExtra("IsLiveClassesSelected", liveClassesSelected)
        intent.putExtra("SelectedClassDetails", selectedClass?.classId)
        // The ArrayList goes into the intent as a Serializable extra.
        intent.putExtra("VideoAssignmentsList", videoAssignments)
        startActivity(intent)
    }

    private fun initViews() {
        val calendar = Calendar.getInstance()
        // For example, on the 17th toDate is the 17th and fromDate below is the 1st, so the video
        // range covers those 17 days.
        toDate = (DateUtils.formatDateMdyUpper(calendar))
        // first day of the current month
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        fromDate =(DateUtils.formatDateMdyUpper(calendar))

        findViewById<Button>(ViewIds.liveClassesBtnField).setOnClickListener {
            liveClassesSelected = true
            requestLiveClasses()
        }
        findViewById<Button>(ViewIds.videoClassesBtnField).setOnClickListener {
            liveClassesSelected = false
            videoClassesSelected()
        }
        // This is set after the listeners are attached, but clicks can only arrive once onCreate
        // returns, so requests always find it set.
        urlConfig = ApiEndpoints.getInstance(this)
    }

    private fun showMessage(message: String?) {
        // A response can arrive after the activity starts finishing, so no alert is shown then.
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }
}
