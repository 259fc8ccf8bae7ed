/*
 * Lets an admin enter an organization code, look up the organization's name, then fetch payment
 * gateway keys for it and show them in PaymentGateWayKeyDetailsDialog. Each edit of the code field
 * runs fetchOrganizationDetails and sendOrganizationRequest, which fill or clear the name field.
 * The submit button goes ahead only once that field holds a name. It then posts the code through
 * sendPaymentGatewayRequest and opens the dialog with showPaymentDialog. The gateway response, the
 * dialog and onResult all share gatewayDetails, and onResult clears it and the name on a "refresh"
 * result.
 */
package com.britera.sucworld.views

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.RazorpayApi
import com.britera.sucworld.network2.RetrofitClient
import com.britera.sucworld.models.ApiCredentials
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.BaseDialogActivity
import com.britera.sucworld.views.customui.dialogs.PaymentGateWayKeyDetailsDialog

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import org.json.JSONArray
import org.json.JSONObject

class AdminPaymentGateWayView : BaseDialogActivity() {

    /**
     * Null before any gateway response. It is cleared at the start of each gateway request and on
     * a "refresh" result, and replaced by a blank instance when the dialog opens without parsed
     * keys.
     */
    private var gatewayDetails: ApiCredentials? = null
    /**
     * Read from the "UniqueCode" intent extra in onCreate and passed unchanged to the dialog; it
     * stays null when the activity starts without extras.
     */
    private var uniqueCode: String? = null

    private fun showPaymentDialog() {
        // The dialog always receives a credentials object, so a response without keys still opens
        // it, with a blank key.
        if (gatewayDetails == null) {
            gatewayDetails = ApiCredentials()
            gatewayDetails?.key = ""
        }

        // The code is read from the field when the dialog opens, not taken from the value that was
        // looked up earlier.
        val organizationCode = findViewById<EditText>(ViewIds.organizationCodeField).text.toString()
        val fragment = PaymentGateWayKeyDetailsDialog.newInstance(uniqueCode, organizationCode, gatewayDetails)
        // onResult below handles a "refresh" string.
        fragment.setInterfaceListener(this)
        // The dialog is opened from a network callback, so it is skipped if the activity is
        // already finishing.
        if (!isFinishing) {
            fragment.show(supportFragmentManager, PaymentGateWayKeyDetailsDialog::class.java.name)
        }
    }

    private fun fetchOrganizationDetails(code: String) {
        var alertMessage: String? = null
        // Being offline, or a failure while building the request, ends in one alert; on success
        // the method returns before showMessage.
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val paramsObject = JSONObject().apply {
                    put("SCHOOLCode", code)
                }
                val dataArray = JSONArray().apply {
                    put(paramsObject)
                }
                // The map's text form is parsed back into the request object
                val map = mapOf<String, Any>("SUCCODESenapathi" to dataArray.toString())
                // The lenient org.json parser reads the '=' in text like
                // {SUCCODESenapathi=[{"SCHOOLCode":"ABC123"}]} as a key separator, so the request
                // holds a real nested array under that key rather than a quoted string.
                val request = JSONObject(map.toString())
                sendOrganizationRequest(request)
                return
            } catch (exception: Exception) {
                alertMessage = exception.message
            }
        } else {
            alertMessage = getString(R.string.internet_fail)
        }
        showMessage(alertMessage)
    }

    private fun sendOrganizationRequest(request: JSONObject) {
        val url = helper?.schoolNameByCodeUrl
        DebugLog.logInfo("get organization details request url ", url)
        DebugLog.logInfo("get organization details request ", request.toString())

        val networkService: NetworkServiceImpl = NetworkServiceImpl.create()
        val delegator = DelegatingNetworkService(networkService)
        // The finally block in the callback dismisses this loading dialog on every path, parse
        // failures included.
        dialog?.show()
        delegator.requestPost(this, url, request) { result ->
            try {
                when (result) {
                    is JSONObject -> {
                        DebugLog.logInfo("get organization details response", result.toString())
                        // A status other than success, an empty value and an empty array all end
                        // in the same no-details alert.
                        val parsed = CommonUtils.parseStatusResponse(this, result.optString("GetSnamebycodeResult"))
                        if (parsed.key == "success") {
                            // Only the first element's OrganizationName is used; getString throws
                            // when it is missing, and the catch below turns that into an alert.
                            val data = parsed.value as String
                            if (!TextUtils.isEmpty(data)) {
                                val jsonArray = JSONArray(data)
                                if (jsonArray.length() > 0) {
                                    val obj = jsonArray.getJSONObject(0)
                                    val organization = obj.getString("OrganizationName")
                                    setOrganizationName(organization)
                                } else showMessage(getString(R.string.no_organization_details_found))
                            } else showMessage(getString(R.string.no_organization_details_found))
                        } else showMessage(getString(R.string.no_organization_details_found))
                    }
                    is String -> {
                        DebugLog.logDebug("get organization details Response error", result)
                        showMessage(result)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get organization details Response Exception", e.message)
                showMessage(e.message)
            } finally {
                dialog?.dismiss()
            }
        }
    }

    private fun sendPaymentGatewayRequest(request: JSONObject) {
        dialog?.show()
        // Clearing before the call keeps a failed or keyless response from reusing the previous
        // organization's credentials; showPaymentDialog then falls back to a blank object.
        gatewayDetails = null
        DebugLog.logInfo("get payment gateway details", request)
        val api = RetrofitClient.factory.create().createRetrofit().create(RazorpayApi::class.java)
        val body = request.toString()
        api.getRazorpayKeys(body).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                try {
                    if (response.isSuccessful) {
                        val body = response.body()
                        DebugLog.logInfo("get payment gateway details response", body)
                        // The value this parser returns can be a JSONArray, and it is type-checked
                        // before indexing.
                        val parsed = CommonUtils.parseStatusResponseObject(this@AdminPaymentGateWayView, body)
                        if (parsed.key == "success") {
                            val data = parsed.value
                            if (data is JSONArray && data.length() > 0) {
                                val dataElement = data.getJSONObject(0)
                                val keysArray = dataElement.getJSONArray("secretKeyDetails")
                                if (keysArray.length() > 0) {
                                    val keyObject = keysArray.getJSONObject(0)
                                    // Gson maps only the first secret key entry of the first data
                                    // element onto ApiCredentials; further entries are ignored.
                                    gatewayDetails = Gson().fromJson(keyObject.toString(), ApiCredentials::class.java)
                                }
                            }
                        }
                        // Reached on any HTTP success, even when the status is not success or the
                        // arrays are empty; the dialog then opens with empty credentials. An
                        // exception thrown earlier, such as a missing secretKeyDetails, skips the
                        // dialog and is logged and shown to the user.
                        showPaymentDialog()
                    } else {
                        // An unsuccessful HTTP status is logged and shown to the user.
                        DebugLog.logInfo("get payment gateway details response failed", response.message())
                        showMessage(response.message())
                    }
                } catch (exception: Exception) {
                    DebugLog.logInfo("get payment gateway details response exception", exception.message)
                    showMessage(exception.message)
                } finally {
                    dialog?.dismiss()
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                // Transport failures never reach showPaymentDialog: the loading dialog closes
                // first, then the error text is shown.
                dialog?.dismiss()
                DebugLog.logInfo("get payment gateway details response failure", t.message)
                showMessage(t.message)
            }
        })
    }

    private fun bindListeners() {
        findViewById<EditText>(ViewIds.organizationCodeField).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
                // Kotlin's nullable toString turns a null editable into the text "null", which is
                // four characters long and so clears the name.
                val code = editable.toString().trim()
                // A complete organization code has six characters
                if (code.length == 6) {
                    // A lookup is sent each time the trimmed text reaches six characters, so "
                    // ABC123 " counts. Deleting a character clears the name, and retyping it sends
                    // a new request.
                    fetchOrganizationDetails(code)
                } else {
                    clearOrganizationName()
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}

            override fun onTextChanged(charSequence: CharSequence?, p1: Int, p2: Int, p3: Int) {}
        })

        findViewById<Button>(ViewIds.submitBtnField).setOnClickListener {
            submitSelected()
        }
    }

    private fun clearOrganizationName() {
        findViewById<TextView>(ViewIds.organizationNameField).text = ""
        findViewById<TextView>(ViewIds.organizationNameField).visibility = View.GONE
    }

    private fun setOrganizationName(orgName: String?) {
        findViewById<TextView>(ViewIds.organizationNameField).text = orgName
        findViewById<TextView>(ViewIds.organizationNameField).visibility = View.VISIBLE
    }

    private fun submitSelected() {
        // The name field serves as proof that a lookup succeeded for the current code: only
        // setOrganizationName fills it, and every edit that leaves a length other than six empties
        // it.
        if (TextUtils.isEmpty(findViewById<TextView>(ViewIds.organizationNameField).text.toString())) {
            showMessage(getString(R.string.organization_name_cannot_be_empty))
            return
        }

        var message: String? = null
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val params = JSONObject()
                // The body is a plain object such as {"OCODE":"ABC123"}, without the array and map
                // wrapping the lookup uses.
                params.put("OCODE", findViewById<EditText>(ViewIds.organizationCodeField).text.toString())
                sendPaymentGatewayRequest(params)
                return
            } catch (exception: Exception) {
                message = exception.message
            }
        } else {
            message = getString(R.string.internet_fail)
        }
        showMessage(message)
    }

    /**
     * A "refresh" result resets the screen so that the next submit needs a fresh lookup; any other
     * result goes only to the base class.
     */
    override fun onResult(data: Any?) {
        super.onResult(data)
        if (data is String) {
            if (data == "refresh") {
                clearOrganizationName()
                gatewayDetails = null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.admin_payment_gateway_view)
        DebugLog.logInfo("Activity", "AdminPaymentGateWayView")
        intent.extras?.let { bundle ->
            uniqueCode = bundle.getString("UniqueCode")
        }
        bindListeners()
    }
}
