/*
 * Loads a list of districts from a server into a spinner and, for whichever district is picked,
 * loads its model-school contacts into a RecyclerView. onCreate calls setupViews first, which
 * creates urlConfig and progressDialog, and then posts the districts request. That response is
 * parsed with Gson into District2 items, sorted and shown in the spinner. Selecting a district
 * stores its code in districtId and posts a second request, whose SchoolContact results replace
 * the list. Tapping a number in the list asks for confirmation before dialing. District failures
 * are shown as alerts and school failures as toasts.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView

import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.District2
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.SchoolContact
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.SchoolDetailsAdapter
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import java.util.Collections


import org.json.JSONArray
import org.json.JSONObject
import android.widget.Spinner
import android.support.v7.widget.RecyclerView
import com.britera.sucworld.ViewIds

class TsModelSchoolsHeadMasterDetailsView : AppCompatActivity(), LoadListener {

    /**
     * Both views are looked up lazily on first access, so they must not be read before
     * setContentView runs in onCreate.
     */
    private val districtSpinnerField by lazy { findViewById<Spinner>(ViewIds.districtSpinnerField) }
    private val modelSchoolsListField by lazy { findViewById<RecyclerView>(ViewIds.modelSchoolsListField) }
    /**
     * Typed as Any so it can go to TextArrayAdapter and MultiTypeComparator; only District2
     * entries lead to a school request when selected.
     */
    private val districtItems = mutableListOf<Any>()
    private var districtAdapter: TextArrayAdapter? = null

    /**
     * Handed to SchoolDetailsAdapter, cleared before each school request and refilled from its
     * response.
     */
    private val schoolItems = mutableListOf<SchoolContact>()
    private var schoolsAdapter: SchoolDetailsAdapter? = null

    /**
     * Stays -1 until a District2 is selected, and is sent as the DistrictId field of the schools
     * request.
     */
    private var districtId = -1

    private var urlConfig: ApiEndpoints? = null
    private var progressDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ts_model_schools_head_master_details_view)
        setupViews()
        val networkAvailable = NetworkUtils.isNetworkAvailable(this)
        if (networkAvailable) {
            // The body is a one-element JSONArray serialized to text under the GetGovSchoolPlace
            // key. HashMap.toString renders it as key=value, and org.json's lenient parser reads
            // that back into a JSONObject. A parse failure, or any throw inside requestDistricts,
            // lands in the catch below.
            val mainArray = JSONArray()
            val requestBody = JSONObject()
            try {
                requestBody.put("Mode", "Districts")
                mainArray.put(requestBody)
                val bodyMap = HashMap<String, String>()
                val x = mainArray.toString()
                bodyMap.put("GetGovSchoolPlace", x)
                requestDistricts(JSONObject(bodyMap.toString()))
            } catch (e: Exception) {
                DebugLog.logInfo("Exception", e.message)
                val errorMsg = e.message
                showAlert(errorMsg)
            }
        } else {
            // With no network nothing is requested, and the screen only shows the alert.
            showAlert(getString(R.string.internet_fail))
        }
    }

    private fun requestDistricts(requestParams: JSONObject) {
        // If urlConfig were still null, this !! would throw; the throw is caught by the caller's
        // try block and shown as an alert.
        val url = urlConfig?.govSchoolPlaceUrl!!
        DebugLog.logInfo("get districts list url ", url)
        DebugLog.logInfo("get districts list request ", requestParams.toString())

        val networkService = NetworkServiceImpl.create()
        val request = DelegatingNetworkService(networkService)
        progressDialog?.show()
        // The callback gets a JSONObject on success or a String error message. The finally block
        // closes the progress dialog on every path, including exceptions.
        request.requestPost(this, url, requestParams, {
            try {
                if (it is JSONObject) {
                    DebugLog.logInfo("get districts list response ", it.toString())
                    // If the key is missing, opt yields null and the cast throws; the catch below
                    // turns that into an alert.
                    val responseText = it.opt("GetGovSchoolPlaceResult") as String
                    // The returned pair's key is compared with "success", and its value holds the
                    // payload text that Gson parses.
                    val pair = CommonUtils.parseStatusResponse(this, responseText)
                    val responseToParse = pair.value as String
                    if (pair.key == "success") {
                        if (!TextUtils.isEmpty(responseToParse)) {
                            val data = Gson().fromJson(responseToParse, Array<District2>::class.java)
                            // Items are appended, not replaced; the list starts empty because
                            // districts are requested only once, from onCreate.
                            districtItems.addAll(data.toMutableList())
                            populateDistricts()
                        } else {
                            showAlert(getString(R.string.no_district_available))
                        }
                    } else {
                        showAlert(getString(R.string.no_district_available))
                    }

                } else if (it is String) {
                    DebugLog.logDebug("get districts list response error", it)
                    showAlert(it)

                }
            } catch (e: Exception) {
                DebugLog.logDebug("get districts list response Exception", e.message)
                val errorMsg = e.message
                showAlert(errorMsg)
            } finally {
                progressDialog?.dismiss()
            }
        })
    }

    private fun requestSchoolsForDistrict() {
        val networkAvailable = NetworkUtils.isNetworkAvailable(this)
        if (networkAvailable) {
            val mainArray = JSONArray()
            val requestBody = JSONObject()
            try {
                // Same wrapping as the districts request, but under the TGMS key and with the
                // selected districtId. Failures here only toast, so the screen stays open.
                requestBody.put("Mode", "GetModelSchoolDistrictWise")
                requestBody.put("DistrictId", districtId)
                mainArray.put(requestBody)
                val bodyMap = HashMap<String, String>()
                val x = mainArray.toString()
                bodyMap.put("TGMS", x)
                requestSchools(JSONObject(bodyMap.toString()))
            } catch (e: Exception) {
                DebugLog.logInfo("Exception", e.message)
                val errorMsg = e.message
                showToast(errorMsg)
            }
        } else {
            showToast(getString(R.string.internet_fail))
        }

    }

    private fun requestSchools(requestParams: JSONObject) {
        // Cleared before sending, so the previous district's schools disappear even if this
        // request fails.
        clearSchools()
        val url = urlConfig?.tgmsUrl!!
        DebugLog.logInfo("get schools list url ", url)
        DebugLog.logInfo("get schools list request ", requestParams.toString())

        val networkService = NetworkServiceImpl.create()
        val request = DelegatingNetworkService(networkService)
        progressDialog?.show()
        request.requestPost(this, url, requestParams, {
            try {
                if (it is JSONObject) {
                    DebugLog.logInfo("get schools list response ", it.toString())
                    val responseText = it.opt("TGMSResult") as String
                    val pair = CommonUtils.parseStatusResponse(this, responseText)
                    val responseToParse = pair.value as String
                    if (pair.key == "success") {
                        if (!TextUtils.isEmpty(responseToParse)) {
                            val data = Gson().fromJson(responseToParse, Array<SchoolContact>::class.java)
                            // Appended to the just-cleared list, then handed to the adapter by
                            // updateSchoolsList.
                            schoolItems.addAll(data.toMutableList())
                            updateSchoolsList()
                        } else {
                            showToast(getString(R.string.no_schools_available))
                        }
                    } else {
                        showToast(getString(R.string.no_schools_available))
                    }

                } else if (it is String) {
                    DebugLog.logDebug("get schools list response error", it)
                    showToast(it)

                }
            } catch (e: Exception) {
                DebugLog.logDebug("get schools list response Exception", e.message)
                val errorMsg = e.message
                showToast(errorMsg)
            } finally {
                progressDialog?.dismiss()
            }
        })
    }

    private fun setupViews() {
        // Must run before any request, since requestDistricts and requestSchools read urlConfig
        // and progressDialog.
        urlConfig = ApiEndpoints.getInstance(this)
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)

        districtAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, districtItems)
        districtSpinnerField?.adapter = districtAdapter
        districtSpinnerField?.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, selectedItemView: View?, position: Int, id: Long) {
                val item = districtAdapter?.getItem(position)
                // A non-District2 item leaves districtId unchanged and sends no request.
                if (item is District2) {
                    districtId = item.districtCode
                    requestSchoolsForDistrict()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        })
        modelSchoolsListField.setHasFixedSize(false)
        val recyclerDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        // The !! throws if the divider drawable cannot be loaded.
        recyclerDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)!!)
        modelSchoolsListField?.addItemDecoration(recyclerDecoration)
        // The adapter reports taps as NamedValue results. Only the key "DialNumber" with a
        // non-empty string value opens the dial confirmation, and every other result is ignored.
        schoolsAdapter = SchoolDetailsAdapter(this, schoolItems, object : LoadListener {
            override fun onResult(result: Any?) {
                if (result is NamedValue) {
                    if (result.key == "DialNumber") {
                        val number = result.value as String
                        if (!TextUtils.isEmpty(number)) {
                            confirmDial(number)
                        }
                    }
                }

            }

            override fun onOkClicked() {

            }
        })
        modelSchoolsListField.adapter = schoolsAdapter

    }

    /**
     * notifyDataSetChanged is called right away, so the list shows as empty while the new request
     * is in flight.
     */
    private fun clearSchools() {
        schoolItems.clear()
        schoolsAdapter?.notifyDataSetChanged()
    }

    private fun showAlert(message: String?) {
        // Skipped while the activity is finishing, so no dialog is attached to a closing window.
        if (!isFinishing)
            // This activity is passed as the dialog's listener, and its onOkClicked finishes the
            // screen.
            DialogUtils.showOkDialog(this, message, this)
    }

    private fun confirmDial(dialNo: String) {
        if (!isFinishing) {
            // Passes "ok" and a listener; only a String result equal to "ok" starts the dial, and
            // anything else does nothing.
            DialogUtils.showConfirmDialog(this, getString(R.string.do_you_want_dial_this_no), "ok", object : LoadListener {
                override fun onResult(result: Any?) {
                    if (result is String) {
                        if (result == "ok")
                            AppUtils.dialPhone(this@TsModelSchoolsHeadMasterDetailsView, dialNo)
                    }
                }

                override fun onOkClicked() {

                }
            })
        }
    }

    /**
     * Also skipped while finishing. Unlike showAlert, a toast never closes the screen.
     */
    private fun showToast(message: String?) {
        if (!isFinishing)
            DialogUtils.showToast(this, message)
    }

    override fun onOkClicked() {
        this.finish()
    }

    /**
     * No-op; as a listener, this activity acts only on onOkClicked.
     */
    override fun onResult(result: Any?) {

    }


    private fun populateDistricts() {
        if (!districtItems.isEmpty()) {
            // Sorted in place, so the spinner follows MultiTypeComparator's order rather than the
            // server's order.
            Collections.sort(districtItems, MultiTypeComparator())
            districtAdapter?.setItems(districtItems)
            districtAdapter?.notifyDataSetChanged()
        } else {
            // Reached when the payload parses to an empty array, for example "[]".
            showAlert(getString(R.string.no_district_available))
        }
    }

    private fun updateSchoolsList() {
        // The adapter gets the refilled list and is then told to redraw.
        schoolsAdapter?.updateDataList(schoolItems)
        schoolsAdapter?.notifyDataSetChanged()

    }

}
