/*
 * Shows a field executive's state and district, lets them pick a mandal, then fetches the schools
 * for that choice and opens them in a list screen. Loading runs as a chain of POST requests.
 * onCreate asks for the executive's rows, which fill the mandal spinner and set stateId and
 * districtCode. Those start the states request, and a matching state starts the districts request.
 * Each request wraps a one-element JSON array under one key and shows the shared progress dialog
 * until its callback ends. Loading errors go through showError, which can end the screen, while
 * school-search errors use showAlert.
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
import android.widget.TextView
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.District2
import com.britera.sucworld.models.Mandal
import com.britera.sucworld.models.SchoolInfo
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
import java.io.Serializable

/**
 * Implements LoadListener so it can be handed to the OK dialog as its listener.
 */
class FsOrganizationDetailsView : AppCompatActivity(), LoadListener {

    /**
     * Read from the UniqueCode extra in onCreate, sent as FieldExecutiveCode and passed on to the
     * list screen.
     */
    private var uniqueCode: String? = null
    private var progressDialog: Dialog? = null
    private var apiUrls: ApiEndpoints? = null
    /**
     * stateId and districtCode are taken from the first row of the field executive response,
     * stored as text ("" when the key is absent), and matched against model ids by their string
     * form.
     */
    private var stateId: String? = null
    private var districtCode: String? = null
    private var mandalAdapter: TextArrayAdapter? = null
    /**
     * Name of the mandal last selected in the spinner; it stays null until a selection delivers a
     * Mandal, and org.json's put drops a null value, so the schools request then has no Mandal
     * key.
     */
    private var mandal: String? = null
    /**
     * states, districts and mandals are only appended to and never cleared, while schoolsStatus is
     * cleared before each schools request.
     */
    private val states: MutableList<StateInfo> = ArrayList<StateInfo>()
    private val districts: MutableList<District2> = ArrayList<District2>()
    /**
     * Typed Any because it feeds TextArrayAdapter directly; only Mandal items update mandal on
     * selection.
     */
    private val mandals: MutableList<Any> = ArrayList<Any>()
    private val schoolsStatus: MutableList<SchoolInfo> = ArrayList<SchoolInfo>()



    /**
     * Writes the name of each district whose code matches districtCode; if none match, the field
     * is left as it was and no error is shown, but an empty list, such as after a non-success
     * reply, ends in the closing error dialog.
     */
    private fun showDistrict() {
        if (districts.isNotEmpty()) {
            for (districtItem in districts) {
                // Codes are compared as text, so a numeric code 12 matches districtCode "12" but
                // not "012".
                if (districtItem.districtCode.toString() == districtCode) {
                    val districtField = findViewById<TextView>(ViewIds.districtField)
                    districtField.text = districtItem.district

                }
            }
        } else
            showError(getString(R.string.no_information_available))
    }


    private fun showState() {
        if (states.isNotEmpty()) {
            for (stateItem in states) {
                if (stateItem.id.toString() == stateId) {
                    val stateField = findViewById<TextView>(ViewIds.stateField)
                    stateField.text = stateItem.stateName
                    // The districts request starts only from a matching state, so a stateId
                    // missing from the list leaves the district blank without error, and it runs
                    // once per matching entry.
                    fetchDistricts()
                }
            }
        } else
            showError(getString(R.string.no_information_available))
    }

    /**
     * Builds [{"Mode":"District","StateID":stateId}] under the PreSales key; the map's text form
     * is then parsed back into the JSONObject that is posted.
     */
    private fun fetchDistricts() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {

                val mainInfo = JSONObject()
                val responseArray = JSONArray()
                mainInfo.put("Mode", "District")
                mainInfo.put("StateID",stateId)
                responseArray.put(mainInfo)
                val chkKeyValuePairs = java.util.HashMap<String, String>()
                chkKeyValuePairs["PreSales"] = responseArray.toString()
                postDistrictsRequest(JSONObject(chkKeyValuePairs.toString()))
            } catch (ex: Exception) {
                showError(ex.message)
            }

        } else
            showError(getString(R.string.internet_fail))
    }

    private fun postDistrictsRequest(params: JSONObject) {
        // Districts share preSalesUrl with states and differ only in the Mode value.
        val apiUrl = apiUrls?.preSalesUrl
        DebugLog.logInfo("get districts list url ",apiUrl)
        DebugLog.logInfo("get districts list request ",params.toString())
        val networkService = NetworkServiceImpl.create()
        val networkServiceDelegate = DelegatingNetworkService(networkService)
        progressDialog?.show()
        networkServiceDelegate.requestPost(this,apiUrl!!, params, fun(response: Any) {
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("get districts list response",response.toString())
                    // parseStatusResponse splits the result text into a status key and a value;
                    // the value must be a String or the cast throws into the catch below.
                    val resultStr = response.optString("PreSalesResult")
                    val responseResult = CommonUtils.parseStatusResponse(this, resultStr)
                    val restulJson = responseResult.value as String
                    if (responseResult.key == "success") {
                        if (!TextUtils.isEmpty(restulJson)) {
                            val info = Gson().fromJson(
                                    restulJson, Array<District2>::class.java)
                            districts.addAll(info.asList())
                        }
                    }
                    // Called for any JSONObject reply, success or not, so a failed status surfaces
                    // as the empty-list error in showDistrict.
                    showDistrict()

                } else if (response is String) {
                    // A String response is treated as an error message and shown as it is.
                    DebugLog.logDebug("get districts list Response error",response)
                    showError(response)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("get districts list Response Exception",ex.message)
                showError(ex.message)
            } finally {
                // The dialog is dismissed on every path through the callback, including parse
                // failures.
                progressDialog?.dismiss()
            }
        })

    }

    /**
     * First response in the chain: the same result JSON is read twice, once by Gson as Mandal rows
     * for the spinner and once as a raw JSONArray whose first row supplies StateID and
     * DistrictCode. A non-success status or empty result shows the closing error.
     */
    private fun postFieldExecutiveRequest(params: JSONObject) {
        val apiUrl = apiUrls?.psExecutiveUrl
        DebugLog.logInfo("get field executive details url ",apiUrl)
        DebugLog.logInfo("get field executive details request ",params.toString())
        val networkService = NetworkServiceImpl.create()
        val networkServiceDelegate = DelegatingNetworkService(networkService)
        progressDialog?.show()
        networkServiceDelegate.requestPost(this,apiUrl!!, params, fun(response: Any) {
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("get field executive details response",response.toString())
                    val resultStr = response.optString("PSExecutiveResult")
                    val responseResult = CommonUtils.parseStatusResponse(this, resultStr)
                    val restulJson = responseResult.value as String
                    if (responseResult.key == "success" ) {
                        if (!TextUtils.isEmpty(restulJson)){
                            val info = Gson().fromJson(
                                    restulJson, Array<Mandal>::class.java)
                            mandals.addAll(info.asList())
                            setupMandalSpinner()
                            // For example, a result of three rows yields three spinner entries,
                            // but only row 0's StateID and DistrictCode are used, even if later
                            // rows differ.
                            val responseArray = JSONArray(restulJson)
                            if(responseArray.length() > 0)
                            {
                                val jsonObject = responseArray.getJSONObject(0)
                                // optString defaults to "" here, so a missing key reaches
                                // fetchStates as empty and stops the chain there with an error.
                                stateId = jsonObject.optString("StateID","")
                                districtCode = jsonObject.optString("DistrictCode","")
                                fetchStates()

                            }
                            else
                                showError(getString(R.string.no_information_available))

                        }
                        else
                            showError(getString(R.string.no_information_available))

                    }
                    else
                        showError(getString(R.string.no_information_available))




                } else if (response is String) {
                    DebugLog.logDebug("get field executive details Response error",response)
                    showError(response)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("get field executive detailsResponse Exception",ex.message)
                showError(ex.message)
            } finally {
                progressDialog?.dismiss()
            }
        })

    }

    /**
     * The list is cleared first so results never mix with an earlier search.
     */
    private fun postSchoolsRequest(params: JSONObject) {
        schoolsStatus.clear()
        // Schools come from the same psExecutiveUrl as the executive details and are told apart
        // only by Mode GetSchools.
        val apiUrl = apiUrls?.psExecutiveUrl
        DebugLog.logInfo("get schools status list details url ",apiUrl)
        DebugLog.logInfo("get schools status list details request ",params.toString())
        val networkService = NetworkServiceImpl.create()
        val networkServiceDelegate = DelegatingNetworkService(networkService)
        progressDialog?.show()
        networkServiceDelegate.requestPost(this,apiUrl!!, params, fun(response: Any) {
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("get schools status list details response",response.toString())
                    val resultStr = response.optString("PSExecutiveResult")
                    val responseResult = CommonUtils.parseStatusResponse(this, resultStr)
                    val restulJson = responseResult.value as String
                    if (responseResult.key == "success" ) {
                        if (!TextUtils.isEmpty(restulJson))
                        {
                            val info = Gson().fromJson(
                                    restulJson, Array<SchoolInfo>::class.java)
                            schoolsStatus.addAll(info.asList())
                        }
                    }
                    // Runs for any JSONObject reply, so a non-success status ends in the
                    // no-schools alert rather than an error dialog.
                    openSchoolsList()

                } else if (response is String) {
                    DebugLog.logDebug("get schools status list details Response error",response)
                    // Schools errors use showAlert, not showError, so this screen stays open and
                    // the user can submit again.
                    showAlert(response)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("get schools status list details Response Exception",ex.message)
                showAlert(ex.message)
            } finally {
                progressDialog?.dismiss()
            }
        })

    }

    /**
     * Requires both stateId and districtCode, yet sends only the mode: the states request carries
     * no filter, and the match against stateId happens later in showState.
     */
    private fun fetchStates() {
        if (!TextUtils.isEmpty(stateId) && !TextUtils.isEmpty(districtCode)) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                try {

                    val mainInfo = JSONObject()
                    val responseArray = JSONArray()
                    mainInfo.put("Mode", "States")
                    responseArray.put(mainInfo)
                    val chkKeyValuePairs = java.util.HashMap<String, String>()
                    chkKeyValuePairs["PreSales"] = responseArray.toString()
                    postStatesRequest(JSONObject(chkKeyValuePairs.toString()))
                } catch (ex: Exception) {
                    showError(ex.message)
                }

            } else
                showError(getString(R.string.internet_fail))
        } else
            showError(getString(R.string.no_information_available))
    }



    /**
     * Reads PreSalesResult like the districts request; the parsed states are appended and
     * showState picks the one matching stateId.
     */
    private fun postStatesRequest(params: JSONObject) {
        val apiUrl = apiUrls?.preSalesUrl
        DebugLog.logInfo("get states list url ",apiUrl)
        DebugLog.logInfo("get states list request ",params.toString())
        val networkService = NetworkServiceImpl.create()
        val networkServiceDelegate = DelegatingNetworkService(networkService)
        progressDialog?.show()
        networkServiceDelegate.requestPost(this,apiUrl!!, params, fun(response: Any) {
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("get states list response",response.toString())
                    val resultStr = response.optString("PreSalesResult")
                    val responseResult = CommonUtils.parseStatusResponse(this, resultStr)
                    val restulJson = responseResult.value as String
                    if (responseResult.key == "success" ) {
                        if (!TextUtils.isEmpty(restulJson))
                        {
                            val info = Gson().fromJson(
                                    restulJson, Array<StateInfo>::class.java)
                            states.addAll(info.asList())
                        }
                    }
                    showState()

                } else if (response is String) {
                    DebugLog.logDebug("get states list Response error",response)
                    showError(response)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("get states list Response Exception",ex.message)
                showError(ex.message)
            } finally {
                progressDialog?.dismiss()
            }
        })

    }

    /**
     * Sorts the rows with MultiTypeComparator in sort mode 1, then passes them with uniqueCode to
     * FsOrganizationDetailsListView under the OrganizationsStatusList key.
     */
    private fun openSchoolsList(){
         if (schoolsStatus.isNotEmpty()){
             val comparator = MultiTypeComparator()
             comparator.setSortMode(1)
             // the stored list itself is sorted before it is handed on
             schoolsStatus.sortWith(comparator)
             // The cast to Serializable holds because the list is an ArrayList, which implements
             // it.
             startActivity(Intent(this,FsOrganizationDetailsListView::class.java).putExtra("OrganizationsStatusList",schoolsStatus as Serializable).putExtra("UniqueCode",uniqueCode))
         }
        else
             showAlert(getString(R.string.no_schools_available))

    }

    /**
     * showError hands this activity to the OK dialog as its listener; this callback closes the
     * screen.
     */
    override fun onOkClicked() {
        finish()
    }

    override fun onResult(result: Any?) {}



    /**
     * Must run before any request, because it creates the progress dialog and endpoint holder
     * every post method reads; the !! on the URL throws if apiUrls is still null.
     */
    private fun setupViews(){
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        apiUrls = ApiEndpoints.getInstance(this)
        val mandalSpinner = findViewById<Spinner>(ViewIds.mandalsSpinnerField)
        mandalSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // With no adapter yet, getItem is skipped and yields null, so a selection event
                // before the spinner is filled leaves mandal unchanged.
                val selectedObjct = mandalAdapter?.getItem(position)
                if (selectedObjct is Mandal)
                    mandal = selectedObjct.mandalName
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        val submitBtn = findViewById<Button>(ViewIds.submitBtnField)
        submitBtn.setOnClickListener{
            submitSelected()
        }
    }


    /**
     * Sends the current stateId, districtCode and mandal under the PSExecutive key; offline it
     * uses showAlert rather than showError, so the screen stays open.
     */
    private fun submitSelected(){
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val mainInfo = JSONObject()
                val responseArray = JSONArray()
                mainInfo.put("Mode", "GetSchools")
                mainInfo.put("StateID", stateId)
                mainInfo.put("DistrictCode", districtCode)
                mainInfo.put("Mandal", mandal)
                responseArray.put(mainInfo)
                val chkKeyValuePairs = java.util.HashMap<String, String>()
                chkKeyValuePairs["PSExecutive"] = responseArray.toString()
                postSchoolsRequest(JSONObject(chkKeyValuePairs.toString()))
            } catch (ex: Exception) {
                showError(ex.message)
            }
        } else
            showAlert(getString(R.string.internet_fail))
    }


    /**
     * Builds the adapter only when rows exist, so an empty result leaves the spinner without an
     * adapter and mandal null.
     */
    private fun setupMandalSpinner(){
        if (mandals.isNotEmpty()) {
            mandalAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, mandals)
            val spinner = findViewById<View>(ViewIds.mandalsSpinnerField) as Spinner
            spinner.adapter = mandalAdapter
        }

    }

    private fun showError(message: String?) {
        // Skipped once the activity is finishing, since replies can arrive after the screen starts
        // closing.
        if (!isFinishing)
            DialogUtils.showOkDialog(this, message, this)
    }

    private fun showAlert(message: String?) {
        if (!isFinishing)
            DialogUtils.showAlert(this, message)
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.organization_details_view)
        DebugLog.logInfo("Activity","FsOrganizationDetailsView")
        setupViews()
        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            // Without the extra, uniqueCode stays null and put leaves FieldExecutiveCode out of
            // the request.
            uniqueCode = extras.getString("UniqueCode")
        }
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {

                val mainInfo = JSONObject()
                val responseArray = JSONArray()
                 mainInfo.put("Mode", "GetFieldExecutive")
                 mainInfo.put("FieldExecutiveCode", uniqueCode)
                 responseArray.put(mainInfo)
                 val chkKeyValuePairs = java.util.HashMap<String, String>()
                 chkKeyValuePairs["PSExecutive"] = responseArray.toString()
                 // Starts the loading chain; everything else on screen is filled from this
                 // response.
                 postFieldExecutiveRequest(JSONObject(chkKeyValuePairs.toString()))
            } catch (ex: Exception) {
                showError(ex.message)
            }

        } else
            showError(getString(R.string.internet_fail))


    }
}
