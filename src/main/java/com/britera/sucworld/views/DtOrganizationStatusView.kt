/*
 * Lets the user pick a state, a district and a From–To range, then fetches the matching schools
 * and opens them in DtOrganizationStatusListView. onCreate runs setupViews first, because that
 * sets the url and progress dialog every request reads, then posts a States request. requestStates
 * fills states, and picking a state loads districts through loadDistricts and requestDistricts.
 * Each request wraps a Mode-keyed object in a JSON array under PreSales, posts it and reads
 * PreSalesResult through CommonUtils.parseStatusResponse before Gson turns the value into models.
 * submitSelected checks the inputs and posts SchoolList, and a non-empty answer is sorted and
 * handed on with the unique code.
 */
package com.britera.sucworld.views

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.District2
import com.britera.sucworld.models.SchoolInfo
import com.britera.sucworld.models.StateInfo
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.utils.ObjectCache
import com.britera.sucworld.views.customui.BasePermissionActivity
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import java.util.Collections
import org.json.JSONArray
import org.json.JSONObject

class DtOrganizationStatusView : BasePermissionActivity(), LoadListener {
    /**
     * Read from the launching intent and passed to the school list screen, and may stay null when
     * the intent has no extras.
     */
    private var uniqueCode: String? = null
    private var progressDialog: Dialog? = null
    private var url: String? = null
    private var statesAdapter: TextArrayAdapter? = null
    private var districtsAdapter: TextArrayAdapter? = null
    /**
     * Holds the district spinner's current item: the prompt String, a District2, or null after
     * requestDistricts resets it and before the spinner reports a selection.
     */
    private var selectedDistrict: Any? = null
    /**
     * Filled once by requestStates. It is not cleared, so a second States request would append to
     * the earlier results.
     */
    private val states: MutableList<Any> = ArrayList()
    /**
     * Shares its contents with districtsAdapter. Index 0 is the prompt String whenever districts
     * are shown, and the rest are District2 items.
     */
    private val districts: MutableList<Any> = ArrayList()
    /**
     * Stays -1 until a StateInfo is picked, and that value goes into the District and SchoolList
     * requests unchanged.
     */
    private var selectedStateId = -1
    private val schoolsStatusList = ArrayList<SchoolInfo>()

    private fun loadDistricts() {
        // With no network the user only sees an alert and keeps the screen, so they can pick the
        // state again to retry.
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val orderObj = JSONObject()
                val array = JSONArray()
                orderObj.put("Mode", "District")
                orderObj.put("StateID", selectedStateId)
                array.put(orderObj)
                val orderMap = HashMap<String, String>()
                val encryptedOrderObj = array.toString()
                orderMap["PreSales"] = encryptedOrderObj
                // The map's string form is parsed back into a JSONObject, giving a body whose only
                // key is PreSales.
                val data = JSONObject(orderMap.toString())
                requestDistricts(data)
            } catch (e: Exception) {
                showMessage(e.message)
            }
        } else {
            val noInternetMsg = getString(R.string.internet_fail)
            showMessage(noInternetMsg)
        }
    }

    private fun clearDistricts() {
        // This also removes the prompt, so the district spinner stays empty until a new response
        // adds it back.
        districts.clear()
        districtsAdapter?.notifyDataSetChanged()
    }

    private fun populateDistricts() {
        if (districts.isNotEmpty()) {
            // Sorting happens before the prompt is inserted, so the sort cannot move the prompt
            // away from index 0.
            Collections.sort(districts, MultiTypeComparator())
            val prompt = getString(R.string.select)
            // The prompt is a String at index 0, and submitSelected relies on that type to tell
            // "nothing chosen" apart from a District2.
            districts.add(0, prompt)
            districtsAdapter?.setItems(districts)
            districtsAdapter?.notifyDataSetChanged()
        } else {
            // This branch also covers a failed response, because requestDistricts calls
            // populateDistricts even when the key is not success, and the list is then empty.
            showMessage(getString(R.string.no_district_available))
        }
    }

    private fun requestDistricts(data: JSONObject) {
        clearDistricts()
        // Resetting the selection keeps a district from the previously chosen state out of the
        // next SchoolList request.
        selectedDistrict = null
        DebugLog.logInfo("get districts list url ", url)
        DebugLog.logInfo("get districts list request ", data.toString())
        val service = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        // The callback gets either a JSONObject or a String error. Any other type does nothing
        // except close the dialog.
        service.requestPost(this, url!!, data) { res: Any? ->
            try {
                if (res is JSONObject) {
                    DebugLog.logInfo("get districts list response", res.toString())
                    val encryptedResponse = res.optString("PreSalesResult")
                    val response = CommonUtils.parseStatusResponse(this, encryptedResponse)
                    // If the parsed value is not a String, the cast throws and the catch shows the
                    // exception message.
                    val decryptedResponse = response.value as String
                    if (response.key == "success") {
                        if (!TextUtils.isEmpty(decryptedResponse)) {
                            val districtsList = Gson().fromJson(decryptedResponse, Array<District2>::class.java)
                            districts.addAll(districtsList.toList())
                        }
                    }
                    populateDistricts()
                } else if (res is String) {
                    DebugLog.logDebug("get districts list Response error", res)
                    showMessage(res)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get districts list Response Exception", e.message)
                showMessage(e.message)
            } finally {
                // In finally, the dialog is dismissed whether the branches succeed, throw or match
                // neither type.
                progressDialog?.dismiss()
            }
        }
    }

    private fun submitSelected() {
        // Hides the keyboard first, so a validation alert is not shown behind the soft keyboard.
        AppUtils.hideKeyboard(this, findViewById(ViewIds.submitBtnField))
        if (selectedDistrict is String) {
            val message = getString(R.string.please_select_district)
            showMessage(message)
        } else {
            // Stays -1 when the selection is neither the prompt nor a District2, for example
            // while selectedDistrict is still null.
            var district = -1
            var range1 = 0
            var range2 = 0
            val range1Str = findViewById<EditText>(ViewIds.fromField).text.toString().trim()
            // An empty From field only sets an error on that field, and the To field is not
            // checked until From has text.
            if (TextUtils.isEmpty(range1Str)) {
                findViewById<EditText>(ViewIds.fromField).error = getString(R.string.from_cannot_be_empty)
            } else {
                val range2Str = findViewById<EditText>(ViewIds.toField).text.toString().trim()
                if (TextUtils.isEmpty(range2Str)) {
                    findViewById<EditText>(ViewIds.toField).error = getString(R.string.to_cannot_be_empty)
                } else {
                    range1 = CommonUtils.parseDigitsInt(range1Str)
                    range2 = CommonUtils.parseDigitsInt(range2Str)
                    // Equal bounds are accepted: From 5 and To 5 sends the request, while
                    // From 10 and To 5 shows the message.
                    if (range1 > range2) {
                        showMessage(getString(R.string.to_value_should_greater_than_or_equal_to_from_value))
                    } else {
                        if (selectedDistrict is District2) {
                            district = (selectedDistrict as District2).districtCode
                        }
                        if (NetworkUtils.isNetworkAvailable(this)) {
                            try {
                                val orderObj = JSONObject()
                                val array = JSONArray()
                                orderObj.put("Mode", "SchoolList")
                                orderObj.put("StateID", selectedStateId)
                                orderObj.put("DistrictId", district)
                                orderObj.put("Range1", range1)
                                orderObj.put("Range2", range2)
                                array.put(orderObj)
                                val orderMap = HashMap<String, String>()
                                val encryptedOrderObj = array.toString()
                                orderMap["PreSales"] = encryptedOrderObj
                                val data = JSONObject(orderMap.toString())
                                requestSchoolsStatus(data)
                            } catch (e: Exception) {
                                // A failure while building the request closes the screen, while a
                                // missing network only shows an alert.
                                showErrorAndFinish(e.message)
                            }
                        } else {
                            val noInternetMsg = getString(R.string.internet_fail)
                            showMessage(noInternetMsg)
                        }
                    }
                }
            }
        }
    }

    private fun setupViews() {
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        // Every request posts to this one URL and is told apart only by the Mode field in its
        // body.
        url = ApiEndpoints.getInstance(this).preSalesUrl

        findViewById<Spinner>(ViewIds.statesSpinnerField).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Only StateInfo items trigger a district load, so a selection of any other type
                // leaves selectedStateId and the districts as they were.
                val state = statesAdapter?.getItem(position)
                if (state is StateInfo) {
                    selectedStateId = state.id
                    loadDistricts()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        findViewById<Spinner>(ViewIds.districtsSpinnerField).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                selectedDistrict = districtsAdapter?.getItem(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        val prompt = getString(R.string.select)
        // Puts the prompt in place before the adapter exists, so the district spinner starts with
        // it before any state is loaded.
        districts.add(0, prompt)

        districtsAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, districts)
        findViewById<Spinner>(ViewIds.districtsSpinnerField).adapter = districtsAdapter

        findViewById<Button>(ViewIds.submitBtnField).setOnClickListener { submitSelected() }
    }

    private fun populateStates() {
        if (states.isNotEmpty()) {
            Collections.sort(states, MultiTypeComparator())
            // Unlike the districts, the states get no prompt entry, so position 0 is already a
            // real state.
            statesAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, states)
            findViewById<Spinner>(ViewIds.statesSpinnerField).adapter = statesAdapter
        } else {
            // Without states no district or school can be requested, so the screen closes after
            // the user confirms.
            showErrorAndFinish(getString(R.string.no_states_available))
        }
    }

    private fun showMessage(message: String?) {
        // Skips the alert once finishing has begun, for example when a response arrives after the
        // screen was closed.
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    private fun showErrorAndFinish(message: String?) {
        if (!isFinishing) {
            // This activity is the listener, so confirming the dialog reaches onOkClicked and
            // finishes the screen.
            DialogUtils.showOkDialog(this, message, this)
        }
    }

    private fun requestSchoolsStatus(data: JSONObject) {
        // Clearing first keeps the results of an earlier submit from piling up with the new ones.
        schoolsStatusList.clear()
        DebugLog.logInfo("get schools status list details url ", url)
        DebugLog.logInfo("get schools status list details request ", data.toString())
        val service = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        service.requestPost(this, url!!, data) { res: Any? ->
            try {
                if (res is JSONObject) {
                    DebugLog.logInfo("get schools status list details response", res.toString())
                    val encryptedResponse = res.optString("PreSalesResult")
                    val response = CommonUtils.parseStatusResponse(this, encryptedResponse)
                    val decryptedResponse = response.value as String
                    if (response.key == "success") {
                        if (!TextUtils.isEmpty(decryptedResponse)) {
                            val schoolInfoList = Gson().fromJson(decryptedResponse, Array<SchoolInfo>::class.java)
                            schoolsStatusList.addAll(schoolInfoList.toList())
                        }
                    }
                    // Called on a non-success key as well, in which case the empty list leads to
                    // the no-schools message.
                    openSchoolList()
                } else if (res is String) {
                    DebugLog.logDebug("get schools status list details Response error", res)
                    showMessage(res)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get schools status list details Response Exception", e.message)
                showMessage(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    private fun openSchoolList() {
        if (schoolsStatusList.isNotEmpty()) {
            val comparator = MultiTypeComparator()
            // Schools are sorted in mode 1, while the state and district sorts leave the
            // comparator's mode unset.
            comparator.setSortMode(1)
            Collections.sort(schoolsStatusList, comparator)
            val intent = Intent(this, DtOrganizationStatusListView::class.java)
            intent.putExtra("OrganizationsStatusList", schoolsStatusList)
            intent.putExtra("UniqueCode", uniqueCode)
            startActivity(intent)
        } else {
            showMessage(getString(R.string.no_schools_available))
        }
    }

    private fun requestStates(data: JSONObject) {
        DebugLog.logInfo("get states list url ", url)
        DebugLog.logInfo("get states list request ", data.toString())
        val service = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        service.requestPost(this, url!!, data) { res: Any? ->
            try {
                if (res is JSONObject) {
                    DebugLog.logInfo("get states list response", res.toString())
                    val encryptedResponse = res.optString("PreSalesResult")
                    val response = CommonUtils.parseStatusResponse(this, encryptedResponse)
                    val decryptedResponse = response.value as String
                    if (response.key == "success") {
                        if (!TextUtils.isEmpty(decryptedResponse)) {
                            val statesList = Gson().fromJson(decryptedResponse, Array<StateInfo>::class.java)
                            states.addAll(statesList.toList())
                        }
                    }
                    populateStates()
                } else if (res is String) {
                    DebugLog.logDebug("get states list Response error", res)
                    // A States failure closes the screen, while the District and SchoolList
                    // failures only show an alert.
                    showErrorAndFinish(res)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get states list Response Exception", e.message)
                showErrorAndFinish(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * The body is empty, so granting the permission requested in onCreate triggers nothing here.
     */
    override fun onPermissionsGranted(requestCode: Int) {

    }

    /**
     * Required by LoadListener, and nothing is done with the result.
     */
    override fun onResult(obj: Any?) {
    }

    // Confirming the OK dialog closes this screen
    override fun onOkClicked() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dt_organization_status_view)

        DebugLog.logInfo("Activity", "DtOrganizationStatusView")

        setupViews()
        val bundle = intent.extras
        if (bundle != null){
            uniqueCode = bundle.getString("UniqueCode")
        }

        // Saves the unique code under this cache key even when it is null.
        ObjectCache.saveObject("cache_login_unique_code", this, uniqueCode, 1)
        // The States request below is sent right after this call, without waiting for
        // onPermissionsGranted.
        requestPermissionsIfNeeded(arrayOf(Manifest.permission.READ_PHONE_STATE), R.string.runtime_permissions_txt, 100)
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val orderObj = JSONObject()
                val array = JSONArray()
                orderObj.put("Mode", "States")
                array.put(orderObj)
                val orderMap = HashMap<String, String>()
                val encryptedOrderObj = array.toString()
                orderMap["PreSales"] = encryptedOrderObj
                val data = JSONObject(orderMap.toString())
                requestStates(data)
            } catch (e: Exception) {
                showErrorAndFinish(e.message)
            }
        } else {
            val noInternetMsg = getString(R.string.internet_fail)
            showErrorAndFinish(noInternetMsg)
        }
    }
}
