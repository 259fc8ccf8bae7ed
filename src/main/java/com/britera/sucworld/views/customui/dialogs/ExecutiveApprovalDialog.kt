/*
 * Lets an executive approve or reject a school photo described by a SchoolPhotoRecord passed in
 * the arguments. onCreateDialog restores the record, and bindViews loads its photo and wires the
 * buttons. Approve and reject both go through submitPhotoVerification, which builds the request,
 * and then requestExecutivesList, which posts it behind a loading dialog. On a success response a
 * confirmation appears, and only from that confirmation's result callback does the record get its
 * new verification value, go to the listener and the dialog close. Every failure path ends in
 * showAlert and leaves this dialog open.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import com.britera.sucworld.GlideApp
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.SchoolPhotoRecord
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import org.json.JSONArray
import org.json.JSONObject

class ExecutiveApprovalDialog : DialogFragment() {

    // #region Fields
    private var statusDetails: SchoolPhotoRecord? = null
    /**
     * Receives the updated SchoolPhotoRecord after a confirmed update. It is not stored in the
     * arguments, so the caller sets it through setListener.
     */
    private var listener: LoadListener? = null
    // #endregion

    // #region Init
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The record stored here is the one read back in onCreateDialog. Its id identifies the
         * record in the update request, and its schoolPhoto is the image shown.
         */
        fun newInstance(
            uniqueCode: String?,
            executiveStatusDetails: SchoolPhotoRecord
        ): ExecutiveApprovalDialog {
            val executiveApprovalDialog = ExecutiveApprovalDialog()
            val args = Bundle()
            args.putString("UniqueCode", uniqueCode)
            args.putSerializable("ExecutiveStatusDetails", executiveStatusDetails)
            executiveApprovalDialog.arguments = args
            return executiveApprovalDialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // Building the dialog requires an attached activity, because of the non-null assertion.
        val dialog = Dialog(activity!!, R.style.DialogFragmentStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val root = View.inflate(activity, R.layout.sm_executives_approve_reject_view, null)
        dialog.setContentView(root)

        val args = arguments
        if (args != null) {
            args.getString("UniqueCode")
            statusDetails =
                    args.getSerializable("ExecutiveStatusDetails") as SchoolPhotoRecord
        }

        bindViews(root)

        return dialog
    }
    // #endregion

    // #region Submission
    private fun submitPhotoVerification(photoVerificationType: Int) {
        // Set on the no-network path and on the exception path only. The success path returns
        // before showAlert, so one alert at most is shown here.
        val errorMessage: String?
        if (NetworkUtils.isNetworkAvailable(activity)) {
            // The body is a one-element array holding Mode, PhotoVerficationbit and ID. For
            // example, approving a record whose id is 7 sends PhotoVerficationbit 2 and ID 7.
            val dataArray = JSONArray()
            val dataObject = JSONObject()
            try {
                dataObject.put("Mode", "PSEntryExitUpdate")
                dataObject.put("PhotoVerficationbit", photoVerificationType)
                dataObject.put("ID", statusDetails?.id)
                dataArray.put(dataObject)

                val parametersMap = HashMap<String, String>()
                val dataArrayAsString = dataArray.toString()
                parametersMap["PSExecutive"] = dataArrayAsString
                // The map's text form is parsed back into the JSONObject that is posted, so the
                // body carries the single PSExecutive entry.
                val data = JSONObject(parametersMap.toString())

                requestExecutivesList(photoVerificationType, data)
                // Returning here skips the alert below. From this point on, the response handler
                // reports the outcome.
                return
            } catch (exception: Exception) {
                errorMessage = exception.message
            }

        } else {
            errorMessage = getString(R.string.internet_fail)
        }
        showAlert(errorMessage)
    }

    private fun requestExecutivesList(photoVerificationType: Int, data: JSONObject) {
        val url = ApiEndpoints.getInstance(activity).psExecutiveUrl
        DebugLog.logInfo("get executives list request url ", url)
        DebugLog.logInfo("get executives list request ", data.toString())
        val delegatingNetworkService = DelegatingNetworkService(NetworkServiceImpl.create())
        val loadingDialog = ProgressDialogHelper.companion.createLoadingDialog(activity)
        // Shown before the post starts and dismissed in the handler's finally block, so it closes
        // for every response, including one that throws.
        loadingDialog.show()

        val hostingActivity = activity!!

        delegatingNetworkService.requestPost(hostingActivity, url, data) {

            // A JSONObject is treated as a server reply and a String as an error message. Any
            // other type matches neither branch, so no alert is shown and only the loading dialog
            // closes.
            fun handleResponse(responseObject: Any?) {
                try {
                    when (responseObject) {
                        is JSONObject -> {
                            DebugLog.logInfo(
                                    "get executives list response",
                                    responseObject.toString()
                            )
                            val result =
                                    responseObject.optString("PSExecutiveResult")
                            // A "success" key leads to the confirmation. Any other key makes the
                            // value the alert text; that value must be a String, or the catch
                            // below reports the cast failure instead.
                            val processed = CommonUtils.parseStatusResponse(activity, result)
                            if ("success" == processed.key) {
                                showStatusUpdatedMessage(photoVerificationType)
                            } else {
                                val errorMessage = processed.value as String
                                showAlert(errorMessage)
                            }
                        }
                        is String -> {
                            DebugLog.logDebug("get executives listResponse error", responseObject)
                            showAlert(responseObject)
                        }
                    }
                } catch (exception: Exception) {
                    DebugLog.logDebug("get executives list Response Exception", exception.message)
                    showAlert(exception.message)
                } finally {

                    loadingDialog.dismiss()
                }
            }
            handleResponse(it)
        }
    }

    // #endregion

    // #region Misc
    private fun dismissDialog() {
        if (dialog != null) {
            val dialog = dialog
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
        }
    }

    // #endregion

    // #region Helpers
    private fun bindViews(root: View) {
        val schoolPhotoView = root.findViewById<ImageView>(ViewIds.school_photo_field)
        val rejectBtn = root.findViewById<Button>(ViewIds.reject_btn_field)
        val approveBtn = root.findViewById<Button>(ViewIds.approve_btn_field)

        // Nothing is loaded for a null or empty URL, so the view keeps its layout image. Glide
        // shows the launcher icon while loading and on failure.
        val schoolPhotoUrl = statusDetails?.schoolPhoto
        if (schoolPhotoUrl != null && !TextUtils.isEmpty(schoolPhotoUrl)) {
            GlideApp.with(activity!!)
                    .load(schoolPhotoUrl)
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(schoolPhotoView)
        }

        rejectBtn.setOnClickListener {
            // Reject sends 3 and approve sends 2 as PhotoVerficationbit. On success, the same
            // number is written to the record's photoVerification.
            submitPhotoVerification(3)
        }
        approveBtn.setOnClickListener {
            submitPhotoVerification(2)
        }
        schoolPhotoView.setOnClickListener {
            val dialog =
                    ImageViewerDialog.FACTORY.newInstance(schoolPhotoUrl)
            val hostActivity = activity
            // The enlarged view opens only while the host activity is not finishing. The click is
            // wired even when the URL is null, so the viewer may receive null.
            if (!hostActivity?.isFinishing!!) {
                dialog.show(activity?.supportFragmentManager, "Enlarge Image")
            }
        }
    }

    private fun showAlert(errorMessage: String?) {
        val hostActivity = activity
        // Alerts are skipped when the activity is gone or finishing, so a response that arrives
        // after the user has left shows nothing.
        if (hostActivity != null && !hostActivity.isFinishing) {
            DialogUtils.showAlert(activity, errorMessage)
        }
    }

    private fun showStatusUpdatedMessage(photoVerificationType: Int) {
        val hostActivity = activity
        if (hostActivity != null && !hostActivity.isFinishing) {
            DialogUtils.showSuccessDialog(
                activity,
                getString(R.string.status_updated_successfully),
                object : LoadListener {
                    override fun onOkClicked() {
                    }

                    override fun onResult(result: Any?) {
                        // The record changes only here, after the success dialog reports its
                        // result. The listener then receives it and this dialog closes.
                        statusDetails?.photoVerification = photoVerificationType
                        listener?.onResult(statusDetails)
                        dismissDialog()
                    }
                })
        }
    }

    // #endregion

    // #region Interaction
    fun setListener(listener: LoadListener?) {
        this.listener = listener
    }
    // #endregion
}
