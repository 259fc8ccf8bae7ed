/*
 * Shows a list of organization records received through intent extras, with a search box that
 * filters the adapter, and handles what the user picks from the list. Taps from the adapter and
 * from the status dialog both arrive at one listener, which opens entry, exit or basic-info
 * dialogs, starts an actions request, or writes back an updated status. The actions path runs in
 * order: loadActions builds the request, requestActions posts it and fills the shared actions
 * list, then showActionsDialog opens the dialog. Once permissions are granted, location updates
 * keep latitude and longitude current, and every dialog receives those values.
 */
package com.britera.sucworld.views

import android.Manifest
import android.app.Dialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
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
import com.britera.sucworld.views.customui.adapters.OrganizationsAdapter
import com.britera.sucworld.views.customui.dialogs.BasicInfoDetailsDialog
import com.britera.sucworld.views.customui.dialogs.EntryExitReportDialog
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.britera.sucworld.views.customui.dialogs.StatusDetailsDialog
import org.json.JSONArray
import org.json.JSONObject

class FsOrganizationDetailsListView : BasePermissionActivity() {
    /**
     * Read from the "UniqueCode" extra and passed unchanged to every dialog this screen opens.
     */
    private var uniqueCode: String? = null
    /**
     * Raw deserialized extra; onCreate copies only the SchoolInfo elements into organizations.
     */
    private var organizationsStatusList: List<*>? = null
    private var adapter: OrganizationsAdapter? = null
    /**
     * Stays 0.0, like longitude, until the first location callback arrives, so a dialog opened
     * earlier receives 0.0, 0.0.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var locationService: LocationHelper? = null
    private var serverConfig: ApiEndpoints? = null
    private var progressDialog: Dialog? = null
    private val organizationsListField by lazy { findViewById<RecyclerView>(ViewIds.organizationsListField) }
    private val searchViewField by lazy { findViewById<SearchView>(ViewIds.searchViewField) }
    /**
     * The adapter is given this same list, so updateOrganization and the search reset both act on
     * the list that is displayed.
     */
    private val organizations = ArrayList<SchoolInfo>()
    /**
     * Shared between requestActions, which clears and refills it, and showActionsDialog, which
     * reads it.
     */
    private val actions = ArrayList<ActionInfo>()

    /**
     * Passed to both the adapter and StatusDetailsDialog, so both send results here as NamedValue
     * pairs; any other type is ignored.
     */
    private val actionListener = object : LoadListener {
        override fun onOkClicked() {
        }

        override fun onResult(respObject: Any?) {
            if (respObject !is NamedValue) return

            val resp = respObject
            if (resp.key == getString(R.string.entry)) {
                // Mode 1 means entry and mode 2 means exit when passed to EntryExitReportDialog.
                showModeDialog(1,resp.value as SchoolInfo)

            } else if (resp.key == getString(R.string.exit)) {
                showModeDialog(2,resp.value as SchoolInfo)

            } else if (resp.key == getString(R.string.basic_info)) {
                showEntryDialog(resp.value as SchoolInfo)

            } else if (resp.key == getString(R.string.status)) {
                loadActions(resp.value as SchoolInfo)

            } else if (resp.key == "UpdateStatus") {
                updateOrganization(resp.value as SchoolInfo)

            }
        }
    }

    private fun showEntryDialog(value: SchoolInfo) {
        val dialog = BasicInfoDetailsDialog.newInstance(uniqueCode, value,latitude,longitude)
        dialog.show(supportFragmentManager, "Show Dialog")
    }

    private fun showModeDialog(entryMode:Int,value: SchoolInfo) {
        val dialog = EntryExitReportDialog.newInstance(uniqueCode, value,entryMode,latitude,longitude)
        dialog.show(supportFragmentManager, "Show Dialog")
    }

    private fun requestActions(schoolInfo: SchoolInfo, actionParam: JSONObject) {
        actions.clear()
        val url = serverConfig?.actionUrl
        DebugLog.logInfo("get actions list url ", url)
        DebugLog.logInfo("get actions list request ", actionParam.toString())

        val delegatingApis = DelegatingNetworkService(NetworkServiceImpl.create())

        progressDialog?.show()

        // The url!! call sits outside the try block, so a missing actionUrl is not caught or
        // reported there.
        delegatingApis.requestPost(this@FsOrganizationDetailsListView, url!!, actionParam , { response ->
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("get actions list response", response.toString())
                    val actionsResult = response.optString("ActionResult")
                    val respData = CommonUtils.parseStatusResponse(this@FsOrganizationDetailsListView, actionsResult)
                    // If this cast fails, the exception goes to the catch branch and its message
                    // is shown to the user.
                    val message = respData.value as String
                    // Any result other than a success with a non-empty message leaves actions
                    // empty, and showActionsDialog then shows no_actions_found.
                    if (respData.key == "success" && !TextUtils.isEmpty(message)) {
                        val paramsList = Gson().fromJson(message, Array<ActionInfo>::class.java).toList()
                        actions.addAll(paramsList)
                    }
                    // Called even when parsing yields nothing, so the user always sees either the
                    // dialog or a message after a JSONObject response.
                    showActionsDialog(schoolInfo)
                } else if (response is String) {
                    DebugLog.logDebug("get actions list Response error", response)

                    showMessage(response)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("get actions list Response Exception", ex.message)
                showMessage(ex.message)

            } finally {
                // Runs on success, error and exception alike, balancing the show() call made
                // before the post.
                progressDialog?.dismiss()
            }
        })
    }

    private fun showActionsDialog(schoolInfo: SchoolInfo) {
        if (actions.isNotEmpty()){
            val dialog = StatusDetailsDialog.create(uniqueCode, schoolInfo, actions)
            dialog.setResultListener(actionListener)
            dialog.show(supportFragmentManager, "Show Dialog")
        }else{
            showMessage(getString(R.string.no_actions_found))
        }

    }


    private fun setupViews() {
        organizationsListField.setHasFixedSize(false)
        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val verticalDivider = ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider_three)
        // The !! throws if the divider drawable resource cannot be loaded.
        dividerItemDecoration.setDrawable(verticalDivider!!)
        organizationsListField.addItemDecoration(dividerItemDecoration)

        // Must be set before any actions request, because requestActions reads actionUrl from it.
        serverConfig = ApiEndpoints.getInstance(this@FsOrganizationDetailsListView)
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)

        //Filter list
        searchViewField.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Filtering runs only on submit. Clearing the text restores the full list.
            override fun onQueryTextSubmit(searchText: String): Boolean {
                if (searchText.isNotEmpty()) {
                    adapter?.filter?.filter(searchText)
                } else {
                    // Resetting to the full organizations list undoes an earlier filter.
                    adapter?.updateFilteredItems(organizations)
                    adapter?.notifyDataSetChanged()
                }
                // Returning false lets SearchView carry out its default submit handling.
                return false
            }

            override fun onQueryTextChange(p0: String?): Boolean {
                if (p0.isNullOrEmpty()) {
                    adapter?.updateFilteredItems(organizations)
                    adapter?.notifyDataSetChanged()
                }
                return false
            }
        })
    }


    /**
     * The requestCode is not checked, so any granted request starts location updates.
     */
    override fun onPermissionsGranted(requestCode: Int) {
        locationService = LocationHelper.create(this@FsOrganizationDetailsListView)
        locationService?.initServices()
        locationService?.setLocationListener(object : LocationListener2 {
            override fun onLocationChanged(latitude: Double, longitude: Double) {
                // Each update overwrites the stored coordinates, and dialogs opened later read the
                // newest values.
                this@FsOrganizationDetailsListView.latitude = latitude
                this@FsOrganizationDetailsListView.longitude = longitude
            }
        })
    }

    private fun showMessage(message:String?){
        // Skips the alert while the activity is finishing, so a late network callback does not try
        // to show it on a closing screen.
        if (!isFinishing) {
            DialogUtils.showAlert(this@FsOrganizationDetailsListView, message)
        }
    }

    private fun loadActions(organizationInfo: SchoolInfo) {
        // Stays null only on the dispatch path, which returns before showMessage.
        var errorMsg : String?=null
        if (NetworkUtils.isNetworkAvailable(this@FsOrganizationDetailsListView)) {
            try {
                val actionParam = JSONObject()
                val actions = JSONArray()
                actionParam.put("Mode", "GetFEActions")
                actions.put(actionParam)

                val mapParams = HashMap<String, String>()
                // For example, this stores Action -> [{"Mode":"GetFEActions"}], and toString then
                // gives {Action=[{"Mode":"GetFEActions"}]}.
                mapParams["Action"] = actions.toString()

                // JSONObject accepts the map's "key=value" form
                val reqParams = JSONObject(mapParams.toString())

                requestActions(organizationInfo, reqParams)

                // Returns early so that the showMessage call below runs only after an exception or
                // when there is no network.
                return

            } catch (ex: Exception) {
                errorMsg = ex.message
            }

        } else {
            errorMsg = getString(R.string.internet_fail)
        }

        showMessage(errorMsg)
    }

    private fun updateOrganization(value: SchoolInfo) {
        // Matching relies on SchoolInfo's equals, so a value that is not equal to any listed item
        // changes nothing.
        val index = organizations.indexOf(value)
        if (index>-1){
            val school = organizations[index]
            school.actionStatus = value.actionStatus
            organizations[index] = school
            // Only the changed row is refreshed; the other rows are not rebound.
            adapter?.notifyItemChanged(index)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fs_organizations_list_view)

        DebugLog.logInfo("Activity","FsOrganizationDetailsListView")

        // Runs before the extras are read, so the views, serverConfig and progressDialog exist
        // before the adapter is attached.
        setupViews()

        val intent = intent
        val bundle = intent.extras

        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode")
            // This cast throws if the extra is missing or is not a MutableList.
            organizationsStatusList = bundle.getSerializable("OrganizationsStatusList") as MutableList<*>
        }

        // Permissions are requested only when at least one element came in; otherwise the user is
        // shown a dialog and the screen closes.
        if ((organizationsStatusList?.size ?: 0) > 0) {
            organizationsStatusList?.forEach {
                if (it is SchoolInfo) {
                    organizations.add(it)
                }
            }

            adapter = OrganizationsAdapter(this@FsOrganizationDetailsListView, organizations, actionListener)
            organizationsListField.adapter = adapter

            // Requests location, camera and storage permissions together under request code 100.
            requestPermissionsIfNeeded(
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.CAMERA,Manifest.permission.READ_EXTERNAL_STORAGE),R.string.runtime_permissions_txt, 100)
        }
        else{
            DialogUtils.showOkDialog(this@FsOrganizationDetailsListView, getString(R.string.no_schools_available), object : LoadListener {
                override fun onResult(respObject: Any?) {
                }

                override fun onOkClicked() {
                    // The activity closes from onOkClicked, while onResult does nothing.
                    finish()
                }
            })
        }
    }
}
