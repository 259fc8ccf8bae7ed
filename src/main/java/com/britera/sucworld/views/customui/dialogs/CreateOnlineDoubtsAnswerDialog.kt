/*
 * Shows a dialog that displays one StudentQuestion and posts a typed answer for it to the server.
 * newInstance packs the unique code and the question into the fragment arguments, and
 * onCreateDialog builds the window, reads them back and wires the views. Pressing submit runs
 * submitSelected, which checks the answer and builds the JSON payload, and then submitAnswer posts
 * it behind a loading dialog. On a success status a success dialog appears, and its result
 * callback sends "refresh" to the registered LoadListener and closes this dialog; any other
 * outcome ends in an alert.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.StudentQuestion
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

class CreateOnlineDoubtsAnswerDialog : DialogFragment() {

    private var cache: HashMap<String, String>? = null
    private var listener: LoadListener? = null
    private var uniqueCode: String? = null
    private var selectedVideoId: Int = -1
    private var questionDetails: StudentQuestion? = null
    private var answerField: EditText? = null

    companion object {
        /**
         * onCreateDialog reads back exactly the "UniqueCode" and "QuestionDetails" keys, so
         * renaming one here without the other leaves that field null.
         */
        fun newInstance(uniqueCode: String?, questionDetails: StudentQuestion?): CreateOnlineDoubtsAnswerDialog {
            val frag = CreateOnlineDoubtsAnswerDialog()
            val args = Bundle().apply {
                putString("UniqueCode", uniqueCode)
                putSerializable("QuestionDetails", questionDetails)
            }
            frag.arguments = args
            return frag
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    fun clearCache() {
        cache?.clear()
    }

    /**
     * With no listener set, refresh still closes the dialog but nobody is notified.
     */
    fun setListener(listener: LoadListener?) {
        this.listener = listener
    }

    /**
     * Dismisses only while showing, so a second call after the window is gone does nothing.
     */
    private fun dismissDialog() {
        dialog?.takeIf { it.isShowing}?.dismiss()
    }

    /**
     * The host receives the plain string "refresh" as its result, not the submitted answer, and is
     * notified before the dismiss.
     */
    private fun refresh() {
        listener?.onResult("refresh")
        dismissDialog()
    }
    /**
     * Needs questionDetails already set, which is why onCreateDialog reads the arguments before
     * calling this; a null question leaves the text empty.
     */
    private fun bindViews(v: View) {
        (v.findViewById<TextView>(ViewIds.question_field)).apply {
            text = questionDetails?.getQuestion()
        }

        answerField = v.findViewById(ViewIds.answer_field)

        val submitBtnField = v.findViewById<Button>(ViewIds.submit_btn_field)
        submitBtnField.setOnClickListener {
            AppUtils.hideKeyboard(activity, submitBtnField)
            submitSelected()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // activity!! throws if the fragment is not attached when the dialog is built.
        val fragmentDialog = Dialog(activity!!, R.style.Theme_Custom_Dialog)
        val view = View.inflate(activity, R.layout.create_online_doubts_answer_dialog_view, null)
        fragmentDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        fragmentDialog.setCanceledOnTouchOutside(false)
        // The back key closes the dialog here, and returning false leaves the event unconsumed.
        fragmentDialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) dismissDialog()
            false
        }
        fragmentDialog.setContentView(view)
        DebugLog.logInfo("DialogFragment", "CreateOnlineDoubtsAnswerDialogView")

        // The arguments must be read before bindViews below, because it uses questionDetails.
        arguments?.let {
            uniqueCode = it.getString("UniqueCode")
            questionDetails = it.getSerializable("QuestionDetails") as StudentQuestion?
        }

        //Bind Views
        bindViews(view)
        return fragmentDialog
    }

    private fun showAlert(message: String?) {
        // Nothing is shown if the fragment is detached and activity is null.
        if (activity?.isFinishing == false) {
            DialogUtils.showAlert(activity, message)
        }
    }

    /**
     * refresh runs only when DialogUtils reports back through onResult; onOkClicked does nothing.
     */
    private fun showSuccessToast() {
        if (activity?.isFinishing == false) {
            DialogUtils.showSuccessDialog(
                activity,
                getString(R.string.answer_details_submitted_successfully),
                object : LoadListener {
                    override fun onOkClicked() {}
                    override fun onResult(response: Any) {
                        refresh()
                    }
                }
            )
        }
    }


    /**
     * The callback reads a JSONObject reply for its "VideoQuestionResult" string and hands it to
     * CommonUtils.parseStatusResponse, where the key "success" leads to the success dialog; a
     * String reply is shown as an error message.
     */
    private fun submitAnswer(request: JSONObject) {
        val url = ApiEndpoints.getInstance(activity).videoQuestionUrl

        DebugLog.logInfo("submit answer details request url ", url)
        DebugLog.logInfo("submit answer details request ", request.toString())

        val apiService = NetworkServiceImpl.create()
        val serviceImpl = DelegatingNetworkService(apiService)

        // This local dialog shadows the fragment's own dialog property; it is only the loading
        // indicator, and the finally block closes it whatever the response.
        val dialog = ProgressDialogHelper.companion.createLoadingDialog(activity)
        dialog.show()

        serviceImpl.requestPost(activity!!, url, request) { response: Any ->
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("submit answer details response", response.toString())
                    val resultJsonString = response.optString("VideoQuestionResult")
                    val status = CommonUtils.parseStatusResponse(activity, resultJsonString)
                    if (status.key == "success") {
                        showSuccessToast()
                    } else {
                        // status.value is cast to String; a non-String value throws, and the catch
                        // turns that into an alert.
                        showAlert(status.value as String)
                    }
                } else if (response is String) {
                    DebugLog.logDebug("submit answer details response error", response)
                    showAlert(response)
                }

            } catch (e: Exception) {
                DebugLog.logDebug("submit answer details response exception", e.message)
                showAlert(e.message)
            } finally {
                dialog.dismiss()
            }
        }
    }

    private fun submitSelected() {
        // Trimming makes an answer of only spaces count as empty.
        val answer = answerField?.text.toString().trim()

        if (TextUtils.isEmpty(answer)) {
            // The error is shown on the field itself and nothing is sent.
            answerField?.error = getString(R.string.answer_cannot_be_empty)
            return
        }

        // retMsg holds the failure message: the try branch returns early once submitAnswer has
        // started, so only a build exception or a missing network reaches showAlert below.
        val retMsg: String? = if (NetworkUtils.isNetworkAvailable(activity)) {
            try {
                // The question's stored time is reformatted through DateUtils, while the answer
                // time further down is taken from the current Calendar.
                val questionDateAndTime = DateUtils.formatMillisMdyDateTime(questionDetails?.getQuestionDateTime())

                val questionObject = JSONObject()
                val questionArray = JSONArray()
                questionObject.put("Mode", "AnswerUpdate")
                questionObject.put("VideoID", selectedVideoId)
                questionObject.put("StudentName", "")
                questionObject.put("Question", questionDetails?.getQuestion())
                questionObject.put("QuestionDateandTime", questionDateAndTime)
                questionObject.put("TeacherID", uniqueCode)
                questionObject.put("Answer", answer)
                questionObject.put("AnswerDateandTime", DateUtils.formatDateTimeMdy(Calendar.getInstance()))
                questionObject.put("Status", 2)
                questionObject.put("ID", questionDetails?.getId())
                questionObject.put("CreatedBy", uniqueCode)

                // The single question object is sent inside an array stored under the
                // "VideoQuestion" key.
                questionArray.put(questionObject)

                val requestValues = HashMap<String, String>()
                requestValues["VideoQuestion"] = questionArray.toString()
                val request = JSONObject(requestValues.toString())

                submitAnswer(request)
                return
            } catch (e: Exception) {
                // A null exception message becomes retMsg and is passed to showAlert as null.
                e.message
            }
        } else {
            getString(R.string.internet_fail)
        }
        showAlert(retMsg)
    }
}
