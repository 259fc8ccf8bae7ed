/*
 * Runs a login screen where one text field takes either a 10-character mobile number or an
 * 11-character DISE code, and the length picks which lookup is posted. A 10-character value goes
 * to the DEO check, which routes to a PIN or OTP screen, or else falls through to a school lookup.
 * An 11-character value fetches head master details, which lead to a PIN screen, a details screen,
 * or a school-details lookup that opens the organization screen. Each request shows the shared
 * loading dialog before posting and dismisses it in the callback's finally block. Response data is
 * stored in activity fields that later navigation reads into Intent extras.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import com.britera.sucworld.R
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject
import android.widget.EditText
import android.widget.Button
import com.britera.sucworld.ViewIds

class TSchoolLoginScreenView: AppCompatActivity(){

    /**
     * Lazy lookups resolve on first use, which happens only after setContentView in onCreate, so
     * findViewById can find the views.
     */
    private val diseCodeField by lazy { findViewById<EditText>(ViewIds.diseCodeField) }
    private val submitBtnField by lazy { findViewById<Button>(ViewIds.submitBtnField) }
    /**
     * Filled from the DEO check response and forwarded to the PIN screen, together with
     * districtCode.
     */
    private var districtName: String? = null

    private var schoolName: String? = null
    private var management: String? = null
    private var mandal: String? = null
    private var district: String? = null

    /**
     * These four fields hold the first record of the last successful head master lookup.
     * openHeadMasterDetails reads them to choose the next screen, and they keep their values
     * across later submits until a new lookup overwrites them.
     */
    private var headMasterName: String? = null
    private var mobileNumber: String? = null
    private var employeeId: String? = null
    private var  password: String? = null
    /**
     * Passed as role_id when openHeadMasterDetails opens the PIN screen.
     */
    private var roleId: Int = -1

    /**
     * Set by submitSelected before any request: false for the 10-character path and true for the
     * 11-character path. It is forwarded as IsEditable to every screen opened afterwards.
     */
    private var isEditable: Boolean = true
    private var districtCode: Int = -1

    private var managementType: String? = null
    /**
     * Set in setupViews, and each request method dereferences it with !!, so requests must not run
     * before setupViews.
     */
    private var config: ApiEndpoints? = null
    /**
     * One loading dialog shared by all requests. It is shown before a post and dismissed in that
     * post's finally block.
     */
    private var dialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tschool_login_screen_view)
        DebugLog.logInfo("Activity", "TSchoolLoginScreenView")
        // Must follow setContentView, because the lazy view fields it touches resolve against the
        // inflated layout.
        setupViews()
    }

    /**
     * Chooses the next step from the stored head master fields. If all four are empty, it looks up
     * school details instead. A non-empty password opens the PIN screen, and any other case opens
     * the head master details screen with role_id fixed at -1.
     */
    private fun openHeadMasterDetails() {
        // optString without a fallback returns an empty string for a missing key, so a record
        // without these keys also takes this branch.
        if (TextUtils.isEmpty(headMasterName) && TextUtils.isEmpty(mobileNumber) && TextUtils.isEmpty(employeeId) && TextUtils.isEmpty(password)) {
            requestSchoolDetails()
        } else {
            if (!TextUtils.isEmpty(password)) {
                openPinScreen(password, roleId)
            } else {
                val intent = Intent(this, TSchoolHeadMasterDetailsByOrgView::class.java)
                intent.putExtra("UniqueCode", diseCodeField.text.toString().trim())
                intent.putExtra("HeadMasterName", headMasterName)
                intent.putExtra("EmployeeID", employeeId)
                intent.putExtra("MobileNo", mobileNumber)
                intent.putExtra("Password", password)
                intent.putExtra("IsEditable", isEditable)
                intent.putExtra("role_id", -1)
                startActivity(intent)
            }

        }
    }

    /**
     * Routes after the DEO check, and a password takes priority over an OTP. When both are empty,
     * a 10-character entry shows the invalid-mobile message; otherwise it runs the school lookup.
     * Only the 10-character path calls this, so an empty result normally ends in that message.
     */
    private fun routeLoginStep(password: String?, otp: String?, role: Int) {
        if (TextUtils.isEmpty(password) && TextUtils.isEmpty(otp)) {
            if (diseCodeField?.text.toString().trim().length == 10){
                showMessage(getString(R.string.please_enter_valid_mobile_number))
            } else {
                requestSchoolDetails()
            }
        } else {
            if (!TextUtils.isEmpty(password)) {
                openPinScreen(password, role)
            } else if (!TextUtils.isEmpty(otp)) {
                openOtpScreen(otp, role)
            }
        }
    }

    /**
     * Posts the mobile number check and collects OTP, password, role and district from the first
     * array element of a success response. Routing happens in finally, and only when neither an
     * error string nor an exception set failed. A non-success status therefore still routes, with
     * empty values.
     */
    private fun requestDeoLoginPin(request: JSONObject) {
        val url = config?.tsDeoCheckUrl!!
        DebugLog.logInfo("deo login pin url ", url)
        DebugLog.logInfo("deo login pin request ", request.toString())

        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        dialog?.show()

        // These locals shadow the password field and are captured by the callback, so finally sees
        // whatever the success branch assigned, or these defaults.
        var password: String? = null
        var otp: String? = null
        var role = -1
        var failed = false
        networkService.requestPost(this@TSchoolLoginScreenView, url, request) { result ->
            try {
                if (result is JSONObject) {
                    // The response carries the OTP and password, so its body is not logged
                    DebugLog.logInfo("deo login pin Response ", "received")
                    // A missing key makes opt return null and the cast throw. The catch then shows
                    // the exception message and marks failed, so no routing happens.
                    val response = result.opt("TSDEOCHECKResult") as String
                    val statusResponse = CommonUtils.parseStatusResponse(this@TSchoolLoginScreenView, response)
                    val data = statusResponse.value as String
                    when (statusResponse.key) {
                        "success" -> {
                            if (!TextUtils.isEmpty(data)) {
                                // Only the first element is read, and any later entries are
                                // ignored. An empty array leaves the defaults in place.
                                val uniqueCodeObject = JSONArray(data)
                                val length = uniqueCodeObject.length()
                                if (length > 0) {
                                    val jsonObject = uniqueCodeObject.getJSONObject(0)
                                    otp = jsonObject.optString("OTP", "")
                                    password = jsonObject.optString("Password", "")
                                    role = jsonObject.optInt("RoleId", -1)
                                    districtName = jsonObject.optString("DistrictName", "")
                                    districtCode = jsonObject.optInt("DistrictCode", -1)
                                }
                            }
                        }
                    }
                } else if (result is String) {
                    DebugLog.logDebug("deo login pin Response error", result)
                    failed = true
                    showMessage(result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("deo login pin Response Exception", e.message)
                failed = true
                showMessage(e.message)
            } finally {
                dialog?.dismiss()
                if (!failed) {
                    routeLoginStep(password, otp, role)
                }
            }
        }
    }

    /**
     * Posts the DISE code lookup. A success with at least one record stores the head master fields
     * and calls openHeadMasterDetails. An empty data string, an empty array or any other status
     * key shows the no-information message instead.
     */
    private fun requestHeadMasterDetails(request: JSONObject) {
        val url = config?.getOhUserUrl!!
        DebugLog.logInfo("get head master details by org code url ", url)
        DebugLog.logInfo("get head master details by org code request ", request.toString())
        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        dialog?.show()
        networkService.requestPost(this@TSchoolLoginScreenView, url, request) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("get head master details by org code Response ", result.toString())
                    val response = result.opt("GetOHUserResult") as String
                    val statusResponse = CommonUtils.parseStatusResponse(this@TSchoolLoginScreenView, response)
                    val data = statusResponse.value as String
                    when (statusResponse.key) {
                        "success" -> {
                            if (!TextUtils.isEmpty(data)) {
                                val uniqueCodeObject = JSONArray(data)
                                val length = uniqueCodeObject.length()
                                if (length > 0) {
                                    val jsonObject = uniqueCodeObject.getJSONObject(0)
                                    headMasterName = jsonObject.optString("HeadMasterName")
                                    mobileNumber = jsonObject.optString("MobileNumber")
                                    employeeId = jsonObject.optString("EmployeeID")
                                    password = jsonObject.optString("Password")
                                    openHeadMasterDetails()
                                } else {
                                    showMessage(getString(R.string.no_information_available))
                                }
                            } else {
                                showMessage(getString(R.string.no_information_available))
                            }
                        } else -> {
                            showMessage(getString(R.string.no_information_available))
                        }
                    }
                } else if (result is String) {
                    DebugLog.logDebug("get head master details by org code Response error", result)
                    showMessage(result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get head master details by org code Exception", e.message)
                showMessage(e.message)
            } finally {
                dialog?.dismiss()
            }
        }
    }

    /**
     * Builds a GetWMS request with Mode GetSchoolDetailsById and the field text as SchoolCode. On
     * a built request it returns early, so the trailing showMessage runs only for a build
     * exception or missing network.
     */
    private fun requestSchoolDetails() {
        var message: String? = null
        if (NetworkUtils.isNetworkAvailable(this@TSchoolLoginScreenView)) {
            val array = JSONArray()
            val param = JSONObject()
            try {
                param.put("Mode", "GetSchoolDetailsById")
                param.put("SchoolCode", diseCodeField?.text.toString().trim())
                array.put(param)
                val requestMap = HashMap<String, String>()
                requestMap["GetWMS"] = array.toString()
                // The request body is parsed back from the map's toString text, and a parse
                // failure here is caught below and shown as a message.
                requestOrganizationDetails(JSONObject(requestMap.toString()))
                return
            } catch (e: Exception) {
                DebugLog.logInfo("Exception", e.message)
                message = e.message
            }
        } else {
            message = getString(R.string.internet_fail)
        }
        showMessage(message)
    }

    /**
     * Posts the school-details request. A success with at least one record stores school,
     * management, mandal and district, then opens the organization screen. All other outcomes show
     * the invalid-DISE message, or the error text for a string result or an exception.
     */
    private fun requestOrganizationDetails(request: JSONObject) {
        val url = config?.getWmsUrl!!
        DebugLog.logInfo("get organization details url ", url)
        DebugLog.logInfo("get organization details request ", request.toString())

        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        dialog?.show()
        networkService.requestPost(this@TSchoolLoginScreenView, url, request) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("get organization details Response ", result.toString())
                    val response = result.opt("GetWMSResult") as String
                    val statusResponse = CommonUtils.parseStatusResponse(this@TSchoolLoginScreenView, response)
                    val data = statusResponse.value as String
                    when (statusResponse.key) {
                        "success" -> {
                            if (!TextUtils.isEmpty(data)) {
                                val uniqueCodeObject = JSONArray(data)
                                val length = uniqueCodeObject.length()
                                if (length > 0) {
                                    val jsonObject = uniqueCodeObject.getJSONObject(0)
                                    schoolName = jsonObject.optString("School")
                                    management = jsonObject.optString("Management")
                                    mandal = jsonObject.optString("Mandal")
                                    district = jsonObject.optString("District")
                                    openOrganizationDetails()
                                } else {
                                    showMessage(getString(R.string.please_enter_valid_dise_code))
                                }
                            } else {
                                showMessage(getString(R.string.please_enter_valid_dise_code))
                            }
                        } else -> {
                            showMessage(getString(R.string.please_enter_valid_dise_code))
                        }
                    }
                } else if (result is String) {
                    DebugLog.logDebug("get organization details Response error", result)
                    showMessage(result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get organization details Response Exception", e.message)
                showMessage(e.message)
            } finally {
                dialog?.dismiss()
            }
        }
    }

    private fun openOrganizationDetails() {
        // Assigns the activity's own intent property, not a new local, so getIntent on this
        // activity returns this Intent afterwards.
        intent = Intent(this, TSchoolOrganizationDetailsView::class.java)
        intent.putExtra("UniqueCode", diseCodeField?.text.toString().trim())
        intent.putExtra("SchoolName", schoolName)
        intent.putExtra("Management", management)
        intent.putExtra("Mandal", mandal)
        intent.putExtra("District", district)
        intent.putExtra("IsEditable", isEditable)
        startActivity(intent)
    }

    private fun openOtpScreen(otp: String?, role: Int) {
        val intent = Intent(this, TSchoolLoginOtpView::class.java)
        intent.putExtra("UniqueCode", diseCodeField?.text.toString().trim())
        intent.putExtra("OrganizationOTP", otp)
        intent.putExtra("role_id", role)
        startActivity(intent)
    }

    /**
     * Opens the PIN screen with the entered code, the PIN, the role, the district fields from the
     * DEO check and the current isEditable flag.
     */
    private fun openPinScreen(pin: String?, role: Int) {
        val intent = Intent(this, TSchoolLoginPinView::class.java)
        intent.putExtra("UniqueCode", diseCodeField?.text.toString().trim())
        intent.putExtra("OrganizationPin", pin)
        intent.putExtra("role_id", role)
        intent.putExtra("DistrictName", districtName)
        intent.putExtra("DistrictCode", districtCode)
        intent.putExtra("IsEditable", isEditable)
        intent.putExtra("Management Type", managementType)
        startActivity(intent)
    }
    /**
     * Creates the endpoint config and the loading dialog before the click listener can fire any
     * request.
     */
    private fun setupViews() {
        config = ApiEndpoints.getInstance(this)
        dialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        submitBtnField.setOnClickListener {
            // The keyboard is hidden before validation, so an alert shown by submitSelected is not
            // partly covered by it.
            AppUtils.hideKeyboard(this, submitBtnField)
            submitSelected()
        }
    }

    /**
     * Skipped while the activity is finishing, since network callbacks can arrive after the user
     * has left the screen, and an alert needs a live activity window.
     */
    private fun showMessage(message: String?) {
        if (!this@TSchoolLoginScreenView.isFinishing) {
            DialogUtils.showAlert(this@TSchoolLoginScreenView,
                    message)
        }
    }

    /**
     * Validates the entered code and starts the matching lookup. An empty entry sets a field error
     * and returns without an alert. For example, "0123456789" has 10 characters and posts
     * {TSDEOCHECK: [{MobileNo: …}]}, while "12345678901" has 11 and posts {GetOHUser: [{DiseCode:
     * …}]}. Any other length shows the invalid-DISE message.
     */
    private fun submitSelected() {

        var message: String? = null
        val input = diseCodeField?.text.toString().trim()
        if (input.isEmpty()) {
            diseCodeField?.error = getString(R.string.dise_code_cannot_be_empty)
            return
        }
        val length = input.length
        // 10 characters are sent as a mobile number, 11 as a DISE code
        when (length) {
            10 -> {
                // Set before the network check, so the flag changes even when the request is never
                // sent.
                isEditable = false
                if (NetworkUtils.isNetworkAvailable(this@TSchoolLoginScreenView)) {
                    val array = JSONArray()
                    val param = JSONObject()
                    try {
                        param.put("MobileNo", diseCodeField?.text.toString().trim())
                        array.put(param)
                        val requestMap = HashMap<String, String>()
                        requestMap["TSDEOCHECK"] = array.toString()
                        requestDeoLoginPin(JSONObject(requestMap.toString()))
                        // Returning here skips the final showMessage. That call is reached only
                        // when message holds a build error, the offline text or the invalid-length
                        // text.
                        return
                    } catch (e: Exception) {
                        DebugLog.logInfo("Exception", e.message)
                        message = e.message
                    }
                } else {
                    message = getString(R.string.internet_fail)
                }
            }
            11 -> {
                isEditable = true
                if (NetworkUtils.isNetworkAvailable(this@TSchoolLoginScreenView)) {
                    val array = JSONArray()
                    val param = JSONObject()
                    try {
                        param.put("DiseCode", diseCodeField?.text.toString().trim())
                        array.put(param)
                        val requestMap = HashMap<String, String>()
                        requestMap["GetOHUser"] = array.toString()
                        requestHeadMasterDetails(JSONObject(requestMap.toString()))
                        return
                    } catch (e: Exception) {
                        DebugLog.logInfo("Exception", e.message)
                        message = e.message
                    }
                } else {
                    message = getString(R.string.internet_fail)
                }
            }
            else -> {
                message = getString(R.string.please_enter_valid_dise_code)
            }
        }
        // Shows the single message collected by whichever branch failed; successful request paths
        // never reach this line.
        showMessage(message)
    }
}
