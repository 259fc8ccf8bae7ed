/*
 * Shows a head master's name, employee ID and mobile number passed in by the launching screen, and
 * lets the user confirm them or go on to edit them. onCreate reads everything from the Intent
 * extras, then setupListeners wires the yes button to checkPinAndProceed and the no button to
 * openDetailsScreen. On yes, a non-empty Password extra goes straight to the PIN screen.
 * Otherwise, if the network is up, a TSCHECK request keyed by the unique code is posted, and a
 * successful non-empty result stores the returned OTP and opens the OTP screen. Errors and empty
 * results are shown as alert dialogs through showMessage.
 */
package com.britera.sucworld.views

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject

class TSchoolHeadMasterDetailsByOrgView : AppCompatActivity() {

    /**
     * Read from the UniqueCode extra and forwarded to all three next screens; also sent as
     * DiseCode in the check request.
     */
    private var uniqueCode: String? = null

    private var headMasterName: String? = null

    private var employeeId: String? = null

    private var mobileNo: String? = null

    private var password: String? = null

    private var management: String? = null

    /**
     * Stays -1 when there are no extras or no role_id key, and is forwarded unchanged to the PIN
     * and OTP screens.
     */
    private var roleId: Int = -1

    /**
     * True only when the Intent has no extras at all; with a bundle present, getBoolean without a
     * default gives false for a missing IsEditable key.
     */
    private var isEditable: Boolean = true

    /**
     * Null until a successful check response sets it; openOtpScreen passes it on as
     * OrganizationOTP.
     */
    private var organizationOtp: String? = null

    /**
     * Method used to set organization otp
     */
    fun setOrganizationOtp(organizationOtp: String?) {
        this.organizationOtp = organizationOtp
    }

    /**
     * Method used to receive password; the value is not stored
     */
    fun setPassword(password: String?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tschool_head_master_details_by_org_view)
        DebugLog.logInfo("Activity", "TSchoolHeadMasterDetailsByOrgView")
        // Without extras every field keeps its default, so the text views show nothing and
        // checkPinAndProceed takes the network branch, because password is null.
        val bundle = intent.extras
        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode")
            headMasterName = bundle.getString("HeadMasterName")
            employeeId = bundle.getString("EmployeeID")
            mobileNo = bundle.getString("MobileNo")
            password = bundle.getString("Password")
            roleId = bundle.getInt("role_id", -1)
            isEditable = bundle.getBoolean("IsEditable")
        }
        // Both calls look views up by id, so they must run after setContentView.
        setupListeners()
        bindHeadMasterFields()
    }

    /**
     * Method used to setup listeners
     */
    private fun setupListeners() {
        val yesBtn = findViewById<Button>(ViewIds.yesBtnField)
        // The safe calls leave a button without a listener, rather than throwing, if the layout
        // has no view with that id.
        yesBtn?.setOnClickListener { checkPinAndProceed() }
        val noBtn = findViewById<Button>(ViewIds.noBtnField)
        noBtn?.setOnClickListener { openDetailsScreen() }
    }

    /**
     * Method used to open details screen
     */
    private fun openDetailsScreen() {
        // The details screen reads only UniqueCode and IsEditable, so the name, ID and mobile
        // number shown here are not carried over. This activity is not finished, so back returns
        // here.
        val intent = Intent(this, TSchoolHeadMasterDetailsView::class.java)
        intent.putExtra("UniqueCode", uniqueCode)
        intent.putExtra("IsEditable", isEditable)
        startActivity(intent)
    }

    /**
     * Method used to bind data to views
     */
    private fun bindHeadMasterFields() {
        val headMaterNameField = findViewById<TextView>(ViewIds.headMasterNameField)
        headMaterNameField.text = headMasterName
        val employeeIdField = findViewById<TextView>(ViewIds.headMasterEmpIdField)
        employeeIdField.text = employeeId
        val mobileNoField = findViewById<TextView>(ViewIds.headMasterMobileNoField)
        mobileNoField.text = mobileNo
    }

    /**
     * Method used to check the pin and proceed next process
     */
    private fun checkPinAndProceed() {
        // TextUtils.isEmpty treats null and "" alike, so a missing Password extra also leads to
        // the server check.
        if (!TextUtils.isEmpty(password)) {
            openPinScreen()
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {
                val jsonArray = JSONArray()
                val `object` = JSONObject()
                try {
                    `object`.put("DiseCode", uniqueCode)
                    jsonArray.put(`object`)
                    val valueMap = HashMap<String, String>()
                    valueMap["TSCHECK"] = jsonArray.toString()
                    // HashMap.toString renders {TSCHECK=[...]}, and org.json accepts '=' as a key
                    // separator, so the request holds the array under the TSCHECK key.
                    val requestInput = JSONObject(valueMap.toString())
                    checkOrganizationLogin(requestInput)
                } catch (e: Exception) {
                    val message = e.message
                    DebugLog.logInfo("Exception", message)
                    showMessage(message)
                }
            } else {
                showMessage(getString(R.string.internet_fail))
            }
        }
    }

    /**
     * Method used to open otp screen
     */
    private fun openOtpScreen() {
        val intent = Intent(this, TSchoolLoginOtpView::class.java)
        intent.putExtra("UniqueCode", uniqueCode)
        intent.putExtra("OrganizationOTP", organizationOtp)
        intent.putExtra("role_id", roleId)
        startActivity(intent)
    }

    /**
     * Method used to open pin screen
     */
    private fun openPinScreen() {
        val intent = Intent(this, TSchoolLoginPinView::class.java)
        intent.putExtra("UniqueCode", uniqueCode)
        intent.putExtra("OrganizationPin", password)
        intent.putExtra("role_id", roleId)
        // District values and the management type are always sent empty from this screen.
        intent.putExtra("DistrictName", "")
        intent.putExtra("DistrictCode", "")
        intent.putExtra("IsEditable", isEditable)
        intent.putExtra("Management Type", "")
        startActivity(intent)
    }

    /**
     * Method used to check organization login details
     */
    private fun checkOrganizationLogin(requestInput: JSONObject) {
        val checkUrl = ApiEndpoints.getInstance(this).tsCheckUrl
        DebugLog.logInfo("check organization login pin url ", checkUrl)
        DebugLog.logInfo("check organization login pin request ", requestInput.toString())
        val delegatingNetworkService = DelegatingNetworkService(NetworkServiceImpl.create())
        // The dialog is dismissed in the callback's finally block, so it closes after a result, an
        // error string or an exception alike.
        val progDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        progDialog.show()
        delegatingNetworkService.requestPost(this, checkUrl, requestInput) { json ->
            try {
                // The callback gets a JSONObject for a response or a String carrying an error
                // text; any other type only dismisses the dialog.
                if (json is JSONObject) {
                    // The response carries the OTP and password, so its body is not logged
                    DebugLog.logInfo("check organization login pin Response ", "received")
                    // A missing or non-string TSCHECKResult makes the cast throw, and the catch
                    // shows that message. The pair's key is compared with success, and its value
                    // is the payload text.
                    val pair = CommonUtils.parseStatusResponse(this, json.opt("TSCHECKResult") as String)
                    val response = pair.value as String
                    if (pair.key == "success") {
                        if (!TextUtils.isEmpty(response)) {
                            val baseArr = JSONArray(response)
                            // Only row 0 is used; if the array has two rows, the second one's OTP
                            // is ignored.
                            if (baseArr.length() > 0) {
                                val baseObj = baseArr.getJSONObject(0)
                                // optString defaults to "", so a row without OTP still opens the
                                // OTP screen with an empty OTP.
                                setOrganizationOtp(baseObj.optString("OTP", ""))
                                setPassword(baseObj.optString("Password", ""))
                                management = baseObj.optString("Management", "")
                                openOtpScreen()
                            } else {
                                showMessage(getString(R.string.no_information_available))
                            }
                        } else {
                            showMessage(getString(R.string.no_information_available))
                        }
                    } else {
                        showMessage(getString(R.string.no_information_available))
                    }
                } else if (json is String) {
                    DebugLog.logDebug("check organization login pin Response error", json)
                    showMessage(json)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("check organization login pin Response Exception", e.message)
                showMessage(e.message)
            } finally {
                progDialog.dismiss()
            }
        }
    }

    /**
     * Method used to show message dialog
     */
    private fun showMessage(response: String?) {
        // Skipped while finishing, so no dialog is attached to a window that is going away.
        if (!isFinishing) {
            DialogUtils.showAlert(this, response)
        }
    }

}
