/*
 * Lists the schools assigned to one executive and opens per-school report, basic-info and status
 * dialogs. onCreate prepares the list, reads the UniqueCode extra and requests location, camera
 * and storage permissions; onPermissionsGranted then starts location updates into latitude and
 * longitude and posts the school request, whose Gson result fills schools and builds
 * TodayTasksAdapter2. The adapter and the status dialog are given listener, and the key of the
 * NamedValue they send picks the next step: an entry or exit dialog with the current coordinates,
 * an actions fetch followed by StatusDetailsDialog, or an in-place row update. setupViews must run
 * before any fetch, since it creates appConfig and progressDialog.
 */
package com.britera.sucworld.views

import android.Manifest
import android.app.Dialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.callbacks.LocationListener2
import com.britera.sucworld.models.ActionInfo
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.SchoolInfo
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.services.LocationHelper
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.BasePermissionActivity
import com.britera.sucworld.views.customui.adapters.TodayTasksAdapter2
import com.britera.sucworld.views.customui.dialogs.BasicInfoDetailsDialog
import com.britera.sucworld.views.customui.dialogs.EntryExitReportDialog
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.britera.sucworld.views.customui.dialogs.StatusDetailsDialog
import org.json.JSONArray
import org.json.JSONObject

class FsTodayTaskView : BasePermissionActivity() {

    /**
     * Null until showSchools builds it; updateSchool uses it to refresh a single row.
     */
    private var schoolsAdapter: TodayTasksAdapter2? = null
    private val schools = ArrayList<SchoolInfo>()
    private val actions = ArrayList<ActionInfo>()
    /**
     * Read from the UniqueCode extra, sent as ExecutiveCode in the school request and passed to
     * every dialog; it stays null if the extra is absent.
     */
    private var uniqueCode: String? = null
    private var appConfig: ApiEndpoints? = null
    private var progressDialog: Dialog? = null
    private var locationService: LocationHelper? = null
    /**
     * Both stay 0.0 until the first location callback, so a report dialog opened before then
     * receives 0.0, 0.0.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0

    private fun setupViews() {
        findViewById<RecyclerView>(ViewIds.todayTasksListField).setHasFixedSize(false)
        val dividerItemDecoration = DividerItemDecoration(
            this, LinearLayoutManager.VERTICAL
        )
        dividerItemDecoration.setDrawable(
            ContextCompat.getDrawable(
                this,
                R.drawable.recycler_decoration_divider_three
            )!!
        )
        findViewById<RecyclerView>(ViewIds.todayTasksListField).addItemDecoration(dividerItemDecoration)

        appConfig = ApiEndpoints.getInstance(this)
        // One loading dialog is shared by fetchSchools and fetchActions; each shows it before
        // posting and dismisses it in its finally block.
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
    }

    /**
     * Duplicates are judged by SchoolInfo equals/hashCode. Going through a HashSet does
     * not keep the list order.
     */
    private fun removeDuplicateSchools() {
        val set = HashSet(schools)
        schools.clear()
        schools.addAll(set)
    }

    private fun showSchools() {

        if (schools.isNotEmpty()) {

            // Deduplication runs before the adapter is created, so the adapter and later indexOf
            // lookups see the reordered, duplicate-free list.
            removeDuplicateSchools()
            val contacts = schools

            schoolsAdapter = TodayTasksAdapter2(this, contacts, listener)
            findViewById<RecyclerView>(ViewIds.todayTasksListField).adapter = schoolsAdapter
        } else {
            showMessage(getString(R.string.no_schools_available))
        }
    }

    private fun updateSchool(schoolInfo: SchoolInfo) {

        // indexOf matches by SchoolInfo equals, so the incoming object need not be the stored
        // instance; only actionStatus and actionDate are copied onto the stored one, and a school
        // not in the list is ignored.
        val position = schools.indexOf(schoolInfo)
        if (position > -1) {
            val schoolInfo1 = schools[position]
            schoolInfo1.actionStatus = schoolInfo.actionStatus
            schoolInfo1.actionDate = schoolInfo.actionDate
            schools[position] = schoolInfo1
            schoolsAdapter?.notifyItemChanged(position)
        }
    }

    private fun fetchSchools(request: JSONObject) {
        val url = appConfig?.psExecutiveUrl

        DebugLog.logInfo("get today status list details url ", url)
        DebugLog.logInfo("get today status list details request ", request.toString())

        val service = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        service.requestPost(this, url, request) { result ->

            try {

                when (result) {
                    is JSONObject -> {

                        DebugLog.logInfo(
                            "get today status list details response",
                            result.toString()
                        )

                        val output = result.optString("PSExecutiveResult")
                        val jsonKeyValue = CommonUtils.parseStatusResponse(this, output)

                        // The cast runs before the status check, so a value that is not a String
                        // throws and ends in the catch's showMessage.
                        val response = jsonKeyValue.value as String

                        if (jsonKeyValue.key == "success" && TextUtils.isEmpty(response)
                                .not()
                        ) {

                            val contacts = Gson().fromJson(
                                response,
                                Array<SchoolInfo>::class.java
                            ).toList()

                            schools.addAll(contacts)
                        }

                        // This is called even when the status is not success; the empty list then
                        // produces the no-schools message, whose OK finishes the screen.
                        showSchools()
                    }
                    is String -> {
                        DebugLog.logDebug("get today status list details Response error", result)
                        showMessage(result)
                    }
                }
            } catch (ex: Exception) {
                DebugLog.logDebug(
                    "get today status list details Response Exception",
                    ex.message
                )
                showMessage(ex.message)

            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    private fun startActionsLoad(schoolInfo: SchoolInfo) {

        if (NetworkUtils.isNetworkAvailable(this)) {

            try {
                val requestParams1 = JSONObject()
                val requestArray1 = JSONArray()

                // The actions request carries only Mode and no school fields, so it is the same
                // for every school; schoolInfo is only carried through to the dialog.
                requestParams1.put("Mode", "GetFEActions")
                requestArray1.put(requestParams1)
                val requestObject = HashMap<String, String>()
                requestObject["Action"] = requestArray1.toString()
                fetchActions(schoolInfo, JSONObject(requestObject.toString()))
            } catch (ex: Exception) {
                // Errors here go to showAlert with no listener. showMessage would pass the
                // listener, whose onOkClicked finishes the screen.
                showAlert(ex.message)
            }
        } else {
            showAlert(getString(R.string.internet_fail))
        }
    }

    private fun showActionsDialog(schoolInfo: SchoolInfo) {

        if (actions.isNotEmpty()) {

            val dialog = StatusDetailsDialog.create(uniqueCode, schoolInfo, actions)
            // The dialog reports through the same listener, so its results go through the same key
            // dispatch as the adapter's.
            dialog.setResultListener(listener)
            dialog.show(
                supportFragmentManager,
                "Show Dialog"
            )

        } else {
            showAlert(getString(R.string.no_actions_found))
        }
    }

    private fun fetchActions(schoolInfo: SchoolInfo, request: JSONObject) {

        // Cleared before each request so the dialog lists only the latest response's actions; a
        // non-success response leaves it empty, which showActionsDialog reports as no actions
        // found.
        actions.clear()
        val url = appConfig?.actionUrl

        DebugLog.logInfo("get actions list url ", url)
        DebugLog.logInfo("get actions list request ", request.toString())

        val service = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        service.requestPost(this, url!!, request) { result ->

            try {

                when (result) {

                    is JSONObject -> {

                        DebugLog.logInfo("get actions list response", result.toString())

                        val output = result.optString("ActionResult")
                        val jsonKeyValue = CommonUtils.parseStatusResponse(this, output)
                        val response = jsonKeyValue.value as String

                        if (jsonKeyValue.key == "success" && TextUtils.isEmpty(response).not()) {

                            val contacts = Gson().fromJson(
                                response,
                                Array<ActionInfo>::class.java
                            ).toList()

                            actions.addAll(contacts)
                        }

                        showActionsDialog(schoolInfo)
                    }
                    is String -> {
                        DebugLog.logDebug("get actions list Response error", result)
                        showAlert(result)
                    }
                }
            } catch (ex: Exception) {
                DebugLog.logDebug(
                    "get actions list Response Exception",
                    ex.message
                )
                showAlert(ex.message)

            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Passes listener, so OK finishes the activity; it serves the school-loading path, while
     * action errors go to showAlert, which is given no listener.
     */
    private fun showMessage(message: String?) {
        if (!isFinishing) {
            DialogUtils.showOkDialog(this, message, listener)
        }
    }

    private fun showAlert(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    private fun showActionDialog(type: Int, schoolInfo: SchoolInfo) {

        // type is 1 for entry and 2 for exit, as chosen in listener; the coordinates are the
        // values at the moment the dialog opens and are not updated afterwards.
        EntryExitReportDialog.newInstance(
            uniqueCode,
            schoolInfo, type, latitude, longitude
        )
            .show(supportFragmentManager, "Show Dialog")
    }

    private fun showLocationDialog(schoolInfo: SchoolInfo) {
        BasicInfoDetailsDialog.newInstance(
            uniqueCode,
            schoolInfo, latitude, longitude
        ).show(supportFragmentManager, "Show Dialog")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fs_today_task_view)

        DebugLog.logInfo("Activity", "FsTodayTaskView")

        setupViews()

        val extras = intent.extras
        if (extras != null) {
            uniqueCode = extras.getString("UniqueCode")
        }

        // Request code 100 is not checked again: onPermissionsGranted ignores its requestCode, and
        // loading starts only from that callback.
        requestPermissionsIfNeeded(
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ), R.string.runtime_permissions_txt, 100
        )
    }

    /**
     * Dispatches dialog and adapter results by NamedValue key. Every branch casts the value to
     * SchoolInfo, so any other value type throws ClassCastException.
     */
    private val listener = object : LoadListener {

        override fun onOkClicked() {
            finish()
        }

        override fun onResult(result: Any?) {

            var key = ""
            when (result) {

                is NamedValue -> key = result.key

            }

            // Keys are compared with the current string resources for entry, exit, basic info and
            // status; for example a NamedValue whose key equals getString(R.string.exit) opens the
            // report dialog with type 2.
            if (key == getString(R.string.entry)) {
                showActionDialog(1, (result as NamedValue).value as SchoolInfo)
            } else if (key == getString(R.string.exit)) {
                showActionDialog(2, (result as NamedValue).value as SchoolInfo)
            } else if (key == getString(R.string.basic_info)) {
                showLocationDialog((result as NamedValue).value as SchoolInfo)
            } else if (key == getString(R.string.status)) {
                startActionsLoad((result as NamedValue).value as SchoolInfo)
            } else {
                // UpdateStatus is a fixed literal, not a resource, and patches the matching row
                // through updateSchool.
                if (key == "UpdateStatus") {
                    updateSchool((result as NamedValue).value as SchoolInfo)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // locationService is null unless onPermissionsGranted ran, so the safe call then skips
        // disconnecting.
        locationService?.disconnect()
    }

    override fun onPermissionsGranted(requestCode: Int) {
        // Each call replaces locationService with a fresh LocationHelper.create result; its
        // callback only stores coordinates, and the school fetch below does not wait for a fix.
        locationService = LocationHelper.create(this)
        locationService?.initServices()
        locationService?.setLocationListener(object : LocationListener2 {

            override fun onLocationChanged(
                latitude: Double,
                longitude: Double
            ) {
                this@FsTodayTaskView.latitude = latitude
                this@FsTodayTaskView.longitude = longitude
            }
        })

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {

                val requestParams = JSONObject()
                val requestArray = JSONArray()

                // The request is one array element with the mode and the executive code, stored
                // under PSExecutive; the map's toString form is parsed back into a JSONObject, and
                // any failure goes to the catch.
                requestParams.put("Mode", "GetSchoolsByExecutiveCode")
                requestParams.put("ExecutiveCode", uniqueCode)
                requestArray.put(requestParams)

                val requestObject = HashMap<String, String>()
                requestObject["PSExecutive"] = requestArray.toString()
                fetchSchools(JSONObject(requestObject.toString()))
                return
            } catch (ex: Exception) {
                showMessage(ex.message)
                return
            }
        }

        // Reached only when no network is available; its OK press finishes the screen.
        showMessage(getString(R.string.internet_fail))
    }
}
