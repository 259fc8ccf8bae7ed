/*
 * Shows a list of schools passed in through the launching intent, lets the user change each
 * school's courier, WhatsApp, call or in-process status, and refreshes the affected rows. One
 * listener instance receives row taps from the adapter and results from both status dialogs, and
 * dispatches on the event key. Courier and WhatsApp changes go through a yes/no confirmation, then
 * a JSON post to the pre-sales endpoint, then an in-place update of the shared school model. The
 * field statusMode is written when a row is tapped and read again while building the request and
 * handling its response, so those three steps share one mode value.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.SchoolInfo
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.SchoolStatusAdapter
import com.britera.sucworld.views.customui.dialogs.ChangeCallStatusDialog
import com.britera.sucworld.views.customui.dialogs.ChangeInProcessStatusDialog
import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity expects the extras "UniqueCode" and "OrganizationsStatusList" (a serializable
 * list); without a non-empty list it closes itself after an OK dialog.
 */
class DtOrganizationStatusListView : AppCompatActivity() {

    /**
     * The same list object is handed to the adapter, so its indices match adapter positions, which
     * refreshSchoolRow relies on.
     */
    private var organizationsStatusList: MutableList<*>? = null
    private var statusAdapter: SchoolStatusAdapter? = null
    /**
     * Sent as both ExecutiveCode and CreatedBy in status requests and passed to both status
     * dialogs.
     */
    private var uniqueCode: String? = null
    /**
     * Assigned in setupStatusList during onCreate; postStatusChange applies a non-null assertion
     * to it, so it must be set before any post.
     */
    private var statusUrl: String? = null
    private var progressDialog: Dialog? = null
    // Which status is being changed: 1 = courier, 2 = WhatsApp
    private var statusMode: Int = -1
    
    /**
     * One shared instance is given to the adapter and to both dialogs, so every status event ends
     * up in the same onResult.
     */
    private val statusListener = StatusActionListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dt_organization_status_list_view)
        DebugLog.logInfo("Activity", "DtOrganizationStatusListView")
        // Runs before the extras are read, so the recycler is decorated and statusUrl is set even
        // when the list turns out empty.
        setupStatusList()
        if (intent.extras != null) {
            val extras = intent.extras
            uniqueCode = extras!!.getString("UniqueCode")
            organizationsStatusList = extras.getSerializable("OrganizationsStatusList") as MutableList<*>
        }
        // A missing list counts as size 0. Both a missing and an empty list lead to the OK dialog,
        // whose button finishes the activity.
        if ((organizationsStatusList?.size ?: 0) > 0) {
            statusAdapter = SchoolStatusAdapter(this, organizationsStatusList as List<Any>?, statusListener)
            val statusListRecyclerView = findViewById<RecyclerView>(ViewIds.statusListField)
            statusListRecyclerView.setAdapter(statusAdapter)
        } else {
            DialogUtils.showOkDialog(this, getString(R.string.no_schools_available), object : LoadListener {
                override fun onOkClicked() {
                    finish()
                }

                override fun onResult(result: Any?) {
                }
            })
        }
    }

    /**
     * Keys not listed below, and results that are not NamedValue, are ignored. The call and
     * in-process dialogs report back through the "Update" keys, which only redraw the row.
     */
    private inner class StatusActionListener : LoadListener {
        override fun onOkClicked() {
        }

        override fun onResult(result: Any?) {
            if (result is NamedValue) {
                when (result.key) {
                    "CourierStatus" -> {
                        val school = result.value as SchoolInfo
                        // Set before the confirmation opens because submitStatusUpdate and the
                        // response handler read it later, not at tap time.
                        statusMode = 1
                        showConfirmation(getString(R.string.change_courier_status), school)
                    }
                    "WhatsAppStatus" -> {
                        val school = result.value as SchoolInfo
                        statusMode = 2
                        showConfirmation(getString(R.string.change_whatsapp_status), school)
                    }
                    "CallStatus" -> {
                        showCallStatusDialog(result.value as SchoolInfo)
                    }
                    "InProcessStatus" -> {
                        showInProcessStatusDialog(result.value as SchoolInfo)
                    }
                    "UpdateCallStatus" -> {
                        refreshSchoolRow((result.value as SchoolInfo).schoolId)
                    }
                    "UpdateInProcessStatus" -> {
                        refreshSchoolRow((result.value as SchoolInfo).schoolId)
                    }
                    "DialNumber" -> {
                        val phoneNumber = result.value as String
                        // An empty or null number opens no dialer.
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            AppUtils.dialPhone(this@DtOrganizationStatusListView, phoneNumber)
                        }
                    }
                }
            }
        }
    }

    private fun showCallStatusDialog(school: SchoolInfo) {
        // Skips showing the dialog while the activity is closing.
        if (!isFinishing) {
            ChangeCallStatusDialog.FACTORY.newInstance(uniqueCode, school).apply {
                setStatusListener(this@DtOrganizationStatusListView.statusListener)
                show(this@DtOrganizationStatusListView.supportFragmentManager, "Show Call Status")
            }
        }
    }

    private fun showInProcessStatusDialog(school: SchoolInfo) {
        if (!isFinishing) {
            ChangeInProcessStatusDialog.create(uniqueCode, school).apply {
                setListener(this@DtOrganizationStatusListView.statusListener)
                show(this@DtOrganizationStatusListView.supportFragmentManager, "Show In Process Status")
            }
        }
    }

    /**
     * Builds one request object inside a one-element array. With statusMode 1 the object carries
     * CourierStatus 1 and WhatsAppStatus 0. Any other mode value carries CourierStatus 0 and
     * WhatsAppStatus 1. CallStatus and SaleProgressStatus are always 0.
     */
    private fun submitStatusUpdate(school: SchoolInfo) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val request = JSONObject()
                val jsonArray = JSONArray()
                request.put("Mode", "PreSalesTransaction")
                
                if (statusMode == 1) {
                    request.put("CourierStatus", 1)
                    request.put("WhatsAppStatus", 0)
                } else {
                    request.put("CourierStatus", 0)
                    request.put("WhatsAppStatus", 1)
                }
                
                request.put("SchoolId", school.schoolId)
                request.put("ExecutiveCode", uniqueCode)
                request.put("CallStatus", 0)
                request.put("SaleProgressStatus", 0)
                request.put("CreatedBy", uniqueCode)
                jsonArray.put(request)

                val parameters = HashMap<String, String>()
                // The array is sent as a string under the single key PreSales.
                parameters["PreSales"] = jsonArray.toString()
                val requestData = JSONObject(parameters.toString())
                postStatusChange(requestData, school)
                
            } catch (e: Exception) {
                // Any exception while building the request shows its message, and nothing is
                // posted.
                showErrorMessage(e.message)
            }
        } else {
            // Without a network connection no request is made, and the user sees the internet
            // failure message.
            showErrorMessage(getString(R.string.internet_fail))
        }
    }

    private fun postStatusChange(data: JSONObject, school: SchoolInfo) {
        DebugLog.logInfo("change courier or whats app status details url ", statusUrl)
        DebugLog.logInfo("change courier or whats app status details request ", data.toString())
        DelegatingNetworkService(NetworkServiceImpl.create()).apply {
            progressDialog?.show()
            // The callback receives either a JSONObject response or a String error text. Other
            // result types fall through without a message, but the finally block still runs.
            requestPost(this@DtOrganizationStatusListView, statusUrl!!, data) { result: Any? ->
                try {
                    when (result) {
                        is JSONObject -> {
                            DebugLog.logInfo("change courier or whats app status details response", result.toString())
                            // optString gives an empty string when PreSalesResult is absent, and
                            // that string is then parsed the same way.
                            val parsedResponse = result.optString("PreSalesResult")
                            val statusResponse = CommonUtils.parseStatusResponse(this@DtOrganizationStatusListView, parsedResponse)
                            val statusMessage = statusResponse.value as String
                            // Only a "success" key sets the flag on the shared model and refreshes
                            // the row. Any other key shows the parsed message instead.
                            if (statusResponse.key == "success") {
                                // Mutates the SchoolInfo object held in organizationsStatusList,
                                // so the row shows the new flag when the adapter rebinds it.
                                if (statusMode == 1) school.courierStatus = 1 else school.whatsAppStatus = 1
                                refreshSchoolRow(school.schoolId)
                            } else {
                                showErrorMessage(statusMessage)
                            }
                        }
                        is String -> {
                            DebugLog.logDebug("change courier or whats app status details Response error", result.toString())
                            showErrorMessage(result)
                        }
                    }
                } catch (ex: Exception) {
                    DebugLog.logDebug("change courier or whats app status details Response Exception", ex.message)
                    showErrorMessage(ex.message)
                } finally {
                    // Runs on every outcome, including the error branches and exceptions.
                    progressDialog?.dismiss()
                }
            }
        }
    }

    private fun setupStatusList() {
        // The list size is not fixed, so the RecyclerView does not assume a constant layout size.
        findViewById<RecyclerView>(ViewIds.statusListField).setHasFixedSize(false)
        // Vertical, giving horizontal dividers between rows.
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider_three)!!
        dividerItemDecoration.setDrawable(drawable)
        findViewById<RecyclerView>(ViewIds.statusListField)
            .addItemDecoration(dividerItemDecoration)
        // The endpoint is read once here and reused for every status post.
        statusUrl = ApiEndpoints.getInstance(this).preSalesUrl
    }

    private fun showConfirmation(message: String, school: SchoolInfo) {
        if (!isFinishing) {
            DialogUtils.showYesNoDialog(this, message, object : LoadListener {
                override fun onOkClicked() {
                }

                override fun onResult(result: Any?) {
                    // Only the exact string "ok" submits the change. Any other result leaves the
                    // status and statusMode untouched.
                    if (result is String && result == "ok") {
                        submitStatusUpdate(school)
                    }
                }
            })
        }
    }

    private fun showErrorMessage(msg: String?) {
        // Alerts are skipped while finishing, so errors that arrive late are dropped silently.
        if (!isFinishing) {
            DialogUtils.showAlert(this, msg)
        }
    }

    /**
     * Does a linear scan over the list. A null list, or no matching id, results in no
     * notifications.
     */
    private fun refreshSchoolRow(schoolId: String) {
        // Every entry with a matching id is refreshed, not only the first. Entries that are not
        // SchoolInfo are skipped.
        organizationsStatusList?.withIndex()?.forEach { (index, obj) ->
            if (obj is SchoolInfo && obj.schoolId == schoolId) {
                statusAdapter?.notifyItemChanged(index)
            }
        }
    }
}
