/*
 * Lets the user pick a state and then a district, asks the server for a payment link for that
 * pair, and opens SaPaymentOnlineView with the link it gets back. onCreate fetches the states into
 * the states spinner. Each state selection triggers loadDistricts, which refills the shared
 * districts list behind the district spinner's adapter. The submit button posts the chosen ids to
 * requestPaymentLink, which hands off to openPaymentActivity. All three requests share one
 * progress dialog and return in callbacks that show an alert on an error string or exception.
 * Errors while loading states use the OK dialog, which closes the screen when dismissed.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.District2
import com.britera.sucworld.models.StateInfo
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections

/**
 * Acts as its own LoadListener, so the OK dialog from showErrorDialog reports back to onOkClicked.
 */
class SaPaymentOnlineOneView : AppCompatActivity(), LoadListener {
    private var progressDialog: Dialog? = null
    private var config: ApiEndpoints? = null
    private var districtAdapter: TextArrayAdapter? = null
    /**
     * Set only by requestPaymentLink and read by openPaymentActivity, so it holds the link from
     * the latest response or null/empty.
     */
    private var paymentLink: String? = null
    /**
     * Stays -1 until the states spinner reports a StateInfo, and is then used both in the
     * districts URL and in the payment request body.
     */
    private var selectedStateId = -1
    private val states: MutableList<Any> = ArrayList()
    /**
     * This same list instance is given to the district adapter in initViews, so clearing or
     * sorting it in place changes what the spinner shows once notifyDataSetChanged runs.
     */
    private val districts: MutableList<Any> = ArrayList()

    /**
     * Called when the dialog from showErrorDialog is confirmed, so a failure to load states ends
     * this screen.
     */
    override fun onOkClicked() {
        finish()
    }

    private fun loadDistricts() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Clears the previous state's districts first, so if the request fails the spinner is
            // left empty rather than showing districts from another state.
            resetDistrictAdapter()
            // The state id is appended straight onto the configured URL, e.g. id 7 gives
            // districtUrl followed by "7".
            val districtsUrl = "${config?.districtUrl}$selectedStateId"
            DebugLog.logInfo("get districts list request url ", districtsUrl)

            val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
            progressDialog?.show()

            networkService.requestGet(this, districtsUrl) { response ->
                try {
                    if (response is JSONObject) {
                        DebugLog.logInfo("get districts list response", response.toString())
                        // The district list arrives as a JSON text string inside the object, so it
                        // is parsed a second time with Gson.
                        val districtsJson = response.optString("GetDistrictResult")
                        if (!TextUtils.isEmpty(districtsJson)) {
                            val districtArray = com.google.gson.Gson().fromJson(
                                districtsJson,
                                kotlin.Array<District2>::class.java
                            )
                            districts.addAll(districtArray.toList())
                        }
                        // Runs even when the result string is empty; sortDistricts then finds the
                        // list empty and shows the no-district alert.
                        sortDistricts()
                    } else if (response is String) {
                        DebugLog.logDebug("get districts list Response error", response)
                        showAlert(response)
                    }
                } catch (e: Exception) {
                    DebugLog.logDebug("get districts list Response Exception", e.message)
                    showAlert(e.message)
                } finally {
                    // Dismissed in finally, so the dialog closes after success, an error string or
                    // an exception.
                    progressDialog?.dismiss()
                }
            }
        } else {
            showAlert(getString(R.string.internet_fail))
        }
    }

    private fun requestPaymentLink(jsonObject: JSONObject) {
        val endpoint = config?.paymentLinkUrl
        // Cleared before the request so that a failed or empty response cannot reopen an older
        // link.
        paymentLink = null
        DebugLog.logInfo("get payment link request url ", endpoint)
        DebugLog.logInfo("get payment link  request ", jsonObject.toString())

        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()

        networkService.requestPost(this, endpoint, jsonObject) { response ->
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("get payment link  response", response.toString())
                    val data = response.optString("PaymentLinkResult")
                    // Only a "success" key is handled further, and its value is cast to a String
                    // holding a JSON array, of which only the first element's PaymentLink is read.
                    val statusPair = CommonUtils.parseStatusResponse(this, data)
                    if (statusPair.key == "success") {
                        val dataValue = statusPair.value as String
                        if (!TextUtils.isEmpty(dataValue)) {
                            val paymentArray = JSONArray(dataValue)
                            if (paymentArray.length() > 0) {
                                val obj = paymentArray.getJSONObject(0)
                                // optString with a default of "" means a missing field gives an
                                // empty link, which openPaymentActivity reports as no information.
                                paymentLink = obj.optString("PaymentLink", "")
                            }
                        }
                    }
                    // Reached for any JSONObject response, including a non-success status, in
                    // which case paymentLink is still null and the user sees the no-information
                    // alert.
                    openPaymentActivity()
                } else if (response is String) {
                    DebugLog.logDebug("get payment link Response error", response)
                    showAlert(response)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get payment link  Response Exception", e.message)
                showAlert(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    private fun openPaymentActivity() {
        if (!TextUtils.isEmpty(paymentLink)) {
            val intent = Intent(this, SaPaymentOnlineView::class.java)
            intent.putExtra("PaymentLink", paymentLink)
            startActivity(intent)
        } else {
            showAlert(getString(R.string.no_information_available))
        }
    }

    /**
     * Must run before any request, because it sets progressDialog and config; while they are null,
     * the show/dismiss calls are skipped and the URLs are built from null.
     */
    private fun initViews() {
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        config = ApiEndpoints.getInstance(this)

        findViewById<Button>(ViewIds.submitBtnField).setOnClickListener { submitSelected() }

        findViewById<Spinner>(ViewIds.statesSpinnerField).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Reads the spinner's selected item rather than using position; items that are not
                // StateInfo are ignored and trigger no district load.
                val selectedItem = findViewById<Spinner>(ViewIds.statesSpinnerField).selectedItem
                if (selectedItem is StateInfo) {
                    selectedStateId = selectedItem.getId()
                    loadDistricts()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        districtAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, districts)
        findViewById<Spinner>(ViewIds.districtsSpinnerField).adapter = districtAdapter
    }

    private fun resetDistrictAdapter() {
        districts.clear()
        // Passes the same cleared list back to the adapter, so the spinner empties at once instead
        // of showing the old state's districts while the request runs.
        districtAdapter?.setItems(districts)
        districtAdapter?.notifyDataSetChanged()
    }

    private fun populateStatesSpinner() {
        // An empty result, whether from an empty response or an empty array, goes to the OK
        // dialog, which closes the screen.
        if (states.isNotEmpty()) {
            val adapter = TextArrayAdapter(this, R.layout.custom_spinner_view, states)
            findViewById<Spinner>(ViewIds.statesSpinnerField).adapter = adapter
        } else {
            showErrorDialog(getString(R.string.no_states_available))
        }
    }

    private fun showErrorDialog(message: String?) {
        // Skipped while the activity is finishing, because a callback can arrive after finish().
        if (!isFinishing) {
            DialogUtils.showOkDialog(this, message, this)
        }
    }

    private fun showAlert(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    private fun sortDistricts() {
        if (districts.isNotEmpty()) {
            val comparator = MultiTypeComparator()
            // Mode 1 is passed to MultiTypeComparator unexplained; the list is sorted in place,
            // then handed back to the adapter.
            comparator.setSortMode(1)
            Collections.sort(districts, comparator)
            districtAdapter?.setItems(districts)
            districtAdapter?.notifyDataSetChanged()
        } else {
            showAlert(getString(R.string.no_district_available))
        }
    }

    override fun onResult(result: Any?) {}

    private fun submitSelected() {
        val selectedDistrict = findViewById<Spinner>(ViewIds.districtsSpinnerField).selectedItem
        // Null when the district spinner has no items, e.g. after a failed or empty district load.
        if (selectedDistrict == null) {
            showAlert(getString(R.string.no_district_available))
            return
        }

        // Assumes the district adapter holds only District2 items, which loadDistricts guarantees
        // by filling districts from a District2 array.
        val districtId = (selectedDistrict as District2).getId()
        var errorMessage: String? = null
        if (NetworkUtils.isNetworkAvailable(this)) {
            val jsonArray = JSONArray()
            val jsonObject = JSONObject()
            try {
                jsonObject.put("Mode", "GetPaymentLink")
                jsonObject.put("StateID", selectedStateId)
                jsonObject.put("DistrictID", districtId)
                // For state 7 and district 12, the array becomes
                // [{"Mode":"GetPaymentLink","StateID":7,"DistrictID":12}], which is stored as a
                // string under the key PaymentLink.
                jsonArray.put(jsonObject)
                val params = HashMap<String, String?>()
                params["PaymentLink"] = jsonArray.toString()
                // The map's toString() form is parsed back into the request body
                requestPaymentLink(JSONObject(params.toString()))
                // Returns after sending, so the alert below only shows for a JSON exception or for
                // having no network.
                return
            } catch (e: Exception) {
                errorMessage = e.message
            }
        } else {
            errorMessage = getString(R.string.internet_fail)
        }
        showAlert(errorMessage)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_payment_online_one_view)
        DebugLog.logInfo("Activity", "SaPaymentOnlineOneView")
        initViews()

        if (NetworkUtils.isNetworkAvailable(this)) {
            val statesUrl = config?.statesAltUrl
            DebugLog.logInfo("get states list request url ", statesUrl)

            val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
            progressDialog?.show()

            // Adds to states without clearing it, which relies on this request running once per
            // activity instance.
            networkService.requestGet(this, statesUrl) { response ->
                try {
                    if (response is JSONObject) {
                        DebugLog.logInfo("get states list response", response.toString())
                        val statesJson = response.optString("GetStatesResult")
                        if (!TextUtils.isEmpty(statesJson)) {
                            val stateArray = com.google.gson.Gson().fromJson(
                                statesJson,
                                kotlin.Array<StateInfo>::class.java
                            )
                            states.addAll(stateArray.toList())
                        }
                        populateStatesSpinner()
                    } else if (response is String) {
                        DebugLog.logDebug("get states list Response error", response)
                        showErrorDialog(response)
                    }
                } catch (e: Exception) {
                    DebugLog.logDebug("get states list Response Exception", e.message)
                    showErrorDialog(e.message)
                } finally {
                    progressDialog?.dismiss()
                }
            }
        } else {
            showErrorDialog(getString(R.string.internet_fail))
        }
    }
}
