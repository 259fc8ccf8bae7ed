/*
 * Shows a dialog where a user types a question about a video and posts it to the server.
 * newInstance stores the code and video id in the fragment arguments, and onCreateDialog reads
 * them back into fields before bindViews wires up the submit button. A tap runs submitSelected,
 * which checks the text and connectivity and builds the request; submitQuestion then posts it
 * while a loading dialog is shown. On success a success dialog appears, and its result callback
 * notifies the refresh listener and closes this dialog; a failure shows an alert and leaves the
 * dialog open.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar
import java.util.HashMap

class CreateQuestionDialog : android.support.v4.app.DialogFragment() {

    private var questionField: EditText? = null

    /**
     * Replaced in onCreateDialog by the value read from the arguments.
     */
    private var videoId = -1

    private var uniqueCode: String? = null

    /**
     * Receives "refresh" after a successful submission; while null, nothing is notified.
     */
    private var refreshListener: LoadListener? = null

    /**
     * clearCache empties it, and onDestroyView calls that each time the view goes away; while null
     * the call does nothing.
     */
    private var cache: HashMap<Any, Any>? = null

    fun clearCache() {
        cache?.clear()
    }

    fun setRefreshListener(refreshListener: LoadListener?) {
        this.refreshListener = refreshListener
    }

    companion object {
        /**
         * The keys "UniqueCode" and "VideoDetails" must match the ones read in onCreateDialog.
         * Arguments survive re-creation of the fragment, while the plain fields do not.
         */
        fun newInstance(uniqueCode: String?, videoId: Int): CreateQuestionDialog {
            val dialogFragment = CreateQuestionDialog()

            val bundle = Bundle()
            bundle.putString("UniqueCode", uniqueCode)
            bundle.putInt("VideoDetails", videoId)
            dialogFragment.arguments = bundle

            return dialogFragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // activity!! throws if the fragment has no activity. Because touches outside do not close
        // the dialog, only back or a successful submission close it.
        val dialog = Dialog(activity!!, R.style.Theme_Custom_Dialog)
        val dialogView = View.inflate(activity, R.layout.create_online_doubts_dialog_view, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)

        // The listener fires for both the down and the up event of the back key, so dismissDialog
        // may run twice; its isShowing check makes the second call do nothing. Returning false
        // leaves the event unconsumed.
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, _ ->
            //Handle the back button
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissDialog()
            }
            false
        })

        dialog.setContentView(dialogView)
        DebugLog.logInfo("DialogFragment", "CreateWorkSheetDialogView")

        // Read before bindViews so the fields hold the code and id before any click can build a
        // request.
        val args = arguments
        if (args != null) {
            uniqueCode = args.getString("UniqueCode")
            videoId = args.getInt("VideoDetails")
        }

        bindViews(dialogView)

        return dialog
    }

    private fun dismissDialog() {
        val dialog = dialog
        // The dialog is null before onCreateDialog and after teardown.
        if (dialog != null) {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

    private fun bindViews(dialogView: View) {
        questionField = dialogView.findViewById<EditText>(ViewIds.question_field)
        val submitButton = dialogView.findViewById<Button>(ViewIds.submit_btn_field)

        submitButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AppUtils.hideKeyboard(activity, submitButton)
                submitSelected()
            }
        })
    }

    private fun showErrorToast(errorMsg: String?) {
        // activity?.isFinishing != false is true when the activity is null (null != false) and
        // when it is finishing, so in both cases the alert is skipped.
        if (activity?.isFinishing != false) return

        DialogUtils.showAlert(activity, errorMsg)
    }

    private fun refreshAndDismiss() {
        refreshListener?.onResult("refresh")
        dismissDialog()
    }

    private fun showSuccessToast() {
        // Uses the same check as showErrorToast; when it returns early, refreshAndDismiss never
        // runs and the dialog stays open.
        if (activity?.isFinishing != false)
            return

        DialogUtils.showSuccessDialog(activity,
            getString(R.string.question_submitted_successfully),
            object : LoadListener {
                // Does nothing; refresh and dismiss happen only through onResult.
                override fun onOkClicked() {
                }

                override fun onResult(any: Any?) {
                    refreshAndDismiss()
                }

            })
    }

    private fun submitQuestion(requestJsonObject: JSONObject) {
        val url = ApiEndpoints.getInstance(activity).videoQuestionUrl
        DebugLog.logInfo("submit questions details request url ", url)
        DebugLog.logInfo("submit questions details request ", requestJsonObject.toString())

        // Builds a new service chain for each request and wraps it in DelegatingNetworkService.
        val chain = NetworkServiceImpl.create()
        val service = DelegatingNetworkService(chain)

        // Dismissed in the finally block, so it closes whether the callback gets a JSON object, an
        // error string or an exception.
        val progressDialog = ProgressDialogHelper.companion.createLoadingDialog(activity)
        progressDialog.show()

        service.requestPost(activity!!, url, requestJsonObject, { response ->
            try {
                // A JSONObject carries the server result and a String carries an error text; a
                // response of any other type only closes the progress dialog.
                if (response is JSONObject) {

                    DebugLog.logInfo("submit questions details response", response.toString())

                    val videoData = response.optString("VideoQuestionResult")
                    // The nested "VideoQuestionResult" text (empty if absent) is parsed into a
                    // status pair. The key "success" means the question was saved; otherwise the
                    // value is cast to String as the message, and a failed cast lands in the catch
                    // below.
                    val statusMap = CommonUtils.parseStatusResponse(activity, videoData)
                    if (statusMap.key == "success") {
                        showSuccessToast()
                    } else {
                        //error response
                        showErrorToast(statusMap.value as String)
                    }
                } else if (response is String) {
                    //Error Response
                    DebugLog.logDebug("submit questions details response error", response)
                    showErrorToast(response)
                }
            } catch (exception: Exception) {
                DebugLog.logDebug("submit questions details response exception", exception.message)
                showErrorToast(exception.message)
            } finally {
                //Dismiss progress dialog
                progressDialog.dismiss()
            }
        })
    }

    /**
     * Checks the input, then builds the request. It returns right after handing off to
     * submitQuestion, so the alert at the end runs only when the device is offline or the JSON
     * building throws.
     */
    private fun submitSelected() {
        var errorMsg: String? = null

        // Trimmed, so input of only spaces counts as empty and sets the field error without any
        // request.
        val question = questionField?.text.toString().trim()
        if (TextUtils.isEmpty(question)) {
            //show error on question text field
            questionField?.error = getString(R.string.question_cannot_be_empty)
            return
        }

        var requestJsonObject: JSONObject
        var requestJsonArray: JSONArray

        if (NetworkUtils.isNetworkAvailable(activity)) {
            requestJsonObject = JSONObject()
            requestJsonArray = JSONArray()
            try {
                // A new question sends a blank student name, teacher, answer and answer time, with
                // Status 1; uniqueCode goes into both Scode and CreatedBy.
                requestJsonObject.put("Mode", "CreateVideoQuestion")
                requestJsonObject.put("Scode", uniqueCode)
                requestJsonObject.put("VideoID", videoId)
                requestJsonObject.put("StudentName", "")
                requestJsonObject.put("Question", question)
                requestJsonObject.put("QuestionDateandTime", DateUtils.formatDateTimeMdy(Calendar.getInstance()))
                requestJsonObject.put("TeacherID", "")
                requestJsonObject.put("Answer", "")
                requestJsonObject.put("AnswerDateandTime", "")
                requestJsonObject.put("Status", 1)
                requestJsonObject.put("CreatedBy", uniqueCode)

                // The single question object is wrapped in an array, turned into text and stored
                // under "VideoQuestion".
                requestJsonArray.put(requestJsonObject)
                val finalJsonObject = HashMap<String, String>()
                finalJsonObject["VideoQuestion"] = requestJsonArray.toString()

                //Submit Question
                submitQuestion(JSONObject(finalJsonObject.toString()))

                return
            } catch (exception: Exception) {
                // Stays null when the exception has no message, and that null is passed on to the
                // alert.
                errorMsg = exception.message
            }
        } else {
            errorMsg = getString(R.string.internet_fail)
        }

        showErrorToast(errorMsg)
    }
}
