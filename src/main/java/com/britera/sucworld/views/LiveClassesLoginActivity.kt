/*
 * Shows, adds and deletes the live-class logins for the organization code passed in the launching
 * intent. onCreate reads the extras and builds the views, then posts a "GetZoomLoginByOcode"
 * request whose success payload Gson turns into TeacherMeeting items appended to loginList, the
 * same list the adapter displays. A long press stores the row in selectedLogin and opens a confirm
 * dialog tagged "delete". This activity is passed as the listener to that dialog, the create
 * dialog and the success dialog, and onResult dispatches on what comes back. Both request methods
 * need initViews to have set settings first.
 */
package com.britera.sucworld.views

import android.widget.Button
import android.support.v7.widget.RecyclerView
import com.britera.sucworld.ViewIds
import android.app.Dialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.text.TextUtils
import android.view.View
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.TeacherMeeting
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.RecyclerItemClickListener
import com.britera.sucworld.views.customui.adapters.LiveClassesLoginAdapter
import com.britera.sucworld.views.customui.dialogs.CreateLiveClassesLoginDialog
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject

class LiveClassesLoginActivity: AppCompatActivity(), LoadListener {
    /**
     * Filled by initViews; both request methods dereference its URL with !!, so a request sent
     * before initViews runs throws.
     */
    private var settings: ApiEndpoints? = null
    private var organizationCode: String? = null
    /**
     * Read from the "StaffList" extra and only forwarded to the create dialog.
     */
    private var staffList: List<NamedValue>? = null
    private var progressDialog: Dialog? = null
    private var adapter: LiveClassesLoginAdapter? = null
    /**
     * Set by a long press and read twice afterwards: for the delete request's ID and for removing
     * the row once the success dialog reports back.
     */
    private var selectedLogin: TeacherMeeting? = null
    /**
     * The adapter receives this same instance in initViews, so each change here is followed by a
     * matching notify call.
     */
    private val loginList: MutableList<TeacherMeeting> = mutableListOf()

    private fun showCreateDialog() {
        val dialog = CreateLiveClassesLoginDialog.newInstance(organizationCode, staffList)
        dialog.setListener(this)
        // Skips showing the dialog once the activity is finishing.
        if(!isFinishing) {
            dialog.show(supportFragmentManager, CreateLiveClassesLoginDialog::class.java.name)
        }
    }

    private fun requestDeleteLogin() {
        if(!NetworkUtils.isNetworkAvailable(this)){
            showError(getString(R.string.internet_fail))
            return
        }

        try {
            val requestObject = JSONObject()
            val requestArray = JSONArray()
            // The body is a one-element array of {Mode, ID}, wrapped under the ZoomLogin key,
            // mirroring the fetch request built in onCreate.
            requestObject.put("Mode", "DeleteZoomLogin")
            // With a null selectedLogin the value is null, and org.json's put with null drops the
            // ID key instead of storing it.
            requestObject.put("ID",selectedLogin?.id)
            requestArray.put(requestObject)
            val paramMap = HashMap<String, String>()
            paramMap["ZoomLogin"] = requestArray.toString()
            // Reparses the map's text form so the request carries a single ZoomLogin entry.
            val requestJson = JSONObject(paramMap.toString())
            sendDeleteRequest(requestJson)

        } catch (e: Exception) {
            showError(e.message)
        }
    }

    private fun sendDeleteRequest(params: JSONObject) {
        if(progressDialog != null) {
            progressDialog?.show()
        }

        val url = settings?.zoomLoginUrl!!
        DebugLog.logInfo("delete live classes logins request url", url)
        DebugLog.logInfo("delete live classes logins request", params.toString())
        val networkService = NetworkServiceImpl.create()
        val delegatingService = DelegatingNetworkService(networkService)
        delegatingService.requestPost(this, url, params) { response ->
            try {
                if(response is JSONObject) {
                    DebugLog.logInfo("delete live classes logins response", response.toString())
                    // A missing or non-string ZoomLoginResult fails this cast; the catch below
                    // turns that into an alert.
                    val result = response.opt("ZoomLoginResult") as String
                    // The parsed result is a key/value pair: the key selects the branch, and the
                    // value is either the payload or the message to show.
                    val loginResult = CommonUtils.parseStatusResponse(this, result)
                    val status = loginResult.value as String
                    when(loginResult.key) {
                        "success" -> {
                            // No data to parse
                            showDeleteSuccess()
                        }
                        else -> {
                            // Any key other than "success" shows the returned value as the error
                            // text.
                            showError(status)
                        }
                    }
                }
                else if(response is String) {
                    DebugLog.logInfo("delete live classes logins response error", response)
                    showError(response)
                }
            }
            catch (e: Exception) {
                DebugLog.logInfo("delete live classes logins response exception", e.message)
                showError(e.message)
            }
            finally {
                // Runs after every branch, including exceptions, so the loading dialog never stays
                // open after a reply.
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Same request flow as sendDeleteRequest, but on success the value is a JSON array of logins
     * rather than a message.
     */
    private fun sendFetchRequest(params: JSONObject) {
        if(progressDialog != null) {
            progressDialog?.show()
        }

        val url = settings?.zoomLoginUrl!!
        DebugLog.logInfo("get live classes logins request url", url)
        DebugLog.logInfo("get live classes logins request", params.toString())
        val networkService = NetworkServiceImpl.create()
        val delegatingService = DelegatingNetworkService(networkService)
        delegatingService.requestPost(this, url, params) { response ->
            try {
                if(response is JSONObject) {
                    DebugLog.logInfo("get live classes logins response", response.toString())
                    val result = response.opt("ZoomLoginResult") as String
                    val loginResult = CommonUtils.parseStatusResponse(this, result)
                    val status = loginResult.value as String
                    when(loginResult.key) {
                        "success" -> {
                            // An empty payload counts as success with no rows, so nothing is
                            // parsed.
                            if(!TextUtils.isEmpty(status)) {
                                val gson = Gson()
                                val arrayLogin: Array<TeacherMeeting> = gson.fromJson(status, Array<TeacherMeeting>::class.java)
                                // Results are appended to loginList, not swapped in, so the
                                // adapter's list reference stays valid.
                                loginList.addAll(arrayLogin.toList())
                            }
                        }
                        else -> {
                            // No data to parse
                        }
                    }
                    // Runs for both success and non-success keys; refreshList decides whether
                    // anything is redrawn.
                    refreshList()
                }
                else if(response is String) {
                    DebugLog.logInfo("get live classes logins response error", response)
                    showError(response)
                }
            }
            catch (e: Exception) {
                DebugLog.logInfo("get live classes logins response exception", e.message)
                showError(e.message)
            }
            finally {
                progressDialog?.dismiss()
            }
        }
    }


    private fun initViews() {
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        settings = ApiEndpoints.getInstance(this)

        findViewById<RecyclerView>(ViewIds.liveClassesLoginListField).setHasFixedSize(false)
        val itemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // Throws if the divider drawable cannot be loaded.
        val dividerDrawable = ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)!!
        itemDecoration.setDrawable(dividerDrawable)
        findViewById<RecyclerView>(ViewIds.liveClassesLoginListField).addItemDecoration(itemDecoration)

        findViewById<RecyclerView>(ViewIds.liveClassesLoginListField).addOnItemTouchListener(RecyclerItemClickListener(this, findViewById<RecyclerView>(ViewIds.liveClassesLoginListField), object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
            }

            override fun onItemLongClick(view: View, position: Int) {
                // Uses the touched position directly as a loginList index, which holds only while
                // the adapter shows rows in loginList order.
                selectedLogin = loginList[position]
                showDeleteConfirmation()
            }
        }))

        findViewById<Button>(ViewIds.createLiveClassesLoginBtnField).setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                showCreateDialog()
            }
        })

        // Hands over loginList itself, so later additions need only a notify call.
        adapter = LiveClassesLoginAdapter(this, loginList)
        findViewById<RecyclerView>(ViewIds.liveClassesLoginListField).adapter = adapter
    }

    private fun refreshList() {
        // An empty list skips the update, so the view keeps whatever it last displayed.
        if(loginList.isNotEmpty()) {
            adapter?.setDataList(loginList)
            adapter?.notifyDataSetChanged()
        }
    }

    private fun showDeleteConfirmation() {
        if(!isFinishing) {
            // The "delete" tag is what onResult checks for before sending the delete request.
            DialogUtils.showConfirmDialog(this, getString(R.string.live_classes_logins_delete_confirmation_alert), "delete", this)
        }
    }

    private fun showError(message: String?) {
        if(!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    /**
     * Passing this activity as listener lets the dialog's "success_message" result reach onResult,
     * which then removes the row.
     */
    private fun showDeleteSuccess() {
        if(!isFinishing) {
            DialogUtils.showSuccessDialog(this, getString(R.string.live_classes_logins_deleted_successfully), this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(com.britera.sucworld.R.layout.sa_live_classes_login_view)
        DebugLog.logInfo("Activity", "SaLiveClassesLoginView")

        val intent = intent
        val extras = intent.extras
        if(extras != null) {
            organizationCode = extras.getString("OrganizationCode")
            // Unchecked cast; a missing extra yields null, which passes through to the create
            // dialog.
            staffList = extras.getSerializable("StaffList") as MutableList<NamedValue>?
        }

        // Views are built before the network check, so an offline start still shows an empty list
        // and a working create button.
        initViews()
        if(!NetworkUtils.isNetworkAvailable(this)){
            showError(getString(R.string.internet_fail))
            return
        }

        try {
            val requestObject = JSONObject()
            val requestArray = JSONArray()
            requestObject.put("Mode", "GetZoomLoginByOcode")
            requestObject.put("OCODE", organizationCode)
            requestArray.put(requestObject)
            val paramMap = HashMap<String, String>()
            paramMap["ZoomLogin"] = requestArray.toString()
            // Example: with organization code X the body becomes ZoomLogin holding
            // [{"Mode":"GetZoomLoginByOcode","OCODE":"X"}].
            val requestJson = JSONObject(paramMap.toString())
            sendFetchRequest(requestJson)

        } catch (e: Exception) {
            showError(e.message)
        }
    }

    override fun onOkClicked() {
    }

    /**
     * A TeacherMeeting comes from the create dialog. The string "delete" starts the delete
     * request, and "success_message" finishes a delete.
     */
    override fun onResult(result: Any?) {
        if (result is TeacherMeeting) {
            loginList.add(result)
            // the new item is appended at the end of the list
            val position = loginList.size - 1
            // Example: with three rows, the new item lands at index 3 and only that row is
            // inserted.
            adapter?.notifyItemInserted(position)
        } else if (result is String) {
            if (result == "delete") {
                requestDeleteLogin()
            } else if (result == "success_message") {
                // indexOf matches by equals, so the row is found only if selectedLogin equals an
                // entry still in the list; otherwise it returns -1 and nothing is removed.
                val index = loginList.indexOf(selectedLogin)
                if (index > -1) {
                    loginList.removeAt(index)
                    adapter?.notifyItemRemoved(index)
                }
            }
        }
    }
}
