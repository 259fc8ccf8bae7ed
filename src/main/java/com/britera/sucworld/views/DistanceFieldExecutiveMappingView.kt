/*
 * Maps a field executive to a distance executive by posting both four-character codes to the
 * server. On submit, the keyboard is hidden and each code is checked in turn, stopping at the
 * first problem. The request is then built with the creator's unique code and posted while a
 * loading dialog is shown. MappingCallback shows either the server's error text or a success
 * dialog, and the screen closes only through that dialog's onResult.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils

import com.britera.sucworld.R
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
import android.widget.Button
import android.widget.EditText
import com.britera.sucworld.ViewIds

import org.json.JSONArray
import org.json.JSONObject

class DistanceFieldExecutiveMappingView: AppCompatActivity() {

    /**
     * Read from the intent extras in onCreate; it stays null when there are none.
     */
    private var uniqueCode: String? = null
    /**
     * These lazy lookups must first be read after setContentView, because lazy keeps the first
     * result; the click handler guarantees that order.
     */
    private val submitBtnField by lazy { findViewById<Button>(ViewIds.submitBtnField) }
    private val distanceExecutiveCodeField by lazy { findViewById<EditText>(ViewIds.distanceExecutiveCodeField) }
    private val fieldExecutiveCodeField by lazy { findViewById<EditText>(ViewIds.fieldExecutiveCodeField) }

    private fun setupSubmitButton() {
        submitBtnField.setOnClickListener {
            submitSelected()
        }
    }

    private fun showError(error: String) {
        if(!isFinishing) {
            DialogUtils.showAlert(this, error)
        }
    }

    private fun showSuccessAndFinish() {
        if(!isFinishing) {
            // The OK callback does nothing; the screen closes only when the dialog reports through
            // onResult.
            DialogUtils.showSuccessDialog(this, getString(R.string.executives_mapped_successfully), object : LoadListener{
                override fun onOkClicked() {}
                override fun onResult(result: Any?) {
                    finish()
                }
            })
        }
    }

    private fun postMapping(request: JSONObject) {
        val postUrl = ApiEndpoints.getInstance(this).distanceFieldUrl
        DebugLog.logInfo("submit executive mapping request url ", postUrl)
        DebugLog.logInfo("submit executive mapping request ", request.toString())

        val networkService = NetworkServiceImpl.create()

        val postService = DelegatingNetworkService(networkService)

        val progressBarDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        progressBarDialog.show()

        postService.requestPost(this, postUrl, request, MappingCallback(progressBarDialog))
    }

    private inner class MappingCallback(private val dialog: Dialog): (Any?) -> Unit {
        override fun invoke(result: Any?) {
            handleResponse(result)
        }

        fun handleResponse(result: Any?) {
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("submit executive mapping response", result.toString())
                    val jsonResponse = result.optString("DistanceFieldResult")
                    val responseInfo = CommonUtils.parseStatusResponse(this@DistanceFieldExecutiveMappingView, jsonResponse)
                    // The value is cast before the key is checked, so a non-String value throws
                    // even on success and ends in the exception alert.
                    val responseMessage = responseInfo.value as String
                    if (responseInfo.key == "success") {
                        showSuccessAndFinish()
                    } else {
                        showError(responseMessage)
                    }
                } else if(result is String) {
                    DebugLog.logDebug("submit executive mapping response error", result)
                    showError(result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("submit executive mapping response exception", e.message)
                // Any parse or cast failure is shown as an alert, with an empty message when the
                // exception has none.
                showError(e.message?: "")
            } finally {
                // Runs on every path, so the loading dialog never outlives the response.
                dialog.dismiss()
            }
        }
    }

    private fun submitSelected() {
        AppUtils.hideKeyboard(this, submitBtnField)
        // Both codes are trimmed before the length check, so " 1234 " passes and "12345" fails. An
        // empty code shows an inline field error, while a wrong length shows an alert instead.
        var text = distanceExecutiveCodeField.text.toString().trim()
        if(TextUtils.isEmpty(text)) {
            distanceExecutiveCodeField.error = getString(R.string.distance_executive_code_cannot_be_empty)
            return
        } else if(text.length != 4) {
            val error = getString(R.string.invalid_distance_executive_code)
            showError(error)
            return
        }
        val distanceExecutiveCode = text
        text = fieldExecutiveCodeField.text.toString().trim()
        if(TextUtils.isEmpty(text)) {
            fieldExecutiveCodeField.error = getString(R.string.field_executive_code_cannot_be_empty)
            return
        } else if(text.length != 4) {
            val error = getString(R.string.invalid_field_executive_code)
            showError(error)
            return
        }
        // Fixed Mode value that selects this mapping operation in the request.
        val mappingField = "MappingFieldExecutiveToDistanceTeam"
        val fieldExecutiveCode = text
        if(NetworkUtils.isNetworkAvailable(this)) {
            val jsonRequestArray = JSONArray()
            val jsonRequest = JSONObject()
            try {
                jsonRequest.put("Mode", mappingField)
                jsonRequest.put("FieldExecutiveCode", fieldExecutiveCode)
                jsonRequest.put("DistanceExecutiveCode", distanceExecutiveCode)
                // With org.json, putting a null value removes the key, so a missing uniqueCode
                // leaves CreatedBy out of the request.
                jsonRequest.put("CreatedBy", uniqueCode)

                jsonRequestArray.put(jsonRequest)
                val params = HashMap<String, String>()
                params.put("DistanceField", jsonRequestArray.toString())
                // The map's text form {DistanceField=[{...}]} is parsed by org.json, which accepts
                // = as a separator, giving an object whose DistanceField value is a JSON array.
                val request = JSONObject(params.toString())
                postMapping(request)
            } catch (e: Exception) {
                showError(e.message?:"")
            }
        } else {
            val error = getString(R.string.internet_fail)
            showError(error)
        }


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupSubmitButton, which first reads the lazy button.
        setContentView(R.layout.distance_field_executive_mappings_view)
        val bundle = intent.extras
        if(bundle != null) {
            uniqueCode = bundle.getString("UniqueCode")
        }
        DebugLog.logInfo("Activity", "DistanceFieldExecutiveMappingView")
        setupSubmitButton()
    }
}
