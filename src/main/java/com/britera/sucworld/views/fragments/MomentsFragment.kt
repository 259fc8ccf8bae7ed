/*
 * Shows an organisation's moments feed in a paged list and handles liking, commenting, deleting
 * and creating moments. Every server call builds a one-element JSON array under the key
 * SUCMoments, posts it to the moments URL from ApiEndpoints, and reads a status string from
 * SUCMomentsResult through CommonUtils.parseStatusResponse. The fragment is its own LoadListener,
 * so the adapter and the create dialog report back through onResult with a String, a SchoolPost or
 * a NamedValue. getExtras and initialiseFields must run before initViews and any request, since
 * the role, organisation code, list and config they set are read there.
 */
package com.britera.sucworld.views.fragments

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.SchoolPost
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.RecyclerItemClickListener
import com.britera.sucworld.views.customui.adapters.MomentsAdapter
import com.britera.sucworld.views.customui.dialogs.CommentsDialog
import com.britera.sucworld.views.customui.dialogs.CreateInstantMomentsDialog
import com.britera.sucworld.views.customui.dialogs.ImageViewerDialog
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections

class MomentsFragment : Fragment(), LoadListener {

    private var progressDialog: Dialog? = null
    /**
     * Backing list handed to MomentsAdapter; the delete and like handlers search it by messageId.
     */
    private var messages: MutableList<SchoolPost>? = null
    /**
     * Set by a long press or by a SchoolPost result, and read by the delete and read-status
     * requests to pick the message id they send.
     */
    private var selectedMessage: SchoolPost? = null
    private var adapter: MomentsAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    private var momentsRecycler: RecyclerView? = null
    private var createMomentButton: FloatingActionButton? = null
    private var config: ApiEndpoints? = null
    private var organizationCode: String? = null
    private var uniqueCode: String? = null
    private var roleId: String? = null
    /**
     * Guards loadIfVisible so the first count request runs once per fragment instance, whether
     * onCreateView or setUserVisibleHint triggers it.
     */
    private var dataLoaded = false

    /**
     * Sent as COUNT, so a first load or a refresh asks for OFFSET 0 and COUNT 10.
     */
    private val pageSize = 10
    /**
     * Sent as OFFSET; a refresh result resets it to 0 before reloading.
     */
    private var offset = 0
    /**
     * Filled from the label of a successful list response through parseDigitsInt.
     */
    private var totalCount = 0

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?,
                              state: Bundle?): android.view.View? {
        super.onCreateView(inflater, parent, state)
        val root = inflater.inflate(R.layout.sa_instant_messenger_moments_view, parent, false)
        DebugLog.logInfo("Fragment", "SaInstantMessengerMomentsFragmentView")
        getExtras()
        initialiseFields()
        initViews(root)
        // userVisibleHint may already be true before the view exists, so this catches a tab that
        // is already showing.
        loadIfVisible(userVisibleHint)

        return root
    }


    override fun onOkClicked() {

    }

    /**
     * Dispatches by result type: the string refresh reloads from the first page, a SchoolPost
     * sends its read or like status, and a NamedValue opens comments for messageID or the image
     * viewer for expand_image; other keys are ignored.
     */
    override fun onResult(any: Any?) {
        if (any is String) {
            when (any) {
                "refresh" -> {
                    offset = 0
                    requestMomentsCount()
                }
            }
        } else if (any is SchoolPost) {
            selectedMessage = any
            sendReadStatus()
        } else if (any is NamedValue) {
            when (any.key) {
                "messageID" -> {
                    // The value must be an Int here, or the cast throws.
                    showCommentsDialog(any.value as Int)
                }
                "expand_image" -> {
                    showImageDialog(any.value as String?)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Called when the tab becomes visible or hidden; only the first visible call while added
     * starts loading.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        loadIfVisible(isVisibleToUser)
    }

    private fun loadIfVisible(visible: Boolean) {
        // Without isAdded, the request path would reach activity!! while the fragment has no
        // activity. It is always true in onCreateView.
        if (isAdded && visible && !dataLoaded) {
            requestMomentsCount()
            dataLoaded = true
        }
    }

    private fun initialiseFields() {
        // deleteMoment and submitLikeOrComment show this dialog and dismiss it in their finally
        // blocks; fetchMoments does not use it.
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(activity);
        messages = ArrayList()
        config = ApiEndpoints.getInstance(activity);
    }

    /**
     * Wires the recycler with a vertical layout, divider, adapter, scroll listener and long-press
     * delete handler.
     */
    private fun initViews(root: View) {
        momentsRecycler = root.findViewById<RecyclerView>(ViewIds.moments_list_recycler_field)
        layoutManager = LinearLayoutManager(activity)
        momentsRecycler?.apply {
            layoutManager = this@MomentsFragment.layoutManager
            setHasFixedSize(false)
            itemAnimator = DefaultItemAnimator()
        }
        val decoration = DividerItemDecoration(momentsRecycler?.context, DividerItemDecoration.VERTICAL)
        // activity is non-null here because onCreateView runs while the fragment is attached.
        val drawable = ContextCompat.getDrawable(activity!!, R.drawable.recycler_decoration_divider)
        decoration.setDrawable(drawable!!)
        momentsRecycler?.addItemDecoration(decoration)
        createMomentButton = root.findViewById<FloatingActionButton>(ViewIds.create_moment_btn_field)
        // Only role id 3 may create moments; with a null role or any other value the button is
        // removed from the layout.
        if (roleId != "3") {
            (createMomentButton as View).visibility = View.GONE
        }
        createMomentButton?.setOnClickListener {
            openCreateMomentDialog()
        }

        // The adapter reports clicks to this fragment's onResult.
        adapter = MomentsAdapter(activity!!, messages)
        adapter?.setClickListener(this)
        momentsRecycler?.adapter = adapter
        momentsRecycler?.addOnScrollListener(MomentsScrollListener())

        momentsRecycler?.addOnItemTouchListener(RecyclerItemClickListener(activity,
                momentsRecycler, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: android.view.View, position: Int) {

            }

            override fun onItemLongClick(view: android.view.View, position: Int) {
                // Records the pressed item before asking, so requestDeleteMoment knows which id to
                // send.
                selectedMessage = messages!![position]
                // Delete is offered only to role 3, the same rule that shows the create button.
                if (roleId == "3") {
                    DialogUtils.showYesNoDialog(activity, getString(R.string.moment_delete_alert),
                            object : LoadListener {
                                override fun onOkClicked() {

                                }

                                override fun onResult(result: Any?) {
                                    // Only the ok answer deletes; any other result does nothing.
                                    if (result is String) {
                                        when (result) {
                                            "ok" -> {
                                                requestDeleteMoment()
                                            }
                                        }
                                    }
                                }
                            })
                }
            }
        }))
    }

    /**
     * Empties the adapter before each fetch, so the list shows only the page that arrives next.
     */
    private fun clearAdapter() {
        adapter?.clearMoments()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Reads the three arguments written by newInstance under the same keys; without arguments the
     * fields stay null.
     */
    private fun getExtras() {
        val bundle = arguments
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode")
            uniqueCode = bundle.getString("UniqueCode")
            roleId = bundle.getString("role_id")
        }
    }

    private fun showCommentsDialog(messageId: Int) {
        val commentsDialog = CommentsDialog.newInstance(messageId)
        if (activity != null) {
            commentsDialog.show(fragmentManager, "Show Comments Dialog")
        }
    }

    private fun showImageDialog(url: String?) {
        // Skips the viewer when the activity is finishing, to avoid showing a dialog on a closing
        // activity.
        if (!activity!!.isFinishing) {
            val imageViewerDialog = ImageViewerDialog.FACTORY.newInstance(url)
            imageViewerDialog.show(activity?.supportFragmentManager, "Image Preview")
        }
    }

    private fun showMessage(message: String?) {
        if (activity != null) {
            DialogUtils.showAlert(activity, message);
        }
    }

    /**
     * The row is removed only after the user dismisses the success dialog: the first message whose
     * id matches the selected one is dropped, the adapter is refreshed, and the loop returns.
     */
    private fun showDeleteSuccess() {
        if (activity != null) {
            DialogUtils.showOkDialog(activity, getString(R.string.moment_deleted_successfully),
                    object : LoadListener {
                        override fun onOkClicked() {
                            messages?.let {
                                val iterator = it.iterator()
                                while ( iterator.hasNext()) {
                                    val message = iterator.next()
                                    if (selectedMessage?.messageId == message.messageId) {
                                        iterator.remove()
                                        adapter?.notifyDataSetChanged()
                                        return
                                    }
                                }
                            }
                        }

                        override fun onResult(result: Any?) {
                        }
                    });
        }
    }

    private fun openCreateMomentDialog() {
        val createMomentDialog = CreateInstantMomentsDialog.newInstance(organizationCode)
        createMomentDialog.setListener(this)
        if (activity != null) {
            createMomentDialog.show(activity?.supportFragmentManager, "Create Moments")
        }
    }


    /**
     * Builds a DeleteMessage request with the selected MessageId; with no network it shows an
     * alert and sends nothing.
     */
    private fun requestDeleteMoment() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            showMessage(getString(R.string.internet_fail))
            return
        }
        val requestJson = JSONObject()
        val requestArray = JSONArray()
        try {
            requestJson.put("Mode", "DeleteMessage")
            requestJson.put("MessageId", selectedMessage?.messageId)
            requestArray.put(requestJson)
            val parameter = HashMap<String, String>()
            parameter["SUCMoments"] = requestArray.toString()
            deleteMoment(JSONObject(parameter.toString()))
        } catch (e: Exception) {
            showMessage(e.message)
        }
    }

    /**
     * Shows the progress dialog until the callback ends; a success key leads to showDeleteSuccess,
     * any other key shows the server message, and a String result is shown as an error.
     */
    private fun deleteMoment(jsonObject: JSONObject) {
        val url = config?.sucMomentsUrl!!
        progressDialog?.show()
        DebugLog.logInfo("delete moment request url", url)
        DebugLog.logInfo("delete moment request", jsonObject.toString())
        DelegatingNetworkService(NetworkServiceImpl.create()).requestPost(
                activity!!, url, jsonObject) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("delete moment response", result.toString())
                    val jsonResult = result.opt("SUCMomentsResult") as String
                    val response = CommonUtils.parseStatusResponse(activity, jsonResult)
                    val message = response.value as String
                    if (response.key == "success") {
                        showDeleteSuccess()
                    } else {
                        showMessage(message)
                    }
                } else if (result is String) {
                    DebugLog.logInfo("delete moment response error", result)
                    showMessage(result)
                }
            } catch (e: Exception) {
                DebugLog.logInfo("delete moment response exception", e.message)
                showMessage(e.message)
            } finally {
                // Dismisses the dialog even when parsing or a cast throws.
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * The GetMomentsCount response carries both the total in its label and the moments JSON in its
     * value, and fetchMoments handles both.
     */
    private fun requestMomentsCount() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            showMessage(getString(R.string.internet_fail))
            return
        }
        val requestJson = JSONObject()
        val requestArray = JSONArray()
        try {
            requestJson.put("Mode", "GetMomentsCount")
            requestJson.put("OrganisationCode", organizationCode)
            requestJson.put("OFFSET", offset)
            requestJson.put("COUNT", pageSize)
            requestArray.put(requestJson)
            val parameter = HashMap<String, String>()
            parameter["SUCMoments"] = requestArray.toString()
            fetchMoments(JSONObject(parameter.toString()))
        } catch (e: Exception) {
            showMessage(e.message)
        }
    }

    /**
     * Clears the list first, then on a success key stores the total and, if the value text is not
     * empty, parses it with Gson as an array of SchoolPost and adds it; a non-success key shows
     * nothing, while a String result or an exception is shown as an alert.
     */
    private fun fetchMoments(jsonObject: JSONObject) {
        clearAdapter();
        val url = config?.sucMomentsUrl!!
        DebugLog.logInfo("get moments list request url", url)
        DebugLog.logInfo("get moments list request request", jsonObject.toString())
        DelegatingNetworkService(NetworkServiceImpl.create()).requestPost(
                activity!!, url, jsonObject) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("get moments list response", result.toString())
                    val jsonResult = result.opt("SUCMomentsResult") as String
                    val response = CommonUtils.parseStatusResponse(activity, jsonResult)
                    val message = response.value as String
                    // Unlike the delete and like handlers, this compares ignoring case, so SUCCESS
                    // also counts.
                    if ("success".equals(response.key, true)) {
                        totalCount = CommonUtils.parseDigitsInt(response.label)
                        if (!TextUtils.isEmpty(message)) {
                            val moments = Gson().fromJson(message,
                                    Array<SchoolPost>::class.java)
                            submitMessages(moments.toMutableList())
                        }
                    }
                } else if (result is String) {
                    DebugLog.logInfo("get moments list response error", result)
                    showMessage(result)
                }
            } catch (e: Exception) {
                DebugLog.logInfo("get moments list response exception", e.localizedMessage)
                showMessage(e.message)
            }
        }
    }

    /**
     * Sends the selected message's comments and a Like flag of 1 when it is pinned or 0 otherwise;
     * without network only a short toast is shown.
     */
    private fun sendReadStatus() {
        if (NetworkUtils.isNetworkAvailable(activity)) {
            val readStatusJson = JSONObject()
            val readStatusArray = JSONArray()
            try {
                readStatusJson.put("Mode", "SendMessengerReadStatus")
                readStatusJson.put("OrganisationCode", organizationCode)
                readStatusJson.put("MessageId", selectedMessage?.messageId)
                readStatusJson.put("ReceiverTypeId", pageSize)
                readStatusJson.put("UCode", uniqueCode)
                readStatusJson.put("Comment", selectedMessage?.comments)
                // selectedMessage must be set before this call; onResult sets it just before
                // calling.
                if (selectedMessage!!.pinned) {
                    readStatusJson.put("Like", 1)
                } else {
                    readStatusJson.put("Like", 0)
                }
                readStatusArray.put(readStatusJson)
                val parameter = HashMap<String, String>()
                parameter["SUCMoments"] = readStatusArray.toString()
                submitLikeOrComment(JSONObject(parameter.toString()))
            } catch (e: Exception) {
                DebugLog.logDebug("Like Exception", e.message)
            }
        } else {
            Toast.makeText(activity, getString(R.string.internet_fail), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * On success, updates the matching rows in place instead of reloading the page.
     */
    private fun submitLikeOrComment(jsonObject: JSONObject) {
        val url = config?.sucMomentsUrl!!
        progressDialog?.show()
        DebugLog.logInfo("submit like or comment moments list request url", url)
        DebugLog.logInfo("submit like or comment request request", jsonObject.toString())
        DelegatingNetworkService(NetworkServiceImpl.create()).requestPost(
                activity!!, url, jsonObject) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("submit like or comment response", result.toString())
                    val jsonResult = result.opt("SUCMomentsResult") as String
                    val response = CommonUtils.parseStatusResponse(activity, jsonResult)
                    if (response.key == "success") {
                        messages?.let {
                            for ((index, message) in it.withIndex()) {
                                if (message.messageId == selectedMessage?.messageId) {
                                    // readMarker 0 is handled as a like toggle and any other value
                                    // as one more comment; for example pinned false with
                                    // likesCount 4 becomes pinned true with likesCount 5, and
                                    // readMarker 1 with commentsCount 2 becomes 3.
                                    if (message.readMarker == 0) {
                                        message.pinned = !message.pinned
                                        var likesCount = message.likesCount
                                        if (message.pinned) {
                                            likesCount++
                                            message.pinned = true
                                        } else {
                                            message.pinned = false
                                        }
                                        message.likesCount = likesCount
                                    } else {
                                        val commentsCount = message.commentsCount
                                        message.commentsCount = (commentsCount + 1)
                                    }
                                    // notifyItemChanged redraws only that row.
                                    it[index] = message
                                    adapter?.notifyItemChanged(index)
                                }
                            }
                        }
                    }
                } else if (result is String) {
                    DebugLog.logInfo("submit like or comment response error", result)
                }
            } catch (e: Exception) {
                DebugLog.logInfo("submit like or comment response exception",
                        e.localizedMessage)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Sorts the page with MultiTypeComparator before appending; an empty page leaves the adapter
     * untouched.
     */
    private fun submitMessages(moments: MutableList<SchoolPost>) {
        if (moments.isNotEmpty()) {
            // sort messages
            Collections.sort(moments, MultiTypeComparator())
            adapter?.addMoments(moments)
            adapter?.notifyDataSetChanged()
        }
    }

    companion object {

        /**
         * Stores the values in the arguments Bundle so the framework restores them with the
         * fragment; the keys must match those read in getExtras.
         */
        fun newInstance(organizationCode: String?, uniqueCode: String?,
                        roleId: String?): MomentsFragment {
            val fragment = MomentsFragment()
            val bundle = Bundle()
            bundle.putString("OrganizationCode", organizationCode)
            bundle.putString("UniqueCode", uniqueCode)
            bundle.putString("role_id", roleId)
            fragment.arguments = bundle
            return fragment
        }
    }
}
