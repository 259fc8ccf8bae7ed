/*
 * A dialog where the user enters several video name and link pairs for one subject chapter and
 * sends them to the server in one POST. newInstance packs the identifiers into the arguments
 * bundle, and onCreateDialog reads them back, binds the views and adds five empty rows. The plus
 * button adds more rows. Submit gathers the filled rows, builds a JSON array from them and posts
 * it through DelegatingNetworkService. On success a confirmation dialog appears, and its onResult
 * tells videosListener to refresh before this dialog closes. Every row lives in videosListLayout,
 * which addVideoRow and submitSelected share.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.Chapter
import com.britera.sucworld.models.SubjectItem
import com.britera.sucworld.models.VideoItem3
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

import java.util.ArrayList
import java.util.HashMap

class CreateVideosDialog : DialogFragment() {
    /**
     * These fields are filled from the arguments in onCreateDialog and copied into every request
     * entry by submitSelected.
     */
    private var subjectDetails: SubjectItem? = null
    private var videosListLayout: LinearLayout? = null
    private var organizationCode: String? = null
    private var uniqueCode: String? = null
    /**
     * It stays -1 only when the fragment has no arguments bundle at all.
     */
    private var selectedClassId = -1
    /**
     * Called with "refresh" only after the server reports success.
     */
    private var videosListener: LoadListener? = null
    private var chapterModel: Chapter? = null

    fun setVideosListener(videosListener: LoadListener?) {
        this.videosListener = videosListener
    }

    /**
     * Inflates one name and link row and appends it to videosListLayout, so bindViews must already
     * have set that layout or the !! below throws.
     */
    private fun addVideoRow() {
        val mainLayout = View.inflate(activity, R.layout.add_videos_items_view, null)
        val delete_video_layout_field = mainLayout.findViewById(ViewIds.delete_video_layout_field) as LinearLayout
        delete_video_layout_field.setOnClickListener {
            // The delete button sits one level inside the row, so the row is its grandparent
            val parent = it.parent as View
            // If the grandparent is not a LinearLayout, the click removes nothing.
            val details_layout = parent.parent
            if (details_layout is LinearLayout)
                videosListLayout?.removeView(details_layout)

        }

        // The count is taken before the new row is added, so the first two rows never show a
        // delete control and every later row does. With the five initial rows, rows 1–2 get GONE
        // and rows 3–5 get VISIBLE.
        val intValue = videosListLayout!!.childCount
        delete_video_layout_field.visibility = if (intValue > 1) View.VISIBLE else View.GONE
        videosListLayout?.addView(mainLayout)
    }

    private fun dismissDialog() {
        // The dialog can be null before onCreateDialog runs or after the fragment is torn down, so
        // both checks guard the dismiss.
        val currentDialog = this@CreateVideosDialog.dialog
        if (currentDialog != null && currentDialog.isShowing)
            currentDialog.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun bindViews(view: View) {
        videosListLayout = view.findViewById(ViewIds.videos_list_layout_field) as LinearLayout
        val submitBtn = view.findViewById(ViewIds.submit_btn_field) as Button
        val subjectNameField = view.findViewById(ViewIds.subject_name_field) as TextView
        subjectNameField.text = subjectDetails?.subjectName
        submitBtn.setOnClickListener {
            AppUtils.hideKeyboard(activity, submitBtn)
            submitSelected()
        }
        val add_more_videos_btn_field = view.findViewById(ViewIds.add_more_videos_btn_field) as ImageView
        add_more_videos_btn_field.setOnClickListener {
            addVideoRow()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val dialog = Dialog(this@CreateVideosDialog.activity!!, R.style.DialogFragmentStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)
        // The listener returns false even for back, so the normal key handling still runs after
        // dismissDialog.
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissDialog()
            }
            false
        }
        val mainLayout = View.inflate(this@CreateVideosDialog.activity!!, R.layout.create_videos_view, null)
        dialog.setContentView(mainLayout)
        DebugLog.logInfo("DialogFragment", "SaCreateVideosDialogView")
        // These keys must match the ones newInstance writes. A missing key gives null, or 0 for
        // the int.
        val bundle = arguments
        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode")
            subjectDetails = bundle.getSerializable("SubjectDetails") as SubjectItem?
            selectedClassId = bundle.getInt("SelectedClassDetails")
            organizationCode = bundle.getString("OrganizationCode")
            chapterModel = bundle.getSerializable("ChapterModel") as Chapter?
        }
        // This must come before addVideoRow, because bindViews is what assigns videosListLayout.
        bindViews(mainLayout)

        // The dialog starts with five empty rows.
        for (i in 0 until 5) {
            addVideoRow()
        }

        return dialog
    }

    /**
     * The reply arrives asynchronously, so the alert is skipped if the fragment is detached or its
     * activity is finishing.
     */
    private fun showMessage(message: String?) {
        val activity = this.activity
        if (activity != null && !activity.isFinishing) {
            DialogUtils.showAlert(activity, message)
        }
    }

    /**
     * Tapping through the success dialog reaches onResult, which refreshes and dismisses.
     * onOkClicked does nothing.
     */
    private fun showSuccessMessage() {
        val activity = this.activity
        if (activity != null && !activity.isFinishing) {
            DialogUtils.showSuccessDialog(activity, getString(R.string.videos_created_successfully),
                    object : LoadListener {
                        override fun onOkClicked() {

                        }

                        override fun onResult(`object`: Any?) {
                            refreshAndDismiss()
                        }
                    })
        }


    }

    /**
     * Shows a loading dialog, then posts the request. The callback receives either a JSONObject
     * reply or a String error text. The finally block closes the progress dialog on every path,
     * including an exception thrown while parsing.
     */
    private fun submitVideoDetails(request: JSONObject) {
        val url = ApiEndpoints.getInstance(activity).onlineEducationVideosUrl
        DebugLog.logInfo("submit video details request url ", url)
        DebugLog.logInfo("submit video details request ", request.toString())
        val service: NetworkServiceImpl = NetworkServiceImpl.create()
        val delegatingService = DelegatingNetworkService(service)

        val progress = ProgressDialogHelper.companion.createLoadingDialog(activity)
        progress.show()
        delegatingService.requestPost(activity!!, url, request, { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("submit video details response", result.toString())
                    // The status comes back as a string field. parseStatusResponse turns it into a
                    // key/value pair, where key "success" means the videos were created and
                    // otherwise the value is shown as the message.
                    val results = result.optString("OnlineEducationVideosResult")
                    val response = CommonUtils.parseStatusResponse(activity, results)
                    if (response.key == "success") {
                        showSuccessMessage()
                    } else {
                        showMessage(response.value as String)
                    }
                } else if (result is String) {
                    DebugLog.logDebug("submit video details response error", result as String)
                    showMessage(result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("submit video details response exception", e.message)
                showMessage(e.message)
            } finally {
                progress.dismiss()
            }
        })
    }

    /**
     * The listener is notified before the dialog closes, so the caller can reload its list.
     */
    private fun refreshAndDismiss() {
        videosListener?.onResult("refresh")
        dismissDialog()
    }

    /**
     * Keeps only rows whose name and link are both non-empty after trimming. For example, five
     * rows with two fully filled and one holding only a name give two items. With no items the
     * empty-name message is shown, and with no network the connection message is shown.
     */
    private fun submitSelected() {
        val intValue = videosListLayout!!.childCount
        val videosList = ArrayList<VideoItem3>()
        for (i in 0 until intValue) {
            val view = videosListLayout?.getChildAt(i)
            val video_name_field = view?.findViewById(ViewIds.video_name_field) as EditText?
            val video_link_field = view?.findViewById(ViewIds.video_link_field) as EditText?
            val videoName = video_name_field?.text.toString().trim()
            val videoLink = video_link_field?.text.toString().trim()
            if (!TextUtils.isEmpty(videoName) && !TextUtils.isEmpty(videoLink)) {
                val videoItem = VideoItem3()
                videoItem.videoUrl = videoLink
                videoItem.videoName = videoName
                videosList.add(videoItem)
            }
        }
        var messageId: Int
        if (videosList.isEmpty()) {
            messageId = R.string.videos_name_cannot_be_empty
        } else {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                val jsonArray = JSONArray()
                // Each entry repeats the same mode, organization, class, subject, chapter and
                // creator values and differs only in VideoName and VideoURL.
                for (videoItem in videosList) {
                    val jsonObject = JSONObject()
                    jsonObject.put("Mode", "CreateVideos")
                    jsonObject.put("OCODE", organizationCode)
                    jsonObject.put("ClassId", selectedClassId)
                    jsonObject.put("SubjectId", subjectDetails?.id)
                    jsonObject.put("ChapterId", chapterModel?.chapterId)
                    jsonObject.put("VideoName", videoItem.videoName)
                    jsonObject.put("VideoURL", videoItem.videoUrl)
                    jsonObject.put("CreatedBy", uniqueCode)
                    jsonArray.put(jsonObject)

                }
                val hashMap = HashMap<String, String>()
                hashMap.put("OnlineEducationVideos", jsonArray.toString())
                // The request object is parsed back from the map's "{key=value}" text
                submitVideoDetails(JSONObject(hashMap.toString()))
                // The return skips the showMessage at the end, which is reached only in the empty
                // and offline cases.
                return
            } else {
                messageId = R.string.internet_fail
            }
        }
        showMessage(getString(messageId))
    }

    companion object {

        /**
         * selectedClassId is unwrapped with !!, so passing null throws here instead of storing a
         * value.
         */
        fun newInstance(uniqueCode: String?, organizationCode: String?,
                selectedClassId: Int?, subjectItem: SubjectItem?,
                chapterModel: Chapter?): CreateVideosDialog {
            return CreateVideosDialog().apply {
                arguments = Bundle().apply {
                    putString("UniqueCode", uniqueCode)
                    putString("OrganizationCode", organizationCode)
                    putInt("SelectedClassDetails", selectedClassId!!)
                    putSerializable("SubjectDetails", subjectItem)
                    putSerializable("ChapterModel", chapterModel)
                }
            }
        }
    }
}
