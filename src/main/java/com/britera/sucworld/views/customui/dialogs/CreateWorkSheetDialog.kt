/*
 * Shows a modal form that either creates a work sheet or renames an existing one, depending on the
 * WorksheetDetail passed to newInstance. onCreateDialog reads the arguments and picks the mode
 * before bindViews runs, so the prefilled name and the button label depend on that order.
 * Submitting checks the name and the network, wraps a one-element JSON array in a request and
 * posts it. A success reply opens a success dialog whose result calls saveWorkSheet, which hands
 * the details to the listener and closes the form; failures at any step show an alert instead.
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
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.WorksheetDetail
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap

class CreateWorkSheetDialog : DialogFragment() {
    private var organizationCode: String? = null
    private var workSheetNameField: EditText? = null
    private var workSheetDetails: WorksheetDetail? = null

    /**
     * Set once in onCreateDialog; it selects the request Mode, the button label, the success
     * message and the key sent to the listener.
     */
    private var isWorkSheetUpdated: Boolean = false
    /**
     * Receives the NamedValue from saveWorkSheet; while it is null, results are dropped.
     */
    private var listener: LoadListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val context = activity!!
        val dialog = Dialog(context, R.style.Theme_Custom_Dialog)
        val view = View.inflate(context, R.layout.create_work_sheet_view, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)
        // The key listener fires on both key down and key up, so dismissDialog can run twice; its
        // isShowing check turns the second call into a no-op. Returning false leaves the back
        // event unconsumed.
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissDialog()
            }
            false
        }
        dialog.setContentView(view)
        DebugLog.logInfo("DialogFragment", "CreateWorkSheetDialogView")

        // Without arguments the mode stays at create (false) and organizationCode stays null.
        if (arguments != null) {
            val arguments = this.arguments
            organizationCode = arguments!!.getString("OrganizationCode")
            workSheetDetails = arguments.getSerializable("WorkSheetDetails") as WorksheetDetail?
            // Only details carrying the -1 id are treated as a new work sheet
            isWorkSheetUpdated = workSheetDetails?.workSheetId != -1
        }
        // bindViews must run after the mode is set, because it fills the name field and relabels
        // the button only in update mode.
        bindViews(view)
        return dialog
    }

    private fun bindViews(contentView: View) {
        workSheetNameField = contentView.findViewById(ViewIds.work_sheet_name_field)
        val submitBtnField = contentView.findViewById<Button>(ViewIds.submit_btn_field)
        submitBtnField.setOnClickListener {
            AppUtils.hideKeyboard(activity, submitBtnField)
            submitSelected()
        }
        if (isWorkSheetUpdated) {
            workSheetNameField?.setText(workSheetDetails?.workSheetName)
            submitBtnField.text = this.getString(R.string.update)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun saveWorkSheet() {
        val value = NamedValue()
        // The key tells the listener which case finished: "update" for an edited sheet and
        // "refresh" for a new one.
        value.key = if (isWorkSheetUpdated) "update" else "refresh"
        if (workSheetDetails != null)
            // Only the name is copied back from the field; when the details are null, the listener
            // receives a null value.
            workSheetDetails!!.workSheetName = this.workSheetNameField?.text.toString().trim()
        value.value = workSheetDetails
        listener?.onResult(value)
        dismissDialog()
    }

    private fun dismissDialog() {
        val dialog = dialog
        // Guarded so that calls arriving after the dialog is gone or hidden do nothing.
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    private fun submitSelected() {
        // Trimming means a name made only of spaces counts as empty and is rejected with an inline
        // field error.
        val workSheetName = this.workSheetNameField?.text.toString().trim()
        if (TextUtils.isEmpty(workSheetName)) {
            workSheetNameField?.error = this.getString(R.string.work_sheet_name_cannot_be_empty)
            return
        }
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            showAlert(this.getString(R.string.internet_fail))
            return
        }

        val request = JSONObject()
        val lJsonArray = JSONArray()
        try {
            // Create and update send different Mode values and id keys; both then share the id,
            // name and CreatedBy fields written below.
            val idKey: String
            val workSheetId: Int?
            if (isWorkSheetUpdated) {
                request.put("Mode", "EditWorkShet")
                idKey = "WorkSheetId"
                workSheetId = workSheetDetails?.workSheetId
            } else {
                request.put("Mode", "Worksheet")
                request.put("OCODE", organizationCode)
                request.put("ClassId", workSheetDetails?.questionCount)
                request.put("SubjectId", workSheetDetails?.timeLimit)
                idKey = "ChapterId"
                workSheetId = workSheetDetails?.marks
            }

            // Example in update mode with workSheetId 7: the object holds Mode EditWorkShet,
            // WorkSheetId 7, WorkSheetName and CreatedBy.
            request.put(idKey, workSheetId)
            request.put("WorkSheetName", workSheetName)
            request.put("CreatedBy", organizationCode)
            lJsonArray.put(request)

            // The request array is sent wrapped under the OnlineEducationLessons key
            val jsonBody = HashMap<String, String>()
            jsonBody["OnlineEducationLessons"] = lJsonArray.toString()
            val jsonObject = JSONObject(jsonBody.toString())
            sendWorkSheetRequest(jsonObject)
        } catch (e: Exception) {
            showAlert(e.message)
        }

    }

    /**
     * Posts the request and handles the reply in the callback; the progress dialog is shown before
     * the call, and the finally block dismisses it whatever the outcome.
     */
    private fun sendWorkSheetRequest(request: JSONObject) {
        val endPoint = ApiEndpoints.getInstance(activity).onlineEducationLessonsUrl
        DebugLog.logInfo("create or update work sheet details request url ", endPoint)
        DebugLog.logInfo("create or update work sheet details request ", request.toString())
        val service = DelegatingNetworkService(NetworkServiceImpl.create())
        val progressDialog = ProgressDialogHelper.companion.createLoadingDialog(activity)
        progressDialog.show()
        service.requestPost(activity!!, endPoint, request) { responseObject ->
            try {
                if (responseObject is JSONObject) {
                    DebugLog.logInfo("create or update work sheet details response", responseObject.toString())
                    // parseStatusResponse splits the result string into a key and a value; only
                    // the key "success" counts as success, and otherwise the value is shown as the
                    // error text.
                    val responseStr = responseObject.optString("OnlineEducationLessonsResult")
                    val contentValues = CommonUtils.parseStatusResponse(activity, responseStr)
                    if ("success" == contentValues.key) {
                        if (isWorkSheetUpdated) {
                            val jsonString = contentValues.value as String
                            if (!TextUtils.isEmpty(jsonString)) {
                                val jsonArray = JSONArray(jsonString)
                                if (jsonArray.length() > 0) {
                                    val jsonObject = jsonArray.getJSONObject(0)
                                    // The first element's ID replaces workSheetId, and it falls
                                    // back to -1 when the field is missing.
                                    workSheetDetails?.workSheetId = jsonObject.optInt("ID", -1)
                                }
                            }
                        }
                        notifySuccess()
                    } else {
                        showAlert(contentValues.value as String)
                    }
                } else if (responseObject is String) {
                    DebugLog.logDebug("create or update work sheet details response error", responseObject)
                    showAlert(responseObject)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("create or update work sheet details response exception", e.message)
                showAlert(e.message)
            } finally {
                progressDialog.dismiss()
            }
        }
    }

    private fun showAlert(message: String?) {
        // Alerts are skipped when the activity is null or finishing.
        if (activity?.isFinishing == false) {
            DialogUtils.showAlert(activity, message)
        }
    }

    private fun notifySuccess() {
        if (activity?.isFinishing == false) {
            val message = this.getString(if (isWorkSheetUpdated) R.string.work_sheet_updated_successfully else R.string.work_sheet_created_successfully)
            // The form stays open here; saveWorkSheet, and with it the listener call and the
            // dismissal, runs only when the success dialog reports a result.
            DialogUtils.showSuccessDialog(activity, message, object : LoadListener {
                override fun onOkClicked() {

                }

                override fun onResult(result: Any) {
                    saveWorkSheet()
                }
            })
        }
    }

    fun setListener(listener: LoadListener?) {
        this.listener = listener
    }

    companion object {
        /**
         * These keys must match the ones read in onCreateDialog; details with workSheetId -1 open
         * the dialog in create mode.
         */
        fun newInstance(organizationCode: String, workSheetDetails: WorksheetDetail?): CreateWorkSheetDialog {
            val createWorkSheetDialog = CreateWorkSheetDialog()
            val args = Bundle()
            args.putString("OrganizationCode", organizationCode)
            args.putSerializable("WorkSheetDetails", workSheetDetails)
            createWorkSheetDialog.arguments = args
            return createWorkSheetDialog
        }
    }
}
