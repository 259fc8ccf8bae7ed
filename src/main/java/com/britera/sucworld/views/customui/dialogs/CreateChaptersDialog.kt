/*
 * Collects chapter names for one subject of a class and submits them to the server in a single
 * request. newInstance packs the user code, organization code, class id and subject into the
 * arguments; onCreateDialog reads them, binds the views and seeds five input rows. The add button
 * appends rows and each row's delete control removes its row; submitSelected gathers trimmed
 * non-empty names, builds one CreateChapters object per name and calls sendChapters. On a
 * "success" status a success dialog appears, and its result callback passes "refresh" to the
 * listener given through setCallback before this dialog is dismissed.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.content.DialogInterface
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
import com.britera.sucworld.models.SubjectItem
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

class CreateChaptersDialog : DialogFragment() {

    private var chaptersLayout: LinearLayout? = null

    private var classId = -1
    private var uniqueCode: String? = null
    private var subjectDetails: SubjectItem? = null
    private var organizationCode: String? = null
    /**
     * Not kept in the arguments, so a recreated fragment has no callback until setCallback is
     * called again.
     */
    private var callback: LoadListener? = null

    companion object {

        fun newInstance(uniqueCode: String?, organizationCode: String?, classId: Int?, subjectDetails: SubjectItem?): CreateChaptersDialog {
            val dialog = CreateChaptersDialog()
            val args = Bundle()
            args.let {
                args.putString("UniqueCode", uniqueCode)
                args.putString("OrganizationCode", organizationCode)
                // classId!! throws when a null class id is passed.
                args.putInt("SelectedClassDetails", classId!!)
                args.putSerializable("SubjectDetails", subjectDetails)
                dialog.arguments = args
            }
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val dialog = Dialog(activity!!, R.style.DialogFragmentStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)
        // Back dismisses the dialog; returning false still lets the default key handling run.
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissDialog()
            }
            false
        })

        DebugLog.logInfo("DialogFragment", "SaCreateChaptersDialogView")
        val dialogView = View.inflate(activity!!, R.layout.create_chapters_view, null)
        dialog.setContentView(dialogView)


        val bundle = arguments
        // Arguments must be read before setupViews, which writes subjectDetails' name into the
        // header.
        if(bundle != null) {
            uniqueCode = bundle.getString("UniqueCode")
            subjectDetails = bundle.getSerializable("SubjectDetails") as SubjectItem?
            classId = bundle.getInt("SelectedClassDetails")
            organizationCode = bundle.getString("OrganizationCode")
        }

        setupViews(dialogView)
        // 0..4 is inclusive, so five rows are added; the first two see a child count of 0 and 1
        // and get no delete control, rows three to five do.
        for (i in 0..4) {
            addChapterRow()
        }

        return dialog
    }

    fun setCallback(callback: LoadListener?) {
        this.callback = callback
    }

    private fun setupViews(dialogView: View) {
        chaptersLayout = dialogView.findViewById<View>(ViewIds.chapters_list_layout_field) as LinearLayout?
        val submitButton = dialogView.findViewById<View>(ViewIds.submit_btn_field) as Button

        val subjectNameView = dialogView.findViewById<View>(ViewIds.subject_name_field) as TextView
        subjectNameView.text = subjectDetails?.subjectName

        submitButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                AppUtils.hideKeyboard(activity, submitButton)
                submitSelected()
            }
        })

        val addMoreBtn = dialogView.findViewById<View>(ViewIds.add_more_chapters_btn_field) as ImageView

        addMoreBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val count = chaptersLayout!!.childCount
                // The check runs before adding, so with 10 rows one more is allowed, giving at
                // most 11 through this button.
                if (count <= 10) {
                    addChapterRow()
                }
            }
        })
    }

    private fun submitSelected() {
        val count = chaptersLayout!!.childCount
        // Defaults to the empty-name message; it is replaced by internet_fail only when names
        // exist but there is no network.
        var message = R.string.chapter_name_cannot_be_empty
        val names = ArrayList<String>()
        for (i in 0 until count) {
            val child = chaptersLayout?.getChildAt(i)
            val chapterNameView = child?.findViewById<View>(ViewIds.chapter_name_field) as EditText?
            val chapterName = chapterNameView?.text.toString()

            var name = chapterName.trim()

            // Blank rows are skipped, e.g. "  Algebra ", "" and " " yield just "Algebra".
            if (!TextUtils.isEmpty(name)) {
                names.add(name)
            }
        }

        if (!names.isEmpty()) {
            if (NetworkUtils.isNetworkAvailable(activity)) {
                val student = JSONArray()
                // Every name becomes its own object with the same organization, class, subject and
                // creator, so one request creates all chapters.
                for (name in names) {
                    val requestObject = JSONObject()
                    requestObject.put("Mode", "CreateChapters")
                    requestObject.put("OCODE", organizationCode)
                    requestObject.put("ClassId", classId)
                    requestObject.put("SubjectId", subjectDetails?.id)
                    requestObject.put("ChapterName", name)
                    requestObject.put("CreatedBy", uniqueCode)
                    student.put(requestObject)
                }

                val jsonData = student.toString()

                val requestMap = HashMap<String, String>()
                requestMap.put("OnlineEducationLessons", jsonData)
                // Same map-to-string wrapping as elsewhere, under the key OnlineEducationLessons.
                sendChapters(JSONObject(requestMap.toString()))
                // Returning here skips the alert, which is only for the empty or offline cases.
                return
            }
            message = R.string.internet_fail
        }

        showAlert(getString(message))
    }

    private fun sendChapters(request: JSONObject) {
        val url = ApiEndpoints.getInstance(activity).onlineEducationLessonsUrl
        DebugLog.logInfo("submit chapters details request url ", url)
        DebugLog.logInfo("submit chapters details request ", request.toString())
        val networkService = NetworkServiceImpl.create()
        val delegatingNetworkService = DelegatingNetworkService(networkService)
        val progress = ProgressDialogHelper.companion.createLoadingDialog(activity)
        progress.show()
        // activity!! throws if the fragment was detached between the click and this call.
        delegatingNetworkService.requestPost(activity!!, url, request) { response ->
            try {
                when (response) {
                    is JSONObject -> {
                        DebugLog.logInfo("submit chapters details response", response.toString())
                        // optString yields "" instead of throwing when the key is absent, leaving
                        // the decision to parseStatusResponse.
                        val studentClassesResult = response.optString("OnlineEducationLessonsResult")
                        val schoolInfoList = CommonUtils.parseStatusResponse(activity, studentClassesResult)
                        if (schoolInfoList.key == "success") {
                            showSuccessMessage()
                        } else {
                            showAlert(getString(R.string.no_information_available))
                        }
                    }
                    is String -> {
                        DebugLog.logDebug("submit chapters details response error", response)
                        showAlert(response)
                    }
                }
            } catch (exe: Exception) {
                DebugLog.logDebug("submit chapters details response exception", exe.message)
                showAlert(exe.message)
            } finally {
                progress.dismiss()
            }
        }
    }

    private fun addChapterRow() {
        val row = View.inflate(activity, R.layout.add_chapters_items_view, null)

        val deleteView = row.findViewById<View>(ViewIds.delete_chapter_layout_field) as LinearLayout


        deleteView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The delete control's grandparent is what gets removed from chaptersLayout, so
                // the row layout must nest the control exactly two levels below its LinearLayout
                // root.
                val parentRow = view.parent as View
                val layout = parentRow.parent
                if (layout is LinearLayout) {
                    chaptersLayout?.removeView(layout)
                }
            }
        })

        // The count is taken before addView, so it is the number of rows already present, not
        // including this one.
        val intValue = chaptersLayout!!.childCount
        deleteView.visibility = if (intValue > 1) View.VISIBLE else View.GONE
        chaptersLayout!!.addView(row)
    }

    /**
     * Alerts are routed through here so that none is shown after the fragment has been detached.
     */
    private fun showAlert(message: String?) {
        // Nothing is shown if the fragment is detached.
        val finishing = activity?.isFinishing ?: true
        if (!finishing) {
            DialogUtils.showAlert(activity, message)
        }
    }

    private fun dismissDialog() {
        // The fragment's dialog is dismissed only while it is showing, so back-key and refresh
        // paths can both call this.
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    private fun showSuccessMessage() {
        val finishing = activity?.isFinishing ?: true
        if (!finishing) {
            // Only onResult continues the flow; onOkClicked is left empty.
            DialogUtils.showSuccessDialog(activity, getString(R.string.chapters_created_successfully),
                object : LoadListener {
                    override fun onOkClicked() {

                    }

                    override fun onResult(`object`: Any?) {
                        notifyRefreshAndDismiss()
                    }
                })
        }
    }

    private fun notifyRefreshAndDismiss() {
        // The listener receives the literal "refresh" so the caller can reload its chapter list
        // before this dialog closes.
        callback?.onResult("refresh")
        dismissDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
