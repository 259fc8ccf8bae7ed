/*
 * Shows a school's organization details, which arrive as extras on the launching intent, and on
 * confirmation opens the next screen. onCreate reads the extras into fields, bindButtons loads the
 * endpoints and the loading dialog and wires the yes/no buttons, and populateFields fills the text
 * views. When the screen is read-only, yes goes straight to the works monitoring screen. Otherwise
 * it posts a "SchoolExist" query to the WMS URL, and the reply's IsExist flag, kept in isExisting,
 * chooses between the works monitoring screen and the head master details screen. Both targets get
 * the IsEditable and UniqueCode extras.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject

class TSchoolOrganizationDetailsView : AppCompatActivity(), LoadListener {
    private var dialog: Dialog? = null
    private var schoolCode: String? = null
    private var schoolName: String? = null
    private var management: String? = null
    private var mandal: String? = null
    private var district: String? = null
    /**
     * Defaults to true, so with no extras bundle the screen takes the network path; with a bundle
     * that lacks "IsEditable", getBoolean gives false and the read-only path is used.
     */
    private var isEditable = true
    private var appConfig: ApiEndpoints? = null
    /**
     * Set only from a successful reply that has at least one row; it is never reset, so a true
     * from an earlier tap stays when a later reply has no rows.
     */
    private var isExisting = false

    private fun bindButtons() {
        // Must run before any button press, because requestHeadMasterDetails reads both appConfig
        // and dialog, which are assigned here.
        appConfig = ApiEndpoints.getInstance(this)
        dialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        findViewById<Button>(ViewIds.yesBtnField)?.setOnClickListener {
            submitCheck()
        }
        findViewById<Button>(ViewIds.noBtnField)?.setOnClickListener {
            closeScreen()
        }
    }

    private fun populateFields() {
        findViewById<TextView>(ViewIds.organizationNameField)?.text = schoolName
        findViewById<TextView>(ViewIds.managementField)?.text = management
        findViewById<TextView>(ViewIds.mandalField)?.text = mandal
        findViewById<TextView>(ViewIds.districtField)?.text = district
    }

    private fun closeScreen() {
        finish()
    }

    override fun onOkClicked() {
        finish()
    }


    private fun submitCheck() {
        // Read-only mode skips the existence check and makes no network call.
        if (!isEditable) {
            val intent = Intent(this@TSchoolOrganizationDetailsView, TSchoolWorksMonitoringSystemView::class.java)
            intent.putExtra("IsEditable", isEditable)
            intent.putExtra("UniqueCode", schoolCode)
            startActivity(intent)
        } else {
            if (NetworkUtils.isNetworkAvailable(this)) {
                val jsonArray = JSONArray()
                val jsonObject = JSONObject()
                var request: JSONObject
                try {
                    jsonObject.put("Mode", "SchoolExist")
                    jsonObject.put("SchoolCode", schoolCode)
                    jsonArray.put(jsonObject)
                    // The request body is the map's text form, parsed back into JSON
                    val WMSRequest: MutableMap<String, String> = HashMap()
                    // With school code "S1" the parsed request is
                    // {"GetWMS":[{"Mode":"SchoolExist","SchoolCode":"S1"}]}; a null school code
                    // drops the SchoolCode key, since JSONObject.put removes a key given null.
                    WMSRequest["GetWMS"] = jsonArray.toString()
                    request = JSONObject(WMSRequest.toString())
                    requestHeadMasterDetails(request)
                } catch (e: Exception) {
                    DebugLog.logInfo("Exception", e.message)
                }
            } else {
                // Offline, only an alert is shown and no screen is opened.
                showAlert(getString(R.string.internet_fail))
            }
        }
    }

    private fun requestHeadMasterDetails(request: JSONObject) {
        val url = appConfig?.getWmsUrl!!
        DebugLog.logInfo("check head master details url ", url)
        DebugLog.logInfo("check head master details request ", request.toString())
        val networkService = NetworkServiceImpl.Companion.create()
        val service = DelegatingNetworkService(networkService)
        dialog?.show()
        // The reply's GetWMSResult string goes through CommonUtils.parseStatusResponse into a
        // key/value pair. On "success" the value is JSON array text, and the first element's
        // IsExist is read; an empty message or array still navigates, using whatever isExisting
        // already holds. Any other key shows the value as an alert, and a String result is shown
        // as an error. The finally block dismisses the dialog on every path.
        service.requestPost(this, url, request, { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("check head master details Response ", result.toString())
                    // The cast throws when GetWMSResult is missing or not a string; the catch
                    // below shows that exception's message.
                    val res = CommonUtils.parseStatusResponse(this, result.opt("GetWMSResult") as String)
                    val message = res.value as String
                    if (res.key == "success") {
                        if (!TextUtils.isEmpty(message)) {
                            val array = JSONArray(message)
                            if (array.length() > 0) {
                                val json = array.getJSONObject(0)
                                isExisting = json.optBoolean("IsExist", false)
                            }
                        }
                        openNextScreen()
                    } else {
                        showAlert(message)
                    }
                } else if (result is String) {
                    DebugLog.logDebug("check head master details Response error", result)
                    showAlert(result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("check head master details Response Exception", e.message)
                showAlert(e.message)
            } finally {
                dialog?.dismiss()
            }
        }
        )

    }

    private fun openNextScreen() {
        // IsExist true opens works monitoring; false, or no row at all, opens head master details
        // so those can be entered first.
        val intent: Intent = if (isExisting) {
            Intent(this@TSchoolOrganizationDetailsView, TSchoolWorksMonitoringSystemView::class.java)
        } else {
            Intent(this@TSchoolOrganizationDetailsView, TSchoolHeadMasterDetailsView::class.java)
        }
        intent.putExtra("IsEditable", isEditable)
        intent.putExtra("UniqueCode", schoolCode)
        startActivity(intent)
    }

    private fun showAlert(message: String?) {
        // The reply can arrive after the activity has begun finishing, and the alert is skipped in
        // that case.
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    override fun onResult(result: Any?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tschool_organization_details_view)
        val bundle = intent.extras
        if (bundle != null) {
            schoolCode = bundle.getString("UniqueCode")
            schoolName = bundle.getString("SchoolName")
            management = bundle.getString("Management")
            mandal = bundle.getString("Mandal")
            district = bundle.getString("District")
            isEditable = bundle.getBoolean("IsEditable")
        }
        DebugLog.logInfo("Activity", "TSchoolOrganizationDetailsView")
        bindButtons()
        populateFields()
    }
}
