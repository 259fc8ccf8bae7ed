/*
 * Edits a chapter's name and posts the change to the online-lessons endpoint. Once the server
 * reports success, it writes the new name into the held Chapter and passes that object back
 * through the result listener. onCreateDialog reads the unique code and chapter from the
 * arguments, wires the update button and fills the field with the current name. The button hides
 * the keyboard and runs submitChapterUpdate, which validates the name and builds the EditChapters
 * request for postChapterUpdate. The result goes only to whatever listener is set when the success
 * dialog reports back.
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
import com.britera.sucworld.models.Chapter
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AndroidUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import org.json.JSONArray
import org.json.JSONObject

class EditChapterDialog : DialogFragment() {

    private var uniqueCode: String? = null
    private var chapterModel: Chapter? = null
    private var chapterNameField: EditText? = null
    /**
     * Receives a NamedValue with key update and the edited Chapter. When null, the change is still
     * applied locally but nobody is told.
     */
    private var resultListener: LoadListener? = null
    private var cache: HashMap<*, *>? = null

    private fun dismissDialog() {
        dialog?.takeIf { it.isShowing }?.dismiss()
    }

    private fun bindViews(view: View) {
        chapterNameField = view.findViewById(ViewIds.chapter_name_field)
        val updateButton = view.findViewById<Button>(ViewIds.update_btn_field)
        updateButton.setOnClickListener {
            AndroidUtils.hideKeyboard(activity, updateButton)
            submitChapterUpdate()
        }
    }

    /**
     * The comparison is true only when the fragment is attached and the activity is not finishing,
     * so a detached fragment shows nothing.
     */
    private fun showAlertIfActive(message: String?) {
        if (activity?.isFinishing == false) {
            DialogUtils.showAlert(activity, message)
        }
    }

    /**
     * The Chapter changes only after the success dialog reports a result, so a failed request
     * leaves it untouched.
     */
    private fun showSuccessMessage() {
        if (activity?.isFinishing == false) {
            DialogUtils.showSuccessDialog(activity, getString(R.string.chapters_updated_successfully), object : LoadListener {
                override fun onResult(result: Any?) {
                    applyChapterUpdate()
                }

                override fun onOkClicked() {
                }
            })
        }
    }

    /**
     * Rereads the field and sets that trimmed name on the Chapter from the arguments, then hands
     * the same object to the listener under key update and closes the dialog.
     */
    private fun applyChapterUpdate() {
        val result = NamedValue()
        chapterModel?.let {
            it.chapterName = chapterNameField?.text.toString().trim()
        }
        result.key = "update"
        result.value = chapterModel
        resultListener?.onResult(result)
        dismissDialog()
    }

    /**
     * A success JSON reply opens the success dialog, while any other JSON reply or a String reply
     * shows an alert. Any other reply is dropped, and the finally block closes the loading dialog
     * on every path.
     */
    private fun postChapterUpdate(data: JSONObject) {
        val endPoint = ApiEndpoints.getInstance(activity).onlineEducationLessonsUrl
        DebugLog.logInfo("update chapters details request url ", endPoint)
        DebugLog.logInfo("update chapters details request ", data.toString())
        var impl = NetworkServiceImpl.create()
        val networkService = DelegatingNetworkService(impl)
        val dialogHelper = ProgressDialogHelper.companion.createLoadingDialog(activity)
        dialogHelper.show()
        networkService.requestPost(activity!!, endPoint, data) { result ->
            var statusMsg: String
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("update chapters details response", result.toString())
                    val str = result.optString("OnlineEducationLessonsResult")
                    val entry = CommonUtils.parseStatusResponse(activity, str)
                    if (entry.key == "success") {
                        showSuccessMessage()
                        return@requestPost
                    }
                    // The failure text sits in the entry value. A non-String value throws here and
                    // is reported through the catch below.
                    statusMsg = entry.value as String
                } else if (result is String){
                    DebugLog.logDebug("update chapters details response error", result)
                    statusMsg = result
                } else {
                    return@requestPost
                }
                showAlertIfActive(statusMsg)
            } catch (e: Exception) {
                DebugLog.logDebug("update chapters details response exception", e.message)
                showAlertIfActive(e.message)
            } finally {
                dialogHelper.dismiss()
            }
        }
    }

    /**
     * A name that is blank after trimming is flagged on the field, and nothing is sent.
     */
    private fun submitChapterUpdate() {
        val chapterName = chapterNameField?.text.toString().trim()
        if (TextUtils.isEmpty(chapterName)) {
            chapterNameField?.setError(getString(R.string.chapter_name_cannot_be_empty))
            return
        }

        var message: String?
        if (NetworkUtils.isNetworkAvailable(activity)) {
            val jsonObject = JSONObject()
            val wrapper = JSONArray()
            try {
                // Only the chapter id, the new name and the creator code go into the request. A
                // null chapter id is left out by JSONObject.put.
                jsonObject.put("Mode", "EditChapters")
                jsonObject.put("ChapterId", chapterModel?.chapterId)
                jsonObject.put("ChapterName", chapterName)
                jsonObject.put("CreatedBy", uniqueCode)
                wrapper.put(jsonObject)
                // The map's toString() form is parsed back into the request JSON
                val args = HashMap<String, String>()
                val value = wrapper.toString()
                args["OnlineEducationLessons"] = value
                val dataJson = JSONObject(args.toString())
                postChapterUpdate(dataJson)
                // Returning skips the trailing alert. A failure while building reaches the catch
                // and alerts with its message.
                return
            } catch (e: Exception) {
                message = e.message
            }

        } else {
            message = getString(R.string.internet_fail)
        }
        showAlertIfActive(message)
    }



    fun clearCache() {
        cache?.clear()
    }

    /**
     * Should be set before the update succeeds, because applyChapterUpdate reads the field only at
     * that moment.
     */
    fun setResultListener(listener: LoadListener?) {
        resultListener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(activity!!, R.style.Theme_Custom_Dialog)

        val root = View.inflate(activity, R.layout.edit_chapter_details_view, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)

        // Back dismisses the dialog, and returning false lets the key event continue to the
        // default handling.
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissDialog()
            }
            false
        }

        DebugLog.logInfo("DialogFragment", "EditChapterDialogView")

        // Keys must match those written by newInstance. Without arguments, uniqueCode and
        // chapterModel stay null.
        arguments?.let {
            uniqueCode = it.getString("UniqueCode")
            chapterModel = it.getSerializable("ChapterModel") as Chapter?
        }


        bindViews(root)

        // Prefills the current name. With no chapter, the text is set to null, which leaves the
        // field empty.
        chapterNameField?.setText(chapterModel?.chapterName)

        return dialog
    }

    companion object {
        /**
         * Stores the creator code and the serializable chapter under the keys onCreateDialog reads
         * back.
         */
        fun newInstance(uniqueCode: String?, chapterModel: Chapter?) = EditChapterDialog().apply {
            Bundle().apply {
                putString("UniqueCode", uniqueCode)
                putSerializable("ChapterModel", chapterModel)
            }.also { arguments = it }
        }
    }
}
