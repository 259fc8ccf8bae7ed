/*
 * Login screen for private schools and colleges: it takes a unique code, checks it with the ID
 * check service and routes the user on. nextSelected validates the trimmed code and wraps it in an
 * IDCHECK request. requestLogin posts it; from the reply it either builds loginInfo from the first
 * record and calls routeNextScreen, or sends a 10-character code without a record to the student
 * details screen. uniqueCode and loginInfo are the state these steps share; the other buttons only
 * open registration, forgot-password, student and free-website screens.
 */
package com.britera.sucworld.views

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView

import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.models.LoginUser
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.utils.ObjectCache
import com.britera.sucworld.utils.SoapResultNames
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject

class PrivateSchoolsCollegesLoginView : AppCompatActivity() {

    /**
     * Set by nextSelected before each request, and read afterwards by the routing checks and by
     * both navigation intents.
     */
    private var uniqueCode: String? = null
    /**
     * Filled only from a successful ID check record; it may still be null, or hold an earlier
     * record, when the non-success branch runs.
     */
    private var loginInfo: LoginUser? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.private_schools_or_colleges_login_view)
        DebugLog.logInfo("Activity", "PrivateSchoolsCollegesLoginView")

        bindClickListeners()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Saving null under the cache key discards any cached login after the default back
        // handling.
        ObjectCache.saveObject("cache_login_information", this, null, 1)
    }

    private fun navigateToAmIStudent() {
        val intent = Intent(this, AmIStudentOneView::class.java)
        startActivity(intent)
    }

    private fun navigateToFreeWebsite() {
        val intent = Intent(this, IntroductionFreeWebsiteSchoolView::class.java)
        startActivity(intent)
    }

    private fun navigateToStudentDetails() {

        val intent = Intent(this, LoginStudentDetailsView::class.java)
        // The same code is sent under both MobileNo and UniqueCode.
        intent.putExtra("MobileNo", uniqueCode)
        intent.putExtra("UniqueCode", uniqueCode)
        startActivity(intent)
    }

    private fun navigateToLoginPassword() {
        val intent = Intent(this, LoginPasswordView::class.java)
        intent.putExtra("MobileNo", uniqueCode)
        intent.putExtra("LoginInfo", loginInfo)
        startActivity(intent)
    }

    // Without a password, a 10-character code goes to the student details screen
    private fun routeNextScreen() {
        // e.g. a record without a password and the code "9876543210" go to student details, while
        // the code "AB12" or a record with a password go to the password screen.
        if (TextUtils.isEmpty(loginInfo?.password) && (uniqueCode != null && uniqueCode!!.length == 10)) {
            navigateToStudentDetails()
        } else {
            navigateToLoginPassword()
        }
    }

    private fun bindClickListeners() {

        findViewById<Button>(ViewIds.nextBtnField).setOnClickListener {
            nextSelected()
        }

        findViewById<Button>(ViewIds.studentRegistrationBtnField).setOnClickListener {
            val intent = Intent(this, StudentNewRegistrationScreenOneView::class.java)
            startActivity(intent)
        }

        findViewById<Button>(ViewIds.forgotPasswordBtnField).setOnClickListener {
            val intent = Intent(this, ForgotPasswordView::class.java)
            startActivity(intent)
        }

        findViewById<Button>(ViewIds.newRegisterBtnField).setOnClickListener {
            val intent = Intent(this, RegisterStepsView::class.java)
            startActivity(intent)
        }

        findViewById<TextView>(ViewIds.amAStudentField).setOnClickListener {
            navigateToAmIStudent()
        }

        findViewById<TextView>(ViewIds.freeWebsiteBtnField).setOnClickListener {
            navigateToFreeWebsite()
        }
    }
    private fun requestLogin(requestBody: JSONObject) {
        val urlConfig = ApiEndpoints.getInstance(this)
        // The endpoints and a fresh loading dialog are fetched on each call rather than kept in
        // fields.
        val progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)

        val callUrl = urlConfig?.idCheckUrl!!
        DebugLog.logInfo("Login url ", callUrl)
        DebugLog.logInfo("Login request ", requestBody.toString())

        val requestService = DelegatingNetworkService(NetworkServiceImpl.create())
        // The dialog is shown only while the activity isn't finishing, but finally dismisses it in
        // every case.
        if (!isFinishing)
            progressDialog.show()

        requestService.requestPost(this, callUrl, requestBody) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("Login Response ", result.toString())
                    // opt returns null for a missing key, and the cast to String then throws into
                    // the catch, which shows an alert.
                    val responseResult = result.opt(SoapResultNames.idCheckResult) as String
                    val responseData = CommonUtils.parseStatusResponse(this, responseResult)
                    val responseValue = responseData.value as String
                    if (responseData.key == "success") {
                        // A success with an empty value returns with no message; finally still
                        // dismisses the dialog.
                        if (TextUtils.isEmpty(responseValue)) {
                            return@requestPost
                        }
                        val response = JSONArray(responseValue)
                        if (response.length() > 0) { // Existing user
                            val userJson = response.getJSONObject(0)

                            loginInfo = Gson().fromJson(userJson.toString(), LoginUser::class.java)
                            loginInfo?.rememberMe = true

                            routeNextScreen()
                            // return@requestPost leaves only the callback lambda; finally still
                            // runs.
                            return@requestPost
                        }
                        // Reached on success with an empty array.
                        showError(getString(R.string.please_try_after_some_time))
                    } else {
                        // On a non-success status, a 10-character code goes to student details and
                        // any other length gets the invalid-number alert; rememberMe here only
                        // touches a record left from an earlier reply.
                        loginInfo?.rememberMe = true
                        if (uniqueCode != null && uniqueCode!!.length == 10) {
                            navigateToStudentDetails()
                            return@requestPost
                        }
                        showError(SoapResultNames.invalidNumberMessage)
                    }

                } else if (result is String) {
                    DebugLog.logDebug("Login Response error", result)
                    showError(result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("Login Response Exception", e.message)
                showError(e.message)
            } finally {
                progressDialog.dismiss()
            }
        }
    }

    private fun showError(errorMessage: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, errorMessage)
        }
    }

    private fun nextSelected() {
        // Trimmed, so a code made only of spaces counts as empty and sets the field error.
        uniqueCode = findViewById<TextInputEditText>(ViewIds.studentUniqueCodeField).text.toString().trim()

        if (TextUtils.isEmpty(uniqueCode)) {
            findViewById<TextInputEditText>(ViewIds.studentUniqueCodeField).error = getString(R.string.student_unique_code_error)
            return
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val connectionBody = JSONObject()
                val connectionArray = JSONArray()
                connectionBody.put("IDCARDNO", uniqueCode)
                connectionArray.put(connectionBody)
                val requestObj = HashMap<String, String>()
                requestObj["IDCHECK"] = connectionArray.toString()
                // The map's text form is parsed back into the request object
                val data = JSONObject(requestObj.toString())
                // Exceptions here are only logged, so a failure while building the request shows
                // no message.
                requestLogin(data)
            } catch (e: Exception) {
                DebugLog.logInfo("Exception", e.message)
            }
        } else {
            showError(getString(R.string.internet_fail))
        }
    }

}
