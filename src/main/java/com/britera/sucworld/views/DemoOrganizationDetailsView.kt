/*
 * Looks up an organization code through a network check and, on success, opens the home screen
 * with the returned user. The code field starts pre-filled with a fixed value. submitSelected
 * builds the IDCHECK request and fetchOrganizationDetails posts it while a loading dialog is
 * shown. OrganizationDetailsCallback parses the reply into loginInfo. Whatever the outcome, it
 * then dismisses the dialog and calls proceedToHome, which moves on only when loginInfo holds a
 * non-empty studentName.
 */
package com.britera.sucworld.views

import android.widget.EditText
import android.widget.Button
import com.britera.sucworld.ViewIds
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils

import com.britera.sucworld.R
import com.britera.sucworld.models.LoginUser
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.utils.SoapResultNames
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.google.gson.Gson


import org.json.JSONArray
import org.json.JSONObject

class DemoOrganizationDetailsView : AppCompatActivity() {

    /**
     * Set only by the response callback, which clears it first on each response, so a previous
     * lookup never carries over.
     */
    private var loginInfo: LoginUser? = null

    private fun proceedToHome() {
        // A parsed user without a studentName counts as a failure and shows the organization-code
        // error.
        if (loginInfo != null && !TextUtils.isEmpty(loginInfo?.studentName)) {
            // backEnabled is set before the user is put into the intent, so HomeScreenView
            // receives it set.
            loginInfo?.backEnabled = true
            val intent = Intent(this, HomeScreenView::class.java)
            intent.putExtra("LoginInfo", loginInfo)
            startActivity(intent)
        } else {
            showMessage(getString(R.string.organization_code_error))
        }
    }


    private fun setupViews() {
        findViewById<EditText>(ViewIds.organizationCodeField).setText("305456")
        findViewById<Button>(ViewIds.submitBtnField).setOnClickListener {
            submitSelected()
        }
    }

    private fun showMessage(message: String) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    private fun fetchOrganizationDetails(request: JSONObject) {
        val url = ApiEndpoints.getInstance(this).idCheckUrl
        DebugLog.logInfo("organization ID details URL", url)
        DebugLog.logInfo("organization ID details Request", request.toString())

        val networkService = NetworkServiceImpl.create()

        val postService = DelegatingNetworkService(networkService)

        // The dialog is handed to the callback, which dismisses it in its finally block on every
        // path.
        val progressBarDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        progressBarDialog.show()

        postService.requestPost(this, url, request, OrganizationDetailsCallback(progressBarDialog))
    }

    /**
     * The callback is a function value, so the network service calls invoke, which passes the
     * result to handleResponse.
     */
    private inner class OrganizationDetailsCallback(private val dialog: Dialog): (Any?) -> Unit {
        override fun invoke(result: Any?) {
            handleResponse(result)
        }
        fun handleResponse(result: Any?) {
            loginInfo = null
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("organization ID details Response ", result.toString())
                    // The reply carries the status payload as a string under the idCheckResult
                    // key; parseStatusResponse turns it into a key and a value.
                    val jsonResponse = result.optString(SoapResultNames.idCheckResult)
                    val statusInfo = CommonUtils.parseStatusResponse(this@DemoOrganizationDetailsView, jsonResponse)
                    val response = statusInfo.value as String
                    if (statusInfo.key == "success" && !TextUtils.isEmpty(response)) {
                        val jsonArray = JSONArray(response)
                        // Only the first object of the array is used. An empty array, a failed
                        // status or a parse exception leaves loginInfo null.
                        if (jsonArray.length() > 0) {
                            val value = jsonArray.getJSONObject(0)
                            loginInfo = Gson().fromJson(value.toString(), LoginUser::class.java)
                            // organizationCode is copied from the parsed ucode so later screens
                            // can read it under that name.
                            loginInfo?.organizationCode = loginInfo?.ucode
                        }
                    }
                } else if(result is String) {
                    // A String result is an error; it is only logged, and proceedToHome then shows
                    // the organization-code error.
                    DebugLog.logDebug("organization ID details Response error", result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("organization ID details Response Exception", e.message)
            } finally {
                // These run on success, failure and exception alike, so a failed lookup always
                // ends in the error alert.
                dialog.dismiss()
                proceedToHome()
            }
        }
    }

    private fun submitSelected() {
        if(NetworkUtils.isNetworkAvailable(this)) {
            val jsonRequestArray = JSONArray()
            val jsonRequest = JSONObject()
            try {
                jsonRequest.put("IDCARDNO", findViewById<EditText>(ViewIds.organizationCodeField).text.toString())

                jsonRequestArray.put(jsonRequest)
                val params = HashMap<String, String>()
                params.put("IDCHECK", jsonRequestArray.toString())

                // Android's org.json accepts = between a key and its value, so the map's text form
                // such as {IDCHECK=[{"IDCARDNO":"x"}]} parses into an object whose IDCHECK value
                // is a JSON array rather than a string.
                val request = JSONObject(params.toString())
                fetchOrganizationDetails(request)
            } catch (e: Exception) {
                showMessage(e.message?:"")
            }
        } else {
            showMessage(getString(R.string.internet_fail))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.demo_organization_details_view)
        DebugLog.logInfo("Activity", "DemoOrganizationDetailsView")
        setupViews()
    }
}
