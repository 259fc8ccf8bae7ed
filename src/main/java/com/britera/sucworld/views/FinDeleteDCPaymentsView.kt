/*
 * Lets the user delete either a delivery challan or a payment record by typing its number and
 * picking the record type from a spinner. onCreate inflates the layout, and setupViews wires the
 * spinner, whose chosen position is kept in selectedIndex, and the submit button, which calls
 * submitSelected. submitSelected checks the choice, the entered number and connectivity, builds a
 * JSON body and passes it to one of two delete methods. Each delete method POSTs the body and
 * reads the status from the reply. On success an OK dialog closes the activity; any failure shows
 * an alert and leaves the screen open.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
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
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject

class FinDeleteDCPaymentsView : AppCompatActivity(){
    private var urlConfig: ApiEndpoints? = null
    private var progressDialog: Dialog? = null
    /**
     * Position from the spinner; submitSelected treats 0 as the prompt, 1 as delivery challans and
     * any other value as payment deletion.
     */
    private var selectedIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fin_delete_dc_payments_view)
        DebugLog.logInfo("Activity", "FinDeleteDCPaymentsView")
        setupViews()
    }

    private fun setupViews() {
        urlConfig = ApiEndpoints.getInstance(this)
        // One dialog is shared by both delete methods: each shows it before posting and dismisses
        // it in the callback's finally block.
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)

        // The order of these entries matters, because submitSelected chooses its branch by
        // position: 0 is the prompt, 1 deletes a challan and 2 deletes a payment.
        val deleteSpinKitList = mutableListOf<Any>(
            getString(R.string.select),
            getString(R.string.delivery_challans),
            getString(R.string.payment_id))

        val sapCodeAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, deleteSpinKitList)
        val selectSpinner = findViewById<Spinner>(ViewIds.selectSpinnerField)
        selectSpinner.adapter = sapCodeAdapter
        selectSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Only records the position; nothing is sent until the submit button is pressed.
                selectedIndex = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        findViewById<Button>(ViewIds.submitBtnField).setOnClickListener( object : View.OnClickListener {
            override fun onClick(v: View?) {
                submitSelected()
            }
        })
    }

    private fun showAlert(message: String?){
        // Skips the alert once the activity is finishing, since network callbacks can still arrive
        // after finish has been called.
        if(!isFinishing){
            DialogUtils.showAlert(this, message)
        }
    }

    private fun showDialogAndFinish(message: String){
        if(!isFinishing){
            // Only pressing OK closes the screen, so the success message stays visible until the
            // user dismisses it.
            DialogUtils.showOkDialog(this, message, object : LoadListener{
                override fun onResult(result: Any?) {}
                // The activity closes on the listener's onOkClicked; onResult is left empty.
                override fun onOkClicked() {
                    this@FinDeleteDCPaymentsView.finish()
                }
            })
        }
    }

    private fun submitSelected() {
        var errorMessage : String?
        AppUtils.hideKeyboard(this, findViewById<Button>(ViewIds.submitBtnField))
        // Selecting the prompt entry stops here with an alert, and no network call is made.
        if (selectedIndex == 0) {
            errorMessage = getString(R.string.please_select_an_item_in_this_list)
            showAlert(errorMessage)
        } else {
            // Trimmed, so a number made only of spaces counts as empty and is rejected below.
            val enteredNumber = findViewById<EditText>(ViewIds.numberField).text.toString().trim()
            if(TextUtils.isEmpty(enteredNumber)){
                // Reports the problem on the field itself instead of showing an alert dialog.
                findViewById<EditText>(ViewIds.numberField).error = getString(R.string.number_cannot_be_empty)
            } else {
                if (NetworkUtils.isNetworkAvailable(this)) {
                    // Any exception while building the body or starting a request, including a
                    // missing URL in the delete methods, is caught here and shown as an alert.
                    try {
                        val parameters = JSONObject()
                        val paramArray = JSONArray()
                        // The request body is built from the map's string form, keyed by the operation name
                        if(selectedIndex == 1){
                            parameters.put("DCCode", enteredNumber)
                            paramArray.put(parameters)
                            val finalJson = mapOf("DeleteDC" to paramArray.toString())
                            // Example: entering 123 gives {DeleteDC=[{"DCCode":"123"}]}, which
                            // org.json accepts because it allows '=' as the key separator, so
                            // DeleteDC becomes an array holding one object.
                            deleteDeliveryChallans(JSONObject(finalJson.toString()))
                        } else {
                            parameters.put("BILLNO", enteredNumber)
                            paramArray.put(parameters)
                            val finalJson = mapOf("DeletePaymentDetails" to paramArray.toString())
                            // Same shape as the challan body, but under the DeletePaymentDetails
                            // key with the number stored as BILLNO.
                            deletePaymentDetails(JSONObject(finalJson.toString()))
                        }
                        return
                    } catch (e: Exception) {
                        errorMessage = e.message
                        showAlert(errorMessage)
                    }
                } else {
                    errorMessage = getString(R.string.internet_fail)
                    showAlert(errorMessage)
                }
            }
        }
    }

    private fun deleteDeliveryChallans(jsonObject: JSONObject) {
        // The !! throws if urlConfig is still null; that exception is caught by submitSelected's
        // try block.
        val requestUrl = urlConfig?.deleteDcUrl!!
        DebugLog.logInfo("delete delivery challans details url ", requestUrl)
        DebugLog.logInfo("delete delivery challans request ", jsonObject.toString())
        val networkServiceImpl = NetworkServiceImpl.create()
        val networkService = DelegatingNetworkService(networkServiceImpl)
        progressDialog?.show()
        // The callback receives either a parsed JSONObject or a String error message; any other
        // type matches neither branch and only dismisses the dialog.
        networkService.requestPost(this, requestUrl, jsonObject) { obj ->
            try {
                when (obj) {
                    is JSONObject -> {
                        DebugLog.logInfo("delete delivery challans response", obj.toString())
                        // The server's result is read as text under DeleteDCResult, and
                        // parseStatusResponse then splits it into a status key and a message.
                        val response = obj.optString("DeleteDCResult")
                        val status = CommonUtils.parseStatusResponse(this, response)
                        // If the parsed value is not a String, this cast throws, and the catch
                        // below shows that exception's message.
                        val msg = status.value as String
                        // Only the exact key success closes the screen; any other key shows the
                        // server's message and keeps the screen open for another try.
                        if (status.key == "success") {
                            showDialogAndFinish(getString(R.string.delivery_challan_deleted_successfully))
                        } else {
                            showAlert(msg)
                        }
                    }
                    is String -> {
                        DebugLog.logDebug("delete delivery challans Response error", obj)
                        showAlert(obj)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("delete delivery challans Response Exception", e.message)
                showAlert(e.message)
            } finally {
                // Runs whether the outcome was success, error or exception, so the loading dialog
                // never stays on screen.
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Mirrors deleteDeliveryChallans, differing only in the URL, the result key read from the
     * reply and the success text.
     */
    private fun deletePaymentDetails(jsonObject: JSONObject) {
        val requestUrl = urlConfig?.deletePaymentDetailsUrl!!
        DebugLog.logInfo("delete payment details url ", requestUrl)
        DebugLog.logInfo("delete payment details request ", jsonObject.toString())
        val networkServiceImpl = NetworkServiceImpl.create()
        val networkService = DelegatingNetworkService(networkServiceImpl)
        progressDialog?.show()
        networkService.requestPost(this, requestUrl, jsonObject) { obj ->
            try {
                when (obj) {
                    is JSONObject -> {
                        DebugLog.logInfo("delete payment details response", obj.toString())
                        // The result key here must match the server's payment-deletion reply; a
                        // missing key is handed to parseStatusResponse as an empty string.
                        val response = obj.optString("DeletePaymentDetailsResult")
                        val status = CommonUtils.parseStatusResponse(this, response)
                        val msg = status.value as String
                        if (status.key == "success") {
                            showDialogAndFinish(getString(R.string.payment_details_deleted_successfully))
                        } else {
                            showAlert(msg)
                        }
                    }
                    is String -> {
                        DebugLog.logDebug("delete payment details Response error", obj)
                        showAlert(obj)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("delete payment details Response Exception", e.message)
                showAlert(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }
}
