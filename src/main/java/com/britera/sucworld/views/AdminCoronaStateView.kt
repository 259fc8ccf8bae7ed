/*
 * Activity for an admin to enter corona case counts for a state, or for one district of a state,
 * and post them to the server. onCreate reads the "IsDistrictsSelected" extra before setupViews
 * runs, and that flag decides whether the district spinner is wired up and whether picking a state
 * fetches that state's districts. Both the district fetch and the submit wrap one JSON object in
 * an array under "CoronaReport" and post it to coronaReportUrl through DelegatingNetworkService.
 * The shared progress dialog is shown before each post and dismissed when its callback ends.
 * Fetched districts fill districtsList, the district spinner shows that list, and picking a
 * district sets districtCode, which submit sends.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import com.britera.sucworld.R
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.District2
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
import com.google.gson.Gson
import com.britera.sucworld.ViewIds
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import org.json.JSONArray
import org.json.JSONObject

class AdminCoronaStateView : AppCompatActivity() {
    private var progressDialog: Dialog? = null
    /**
     * Stays -1 until the state spinner reports a selection, which sets it to position + 1, so the
     * third state in the list is sent as StateCode 3.
     */
    private var stateCode: Int = -1
    /**
     * -1 means no district is chosen. Submit rejects district mode while it is -1, and
     * clearDistricts resets it before each fetch.
     */
    private var districtCode: Int = -1
    private var districtsAdapter: TextArrayAdapter? = null
    /**
     * Holds the District2 objects parsed from responses. It is typed as Any, so the district
     * listener checks the selected item with an is District2 test before reading its code.
     */
    private val districtsList: MutableList<Any> = mutableListOf()
    /**
     * Set only in onCreate from the intent extra. It must be read before setupViews, because the
     * district views are wired only when it is true.
     */
    private var districtsSelected: Boolean = false
    private var serverConfig: ApiEndpoints? = null

    private fun setupViews() {
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        serverConfig = ApiEndpoints.getInstance(this)

        val states = AppUtils.getStates()

        val stateAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, states)
        findViewById<Spinner>(ViewIds.statesSpinnerField).adapter = stateAdapter
        findViewById<Spinner>(ViewIds.statesSpinnerField).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, p3: Long) {
                stateCode = position + 1
                // In district mode every state selection clears and reloads the district list for
                // the new stateCode.
                if (districtsSelected) {
                    requestDistrictsReport()
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {}
        }

        findViewById<Button>(ViewIds.submitBtnField).setOnClickListener { view ->
            submitSelected()
        }

        // When the flag is false, the district layout keeps the visibility from its layout file
        // and districtsAdapter stays null, so the later null-safe adapter calls do nothing.
        if (districtsSelected) {
            findViewById<LinearLayout>(ViewIds.districtsLayoutField).visibility = View.VISIBLE

            // The adapter is built over the same districtsList instance that the fetch fills and
            // that setItems later passes again.
            districtsAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, districtsList)
            findViewById<Spinner>(ViewIds.districtsSpinnerField).adapter = districtsAdapter

            findViewById<Spinner>(ViewIds.districtsSpinnerField).onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, p3: Long) {
                    // The item comes from the spinner's selectedItem rather than from the
                    // position. Any item that is not a District2 leaves districtCode unchanged.
                    val selectedDistrict = findViewById<Spinner>(ViewIds.districtsSpinnerField).selectedItem
                    if (selectedDistrict is District2) {
                        districtCode = selectedDistrict.districtCode
                    }
                }

                override fun onNothingSelected(adapterView: AdapterView<*>?) {}
            }
        }
    }

    /**
     * Builds {"Mode":"GetDistrictsReport","StateCode":n} as the only element of an array. With no
     * network, or when building the JSON throws, an alert with the reason is shown instead of a
     * post.
     */
    private fun requestDistrictsReport() {
        var messageToShow: String? = null

        if (NetworkUtils.isNetworkAvailable(this)) {
            val jsonObject = JSONObject()
            val jsonArray = JSONArray()
            try {
                jsonObject.put("Mode", "GetDistrictsReport")
                jsonObject.put("StateCode", stateCode)
                jsonArray.put(jsonObject)

                // The request array is sent wrapped under the "CoronaReport" key
                val map: MutableMap<String, String> = HashMap()
                map["CoronaReport"] = jsonArray.toString()
                // map.toString() renders as {CoronaReport=[...]}, and org.json's parser accepts =
                // as a key separator, so the object has a single CoronaReport key.
                postDistrictsRequest(JSONObject(map.toString()))
                // Returning here skips the alert below. That alert is reached only when there is
                // no network or an exception set messageToShow.
                return
            } catch (e: Exception) {
                messageToShow = e.message
            }
        } else {
            messageToShow = getString(R.string.internet_fail)
        }

        if (!isFinishing) {
            DialogUtils.showAlert(this, messageToShow)
        }
    }

    /**
     * The old districts are cleared before the request, so a failed or empty response never leaves
     * another state's districts on screen.
     */
    private fun postDistrictsRequest(jsonObject: JSONObject) {
        clearDistricts()
        val url = serverConfig?.coronaReportUrl
        DebugLog.logInfo("get districts list url ", url)
        DebugLog.logInfo("get districts list details request ", jsonObject.toString())

        val networkService = NetworkServiceImpl.create()
        val delegatingNetworkService = DelegatingNetworkService(networkService)
        progressDialog?.show()
        delegatingNetworkService.requestPost(this, url, jsonObject) { response ->
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("get districts list response" , response.toString())
                    // The server's payload is a string under "CoronaReportResult".
                    // parseStatusResponse turns it into a key/value pair, and on "success" the
                    // value is cast to the district JSON text.
                    val jsonResponse = response.optString("CoronaReportResult")
                    val statusResponse = CommonUtils.parseStatusResponse(this@AdminCoronaStateView, jsonResponse)
                    if (statusResponse.key == "success") {
                        val data = statusResponse.value as String

                        if (!TextUtils.isEmpty(data)) {
                            // Parses the text as a JSON array of District2 and appends every entry
                            // to the list, which was emptied before the request.
                            val districts = Gson().fromJson(data, Array<District2>::class.java)
                            districtsList.addAll(districts)
                        }
                    }
                    // Runs for every JSONObject response. A non-success status or empty data
                    // therefore ends with an empty list and the "no district available" alert.
                    sortAndRefreshDistricts()
                } else if (response is String) {
                    // A String response is taken as error text and shown to the user as it is.
                    DebugLog.logDebug("get districts list Response error", response)
                    if (!isFinishing) {
                        DialogUtils.showAlert(this, response)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get districts list Response Exception", e.message)
                if (!isFinishing) {
                    DialogUtils.showAlert(this, e.message)
                }
            } finally {
                // finally dismisses the dialog on every path through the callback, including
                // exceptions.
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * A non-empty list is sorted with sort mode 0 of MultiTypeComparator and then pushed to the
     * adapter. An empty list only triggers an alert, and the adapter keeps the empty state that
     * clearDistricts set.
     */
    private fun sortAndRefreshDistricts() {
        if (districtsList.isNotEmpty()) {
            val comparator = MultiTypeComparator()
            comparator.setSortMode(0)
            districtsList.sortWith(comparator)

            districtsAdapter?.setItems(districtsList)
            districtsAdapter?.notifyDataSetChanged()

        } else {
            if (!isFinishing) {
                DialogUtils.showAlert(this, getString(R.string.no_district_available))
            }
        }
    }

    /**
     * Resetting districtCode forces a new district choice after a state change, so a code from the
     * previous state is not submitted.
     */
    private fun clearDistricts() {
        districtsList.clear()
        districtCode = -1

        districtsAdapter?.setItems(districtsList)
        districtsAdapter?.notifyDataSetChanged()
    }

    private fun submitSelected() {
        AppUtils.hideKeyboard(this, findViewById<Button>(ViewIds.submitBtnField))

        // Checks run in order. District mode without a chosen district fails first. Next, the
        // input fails only if all five count fields are blank, so one filled field is enough. For
        // example, only Active "12" sends "12" for Active and empty strings for the other four
        // counts.
        val invalidInputMessage = if (districtsSelected && districtCode == -1) {
            getString(R.string.district_cannot_be_empty)
        } else {
            val confirmed = findViewById<EditText>(ViewIds.confirmedField).text.toString().trim()
            val todayConfirmed = findViewById<EditText>(ViewIds.todayConfirmedField).text.toString().trim()
            val active = findViewById<EditText>(ViewIds.activeField).text.toString().trim()
            val recovered = findViewById<EditText>(ViewIds.recoveredField).text.toString().trim()
            val deceased = findViewById<EditText>(ViewIds.deceasedField).text.toString().trim()

            if (TextUtils.isEmpty(confirmed) &&
                TextUtils.isEmpty(todayConfirmed) &&
                TextUtils.isEmpty(active) &&
                TextUtils.isEmpty(recovered) &&
                TextUtils.isEmpty(deceased)) {
                getString(R.string.please_enter_all_fields)
            } else {
                var messageToShow: String? = null

                if (NetworkUtils.isNetworkAvailable(this)) {
                    val `object` = JSONObject()
                    val jsonReqArray = JSONArray()
                    try {
                        // District mode switches the Mode and adds DistrictCode. Both modes send
                        // StateCode and the five counts as trimmed strings, not numbers.
                        if (districtsSelected) {
                            `object`.put("Mode", "DistrictWiseUpdateCoronaReport")
                            `object`.put("DistrictCode", districtCode)
                        } else {
                            `object`.put("Mode", "UpdateCoronaReport")
                        }

                        `object`.put("StateCode", stateCode)
                        `object`.put("Confirmed", confirmed)
                        `object`.put("TodayConfirmed", todayConfirmed)
                        `object`.put("Active", active)
                        `object`.put("Recovered", recovered)
                        `object`.put("Deceased", deceased)
                        jsonReqArray.put(`object`)

                        val map: MutableMap<String, String> = HashMap()
                        map["CoronaReport"] = jsonReqArray.toString()
                        // Uses the same CoronaReport wrapping as the district fetch. The return
                        // keeps the validation alert at the end from firing.
                        postSubmitRequest(JSONObject(map.toString()))
                        return
                    } catch (e: Exception) {
                        messageToShow = e.message
                    }
                } else {
                    messageToShow = getString(R.string.internet_fail)
                }

                if (!isFinishing) {
                    DialogUtils.showAlert(this, messageToShow)
                }
                // Network and JSON failures have already shown their own alert here, so the method
                // ends before the validation alert.
                return
            }
        }
        // Reached only when validation failed, with invalidInputMessage set.
        if (!isFinishing) {
            DialogUtils.showAlert(this, invalidInputMessage)
        }
    }

    /**
     * Unlike the district fetch, this post clears no state first, so the entered values and
     * selections stay as they were if it fails.
     */
    private fun postSubmitRequest(jsonObject: JSONObject) {
        val url = serverConfig?.coronaReportUrl
        DebugLog.logInfo("submit corona info details request url " , url)
        DebugLog.logInfo("submit corona info details request ", jsonObject.toString())

        val networkService = NetworkServiceImpl.create()
        val delegatingNetworkService = DelegatingNetworkService(networkService)
        progressDialog?.show()
        delegatingNetworkService.requestPost(this, url, jsonObject) { response ->
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("submit corona info details response" , response.toString())
                    val jsonResponse = response.optString("CoronaReportResult")
                    val statusResponse = CommonUtils.parseStatusResponse(this@AdminCoronaStateView, jsonResponse)
                    // On success a dialog is shown and the activity then closes. Otherwise the
                    // status value is shown as the error text.
                    if (statusResponse.key == "success") {
                        showSuccessAndFinish()
                    } else {
                        if (!isFinishing) {
                            DialogUtils.showAlert(this, statusResponse.value as String)
                        }
                    }
                } else if (response is String) {
                    DebugLog.logDebug("submit corona info details Response error", response)
                    if (!isFinishing)
                        DialogUtils.showAlert(this, response)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("submit corona info details Response Exception", e.message)
                if (!isFinishing)
                    DialogUtils.showAlert(this, e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * finish is called from the success dialog's onResult, so the activity stays open until
     * DialogUtils reports a result. onOkClicked does nothing.
     */
    private fun showSuccessAndFinish() {
        if (!isFinishing) {
            DialogUtils.showSuccessDialog(this, getString(R.string.corona_details_updated_successfully), object : LoadListener {
                override fun onOkClicked() {}
                override fun onResult(response: Any?) {
                    finish()
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.admin_corona_state_view)
        val intent = intent
        val bundle = intent.extras
        if (bundle != null) {
            // Without extras, or without the key, districtsSelected stays false and the screen
            // works in state-only mode.
            districtsSelected = bundle.getBoolean("IsDistrictsSelected")
        }
        DebugLog.logInfo("Activity", "AdminCoronaStateView")
        // Must come after setContentView, because setupViews looks up every view by id, and after
        // the flag is read.
        setupViews()
    }
}
