/*
 * Shows a dialog with one homework Submission's attachment image and lets certain roles approve
 * it, or choose another status, with a comment. The factory packs several values into the
 * arguments, and onCreateDialog keeps the role id and the Submission before it binds the views.
 * Selecting a radio button maps its label to status 1 for approve and 2 for anything else.
 * submitSelected then sends that status and the comment as a "HomeworkUpdates" request through
 * submitAttachments. On a success status a success dialog appears, and its result callback writes
 * the comment and status into the Submission and passes it to the listener under the key "update"
 * before closing.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import com.britera.sucworld.GlideApp
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.Submission
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.AndroidUtils
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import org.json.JSONArray
import org.json.JSONObject

class HomeWorksApprovalsDialog : DialogFragment() {

    private var cache: HashMap<String, String>? = null
    private var listener: LoadListener? = null
    private var roleId: String? = null
    private var homeWorkAttachment: Submission? = null
    private var commentsField: EditText? = null
    private var selectedStatus: Int = -1

    companion object {
        /**
         * homeWorkDetails!! throws when it is null, because Bundle.putInt needs a plain Int.
         */
        fun newInstance(
            uniqueCode: String?,
            selectedStudentDetails: String?,
            homeWorkDetails: Int?,
            roleId: String?,
            homeWorkAttachment: Submission?
        ): HomeWorksApprovalsDialog {
            val frag = HomeWorksApprovalsDialog()
            val args = Bundle().apply {
                putString("UniqueCode", uniqueCode)
                putString("SelectedStudentDetails", selectedStudentDetails)
                putInt("HomeWorkDetails", homeWorkDetails!!)
                putString("role_id", roleId)
                putSerializable("HomeWorkAttachmentsDetails", homeWorkAttachment)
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

    fun setListener(listener: LoadListener?) {
        this.listener = listener
    }

    /**
     * Dismisses only while showing, so repeated calls are harmless.
     */
    private fun dismissDialog() {
        dialog?.takeIf { it.isShowing}?.dismiss()
    }

    /**
     * Relies on roleId and homeWorkAttachment, which onCreateDialog reads from the arguments just
     * before calling this.
     */
    private fun bindViews(v: View) {
        val bottomLayoutField = v.findViewById<LinearLayout>(ViewIds.bottom_layout_field)
        // Example: results 0 with role "14" shows the layout; results 1, or role "5", leave it as
        // the layout file sets it.
        if (homeWorkAttachment?.getResults() == 0){
            // The bottom layout is only made visible here, never hidden, and only when results is
            // 0 and the role id is exactly "3" or "14". roleId must be non-null
            // at this point or !! throws.
            if (roleId!! == "3" || roleId == "14") (bottomLayoutField).visibility = View.VISIBLE
        }
        val attachmentImageField = v.findViewById<ImageView>(ViewIds.attachment_image_field)
        commentsField = v.findViewById(ViewIds.comments_field)

        // Glide loads the attachment URL or path into the image view and shows the launcher icon
        // while loading and when the load fails.
        GlideApp.with(this)
            .load(homeWorkAttachment?.getAttachment())
            .placeholder(R.mipmap.ic_launcher)
            .error(R.mipmap.ic_launcher)
            .into(attachmentImageField)

        //Submit
        val submitBtnField = v.findViewById<Button>(ViewIds.submit_btn_field)
        submitBtnField.setOnClickListener {
            AndroidUtils.hideKeyboard(activity, submitBtnField)
            submitSelected()
        }

        //Handling radio group
        val radioGroup = v.findViewById<RadioGroup>(R.id.status_radio_btn_field)
        (radioGroup).apply {
            // getCheckedRadioButtonId gives -1 when no button starts checked, and that makes
            // submitSelected ask for a status until the user picks one.
            selectedStatus = checkedRadioButtonId
            // The status comes from comparing the button's label with the approve string: a match
            // gives 1 and any other button gives 2, so the label text and that string resource
            // must stay equal.
            setOnCheckedChangeListener { _, checkedId ->
                val rb: RadioButton = v.findViewById(checkedId)
                val status = rb.text.toString()
                selectedStatus = if (status == getString(R.string.approve)) 1 else 2
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // activity!! throws if the fragment is not attached when the dialog is built.
        val fragmentDialog = Dialog(activity!!, R.style.DialogFragmentStyle).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setCanceledOnTouchOutside(false)
            // The back key closes the dialog, and returning false leaves the event unconsumed.
            setOnKeyListener { _, keyCode, _ ->
                if (keyCode == KeyEvent.KEYCODE_BACK) dismissDialog()
                false
            }
        }
        val view = View.inflate(activity!!, R.layout.home_works_approvals_view, null)
        fragmentDialog.setContentView(view)
        DebugLog.logInfo("DialogFragment", "HomeWorksApprovalsDialogView")

        // roleId must be set here before bindViews, whose !! on it throws otherwise.
        arguments?.let {
            it.getString("SelectedStudentDetails")
            it.getInt("HomeWorkDetails")
            it.getString("UniqueCode")
            roleId = it.getString("role_id")
            homeWorkAttachment = it.getSerializable("HomeWorkAttachmentsDetails") as Submission?
        }

        //Bind Views
        bindViews(view)
        return fragmentDialog
    }

    private fun showAlert(message: String?) {
        // Nothing is shown once the fragment is detached and activity is null.
        if (activity?.isFinishing == false) {
            DialogUtils.showAlert(activity, message)
        }
    }

    /**
     * applyUpdate runs only when DialogUtils reports back through onResult; onOkClicked does
     * nothing.
     */
    private fun showSuccessToast() {
        if (!activity?.isFinishing!!) {
            DialogUtils.showSuccessDialog(
                activity,
                getString(R.string.status_updated_successfully),
                object : LoadListener {
                    override fun onOkClicked() {}
                    override fun onResult(response: Any) {
                        applyUpdate()
                    }
                }
            )
        }
    }

    /**
     * The callback reads a JSONObject reply for "HomeworkAttachementsResult" and parses it with
     * CommonUtils.parseStatusResponse, where the key "success" leads to the success dialog; a
     * String reply is shown as an error.
     */
    private fun submitAttachments(request: JSONObject) {
        val url = ApiEndpoints.getInstance(activity).homeworkAttachmentsUrl

        DebugLog.logInfo("submit home works attachments list request url ", url)
        DebugLog.logInfo("submit home works attachments list list request ", request.toString())

        val apiService = NetworkServiceImpl.create()
        val serviceImpl = DelegatingNetworkService(apiService)

        // This local loading dialog shadows the fragment's dialog property, and the finally block
        // closes it on every path.
        val dialog = ProgressDialogHelper.companion.createLoadingDialog(activity)
        dialog.show()

        serviceImpl.requestPost(activity!!, url, request) { response: Any ->
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("submit home works attachments list response", response.toString())
                    val resultJsonString = response.optString("HomeworkAttachementsResult")
                    val status = CommonUtils.parseStatusResponse(activity, resultJsonString)
                    if (status.key == "success") {
                        showSuccessToast()
                    } else {
                        // status.value is cast to String; a non-String value throws, and the catch
                        // shows that as an alert.
                        showAlert(status.value as String)
                    }
                } else if (response is String) {
                    DebugLog.logDebug("submit home works attachments list response error", response)
                    showAlert(response)
                }

            } catch (e: Exception) {
                DebugLog.logDebug("submit home works attachments list response exception", e.message)
                showAlert(e.message)
            } finally {
                dialog.dismiss()
            }
        }
    }


    /**
     * Runs only after the server reported success, and writes the trimmed comment and
     * selectedStatus into homeWorkAttachment so the host receives the same values that were sent,
     * wrapped in a NamedValue keyed "update".
     */
    private fun applyUpdate() {
        homeWorkAttachment?.setComment(commentsField?.text.toString().trim())
        homeWorkAttachment?.setResults(selectedStatus)
        val response = NamedValue().apply {
            setKey("update")
            setValue(homeWorkAttachment)
        }
        listener?.onResult(response)
        dismissDialog()
    }

    private fun submitSelected() {
        // -1 means no radio button has been chosen, so nothing is sent.
        if (selectedStatus == -1) {
            showAlert(getString(R.string.please_select_status))
            return
        }
        // retMsg holds the failure message: the try returns early once submitAttachments has
        // started, so only a build exception or a missing network reaches showAlert below.
        val retMsg: String? = if (NetworkUtils.isNetworkAvailable(activity)) {
            try {
                val attachmentObject = JSONObject()
                val attachmentArray = JSONArray()
                attachmentObject.put("Mode", "HomeworkUpdates")
                // Only the id, the trimmed comment and the chosen status go to the server.
                attachmentObject.put("Id", homeWorkAttachment?.getId())
                attachmentObject.put("Comment", commentsField?.text.toString().trim())
                attachmentObject.put("Results", selectedStatus)

                // The single update object is sent inside an array stored under the
                // "HomeworkAttachements" key.
                attachmentArray.put(attachmentObject)

                val requestValues = HashMap<String, String>()
                requestValues["HomeworkAttachements"] = attachmentArray.toString()
                val request = JSONObject(requestValues.toString())

                submitAttachments(request)
                return
            } catch (e: Exception) {
                // A null exception message becomes retMsg and reaches showAlert as null.
                e.message
            }
        } else {
            getString(R.string.internet_fail)
        }
        showAlert(retMsg)
    }
}
