/*
 * Lets the user pick a school by typing an 11-character DISE code or by choosing a district, then
 * a mandal, then a school from spinners, then fetches that school's details and opens
 * TSchoolOrganizationDetailsView with them. Role 2 starts at mandals for a district fixed by the
 * intent; other roles start at districts. Each level runs load*, which builds the request, then
 * request*, which posts it and parses the reply, then populate*, which fills a spinner whose
 * selection listener starts the next level. setupViews must run before any load, because the
 * requests use the dialog, endpoints and adapters it creates.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.support.v7.app.AppCompatActivity
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.District2
import com.britera.sucworld.models.Mandal
import com.britera.sucworld.models.SchoolInfo2
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections

class TSchoolInfrastructureDetailsView : AppCompatActivity() {


    /**
     * Set in setupViews; the request methods dereference it with !!, so they must not run before
     * setupViews.
     */
    private var appConfig: ApiEndpoints? = null

    /**
     * Shared by all four request methods: shown before each post and dismissed in each callback's
     * finally block, so it closes even when parsing throws.
     */
    private var progressDialog: Dialog? = null

    /**
     * Set only when the school spinner picks a SchoolInfo2; submitSelected sends it as the code
     * for the details lookup.
     */
    private var selectedSchoolCode: String? = null
    /**
     * Holds the code of the last details request, so openSchoolOrganizationDetails can pass it on
     * after the asynchronous reply arrives.
     */
    private var requestedSchoolCode: String? = null

    /**
     * The -1 defaults only survive when the intent has no extras at all; a Bundle without the key
     * returns 0 from getInt, so roleId becomes 0 and districtCode becomes 0.
     */
    private var roleId = -1
    private var districtCode = -1

    /**
     * Used as SchoolArea in the mandal request; set from the extras, from the district spinner, or
     * overwritten by the school details reply.
     */
    private var district: String? = null
    private var mandal: String? = null
    private var schoolName: String? = null
    private var management: String? = null


    /**
     * Typed Any because index 0 holds a prompt String and the remaining entries are District2
     * objects; the mandal and school lists follow the same pattern with Mandal and SchoolInfo2.
     */
    private val districts: MutableList<Any> = ArrayList()
    private var districtAdapter: TextArrayAdapter? = null

    private val mandals: MutableList<Any> = ArrayList()
    private var mandalAdapter: TextArrayAdapter? = null

    private val schools: MutableList<Any> = ArrayList()
    private var schoolAdapter: TextArrayAdapter? = null


    /**
     * Order matters: extras are read first, setupViews then creates the adapters and placeholders,
     * and only after that does the first network load start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tschool_infrastructure_details_view)
        DebugLog.logInfo("Activity", "TSchoolInfrastructureDetailsView")
        val extras = intent.extras
        if (extras != null) {
            extras.getString("UniqueCode")
            district = extras.getString("DistrictName")
            roleId = extras.getInt("role_id")
            districtCode = extras.getInt("DistrictCode")
        }
        setupViews()
        // Role 2 shows the district as a fixed label and hides the district spinner, so the flow
        // starts with mandals for the district name taken from the extras.
        if (roleId == 2) {
            findViewById<TextView>(ViewIds.titleTextField).text = getString(R.string.select_schools_from_mandals_and_schools)
            findViewById<LinearLayout>(ViewIds.districtsLayoutField).visibility = View.VISIBLE
            findViewById<RelativeLayout>(ViewIds.districtsLayoutSpinnerField).visibility = View.GONE
            findViewById<TextView>(ViewIds.districtNameField).text = district
            loadMandals()
        } else {
            findViewById<TextView>(ViewIds.titleTextField).text = getString(R.string.enter_dise_code_or_select_schools)
            findViewById<LinearLayout>(ViewIds.districtsLayoutField).visibility = View.GONE
            findViewById<RelativeLayout>(ViewIds.districtsLayoutSpinnerField).visibility = View.VISIBLE
            loadDistricts()
        }
    }

    /**
     * Returns right after handing off to requestDistricts; the alert at the end is reached only
     * when there is no network or when building the request throws.
     */
    private fun loadDistricts() {
        var errorMsg: String? = ""
        if (NetworkUtils.isNetworkAvailable(this@TSchoolInfrastructureDetailsView)) {
            val results = JSONArray()
            val reqObj = JSONObject()
            try {
                reqObj.put("Mode", "Districts")
                results.put(reqObj)
                val requestMap = HashMap<String, String?>()
                requestMap.put("GetGovSchoolPlace", results.toString())
                // HashMap.toString renders the single entry as
                // {GetGovSchoolPlace=[{"Mode":"Districts"}]}, and org.json accepts '=' as a key
                // separator, so the parsed body holds the array as a nested JSON value rather than
                // as a string.
                val getGovSchoolDetailsReqObj = JSONObject(requestMap.toString())

                requestDistricts(getGovSchoolDetailsReqObj)
                return

            } catch (e: Exception) {
                DebugLog.logInfo("Exception", e.message)
                errorMsg = e.message
            }
        } else {
            errorMsg = getString(R.string.internet_fail)
        }
        showMessage(errorMsg)
    }


    /**
     * The callback handles three cases. A JSONObject reply is unwrapped and parsed into districts.
     * A String reply is shown as an error. Any other value, such as null, only dismisses the
     * dialog.
     */
    private fun requestDistricts(_inputParamObj: JSONObject) {
        val url = appConfig?.govSchoolPlaceUrl!!
        DebugLog.logInfo("get districts list url ", url)
        DebugLog.logInfo("get districts list request ", _inputParamObj.toString())
        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        networkService.requestPost(this@TSchoolInfrastructureDetailsView, url, _inputParamObj) { responseObject: Any? ->
            try {
                if (responseObject is JSONObject) {
                    DebugLog.logInfo("get districts list response ", responseObject.toString())
                    // If the key is missing, opt returns null and the cast throws; the catch below
                    // turns that into an alert.
                    val responseJSONObject = responseObject.opt("GetGovSchoolPlaceResult") as String
                    val result = CommonUtils.parseStatusResponseObject(this@TSchoolInfrastructureDetailsView, responseJSONObject)

                    val resultValue = result.value as String
                    // A non-"success" status and an empty payload both give the same "no district"
                    // alert.
                    if ("success" == result.key) {
                        if (!TextUtils.isEmpty(resultValue)) {
                            val resultList = Gson().fromJson(resultValue, Array<District2>::class.java).toList()
                            // Appended after the prompt already at index 0; this list is not
                            // cleared before the add.
                            districts.addAll(resultList)
                            populateDistricts()
                        } else {
                            showMessage(getString(R.string.no_district_available))
                        }
                    } else {
                        showMessage(getString(R.string.no_district_available))
                    }

                } else if (responseObject is String) {
                    DebugLog.logDebug("get districts list response error", responseObject)
                    showMessage(responseObject)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get districts list response Exception", e.message)
                showMessage(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Sorts with MultiTypeComparator, which sees both the prompt String and the District2 items,
     * then refreshes the adapter.
     */
    private fun populateDistricts() {
        if (districts.isNotEmpty()) {
            Collections.sort(districts, MultiTypeComparator())
            districtAdapter?.setItems(districts)
            districtAdapter?.notifyDataSetChanged()

            // When the intent supplied a district code, the matching entry is selected and the
            // spinner is locked. setSelection fires the spinner's listener, which loads mandals
            // for that district. If no code matches, the spinner stays enabled.
            if (districtCode != -1) {
                districts.forEachIndexed { index, d ->
                    if (d is District2) {
                        if (d.districtCode == districtCode) {
                            findViewById<Spinner>(ViewIds.districtSpinnerField).setSelection(index)
                            findViewById<Spinner>(ViewIds.districtSpinnerField).isEnabled = false
                        }
                    }
                }
            }
        } else {
            showMessage(getString(R.string.no_district_available))
        }

    }

    /**
     * Same flow as loadDistricts, but with Mode "Mandal" and the current district name as
     * SchoolArea; a null district is left out of the JSON, since JSONObject.put with null removes
     * the key.
     */
    private fun loadMandals() {
        var errorMsg: String? = ""
        if (NetworkUtils.isNetworkAvailable(this@TSchoolInfrastructureDetailsView)) {
            val results = JSONArray()
            val reqObj = JSONObject()
            try {
                reqObj.put("Mode", "Mandal")
                reqObj.put("SchoolArea", district)
                results.put(reqObj)
                val requestMap = HashMap<String, String?>()
                requestMap.put("GetGovSchoolPlace", results.toString())
                val getGovSchoolDetailsReqObj = JSONObject(requestMap.toString())

                requestMandals(getGovSchoolDetailsReqObj)
                return

            } catch (e: Exception) {
                DebugLog.logInfo("Exception", e.message)
                errorMsg = e.message
            }
        } else {
            errorMsg = getString(R.string.internet_fail)
        }
        showMessage(errorMsg)
    }

    private fun requestMandals(_inputParamObj: JSONObject) {
        // Clears the old mandal and school lists before the reply arrives, so a changed district
        // never leaves stale entries in the lower spinners.
        resetMandalsAndSchools()
        val url = appConfig?.govSchoolPlaceUrl!!
        DebugLog.logInfo("get mandals list url ", url)
        DebugLog.logInfo("get mandals list request ", _inputParamObj.toString())
        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        networkService.requestPost(this@TSchoolInfrastructureDetailsView, url, _inputParamObj) { responseObject: Any? ->
            try {
                if (responseObject is JSONObject) {
                    DebugLog.logInfo("get mandals list response ", responseObject.toString())
                    val responseJSONObject = responseObject.opt("GetGovSchoolPlaceResult") as String
                    val result = CommonUtils.parseStatusResponseObject(this@TSchoolInfrastructureDetailsView, responseJSONObject)

                    val resultValue = result.value as String
                    if ("success" == result.key) {
                        if (!TextUtils.isEmpty(resultValue)) {
                            val resultList = Gson().fromJson(resultValue, Array<Mandal>::class.java).toList()
                            // Safe to append here, because resetMandalsAndSchools has just reduced
                            // the list to its prompt entry.
                            mandals.addAll(resultList)
                            populateMandals()
                        } else {
                            showMessage(getString(R.string.no_mandals_available))
                        }
                    } else {
                        showMessage(getString(R.string.no_mandals_available))
                    }

                } else if (responseObject is String) {
                    DebugLog.logDebug("get mandals list response error", responseObject)
                    showMessage(responseObject)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get mandals list response Exception", e.message)
                showMessage(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Sorts the mandals with MultiTypeComparator and refreshes the adapter. An empty list cannot
     * reach this method from requestMandals, because the prompt entry is always present.
     */
    private fun populateMandals() {
        if (mandals.isNotEmpty()) {
            Collections.sort(mandals, MultiTypeComparator())
            mandalAdapter?.setItems(mandals)
            mandalAdapter?.notifyDataSetChanged()
        } else {
            showMessage(getString(R.string.no_mandals_available))
        }

    }

    /**
     * Sends Mode "Schools" with the mandal chosen in the mandal spinner as SchoolArea.
     */
    private fun loadSchools() {
        var errorMsg: String? = ""
        if (NetworkUtils.isNetworkAvailable(this@TSchoolInfrastructureDetailsView)) {
            val results = JSONArray()
            val reqObj = JSONObject()
            try {
                reqObj.put("Mode", "Schools")
                reqObj.put("SchoolArea", mandal)
                results.put(reqObj)
                val requestMap = HashMap<String, String?>()
                requestMap.put("GetGovSchoolPlace", results.toString())
                val getGovSchoolDetailsReqObj = JSONObject(requestMap.toString())

                requestSchools(getGovSchoolDetailsReqObj)
                return

            } catch (e: Exception) {
                DebugLog.logInfo("Exception", e.message)
                errorMsg = e.message
            }
        } else {
            errorMsg = getString(R.string.internet_fail)
        }
        showMessage(errorMsg)
    }

    private fun requestSchools(_inputParamObj: JSONObject) {
        // Only the school list is reset; the mandal list and its selection stay as they were.
        resetSchools()
        val url = appConfig?.govSchoolPlaceUrl!!
        DebugLog.logInfo("get schools list url ", url)
        DebugLog.logInfo("get schools list request ", _inputParamObj.toString())
        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        networkService.requestPost(this@TSchoolInfrastructureDetailsView, url, _inputParamObj) { responseObject: Any? ->
            try {
                if (responseObject is JSONObject) {
                    DebugLog.logInfo("get schools list response ", responseObject.toString())
                    val responseJSONObject = responseObject.opt("GetGovSchoolPlaceResult") as String
                    val result = CommonUtils.parseStatusResponseObject(this@TSchoolInfrastructureDetailsView, responseJSONObject)

                    val resultValue = result.value as String
                    if ("success" == result.key) {
                        if (!TextUtils.isEmpty(resultValue)) {
                            // Each SchoolInfo2 carries the schoolCode that onSchoolSelected stores
                            // for submission.
                            val resultList = Gson().fromJson(resultValue, Array<SchoolInfo2>::class.java).toList()
                            schools.addAll(resultList)
                            populateSchools()
                        } else {
                            showMessage(getString(R.string.no_schools_available))
                        }
                    } else {
                        showMessage(getString(R.string.no_schools_available))
                    }
                } else if (responseObject is String) {
                    DebugLog.logDebug("get schools list response error", responseObject)
                    showMessage(responseObject)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get schools list response Exception", e.message)
                showMessage(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Sorts the schools with MultiTypeComparator and refreshes the adapter; the spinner's listener
     * then decides whether submit is enabled.
     */
    private fun populateSchools() {
        if (schools.isNotEmpty()) {
            Collections.sort(schools, MultiTypeComparator())
            schoolAdapter?.setItems(schools)
            schoolAdapter?.notifyDataSetChanged()
        } else {
            showMessage(getString(R.string.no_schools_available))
        }

    }

    /**
     * Hides the keyboard first, so the alert or field error is not covered by it.
     */
    private fun validateDiseCode() {
        AppUtils.hideKeyboard(this, findViewById<ImageView>(ViewIds.diseCodeNextField))
        val diseCode = findViewById<EditText?>(ViewIds.diseCodeField)?.text.toString().trim()
        // An empty entry marks the field with an inline error. Any other length except exactly 11
        // shows an alert instead, so "12345" is rejected and an 11-character code goes on to
        // fetchSchoolDetails.
        if (diseCode.isEmpty()) {
            findViewById<EditText?>(ViewIds.diseCodeField)?.error = getString(R.string.dise_code_cannot_be_empty)
        } else {
            if (diseCode.length != 11) {
                showMessage(getString(R.string.please_enter_valid_dise_code))
            } else {
                fetchSchoolDetails(diseCode)
            }
        }
    }

    /**
     * The code is stored before the request is built, so a later reply is always paired with the
     * most recent requested code.
     */
    private fun fetchSchoolDetails(schoolCode: String?) {
        requestedSchoolCode = schoolCode
        var errorMsg: String? = ""
        if (NetworkUtils.isNetworkAvailable(this@TSchoolInfrastructureDetailsView)) {
            val results = JSONArray()
            val reqObj = JSONObject()
            try {
                reqObj.put("Mode", "GetSchoolDetailsById")
                reqObj.put("SchoolCode", schoolCode)
                results.put(reqObj)
                val requestMap = HashMap<String, String?>()
                // Wrapped under GetWMS rather than GetGovSchoolPlace, and posted to a different
                // endpoint in requestSchoolDetails.
                requestMap.put("GetWMS", results.toString())
                val getSchoolDetailsReqObj = JSONObject(requestMap.toString())

                requestSchoolDetails(getSchoolDetailsReqObj)
                return

            } catch (e: Exception) {
                DebugLog.logInfo("Exception", e.message)
                errorMsg = e.message
            }
        } else {
            errorMsg = getString(R.string.internet_fail)
        }
        showMessage(errorMsg)
    }

    /**
     * Reached from the submit button. An empty or null code shows the "not found" alert instead of
     * sending a request.
     */
    private fun submitSelected() {
        if (!TextUtils.isEmpty(selectedSchoolCode))
            fetchSchoolDetails(selectedSchoolCode)
        else
            showMessage(getString(R.string.dise_code_not_found))
    }

    private fun requestSchoolDetails(_inputParamObj: JSONObject) {
        // Uses getWmsUrl rather than the place URL used for the lists, and reads the reply under
        // GetWMSResult.
        val url = appConfig?.getWmsUrl!!
        DebugLog.logInfo("get organization details url ", url)
        DebugLog.logInfo("get organization details request ", _inputParamObj.toString())
        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        networkService.requestPost(this@TSchoolInfrastructureDetailsView, url, _inputParamObj) { responseObject: Any? ->
            try {
                if (responseObject is JSONObject) {
                    DebugLog.logInfo("get organization details Response ", responseObject.toString())
                    val responseJSONObject = responseObject.opt("GetWMSResult") as String
                    val result = CommonUtils.parseStatusResponseObject(this@TSchoolInfrastructureDetailsView, responseJSONObject)

                    val resultValue = result.value as String
                    if ("success" == result.key) {
                        if (!TextUtils.isEmpty(resultValue)) {
                            val jSONArray = JSONArray(resultValue)
                            // Only the first record of the array is used. An empty array, an empty
                            // payload and a non-success status all give the same invalid-code
                            // alert.
                            if (jSONArray.length() > 0) {
                                val jsonMandalObject = jSONArray.getJSONObject(0)
                                // optString returns an empty string for a missing key. These
                                // assignments also overwrite the mandal and district used as
                                // SchoolArea in later list requests.
                                schoolName = jsonMandalObject.optString("School")
                                management = jsonMandalObject.optString("Management")
                                mandal = jsonMandalObject.optString("Mandal")
                                district = jsonMandalObject.optString("District")
                                openSchoolOrganizationDetails()
                            } else {
                                showMessage(getString(R.string.please_enter_valid_dise_code))
                            }
                        } else {
                            showMessage(getString(R.string.please_enter_valid_dise_code))
                        }

                    } else {
                        showMessage(getString(R.string.please_enter_valid_dise_code))
                    }
                } else if (responseObject is String) {
                    DebugLog.logDebug("get organization details Response error", responseObject)
                    showMessage(responseObject)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get organization details Response Exception", e.message)
                showMessage(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }


    /**
     * Hands the details to the next screen through intent extras, with IsEditable fixed to false;
     * this activity stays on the back stack.
     */
    private fun openSchoolOrganizationDetails() {
        val intent = Intent(this@TSchoolInfrastructureDetailsView, TSchoolOrganizationDetailsView::class.java)
        // Both callers of fetchSchoolDetails pass a non-empty code.
        intent.putExtra("UniqueCode", requestedSchoolCode)
        intent.putExtra("SchoolName", schoolName)
        intent.putExtra("Management", management)
        intent.putExtra("Mandal", mandal)
        intent.putExtra("District", district)
        intent.putExtra("IsEditable", false)
        startActivity(intent)
    }


    /**
     * Builds the dialog and endpoint config, wires the button and the three spinner listeners,
     * then seeds each list with its prompt string before creating the adapters, so every spinner
     * opens on its prompt.
     */
    private fun setupViews() {
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this@TSchoolInfrastructureDetailsView)
        appConfig = ApiEndpoints.getInstance(this@TSchoolInfrastructureDetailsView)

        val diseCodeNextField = findViewById<ImageView?>(ViewIds.diseCodeNextField)
        diseCodeNextField?.setOnClickListener { validateDiseCode() }

        findViewById<Button?>(ViewIds.submitBtnField)?.setOnClickListener { submitSelected() }

        findViewById<Spinner?>(ViewIds.districtSpinnerField)?.onItemSelectedListener = (object : AdapterView.OnItemSelectedListener {
            // Position 0 holds the prompt String, so selecting it does nothing; only a real
            // District2 sets district and reloads mandals.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selectedItem = districtAdapter?.getItem(position)
                if (selectedItem is District2) {
                    district = selectedItem.district
                    loadMandals()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })

        findViewById<Spinner?>(ViewIds.mandalsSpinnerField)?.onItemSelectedListener = (object : AdapterView.OnItemSelectedListener {
            // Selecting a Mandal loads its schools, and requestSchools then clears the previous
            // school list.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selectedItem = mandalAdapter?.getItem(position)
                if (selectedItem is Mandal) {
                    mandal = selectedItem.mandalName
                    loadSchools()
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })

        findViewById<Spinner?>(ViewIds.schoolsSpinnerField)?.onItemSelectedListener = (object : AdapterView.OnItemSelectedListener {
            // Any item, including the prompt, goes to onSchoolSelected, so that returning to the
            // prompt disables submit again.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selectedItem = schoolAdapter?.getItem(position)
                onSchoolSelected(selectedItem)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        })

        // Inserted before the adapters are built, so each list starts with a prompt that the reset
        // methods later restore.
        districts.add(0, getString(R.string.select_district))
        mandals.add(0, getString(R.string.select_mandal))
        schools.add(0, getString(R.string.select_school))

        districtAdapter = TextArrayAdapter(this@TSchoolInfrastructureDetailsView, R.layout.custom_spinner_view, districts)
        findViewById<Spinner?>(ViewIds.districtSpinnerField)?.adapter = districtAdapter

        mandalAdapter = TextArrayAdapter(this@TSchoolInfrastructureDetailsView, R.layout.custom_spinner_view, mandals)
        findViewById<Spinner?>(ViewIds.mandalsSpinnerField)?.adapter = mandalAdapter

        schoolAdapter = TextArrayAdapter(this@TSchoolInfrastructureDetailsView, R.layout.custom_spinner_view, schools)
        findViewById<Spinner?>(ViewIds.schoolsSpinnerField)?.adapter = schoolAdapter

    }

    /**
     * After clearing, each list is given its prompt entry back, so index 0 is always the prompt
     * String that the spinner listeners ignore.
     */
    private fun resetMandalsAndSchools() {
        schoolName = null
        mandal = null
        schools.clear()
        schools.add(0, getString(R.string.select_school))
        schoolAdapter?.notifyDataSetChanged()
        mandals.clear()
        mandals.add(0, getString(R.string.select_mandal))
        mandalAdapter?.notifyDataSetChanged()
    }

    /**
     * Leaves mandal untouched, because the school reload is for the mandal that is currently
     * selected.
     */
    private fun resetSchools() {
        schoolName = null
        schools.clear()
        schools.add(0, getString(R.string.select_school))
        schoolAdapter?.notifyDataSetChanged()
    }


    /**
     * The button is enabled only while a real SchoolInfo2 is selected.
     */
    private fun onSchoolSelected(item: Any?) {
        if (item is SchoolInfo2) {
            AppUtils.enableView(findViewById<Button>(ViewIds.submitBtnField))
            selectedSchoolCode = item.schoolCode
        } else {
            AppUtils.disableView(findViewById<Button>(ViewIds.submitBtnField))
        }
    }


    /**
     * Skips the alert once the activity is finishing, because the network callbacks can still
     * arrive after the user has left the screen.
     */
    private fun showMessage(message: String?) {
        if (!isFinishing)
            DialogUtils.showAlert(this@TSchoolInfrastructureDetailsView, message)
    }
}
