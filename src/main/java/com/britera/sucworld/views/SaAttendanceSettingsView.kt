/*
 * Shows and updates a single attendance count for the organisation passed in the launch intent.
 * onCreate calls setupViews first, because the progress dialog and endpoint config it creates are
 * needed by fetchSettings. It then posts a GetPeriods request, and the reply fills the text field.
 * submitSelected checks the entry and posts a SetPeriod request through submitSettings to the same
 * URL. Both network methods handle responses the same way: a JSONObject is unpacked through
 * CommonUtils.parseStatusResponse, a String is treated as error text, and the progress dialog is
 * dismissed in every case; a successful save ends in an OK dialog whose callback finishes the
 * activity.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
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
import java.util.HashMap

/**
 * As the LoadListener passed to the OK dialog, the activity closes itself when the user confirms a
 * successful save.
 */
class SaAttendanceSettingsView : AppCompatActivity(), LoadListener {

    private val noOfAttendanceTimesField by lazy { findViewById<EditText>(ViewIds.noOfAttendanceTimesField) }
    private val submitBtnField by lazy { findViewById<Button>(ViewIds.submitBtnField) }

    /**
     * Read once from the launch extras; org.json drops a key put with null, so without the extra
     * neither request carries OrganisationCode.
     */
    private var organizationCode: String? = null
    private var progressDialog: Dialog? = null
    private var apiConfig: ApiEndpoints? = null

    override fun onOkClicked() {
        finish()
    }

    override fun onResult(result: Any?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_attendance_settings_view)

        DebugLog.logInfo("Activity", "SaAttendanceSettingsView")

        organizationCode = intent.extras?.getString("OrganizationCode")

        setupViews()

        // Stays null on the success path, because the return after fetchSettings skips the alert;
        // it is set only for a thrown exception or when there is no network.
        var errorMessage: String? = null

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val requestParams = JSONObject()
                val requestArray = JSONArray()

                requestParams.put("Mode", "GetPeriods")
                requestParams.put("OrganisationCode", organizationCode)

                requestArray.put(requestParams)

                // The map's string form is parsed back into the request object
                val mainParams = HashMap<String, String>()
                mainParams["AttendanceStandardization"] = requestArray.toString()

                fetchSettings(JSONObject(mainParams.toString()))
                return
            } catch (e: Exception) {
                // The exception message may itself be null, and it is passed on to showMessage
                // unchanged.
                errorMessage = e.message
            }

        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        showMessage(errorMessage)
    }

    private fun setupViews() {
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)

        apiConfig = ApiEndpoints.getInstance(this)

        submitBtnField.setOnClickListener({ submitSelected() })
    }

    private fun submitSelected() {
        AppUtils.hideKeyboard(this, submitBtnField)

        val noOfAttendanceTimes = noOfAttendanceTimesField.text.toString().trim()

        // The check is on trimmed text, so an empty entry or any entry that reads as zero is
        // stopped here.
        if (TextUtils.isEmpty(noOfAttendanceTimes)) {
            // An empty entry only sets the inline error on the field; no dialog opens and nothing
            // is sent.
            noOfAttendanceTimesField.error = getString(R.string.please_enter_the_value)
        } else if (noOfAttendanceTimes.toDoubleOrNull()?.let { it == 0.0 } == true) {
            // For example, "0" or "00.0" parses to 0.0 and ends here with a dialog instead of a
            // request.
            showMessage(getString(R.string.value_cannot_be_zero))
        } else {
            var errorMessage: String? = null

            if (NetworkUtils.isNetworkAvailable(this)) {
                try {
                    val requestParams = JSONObject()
                    val requestArray = JSONArray()

                    requestParams.put("Mode", "SetPeriod")
                    requestParams.put("OrganisationCode", organizationCode)
                    requestParams.put("ClassId", -1)
                    // The count goes into the request as the trimmed string, not as a number.
                    requestParams.put("NoOfPeriods", noOfAttendanceTimes)

                    requestArray.put(requestParams)

                    val mainParams = HashMap<String, String>()
                    mainParams["AttendanceStandardization"] = requestArray.toString()

                    submitSettings(JSONObject(mainParams.toString()))
                    return
                } catch (e: Exception) {
                    errorMessage = e.message
                }

            } else {
                errorMessage = getString(R.string.internet_fail)
            }

            showMessage(errorMessage)
        }
    }

    private fun fetchSettings(requestObject: JSONObject) {
        // Throws if apiConfig has not been set yet; onCreate runs setupViews before fetchSettings,
        // so apiConfig is already set by the time this line runs.
        val processUrl = apiConfig?.attendanceStandardizationUrl!!

        DebugLog.logInfo("get attendance settings details url ", processUrl)
        DebugLog.logInfo("get attendance settings details request ", requestObject.toString())

        val networkServiceImpl = NetworkServiceImpl.create()
        val networkService = DelegatingNetworkService(networkServiceImpl)

        // Shown before the post and dismissed in the callback's finally block, so every branch
        // below, a thrown exception included, closes it.
        progressDialog?.show()

        networkService.requestPost(this, processUrl, requestObject, { response ->
            try {
                // A response of any other type matches neither branch and shows nothing, though
                // the dialog is still dismissed.
                when (response) {
                    is JSONObject -> {
                        DebugLog.logInfo("get attendance settings details response", response.toString())

                        val responseResult = response.optString("AttendanceStandardizationResult")

                        val parsedResult = CommonUtils.parseStatusResponse(this, responseResult)
                        // A value that is not a String throws here and is reported by the catch
                        // block below.
                        val value = parsedResult.value as String

                        if (parsedResult.key == "success") {
                            if (!TextUtils.isEmpty(value)) {
                                // Only the first element of the returned array is read.
                                val dataArray = JSONArray(value)

                                if (dataArray.length() > 0) {
                                    val dataObject = dataArray.getJSONObject(0)

                                    // A missing NoOfPeriods yields an empty string, which clears
                                    // the field.
                                    val noOfAttendanceTimes = dataObject.optString("NoOfPeriods", "")

                                    noOfAttendanceTimesField.setText(noOfAttendanceTimes)
                                }
                            }
                        } else {
                            // On a non-success key, the parsed value is shown as the message.
                            showMessage(value)
                        }
                    }

                    is String -> {
                        DebugLog.logDebug("get attendance settings details Response error", response)

                        showMessage(response)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get attendance settings details Response Exception", e.message)

                showMessage(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        })
    }

    private fun submitSettings(requestObject: JSONObject) {
        // Same URL as fetchSettings; only the Mode in the request body tells the two requests
        // apart.
        val processUrl = apiConfig?.attendanceStandardizationUrl!!

        DebugLog.logInfo("submit attendance settings details url ", processUrl)
        DebugLog.logInfo("submit attendance settings details request ", requestObject.toString())

        val networkServiceImpl = NetworkServiceImpl.create()
        val networkService = DelegatingNetworkService(networkServiceImpl)

        progressDialog?.show()

        networkService.requestPost(this, processUrl, requestObject, { response ->
            try {
                when (response) {
                    is JSONObject -> {
                        DebugLog.logInfo("submit attendance settings details response", response.toString())

                        val responseResult = response.optString("AttendanceStandardizationResult")

                        val parsedResult = CommonUtils.parseStatusResponse(this, responseResult)
                        val value = parsedResult.value as String

                        if (parsedResult.key == "success") {
                            // Success opens the OK dialog; the screen closes only when the user
                            // confirms it, through onOkClicked.
                            showSubmitSuccess()
                        } else {
                            showMessage(value)
                        }
                    }

                    is String -> {
                        DebugLog.logDebug("submit attendance settings details Response error", response)

                        showMessage(response)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("submit attendance settings details Response Exception", e.message)

                showMessage(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        })
    }

    private fun showSubmitSuccess() {
        // Skipped while the activity is finishing, so no dialog is opened over a closing screen.
        if (!isFinishing) {
            DialogUtils.showOkDialog(this, getString(R.string.attendance_settings_submitted_successfully), this)
        }
    }

    private fun showMessage(message: String?) {
        // Same finishing guard as showSubmitSuccess, for alerts and error text.
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }
}
