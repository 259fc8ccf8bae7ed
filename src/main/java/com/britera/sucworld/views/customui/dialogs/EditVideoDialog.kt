/*
 * Lets the user edit the name and link of one video and posts them to the online-education-videos
 * endpoint. newInstance puts the unique code and video into the arguments, and onCreateDialog
 * reads them back, wires the views in setupViews and fills both fields from the video. The update
 * button hides the keyboard and calls validateAndSave, which checks both fields, builds the
 * request and hands it to postVideoUpdate. After a success reply a confirmation dialog appears.
 * Its callback copies the field text into the video object, passes it to the result listener and
 * closes this dialog.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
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
import com.britera.sucworld.models.VideoItem3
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
import java.util.HashMap

class EditVideoDialog : DialogFragment() {

    private var uniqueCode:String? = null
    /**
     * Read from the arguments. updateVideoFromFields overwrites its name and URL before passing it
     * on.
     */
    private var videoDetails: VideoItem3? = null
    private var nameField: EditText? = null
    private var linkField: EditText? = null
    /**
     * Called only after a successful update, with a NamedValue keyed "update" that carries the
     * edited video.
     */
    private var resultListener: LoadListener? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setResultListener(listener: LoadListener) {
        this.resultListener = listener
    }

    companion object Factory {

        fun newInstance(uniqueCode: String?, videoDetails: VideoItem3?): EditVideoDialog {

            val dialog = EditVideoDialog()
            val args = Bundle()

            args.putString("UniqueCode", uniqueCode)
            args.putSerializable("VideoDetails", videoDetails)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val context: Context = activity!!
        val mDialog = Dialog(context, R.style.Theme_Custom_Dialog)
        val view = View.inflate(activity, R.layout.edit_video_details_view, null)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mDialog.setContentView(view)
        // Back closes the dialog through dismissDialog. Returning false leaves the key event
        // unconsumed, so the default back handling still runs.
        mDialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissDialog()
                }
                return false
            }
        })

        DebugLog.logInfo("DialogFragment", "EditVideoDialogView")
        val arguments = arguments
        if (arguments != null) {
            uniqueCode = arguments.getString("UniqueCode")
            // Nullable cast, so a missing video is accepted. The fields then start empty, and the
            // request carries a null VideoId.
            videoDetails = arguments.getSerializable("VideoDetails") as VideoItem3?
        }

        // Must run before the setText calls below, because it assigns nameField and linkField.
        // Without it both calls would be skipped by the safe calls.
        setupViews(view)

        nameField?.setText(videoDetails?.videoName)
        linkField?.setText(videoDetails?.videoUrl)

        return mDialog
    }


    private fun dismissDialog() {
        val dialog: Dialog? = dialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    private fun setupViews(root: View?) {
        root?.let {
            // These casts throw if the layout lacks the views.
            nameField = it.findViewById<View>(ViewIds.video_name_field) as EditText
            linkField = it.findViewById<View>(ViewIds.video_link_field) as EditText
            val btnUpdate = it.findViewById<View>(ViewIds.update_btn_field) as Button
            btnUpdate.setOnClickListener {
                AndroidUtils.hideKeyboard(activity, btnUpdate)
                validateAndSave()
            }
        }


    }

    private fun showError(message: String?) {
        if (activity?.isFinishing == false) {
            DialogUtils.showAlert(activity, message)
        }
    }

    private fun showSuccess() {
        if (activity?.isFinishing == false) {
            DialogUtils.showSuccessDialog(activity, getString(R.string.videos_updated_successfully), object: LoadListener {
                override fun onOkClicked() {
                }

                override fun onResult(`object`: Any?) {
                    updateVideoFromFields()
                }

            })
        }
    }

    /**
     * Checks the name before the link. An empty name sets its error and returns without checking
     * the link, and whitespace-only text counts as empty because of the trim.
     */
    private fun validateAndSave() {
        val videoName = nameField?.text.toString().trim()
        var message:String? = null
        if (TextUtils.isEmpty(videoName)) {
            nameField?.error = getString(R.string.videos_name_cannot_be_empty)
            return
        }
        val videoLink = linkField?.text.toString().trim()
        if (TextUtils.isEmpty(videoLink)) {
            linkField?.error = getString(R.string.videos_link_cannot_be_empty)
            return
        }

        // Without a network, or if building the request throws, the code falls through to
        // showError. A successful hand-off returns early, so no alert is shown.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            val jsonRequest = JSONObject()
            try {
                val onlineEducationVideosArray = JSONArray()
                jsonRequest.put("Mode", "EditVideo")
                jsonRequest.put("VideoId", videoDetails?.videoId)
                jsonRequest.put("VideoName", videoName)
                jsonRequest.put("VideoURL", videoLink)
                jsonRequest.put("CreatedBy", uniqueCode)

                onlineEducationVideosArray.put(jsonRequest)
                val hashMap = HashMap<String?, String?>()
                // The body is one object whose "OnlineEducationVideos" key holds a one-element
                // array that contains the request.
                hashMap["OnlineEducationVideos"] = onlineEducationVideosArray.toString()
                postVideoUpdate(JSONObject(hashMap.toString()))
                return
            } catch (e: Exception) {
                message = e.message
            }
        } else {
            message = getString(R.string.internet_fail)
        }
        showError(message)
    }

    private fun postVideoUpdate(jsonRequest: JSONObject) {
        val url = ApiEndpoints.getInstance(activity).onlineEducationVideosUrl
        DebugLog.logInfo("update videos details request url ", url)
        DebugLog.logInfo("update videos details request ", jsonRequest.toString())

        val networkService = NetworkServiceImpl.create()
        val service = DelegatingNetworkService(networkService)
        // The loading dialog is dismissed in the callback's finally block, whether the reply is a
        // success, an error or an exception.
        val pd = ProgressDialogHelper.companion.createLoadingDialog(activity)
        pd.show()
        service.requestPost(activity!!, url, jsonRequest) { response: Any? ->
            try {
                var message: String ?=  null
                // A JSONObject is a server reply and a String is an error message. Any other type
                // only dismisses the loading dialog.
                if (response is JSONObject) {
                    DebugLog.logInfo("update videos details response", response.toString())
                    val resultData: String = response.optString("OnlineEducationVideosResult")
                    val statusResponse = CommonUtils.parseStatusResponse(activity, resultData)
                    val status = statusResponse.key
                    if (status == "success") {
                        showSuccess()
                    } else {
                        // The message is read only on failure. If it is not a String the cast
                        // throws and the catch shows the exception message instead.
                        message = statusResponse.value as String
                        showError(message)
                    }
                } else if (response is String) {
                    message = response
                    DebugLog.logDebug("update videos details response error", message)
                    showError(message)
                }
            } catch (e: Exception) {
                val msg = e.message
                DebugLog.logDebug("update videos details response exception", msg)
                showError(msg)
            } finally {
                pd.dismiss()
            }
        }
    }

    /**
     * Reads the fields again when the confirmation dialog reports its result, so the video carries
     * the trimmed text. If videoDetails is null, the listener gets a NamedValue with a null value.
     */
    private fun updateVideoFromFields() {
        videoDetails?.videoName = nameField?.text.toString().trim()
        videoDetails?.videoUrl = linkField?.text.toString().trim()
        val namedValue = NamedValue()
        namedValue.key = "update"
        namedValue.value = videoDetails
        // With no listener set, the dialog just closes.
        if (resultListener != null) {
            resultListener!!.onResult(namedValue)
        }

        dismissDialog()
    }

}
