/*
 * An Android screen that lets a user pick a district, then a model school in that district, and
 * then opens that school's details. On creation it posts a "Districts" request and fills the
 * district spinner with the sorted reply. Picking a district clears the school list and posts a
 * request for that district's schools, and picking a school stores its code. Submit posts a
 * details request for that code and starts TSchoolOrganizationDetailsView with the first returned
 * record. Every request shows the shared progress dialog and dismisses it in a finally block;
 * district errors use an OK dialog, later errors a plain alert.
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

import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.SchoolContact
import com.britera.sucworld.models.District2
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import java.util.Collections

import org.json.JSONArray
import org.json.JSONObject

class TsModelSchoolsInfrastructureDetailsView : AppCompatActivity(), LoadListener {

    /**
     * Created in setupViews and shared by all three requests: shown before each post and dismissed
     * in each callback's finally block.
     */
    private var progressDialog: Dialog? = null

    private var districtAdapter: TextArrayAdapter? = null
    private var schoolsAdapter: TextArrayAdapter? = null


    /**
     * Set in setupViews; the fetch methods force-unwrap its URLs, so setupViews must run before
     * any request.
     */
    private var apiConfig: ApiEndpoints? = null

    /**
     * Backing list that the district adapter wraps, holding District2 items from the reply;
     * showDistricts sorts it in place, and it is only appended to because districts load once,
     * from onCreate.
     */
    private val districts: MutableList<Any> = mutableListOf()
    /**
     * Backing list for the school adapter, cleared by resetSchoolSelection before each district's
     * request so schools from different districts never mix.
     */
    private val schools: MutableList<Any> = mutableListOf()

    /**
     * -1 until a District2 is selected, then sent as DistrictId in the schools request.
     */
    private var districtId: Int = -1
    /**
     * schoolId of the selected school; reset to null whenever the school list is reloaded, and
     * checked by submitSelected before the details request.
     */
    private var uniqueCode: String? = null
    /**
     * These four fields are filled from the first record of the details reply and passed on as
     * intent extras.
     */
    private var schoolName: String? = null
    private var management: String? = null
    private var mandal: String? = null
    private var district: String? = null

    /**
     * setupViews has to come first because it sets apiConfig and progressDialog and binds the
     * adapters that fetchDistricts relies on.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ts_model_school_infrastructure_details_view)
        DebugLog.logInfo("Activity", "TsModelSchoolsInfrastructureDetailsView")
        setupViews()
        if (NetworkUtils.isNetworkAvailable(this)) {
            val inputJsonArray = JSONArray()
            val `object` = JSONObject()
            try {
                // The body is one object, {"Mode":"Districts"}, inside an array that is put in a
                // map under GetGovSchoolPlace.
                `object`.put("Mode", "Districts")
                inputJsonArray.put(`object`)
                val jsonMap = HashMap<String, String>()
                jsonMap["GetGovSchoolPlace"] = inputJsonArray.toString()
                // The JSONObject is parsed from the map's text form, {key=[...]}; a parse failure
                // lands in the catch below and its message is shown.
                val jsonObject = JSONObject(jsonMap.toString())
                fetchDistricts(jsonObject)
            } catch (e: Exception) {
                DebugLog.logInfo("Exception", e.message)
                val message = e.message
                showDialogMessage(message)
            }

        } else {
            val message = getString(R.string.internet_fail)
            showDialogMessage(message)
        }
    }

    /**
     * showDialogMessage passes this activity as the dialog's listener, so confirming a
     * district-stage error closes the screen.
     */
    override fun onOkClicked() {
        finish()
    }

    override fun onResult(result: Any?) {

    }

    /**
     * The callback receives a JSONObject for a reply and a String for an error text; any other
     * type is silently ignored apart from dismissing the progress dialog.
     */
    private fun fetchDistricts(request: JSONObject) {
        val url = apiConfig?.govSchoolPlaceUrl!!
        DebugLog.logInfo("get districts list url ", url)
        DebugLog.logInfo("get districts list request ", request.toString())
        val networkService = NetworkServiceImpl.create()
        val delegatingNetworkService = DelegatingNetworkService(networkService)
        progressDialog?.show()
        delegatingNetworkService
                .requestPost(this@TsModelSchoolsInfrastructureDetailsView, url, request) { it: Any ->
                    try {
                        if (it is JSONObject) {
                            DebugLog.logInfo("get districts list response ", it.toString())
                            // If the key is missing or not a string, the cast throws and the catch
                            // shows the exception message instead.
                            val result = it.opt("GetGovSchoolPlaceResult") as String
                            val commonModel = CommonUtils.parseStatusResponse(this, result)
                            val data = commonModel.value as String
                            val status = commonModel.key
                            // A non-success status and an empty data string both end in the same
                            // no-districts message, so the user cannot tell them apart.
                            if (status == "success") {
                                if (!TextUtils.isEmpty(data)) {
                                    val array = Gson().fromJson(data, Array<District2>::class.java)
                                    districts.addAll(array.toList())
                                    showDistricts()
                                } else {
                                    showDialogMessage(getString(R.string.no_district_available))
                                }
                            } else {
                                showDialogMessage(getString(R.string.no_district_available))
                            }
                        } else if (it is String) {
                            DebugLog.logDebug("get districts list response error", it)
                            showDialogMessage(it)
                        }
                    } catch (ex: Exception) {
                        DebugLog.logDebug("get districts list response Exception", ex.message)
                        val message = ex.message
                        showDialogMessage(message)
                    } finally {
                        // Runs on every path, including exceptions, so the loading dialog is never
                        // left open.
                        progressDialog?.dismiss()
                    }
                }
    }

    /**
     * Follows the same body-building pattern as onCreate, with Mode GetSchoolDetailsById and
     * SchoolCode under key GetWMS; failures use showAlertMessage, so the screen stays open for
     * another try.
     */
    private fun fetchSchoolDetails(uniqueCode: String?) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            val inputJsonArray = JSONArray()
            val `object` = JSONObject()
            try {
                `object`.put("Mode", "GetSchoolDetailsById")
                `object`.put("SchoolCode", uniqueCode)
                inputJsonArray.put(`object`)
                val jsonMap = HashMap<String, String>()
                jsonMap["GetWMS"] = inputJsonArray.toString()
                val jsonObject = JSONObject(jsonMap.toString())
                fetchOrganizationDetails(jsonObject)
            } catch (e: Exception) {
                DebugLog.logInfo("Exception", e.message)
                val message = e.message
                showAlertMessage(message)
            }
        } else {
            val message = getString(R.string.internet_fail)
            showAlertMessage(message)
        }
    }

    /**
     * The reply data is parsed as a plain JSON array, and only its first element is used.
     */
    private fun fetchOrganizationDetails(request: JSONObject) {
        val url = apiConfig?.getWmsUrl!!
        DebugLog.logInfo("get organization details url ", url)
        DebugLog.logInfo("get organization details request ", request.toString())
        val networkService = NetworkServiceImpl.create()
        val delegatingNetworkService = DelegatingNetworkService(networkService)
        progressDialog?.show()
        delegatingNetworkService
                .requestPost(this@TsModelSchoolsInfrastructureDetailsView, url, request) { it: Any ->
                    try {
                        if (it is JSONObject) {
                            DebugLog.logInfo("get organization details Response ", it.toString())
                            val result = it.opt("GetWMSResult") as String
                            val commonModel = CommonUtils.parseStatusResponse(this, result)
                            val data = commonModel.value as String
                            val status = commonModel.key
                            if (status == "success") {
                                if (!TextUtils.isEmpty(data)) {
                                    val array = JSONArray(data)

                                    // An empty array, empty data and a non-success status all show
                                    // the same invalid-code message.
                                    if (array.length() > 0) {
                                        val `object` = array.getJSONObject(0)
                                        // optString yields an empty string for missing keys, so an
                                        // incomplete record still opens the details screen with
                                        // blank fields.
                                        schoolName = `object`.optString("School")
                                        management = `object`.optString("Management")
                                        mandal = `object`.optString("Mandal")
                                        district = `object`.optString("District")
                                        openSchoolDetails()
                                    } else {
                                        showAlertMessage(getString(R.string.please_enter_valid_dise_code))
                                    }
                                } else {
                                    showAlertMessage(getString(R.string.please_enter_valid_dise_code))
                                }
                            } else {
                                showAlertMessage(getString(R.string.please_enter_valid_dise_code))
                            }
                        } else if (it is String) {
                            DebugLog.logDebug("get organization details Response error", it)
                            showAlertMessage(it)
                        }
                    } catch (ex: Exception) {
                        DebugLog.logDebug("get organization details Response Exception", ex.message)
                        val message = ex.message
                        showAlertMessage(message)
                    } finally {
                        progressDialog?.dismiss()
                    }
                }
    }

    /**
     * IsEditable is fixed to false. This activity is not finished, so going back returns to the
     * selections.
     */
    private fun openSchoolDetails() {
        val intent = Intent(this, TSchoolOrganizationDetailsView::class.java)
        intent.putExtra("UniqueCode", uniqueCode)
        intent.putExtra("SchoolName", schoolName)
        intent.putExtra("Management", management)
        intent.putExtra("Mandal", mandal)
        intent.putExtra("District", district)
        intent.putExtra("IsEditable", false)
        startActivity(intent)
    }

    /**
     * Both adapters wrap this activity's own lists, so changing districts or schools and then
     * calling notifyDataSetChanged refreshes the spinners.
     */
    private fun setupViews() {
        apiConfig = ApiEndpoints.getInstance(this)
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this@TsModelSchoolsInfrastructureDetailsView)
        districtAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, districts)
        val districtSpinnerField = findViewById<Spinner>(ViewIds.districtSpinnerField)
        districtSpinnerField?.adapter = districtAdapter
        districtSpinnerField?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Android spinners also report the initial selection once items appear, so filling the
            // district list usually triggers a school fetch for the first district without a tap.
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                val item = districtAdapter?.getItem(p2)
                // Only District2 items change districtId and start a fetch; any other item type is
                // ignored.
                if (item is District2) {
                    districtId = item.districtCode
                    fetchSchools()
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

        }
        schoolsAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, schools)
        val modelSchoolsSpinnerField = findViewById<Spinner>(ViewIds.modelSchoolsSpinnerField)
        modelSchoolsSpinnerField.adapter = schoolsAdapter
        modelSchoolsSpinnerField?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(p0: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                val item = schoolsAdapter?.getItem(p2)
                // Selecting a non-SchoolContact item leaves the previous uniqueCode unchanged.
                if (item is SchoolContact) {
                    uniqueCode = item.schoolId
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }

        }

        val submitTxt = findViewById<Button>(ViewIds.submitBtnField)
        submitTxt.setOnClickListener { submitSelected() }
    }

    /**
     * Clearing uniqueCode here stops submit from sending a school that belongs to the previously
     * chosen district.
     */
    private fun resetSchoolSelection() {
        uniqueCode = null
        schools.clear()
        schoolsAdapter?.notifyDataSetChanged()
    }

    /**
     * Uses the same body-building pattern as onCreate, with Mode GetModelSchoolDistrictWise and
     * the current districtId under key TGMS.
     */
    private fun fetchSchools() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            val inputJsonArray = JSONArray()
            val `object` = JSONObject()
            try {
                `object`.put("Mode", "GetModelSchoolDistrictWise")
                `object`.put("DistrictId", districtId)
                inputJsonArray.put(`object`)
                val jsonMap = HashMap<String, String>()
                jsonMap["TGMS"] = inputJsonArray.toString()
                val jsonObject = JSONObject(jsonMap.toString())
                requestSchools(jsonObject)
            } catch (e: Exception) {
                DebugLog.logInfo("Exception", e.message)
                val message = e.message
                showAlertMessage(message)
            }

        } else {
            val message = getString(R.string.internet_fail)
            showAlertMessage(message)
        }
    }

    private fun requestSchools(request: JSONObject) {
        // The reset happens before the post, so while the request runs, or after it fails, the
        // school list is empty and submit shows the no-schools alert.
        resetSchoolSelection()
        val url = apiConfig?.tgmsUrl!!
        DebugLog.logInfo("get schools list url ", url)
        DebugLog.logInfo("get schools list request ", request.toString())
        val networkService = NetworkServiceImpl.create()
        val delegatingNetworkService = DelegatingNetworkService(networkService)
        progressDialog?.show()
        delegatingNetworkService
                .requestPost(this@TsModelSchoolsInfrastructureDetailsView, url, request) { it: Any ->
                    try {
                        if (it is JSONObject) {
                            DebugLog.logInfo("get schools list response ", it.toString())
                            val result = it.opt("TGMSResult") as String
                            val commonModel = CommonUtils.parseStatusResponse(this, result)
                            val data = commonModel.value as String
                            val status = commonModel.key
                            // A non-success status or empty data leaves the school list empty
                            // after the reset above.
                            if (status == "success") {
                                if (!TextUtils.isEmpty(data)) {
                                    val array = Gson().fromJson(data, Array<SchoolContact>::class.java)
                                    // The list was cleared at the start of requestSchools, so this
                                    // holds only the current district's schools.
                                    schools.addAll(array.toList())
                                    showSchools()
                                } else {
                                    showAlertMessage(getString(R.string.no_schools_available))
                                }
                            } else {
                                showAlertMessage(getString(R.string.no_schools_available))
                            }
                        } else if (it is String) {
                            DebugLog.logDebug("get schools list response error", it)
                            showAlertMessage(it)
                        }
                    } catch (ex: Exception) {
                        DebugLog.logDebug("get schools list response Exception", ex.message)
                        val message = ex.message
                        showAlertMessage(message)
                    } finally {
                        progressDialog?.dismiss()
                    }
                }
    }

    /**
     * Nothing is shown once the activity is finishing, for example after the user has already
     * confirmed an OK dialog.
     */
    private fun showDialogMessage(message: String?) {
        if (!isFinishing) {
            DialogUtils.showOkDialog(this@TsModelSchoolsInfrastructureDetailsView, message, this@TsModelSchoolsInfrastructureDetailsView)
        }
    }

    /**
     * A null or empty uniqueCode, meaning no school is selected or the list was just reset, shows
     * the no-schools alert instead of making a request.
     */
    private fun submitSelected() {
        if (TextUtils.isEmpty(uniqueCode)) {
            showAlertMessage(getString(R.string.no_schools_available))
        } else {
            fetchSchoolDetails(uniqueCode)
        }
    }

    private fun showAlertMessage(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    private fun showDistricts() {
        // Gson returns an empty array for "[]", so a successful but empty reply reaches this
        // branch and shows the no-districts message.
        if (!districts.isEmpty()) {
            // Sorted in place with MultiTypeComparator before the adapter is refreshed, so the
            // spinner shows the comparator's order.
            Collections.sort(districts, MultiTypeComparator())
            districtAdapter?.setItems(districts)
            districtAdapter?.notifyDataSetChanged()
        } else {
            showDialogMessage(getString(R.string.no_district_available))
        }
    }

    /**
     * Unlike districts, schools are not sorted or checked for emptiness; they appear in reply
     * order.
     */
    private fun showSchools() {
        schoolsAdapter?.setItems(schools)
        schoolsAdapter?.notifyDataSetChanged()
    }
}
