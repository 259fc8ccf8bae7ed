/*
 * Shows a form dialog for posting a moment with a title, a message and an optional photo, and
 * submits it to the moments endpoint. newInstance stores the organization code in the arguments,
 * and onCreateDialog reads it back and wires the views. The submit button leads to submitSelected,
 * which validates the fields, builds the request and calls postMoments. Tapping the image opens a
 * crop dialog whose Bitmap result fills both the preview and the JPEG bytes sent as the photo. On
 * a success response the dialog acts as the listener of its own success popup, and onResult then
 * tells the caller's listener to refresh and closes the dialog.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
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

class CreateInstantMomentsDialog : DialogFragment(), LoadListener {

    /**
     * Read from the arguments in onCreateDialog and sent as both OrganisationCode and CreatedBy.
     */
    private var organizationCode: String? = null
    /**
     * Caller's listener, set through setListener; the only value it is given is "refresh", after a
     * successful post.
     */
    private var listener: LoadListener? = null
    private var titleField: TextInputEditText? = null
    private var messageField: TextInputEditText? = null
    /**
     * JPEG bytes of the last cropped image; it stays null until a crop result arrives, and
     * submission does not require it.
     */
    private var imageBytes: ByteArray? = null
    private var momentsImage: ImageView? = null

    private fun dismissDialog() {
        if (dialog.isShowing)
            dialog.dismiss()
    }

    private fun showPermissionRationale() {
        if (activity?.isFinishing == false) {
            DialogUtils.showPermissionsDialog(activity)
        }
    }

    /**
     * Must run after the layout is inflated; it keeps the input fields for submitSelected and
     * hooks up the image tap and the submit button.
     */
    private fun bindViews(view: View) {
        titleField = view.findViewById(ViewIds.title_field)
        messageField = view.findViewById(ViewIds.message_field)
        momentsImage = view.findViewById(ViewIds.moments_image_field)

        momentsImage?.setOnClickListener {
            pickImage()
        }

        val submitBtn = view.findViewById<Button>(ViewIds.submit_btn_field)
        submitBtn.setOnClickListener {
            AndroidUtils.hideKeyboard(activity, submitBtn)
            submitSelected()
        }
    }

    private fun pickImage() {
        // Both camera and storage permission are needed, and if either is missing the permissions
        // dialog is shown instead of the picker.
        val isPermissionsGranted = AndroidUtils.hasCameraPermission(activity) &&
                AndroidUtils.hasStoragePermission(activity)
        if (isPermissionsGranted) {
            val dialog = PhotoCropDialog.FACTORY.newInstance()
            dialog.setListener(object : LoadListener {
                override fun onOkClicked() {
                }

                override fun onResult(`object`: Any?) {
                    // Only Bitmap results are used, and the same bitmap feeds both the upload
                    // bytes and the preview, so the two match.
                    if (`object` is Bitmap) {
                        imageBytes = CommonUtils.bitmapToJpegBytes(`object`)
                        momentsImage?.setImageBitmap(`object`)
                    }
                }
            })
            if (activity?.isFinishing != null) {
                dialog.show(activity?.supportFragmentManager, "Choose Image")
            }
        } else
            showPermissionRationale()
    }

    private fun showErrorMessage(message: String?) {
        if (activity?.isFinishing == false) {
            DialogUtils.showAlert(activity, message)
        }
    }

    private fun showSuccessMessage() {
        if (activity?.isFinishing == false) {
            DialogUtils.showSuccessDialog(activity, getString(R.string.moment_posted_successfully), this)
        }
    }

    /**
     * Shows a loading dialog, posts the request and reads the callback: a JSONObject carries a
     * status string under SUCMomentsResult, which parseStatusResponse splits into a key and a
     * value, while a String result is treated as an error message.
     */
    private fun postMoments(requestJsonObject: JSONObject) {
        val progressDialog = ProgressDialogHelper.companion.createLoadingDialog(activity)
        val vehicleUrl = ApiEndpoints.getInstance(activity).sucMomentsUrl
        progressDialog.show()
        DebugLog.logInfo("submit new moments request url", vehicleUrl)
        DebugLog.logInfo("submit new moments request ", requestJsonObject.toString())
        val delegatingNetworkService = DelegatingNetworkService(NetworkServiceImpl.create())
        delegatingNetworkService.requestPost(activity!!,
                vehicleUrl, requestJsonObject) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("submit new moments response ", result.toString())
                    // A missing or non-string field makes this cast throw, and the catch below
                    // turns that into an error alert.
                    val jsonObject = result.opt("SUCMomentsResult") as String
                    val contentValues = CommonUtils.parseStatusResponse(activity, jsonObject)
                    val value = contentValues.value as String
                    // Only the key "success" counts as success; any other key shows the parsed
                    // value as the error text.
                    if (contentValues.key == "success") {
                        showSuccessMessage()
                    } else {
                        showErrorMessage(value)
                    }
                } else {
                    if (result is String) {
                        DebugLog.logInfo("submit new moments response error", result)
                        showErrorMessage(result)
                    }
                }
            } catch (ex: Exception) {
                DebugLog.logInfo("submit new moments response exception", ex.message)
                showErrorMessage(ex.message)
            } finally {
                // Runs on every path, exceptions included, so the loading dialog is closed
                // whatever the response.
                progressDialog.dismiss()
            }
        }
    }

    /**
     * Checks the title first, then the message, and stops at the first empty one, so only one
     * field error shows at a time; both are trimmed, so input made only of whitespace counts as
     * empty.
     */
    private fun submitSelected() {
        val title = titleField?.text.toString().trim()
        if (TextUtils.isEmpty(title)) {
            titleField?.error = getString(R.string.title_cannot_be_empty)
            return
        }

        val message = messageField?.text.toString().trim()
        if (TextUtils.isEmpty(message)) {
            messageField?.error = getString(R.string.message_cannot_be_empty)
            return
        }

        // Without a connection no request is built and the internet_fail text is shown.
        val isInternetAvailable = NetworkUtils.isNetworkAvailable(activity)
        var errorMessage: String? = null
        if (isInternetAvailable) {
            try {
                val requestJsonObject = JSONObject()
                val lJsonArray = JSONArray()
                // The request is a single object with fixed Mode and MessageId values, and it
                // becomes the only element of an array.
                requestJsonObject.put("Mode", "SendMessage")
                requestJsonObject.put("MessageId", 1)
                requestJsonObject.put("OrganisationCode", organizationCode)
                requestJsonObject.put("Title", title)
                requestJsonObject.put("Message", message)
                requestJsonObject.put("CreatedBy", organizationCode)
                requestJsonObject.put("Photo", CommonUtils.encodeBytesBase64(imageBytes))

                lJsonArray.put(requestJsonObject)

                // The array's JSON text is stored under SUCMoments, and the map's string form is
                // parsed again into the JSONObject handed to postMoments.
                val requestJsonMap = HashMap<String, String>()
                requestJsonMap["SUCMoments"] = lJsonArray.toString()
                postMoments(JSONObject(requestJsonMap.toString()))
                // Returning here skips the alert below, which is reached only when building the
                // request threw or there is no connection.
                return
            } catch (ex: Exception) {
                errorMessage = ex.message
            }
        } else {
            errorMessage = getString(R.string.internet_fail)
        }
        showErrorMessage(errorMessage)
    }

    fun setListener(interfaceListener: LoadListener) {
        this.listener = interfaceListener
    }

    override fun onOkClicked() {
        // Empty Definition
    }

    /**
     * Acts as the listener of its own success popup: only the string "success_message" triggers
     * the refresh callback and the dismissal, and any other result is ignored.
     */
    override fun onResult(`object`: Any?) {
        if (`object` is String && `object` == "success_message") {
            listener?.onResult("refresh")
            dismissDialog()
        }
    }

    companion object {
        /**
         * The argument key must match the one read back in onCreateDialog.
         */
        fun newInstance(organizationCode: String?): CreateInstantMomentsDialog {
            val dialog = CreateInstantMomentsDialog()
            val bundle = Bundle()
            bundle.putString("OrganizationCode", organizationCode)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Builds a plain Dialog with no title that does not close on outside touches, restores
     * organizationCode from the arguments and then binds the inflated view.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val builder = Dialog(activity!!, R.style.DialogFragmentStyle)
        val view = View.inflate(activity, R.layout.create_instant_moments_view, null)
        builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        builder.setCanceledOnTouchOutside(false)
        builder.setContentView(view)
        val bundleArguments = arguments
        organizationCode = bundleArguments?.getString("OrganizationCode")
        DebugLog.logInfo("DialogFragment", "CreateInstantMomentsDialogView")
        bindViews(view)
        return builder
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
