/*
 * Loads the comments for one message from the server and lists them in a dialog. The message id
 * goes into the fragment arguments in newInstance and is read back in onCreateDialog, which builds
 * the dialog, prepares the list through setupViews, then posts a request built around that id.
 * fetchComments keeps a progress dialog up while the POST runs, unwraps the status result, parses
 * it with Gson into SchoolPost items and hands them to displayComments, which attaches the
 * adapter. Offline, empty, failed or unparseable cases end in an alert through showAlert.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.TextView
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.models.SchoolPost
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.InstantCommentsAdapter
import org.json.JSONArray
import org.json.JSONObject

class CommentsDialog : DialogFragment() {

    private var commentsList: RecyclerView? = null
    private var noCommentsView: TextView? = null

    /**
     * Stays -1 only when the fragment has no arguments bundle, in which case the request is sent
     * with MessageId -1.
     */
    private var messageId = -1

    companion object {
        /**
         * The id is stored under "messageID", the key onCreateDialog reads, so both must change
         * together.
         */
        fun newInstance(messageId: Int): CommentsDialog {
            val dialog = CommentsDialog()
            val args = Bundle()
            args.let {
                it.putInt("messageID", messageId)
                dialog.arguments = it
            }
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val dialogView = View.inflate(activity, R.layout.instant_moments_comments_view, null)

        // activity!! throws if the fragment is not attached when the dialog is built.
        val dialog = Dialog(activity!!, R.style.DialogFragmentStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(dialogView)
        // Views are bound before any request is sent, so displayComments finds commentsList
        // already configured.
        setupViews(dialogView)

        val arg = arguments
        if (arg != null) {
            messageId = arg.getInt("messageID")
        }

        DebugLog.logInfo("DialogFragment", "InstantMomentsCommentsDialogView")
        var internetErrorMessage: String? = null
        if (NetworkUtils.isNetworkAvailable(activity)) {

            val requestObject = JSONObject()
            val student = JSONArray()

            try {
                requestObject.put("Mode", "GetMomentsByMessageId")
                requestObject.put("MessageId", messageId)

                student.put(requestObject)

                // The request body is the map's string form, wrapping the JSON array
                val requestMap = HashMap<String, String>()
                requestMap.put("SUCMoments", student.toString())

                // The map's string form, such as
                // {SUCMoments=[{"Mode":"GetMomentsByMessageId","MessageId":5}]}, is parsed back
                // into a JSONObject; org.json accepts '=' as a key separator. A parse error lands
                // in the catch below and becomes the alert text.
                fetchComments(JSONObject(requestMap.toString()))
                // Returning here means the alert below only runs for the offline and exception
                // paths.
                return dialog

            } catch (e: Exception) {

                internetErrorMessage = e.message
            }

        } else {
            internetErrorMessage = getString(R.string.internet_fail)
        }

        showAlert(internetErrorMessage)

        return dialog
    }

    private fun fetchComments(request: JSONObject) {
        // Both !! and the non-null val throw if getInstance or its URL yields null.
        val url = ApiEndpoints.getInstance(activity)?.sucMomentsUrl!!
        DebugLog.logInfo("get Student classes list URL ", url)
        DebugLog.logInfo("get Student classes list request ", request.toString())
        val networkService = NetworkServiceImpl.create()

        val delegatingNetworkService = DelegatingNetworkService(networkService)
        // The progress dialog is dismissed in the callback's finally block, whatever the response.
        val progress = ProgressDialogHelper.companion.createLoadingDialog(activity)
        progress.show()
        delegatingNetworkService.requestPost(activity!!, url, request) { response ->
            try {
                when (response) {
                    is JSONObject -> {
                        DebugLog.logInfo("get Student classes list Response ", response.toString())
                        // The cast throws when the key is missing or not a string; the catch turns
                        // that into an alert.
                        val studentClassesResult = response.opt("SUCMomentsResult") as String
                        val schoolInfoList = CommonUtils.parseStatusResponse(activity, studentClassesResult)
                        // Only a "success" key means the value holds the JSON list of posts; any
                        // other status shows the no-comments alert.
                        if (schoolInfoList.key == "success") {
                            val studentDetailString = schoolInfoList.value as String
                            if (!TextUtils.isEmpty(studentDetailString)) {
                                val gson = Gson()
                                // Malformed JSON makes Gson throw, which is reported through the
                                // catch.
                                val messagesData = gson.fromJson(studentDetailString, Array<SchoolPost>::class.java)

                                val schoolPostList = messagesData.toList()

                                displayComments(schoolPostList)

                            } else {
                                showAlert(getString(R.string.no_comments_found))

                            }
                        } else {
                            showAlert(getString(R.string.no_comments_found))

                        }
                    }
                    is String -> {
                        // A String response carries an error message and is shown to the user as
                        // is.
                        DebugLog.logDebug("get Student classes list Response error", response)
                        showAlert(response)
                    }
                }
            } catch (exe: Exception) {
                DebugLog.logDebug("get Student classes list Response Exception", exe.message)
                showAlert(exe.message)
            } finally {
                progress.dismiss()
            }
        }
    }

    private fun setupViews(dialogView: View) {
        // The casts are nullable, so a missing view leaves the field null and every later ?. call
        // on it is skipped.
        commentsList = dialogView.findViewById<View>(ViewIds.comments_list_field) as RecyclerView?
        noCommentsView = dialogView.findViewById<View>(ViewIds.no_comments_found_field) as TextView?

        val mLayoutManager = LinearLayoutManager(activity)
        commentsList?.layoutManager = mLayoutManager
        commentsList?.setHasFixedSize(false)

        commentsList?.itemAnimator = DefaultItemAnimator()

        val dividerItemDecoration = DividerItemDecoration(activity,
                LinearLayoutManager.VERTICAL)
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(activity!!, R.drawable.recycler_decoration_divider)!!)
        commentsList?.addItemDecoration(dividerItemDecoration)
    }

    private fun displayComments(schoolPostList: List<SchoolPost>) {
        // An empty list from the server raises the no-comments alert; noCommentsView is only
        // hidden here, never shown.
        if (schoolPostList.isNotEmpty()) {
            noCommentsView?.visibility = View.GONE
            commentsList?.visibility = View.VISIBLE

            val mContext = activity!!
            val mAdapter = InstantCommentsAdapter(mContext, schoolPostList)
            commentsList?.adapter = mAdapter
        } else {
            showAlert(getString(R.string.no_comments_found))
        }
    }

    private fun showAlert(message: String?) {
        // isFinishing == false is false when activity is null, so nothing is shown once the
        // fragment is detached or the activity is closing.
        if (activity?.isFinishing == false) {
            DialogUtils.showAlert(activity, message)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
