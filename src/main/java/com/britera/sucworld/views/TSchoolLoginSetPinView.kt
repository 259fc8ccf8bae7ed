/*
 * Lets a user set a four-character PIN after an OTP step and submits it to one of two PIN-setting
 * services. onCreate copies the identifier, OTP and optional role from the launching intent into
 * fields. A text watcher on the PIN field opens a confirmation dialog once four characters are
 * entered, and confirming calls submitPinSetting. That method builds the DEO request when a role
 * was supplied and the school request otherwise. Each submit method posts with a progress dialog,
 * parses the status and shows either an alert or a success dialog that returns to the login
 * screen.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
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
import com.britera.sucworld.views.customui.PinEntryEditText
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap

class TSchoolLoginSetPinView : AppCompatActivity() {

    /**
     * Sent as MobileNo on the DEO path and as DiseCode on the school path; it stays null if the
     * intent carried no extras.
     */
    private var uniqueCode: String? = null
    /**
     * Sent alongside the PIN in both request bodies.
     */
    private var organizationOtp: String? = null
    /**
     * -1 means no role was supplied; any other value, including 0, selects the DEO request in
     * submitPinSetting.
     */
    private var roleId: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tschool_login_set_pin_view)
        DebugLog.logInfo("Activity", "TSchoolLoginSetPinView")

        setupOtpTextWatcher()

        // Get the uniqueCode and otp passed from the previous activity
        val bundle = intent.extras
        if (bundle != null) {
            // getString returns null for a missing key, so an absent extra leaves the field null.
            uniqueCode = bundle.getString("UniqueCode")
            organizationOtp = bundle.getString("OrganizationOTP")
            // roleId stays -1 when "role_id" is absent, so a plain school login takes the PIN
            // branch.
            roleId = bundle.getInt("role_id", -1)
        }
    }


    private fun setupOtpTextWatcher() {
        val entryEditText = findViewById<PinEntryEditText>(ViewIds.textOtpEntryField)

        entryEditText.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Runs after every edit and checks the trimmed text, so " 1234" triggers the dialog
            // while "123" does nothing. The dialog opens again whenever an edit leaves exactly
            // four characters.
            override fun afterTextChanged(s: Editable?) {
                val str = s.toString()
                val pinInput = str.trim()

                if (pinInput.length == 4) {
                    showConfirmDialog(pinInput)
                }
            }
        })
    }


    private fun showConfirmDialog(pinInput: String) {
        // Do not show if the Activity is finishing
        if (!isFinishing) {
            // Ask the user to confirm the PIN and submit it when "ok" is chosen.
            DialogUtils.showYesNoDialog(this,getString(R.string.set_pin_confirmation_message), object : LoadListener {
                override fun onOkClicked() {}

                override fun onResult(`object`: Any?) {
                    // Only the exact string "ok" leads to a submission; any other result leaves
                    // the field as it is.
                    if (`object` is String && "ok" == `object`) {
                        submitPinSetting(pinInput)
                    }
                }
            })
        }
    }

    /**
     * Builds a one-element JSON array holding the PIN, identifier and OTP, wraps it under a
     * service-specific key and hands it to the matching submit method. Each branch returns right
     * after the handoff, so the alert at the end only runs when there is no network or building
     * the request threw.
     */
    private fun submitPinSetting(pin_input: String) {
        var errorMessage: String? = null

        // Checking online network
        if (NetworkUtils.isNetworkAvailable(this)) {
           val pinDetails = JSONArray()
             val jsonObject = JSONObject()
            try {
                if (roleId != -1) {
                    jsonObject.put("Password", pin_input)
                    jsonObject.put("MobileNo", uniqueCode)
                    jsonObject.put("OTP", organizationOtp)
                    pinDetails.put(jsonObject)

                    val requestParams = HashMap<String?, String?>()
                    requestParams["DEOPinSetting"] = pinDetails.toString()

                    // HashMap.toString renders text like {DEOPinSetting=[{...}]}, and the
                    // JSONObject parser accepts '=' as a key separator. The parsed request
                    // therefore maps the key to a JSON array rather than a string.
                    val jsonRequest = JSONObject(requestParams.toString())
                    submitDeoPinSetting(jsonRequest)
                    return
                }

                else{
                    jsonObject.put("Password", pin_input)
                    jsonObject.put("DiseCode", uniqueCode)
                    jsonObject.put("OTP", organizationOtp)
                    pinDetails.put(jsonObject)

                    val requestParams = HashMap<String?, String?>()
                    requestParams["PinSetting"] = pinDetails.toString()

                    val jsonRequest = JSONObject(requestParams.toString())
                    submitPinDetails(jsonRequest)
                    return
                }

            } catch (e: Exception) {
                DebugLog.logInfo("Exception", e.message)
                // Errors from building or parsing the JSON end here, and their message becomes the
                // alert text.
                errorMessage = e.message
            }
        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        showMessage(errorMessage)
    }

    /**
     * The progress dialog is shown just before the post and dismissed in the callback's finally
     * block. It therefore closes on every reply path, including a thrown exception.
     */
    private fun submitDeoPinSetting(jsonRequest: JSONObject) {

        val apiUrls = ApiEndpoints.getInstance(this)

        val progressDialog: Dialog = ProgressDialogHelper.companion.createLoadingDialog(this)

        // Getting url
        val url = apiUrls?.deoPinSettingUrl!!
        DebugLog.logInfo("submit deo pin details url ", url)
        // The request carries the OTP and the new PIN, so its body is not logged
        DebugLog.logInfo("submit deo pin details request ", "not logged")
        val apiService = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog.show()
        apiService.requestPost(this, url, jsonRequest) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("submit deo pin details Response ", result.toString())
                    // A missing or non-string DEOPinSettingResult makes this cast throw, and the
                    // catch below shows the exception message instead.
                    val response = result.opt("DEOPinSettingResult") as String
                    val loginResponse = CommonUtils.parseStatusResponse(this, response)
                    // Any status other than "success" shows the generic no-information message,
                    // not the server's own text.
                    if (loginResponse.key == "success") {
                        showPinUpdatedDialog()
                    } else {
                        showMessage(getString(R.string.no_information_available))
                    }
                } else if (result is String) {
                    DebugLog.logDebug("submit deo pin details Response error", result)
                    showMessage(result)
                }
            } catch (e: java.lang.Exception) {
                DebugLog.logDebug("submit deo pin details Response Exception", e.message)
                showMessage(e.message)
            } finally {
                progressDialog.dismiss()
            }
        }
    }

    /**
     * Follows the same flow as submitDeoPinSetting but posts to pinSettingUrl and reads
     * PinSettingResult from the reply.
     */
    private fun submitPinDetails(jsonRequest: JSONObject) {
        val apiUrls = ApiEndpoints.getInstance(this)

        val progressDialog: Dialog = ProgressDialogHelper.companion.createLoadingDialog(this)

        // Getting url
        val url = apiUrls?.pinSettingUrl!!
        DebugLog.logInfo("submit pin details url ", url)
        // The request carries the OTP and the new PIN, so its body is not logged
        DebugLog.logInfo("submit pin details request ", "not logged")
        val apiService = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog.show()
        apiService.requestPost(this, url, jsonRequest) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("submit pin details Response ", result.toString())
                    val response = result.opt("PinSettingResult") as String
                    val loginResponse = CommonUtils.parseStatusResponse(this, response)
                    if (loginResponse.key == "success") {
                        showPinUpdatedDialog()
                    } else {
                        showMessage(getString(R.string.no_information_available))
                    }
                } else if (result is String) {
                    DebugLog.logDebug("submit pin details Response error", result)
                    showMessage(result)
                }
            } catch (e: java.lang.Exception) {
                DebugLog.logDebug("submit pin details Response Exception", e.message)
                showMessage(e.message)
            } finally {
                progressDialog.dismiss()
            }
        }
    }

    /**
     * The message can be null, for example from an exception without a message, and is passed on
     * to DialogUtils.showAlert unchanged.
     */
    private fun showMessage(message: String?) {
        // Do not show if the Activity is finishing
        if (!isFinishing) {
            // Displaying an alert dialog box with the error message received.
            DialogUtils.showAlert(this, message)
        }
    }

    private fun showPinUpdatedDialog() {
        // Do not show if the Activity is finishing
        if (!isFinishing) {
            // Display a success message and navigate back to the login screen after
            // the user clicks the "OK" button in the confirmation dialog box.
            DialogUtils.showSuccessDialog(this,getString(R.string.pin_updated_successfully), object : LoadListener {
                override fun onOkClicked() {}

                // Any result from the success dialog navigates, not only "ok".
                override fun onResult(`object`: Any?) {
                    navigateToLoginScreen()
                }
            })
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing login screen in the task.
     * finish() also closes this screen when no login screen was in the stack.
     */
    private fun navigateToLoginScreen() {
        val intent = Intent(this, TSchoolLoginScreenView::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }
}
