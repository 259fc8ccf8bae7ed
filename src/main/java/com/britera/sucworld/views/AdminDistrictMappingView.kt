/*
 * Lets an admin map a field executive code to a state, a district and an optional mandal by
 * walking three linked spinners and posting the choice. Startup posts a States lookup, and its
 * result fills the state spinner. Each selection there, or in the district spinner, clears the
 * lower levels and posts the next lookup, so the choice flows through the stateId, districtCode
 * and mandalCode fields. Every request is a one-element JSON array wrapped under a PreSales or
 * PSExecutive key, sent while a shared progress dialog shows, which the callback dismisses in
 * finally. Submit checks the code and district, then posts a mapping request with the stored
 * selection and the creator code from the intent.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.SpinnerAdapter
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.District2
import com.britera.sucworld.models.Mandal
import com.britera.sucworld.models.StateInfo
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as its own LoadListener, so OK dialogs raised by showInfoDialog can close the screen
 * through onOkClicked.
 */
class AdminDistrictMappingView : AppCompatActivity(), LoadListener {

    /**
     * Creator code read from the UniqueCode extra and sent as CreatedBy on submit; it stays null
     * if the extra is absent.
     */
    private var uniqueCode: String? = null
    /**
     * Id of the chosen state, -1 until a StateInfo item is selected.
     */
    private var stateId: Int = -1;
    /**
     * -1 means no district is chosen; submitSelected refuses to post while it holds -1, and it
     * returns to -1 on every state change and district reset.
     */
    private var districtCode: Int = -1;
    /**
     * Holds the chosen mandal's name, not a code; it is null at start and set to an empty string
     * by resetMandals and at each mandal selection before a Mandal is matched.
     */
    private var mandalCode: String? = null

    /**
     * Backing lists handed straight to the spinner adapters; they are typed Any, so the listeners
     * check the element type with is before reading fields.
     */
    private val states: MutableList<Any> = mutableListOf()
    private val districts: MutableList<Any> = mutableListOf()
    private val mandals: MutableList<Any> = mutableListOf()

    /**
     * Both are created in setupListeners, which onCreate runs before any request, so the send
     * methods find them set.
     */
    private var progressDialog: Dialog? = null
    private var apiConfig: ApiEndpoints? = null

    /**
     * Called back by the OK dialog from showInfoDialog, so informational messages such as a
     * state-load failure or a successful submit end the screen.
     */
    override fun onOkClicked() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.admin_district_mapping_view)
        DebugLog.logInfo("Activity", "AdminDistrictMappingView")

        // Must run before the request below, because it creates the progress dialog and endpoint
        // config that sendStatesRequest reads.
        setupListeners()

        intent.extras?.let {
            uniqueCode = it.getString("UniqueCode")
        }

        // errorMsg is shown only when no request was sent; the sending path returns early.
        var errorMsg: String? = null
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {

                val state_request = JSONObject()
                val optionsJSONUAr = JSONArray()
                state_request.put("Mode", "States")
                optionsJSONUAr.put(state_request)

                // The map's toString yields text like {PreSales=[{"Mode":"States"}]}; org.json
                // accepts = as a key separator, so the parsed JSONObject holds PreSales as a
                // nested array, not a string.
                val mapState = HashMap<String, String>()
                mapState["PreSales"] = optionsJSONUAr.toString()
                sendStatesRequest(JSONObject(mapState.toString()))
                return
            } catch (e: Exception) {
                // A failure while building the JSON is shown through the OK dialog that finishes
                // the activity.
                errorMsg = e.message
            }

        } else {
            errorMsg = getString(R.string.internet_fail)
        }
        showInfoDialog(errorMsg)
    }

    /**
     * Setting the adapter makes the spinner select its first item, which fires the state listener
     * and starts the district fetch without user action.
     */
    private fun populateStatesSpinner() {
        if (states.isNotEmpty()) {
            val statesAdapter =
                TextArrayAdapter(this, R.layout.custom_spinner_view, states)
            val statesSpinner = findViewById<Spinner>(ViewIds.statesSpinnerField)
            statesSpinner.adapter = statesAdapter
        } else {
            // An empty list, including one left empty by a non-success status, ends in the OK
            // dialog that closes the screen.
            showInfoDialog(getString(R.string.no_states_available))
        }
    }

    private fun sendStatesRequest(request: JSONObject) {
        val requestUrl = apiConfig?.preSalesUrl
        DebugLog.logInfo("get states list url ", requestUrl)
        DebugLog.logInfo("get states list request ", request.toString())
        val service = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        // Runs asynchronously: the callback gets a JSONObject for a reply or a String describing
        // an error, and any other type falls through the when untouched.
        service.requestPost(this, requestUrl!!, request, fun(data: Any?) {
            try {
                when (data) {
                    is JSONObject -> {
                        DebugLog.logInfo("get states list response", data.toString())
                        val response = data.optString("PreSalesResult")
                        // parseStatusResponse splits the result string into a status key and a
                        // payload; the cast below throws ClassCastException, caught further down,
                        // if the payload is not a String.
                        val result = CommonUtils.parseStatusResponse(this, response)
                        val resultData = result.value as String

                        if (result.key == "success") {
                            if (!TextUtils.isEmpty(resultData)) {
                                val states =
                                    Gson().fromJson(
                                        resultData,
                                        Array<StateInfo>::class.java
                                    )
                                // Inside this anonymous function this is the activity, so
                                // this.states is the field, not the parsed local of the same name;
                                // new items are appended to whatever the list already holds.
                                this.states.addAll(states.toList())
                            }
                        }
                        // Called even when the status is not success, so a failed status surfaces
                        // as the empty-list message.
                        populateStatesSpinner()
                    }
                    is String -> {
                        DebugLog.logDebug("get states list Response error", data)
                        showInfoDialog(data)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get states list Response Exception", e.message)
                showInfoDialog(e.message)
            } finally {
                // Dismissing in finally closes the loading dialog on success, error reply and
                // exception alike.
                progressDialog?.dismiss()
            }
        })
    }

    private fun setupListeners() {
        // Set up here rather than at the field declarations because both need the activity as
        // context.
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        apiConfig = ApiEndpoints.getInstance(this)

        findViewById<Spinner>(ViewIds.statesSpinnerField).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val selectedState =
                        findViewById<Spinner>(ViewIds.statesSpinnerField).selectedItem
                    // selectedItem is null once the adapter is removed, so this check skips
                    // cleared or non-state items.
                    if (selectedState is StateInfo) {
                        stateId = selectedState.id
                        // Cleared before the fetch, so a submit during the district load fails the
                        // district check.
                        districtCode = -1;
                        fetchDistricts()
                    }
                }
            }

        findViewById<Spinner>(ViewIds.districtsSpinnerField).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    val selectedDistrict =
                        findViewById<Spinner>(ViewIds.districtsSpinnerField).selectedItem
                    if (selectedDistrict is District2) {
                        // Each district change refetches mandals for the current stateId together
                        // with this districtCode.
                        districtCode = selectedDistrict.districtCode
                        fetchMandals();
                    }
                }
            }

        findViewById<Spinner>(ViewIds.mandalsSpinnerField).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {
                }

                override fun onItemSelected(
                    parent: AdapterView<*>?,
                    view: View?,
                    position: Int,
                    id: Long
                ) {
                    // Cleared first, so a non-Mandal item leaves an empty name rather than the
                    // previous mandal.
                    mandalCode = ""
                    val selectedMandal =
                        findViewById<Spinner>(ViewIds.mandalsSpinnerField).selectedItem
                    if (selectedMandal is Mandal) {
                        // The mandal is identified by its name, and this value is sent as Mandal
                        // on submit.
                        mandalCode = selectedMandal.mandalName
                    }
                }
            }

        findViewById<Button>(ViewIds.submitBtnField).setOnClickListener {
            submitSelected()
        }
    }

    /**
     * Clears the district level and, through resetMandals, everything below it; a null adapter
     * empties the spinner so it offers nothing to pick.
     */
    private fun resetDistricts() {
        districts.clear()
        val districtAdapter: SpinnerAdapter? = null
        findViewById<Spinner>(ViewIds.districtsSpinnerField).adapter = districtAdapter
        districtCode = -1
        resetMandals()
    }

    /**
     * After this, a submit sends an empty Mandal value until a new mandal is selected.
     */
    private fun resetMandals() {
        mandals.clear()
        val mandalAdapter: SpinnerAdapter? = null
        findViewById<Spinner>(ViewIds.mandalsSpinnerField).adapter = mandalAdapter
        mandalCode = ""
    }

    /**
     * Builds a District lookup for the current stateId; like onCreate it returns once sent, but
     * its errors use the plain alert, so the screen stays open.
     */
    private fun fetchDistricts() {

        var errorMsg: String? = null

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {

                val districts_request = JSONObject()
                val optionsJSONUAr = JSONArray()
                districts_request.put("Mode", "District")
                districts_request.put("StateID", stateId)
                optionsJSONUAr.put(districts_request)

                val mapDistricts = HashMap<String, String>()
                mapDistricts["PreSales"] = optionsJSONUAr.toString()
                sendDistrictsRequest(JSONObject(mapDistricts.toString()))
                return
            } catch (e: Exception) {
                errorMsg = e.message
            }

        } else {
            errorMsg = getString(R.string.internet_fail)
        }
        showInfoDialog(errorMsg)
    }

    private fun sendDistrictsRequest(request: JSONObject) {
        val requestUrl = apiConfig?.preSalesUrl
        // The reset runs before the request is posted, so old districts and mandals disappear at
        // once, and a failed load leaves both spinners empty.
        resetDistricts()
        DebugLog.logInfo("get districts list url ", requestUrl)
        DebugLog.logInfo("get districts list request ", request.toString())
        val service = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        service.requestPost(this, requestUrl!!, request, fun(data: Any?) {
            try {
                when (data) {
                    is JSONObject -> {
                        DebugLog.logInfo("get districts list response", data.toString())
                        val response = data.optString("PreSalesResult")
                        val result = CommonUtils.parseStatusResponse(this, response)
                        val resultData = result.value as String

                        if (result.key == "success") {
                            if (!TextUtils.isEmpty(resultData)) {
                                val districts =
                                    Gson().fromJson(
                                        resultData,
                                        Array<District2>::class.java
                                    )
                                this.districts.addAll(districts.toList())
                            }
                        }
                        // A filled adapter again selects its first district automatically and
                        // chains into the mandal fetch.
                        populateDistrictsSpinner()
                    }
                    is String -> {
                        DebugLog.logDebug("get districts list Response error", data)
                        // District and mandal errors use the plain alert, leaving the screen open
                        // so another state can be tried.
                        showErrorDialog(data)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get districts list Response Exception", e.message)
                showErrorDialog(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        })
    }

    private fun populateDistrictsSpinner() {
        if (districts.isNotEmpty()) {
            val districtAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, districts)
            val districtSpinner = findViewById<Spinner>(ViewIds.districtsSpinnerField)
            districtSpinner.adapter = districtAdapter
        } else {
            showErrorDialog(getString(R.string.no_district_available))
        }
    }

    /**
     * Mandals come from the PSExecutive endpoint with both ids; for example, state 3 and district
     * 12 send {"Mode":"GetMandals","StateID":3,"DistrictCode":12} under the PSExecutive key.
     */
    private fun fetchMandals() {

        var errorMsg: String? = null

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {

                val mandals_request = JSONObject()
                val optionsJSONUAr = JSONArray()
                mandals_request.put("Mode", "GetMandals")
                mandals_request.put("StateID", stateId)
                mandals_request.put("DistrictCode", districtCode)
                optionsJSONUAr.put(mandals_request)

                val mapMandals = HashMap<String, String>()
                mapMandals["PSExecutive"] = optionsJSONUAr.toString()
                sendMandalsRequest(JSONObject(mapMandals.toString()))
                return
            } catch (e: Exception) {
                errorMsg = e.message
            }

        } else {
            errorMsg = getString(R.string.internet_fail)
        }
        showErrorDialog(errorMsg)

    }

    private fun sendMandalsRequest(request: JSONObject) {
        // Reset first, as for districts; the reply is read from PSExecutiveResult to match this
        // endpoint.
        resetMandals()
        val requestUrl = apiConfig?.psExecutiveUrl
        DebugLog.logInfo("get mandals list url ", requestUrl)
        DebugLog.logInfo("get mandals list request ", request.toString())
        val service = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        service.requestPost(this, requestUrl!!, request, fun(data: Any?) {
            try {
                when (data) {
                    is JSONObject -> {
                        DebugLog.logInfo("get mandals list response", data.toString())
                        val response = data.optString("PSExecutiveResult")
                        val result = CommonUtils.parseStatusResponse(this, response)
                        val resultData = result.value as String

                        if (result.key == "success") {
                            if (!TextUtils.isEmpty(resultData)) {
                                val mandals = Gson().fromJson(resultData, Array<Mandal>::class.java)
                                this.mandals.addAll(mandals.toList())
                            }
                        }
                        populateMandalsSpinner();
                    }
                    is String -> {
                        DebugLog.logDebug("get mandals list Response error", data)
                        showErrorDialog(data)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get mandals list Response Exception", e.message)
                showErrorDialog(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        })
    }

    /**
     * An empty mandal list only shows an alert; mandalCode stays empty, and submit still proceeds
     * with that value.
     */
    private fun populateMandalsSpinner() {
        if (mandals.isNotEmpty()) {
            val mandalAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, mandals)
            val mandalSpinner = findViewById<Spinner>(ViewIds.mandalsSpinnerField)
            mandalSpinner.adapter = mandalAdapter;
        } else {
            showErrorDialog(getString(R.string.no_mandals_available))
        }

    }

    /**
     * Part of LoadListener; results are handled in the request callbacks, so nothing happens here.
     */
    override fun onResult(result: Any) {
    }

    /**
     * isFinishing stops a dialog from opening on a closing activity; the activity is passed as
     * listener, and its onOkClicked finishes it.
     */
    private fun showInfoDialog(errorString: String?) {
        if (!isFinishing) {
            DialogUtils.showOkDialog(this, errorString, this)
        }
    }

    /**
     * Same guard, but the alert gets no listener here, so dismissing it keeps the screen open.
     */
    private fun showErrorDialog(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    /**
     * Validates in order: an empty executive code, then no district. The state needs no check of
     * its own, since districtCode only leaves -1 after a district of the current state is picked,
     * and a mandal is not required.
     */
    private fun submitSelected() {
        AppUtils.hideKeyboard(this, findViewById<Button>(ViewIds.submitBtnField))

        // Trimmed, so a code made only of spaces counts as empty.
        val code =
            findViewById<EditText>(ViewIds.executiveCodeField).text.toString().trim()

        var errorMsg: String? = null
        if (TextUtils.isEmpty(code)) {
            errorMsg = getString(R.string.executive_code_cannot_be_empty)
        } else if (districtCode == -1) {
            errorMsg = getString(R.string.no_district_available)
        } else if (districtCode == -1) {
            errorMsg = getString(R.string.no_district_available)
        } else if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val Executive_request = JSONObject()
                val optionsJSONUAr = JSONArray()
                Executive_request.put("Mode", "FieldExecutiveMapping")
                Executive_request.put("StateID", stateId)
                Executive_request.put("DistrictCode", districtCode)
                Executive_request.put("Mandal", mandalCode)
                Executive_request.put("FieldExecutiveCode", code)
                // If uniqueCode is null, org.json's put with a null value removes the key, so
                // CreatedBy is left out of the request.
                Executive_request.put("CreatedBy", uniqueCode)
                optionsJSONUAr.put(Executive_request)

                val mapMandals = HashMap<String, String>()
                mapMandals["PSExecutive"] = optionsJSONUAr.toString()
                // Uses the same toString-and-reparse wrapping as the lookups, under the
                // PSExecutive key.
                sendSubmitRequest(JSONObject(mapMandals.toString()))
                return
            } catch (e: Exception) {
                errorMsg = e.message
            }

        } else {
            errorMsg = getString(R.string.internet_fail)
        }
        showErrorDialog(errorMsg)
    }

    /**
     * Unlike the lookups, this leaves the spinners and the entered executive code as they are.
     */
    private fun sendSubmitRequest(request: JSONObject) {
        val requestUrl = apiConfig?.psExecutiveUrl
        DebugLog.logInfo("submit district mapping details url ", requestUrl)
        DebugLog.logInfo("submit district mapping details request ", request.toString())
        val service = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        service.requestPost(this, requestUrl!!, request, fun(data: Any?) {
            try {
                when (data) {
                    is JSONObject -> {
                        DebugLog.logInfo("submit district mapping details response", data.toString())
                        val response = data.optString("PSExecutiveResult")
                        val result = CommonUtils.parseStatusResponse(this, response)
                        val resultData = result.value as String

                        // Success goes through showInfoDialog, so pressing OK closes the screen;
                        // any other status shows the payload text in a plain alert and keeps the
                        // form open for another try.
                        if (result.key == "success") {
                            showInfoDialog(getString(R.string.status_updated_successfully))
                        } else {
                            showErrorDialog(resultData);
                        }
                    }
                    is String -> {
                        DebugLog.logDebug("submit district mapping details Response error", data)
                        showErrorDialog(data)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("submit district mapping details Response Exception", e.message)
                showErrorDialog(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        })

    }
}
