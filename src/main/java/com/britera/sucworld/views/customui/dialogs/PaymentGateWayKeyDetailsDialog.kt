/*
 * Lets the user view, add, update or delete the merchant id, key and secret for a payment gateway.
 * newInstance puts the codes and any existing credentials into the arguments. onCreateDialog reads
 * them back, and bindViews starts in view mode when a key is present, or otherwise in entry mode
 * with a submit button. The edit button first switches view mode to edit mode, and a later press
 * validates the fields and posts a JSON body through RazorpayApi; delete asks for confirmation
 * before posting the organization code. hasExistingKeys and isEditing are the shared state that
 * set button labels, back-press handling and which API call is made.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.callbacks.RazorpayApi
import com.britera.sucworld.network2.RetrofitClient
import com.britera.sucworld.models.ApiCredentials
import com.britera.sucworld.utils.AndroidUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PaymentGateWayKeyDetailsDialog : DialogFragment() {
    private var organizationCode: String? = null
    private var uniqueCode: String? = null
    private var paymentKeyDetails: ApiCredentials? = null

    /**
     * Set once in bindViews from whether the passed key is non-empty, and used later to pick
     * between editRazorpayKeys and fetchRazorpayKeys.
     */
    private var hasExistingKeys = false
    /**
     * Only enterEditMode assigns this flag, and it sets it to true.
     */
    private var isEditing = false

    /**
     * Created in bindViews, shown before each network call and dismissed in both Retrofit
     * callbacks.
     */
    private var progressDialog: Dialog? = null

    // View Mode Views (text)
    private var merchantIdText: TextView? = null
    private var keyText: TextView? = null
    private var secretKeyText: TextView? = null

    // Edit Mode Views (EditText)
    private var merchantIdEdit: EditText? = null
    private var keyEdit: EditText? = null
    private var secretKeyEdit: EditText? = null

    private var editButton: Button? = null
    private var deleteButton: Button? = null

    /**
     * Builds its own themed Dialog with no title that outside touches do not cancel, and routes
     * the back key to handleBackPress. The arguments must be read before bindViews, because
     * bindViews chooses the mode from paymentKeyDetails.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // The !! throws if the fragment is not attached to an activity when the dialog is built.
        val context = activity!!
        val mainDialog = Dialog(context, R.style.Theme_Custom_Dialog)
        val dialogLayout = View.inflate(activity, R.layout.payment_gate_way_details_view, null)

        mainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        mainDialog.setCanceledOnTouchOutside(false)
        mainDialog.setContentView(dialogLayout)
        // The listener returns false, so the back key event is not consumed and still reaches the
        // dialog after handleBackPress runs.
        mainDialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                this.handleBackPress()
            }
            false
        }

        DebugLog.logInfo("DialogFragment", "PaymentGateWayKeyDetailsDialogView")
        arguments?.let {
            uniqueCode = it.getString("UniqueCode")
            organizationCode = it.getString("OrganizationCode")
            // A missing argument stays null through the nullable cast; a value of another type
            // would throw ClassCastException.
            @Suppress("DEPRECATION")
            paymentKeyDetails = it.getSerializable("PaymentGateWayKeyDetails") as ApiCredentials?
        }
        bindViews(dialogLayout)

        return mainDialog
    }

    private fun bindViews(view: View) {
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(activity)

        merchantIdText = view.findViewById(ViewIds.merchant_id_field)
        merchantIdEdit = view.findViewById(ViewIds.merchant_id_edit_field)
        keyText = view.findViewById(ViewIds.key_field)
        keyEdit = view.findViewById(ViewIds.key_edit_field)
        secretKeyText = view.findViewById(ViewIds.secret_key_field)
        secretKeyEdit = view.findViewById(ViewIds.secret_key_edit_field)

        deleteButton = view.findViewById(ViewIds.delete_btn_field)
        editButton = view.findViewById(ViewIds.edit_btn_field)

        // Determine mode
        hasExistingKeys = !TextUtils.isEmpty(paymentKeyDetails?.key)

        // Both the text and the edit fields are filled, so switching to edit mode later shows the
        // current values without a reload; visibility is left as the layout sets it.
        if (hasExistingKeys) {
            // View Mode - keys exist
            merchantIdText?.text = paymentKeyDetails?.merchantId
            merchantIdEdit?.setText(paymentKeyDetails?.merchantId)
            keyText?.text = paymentKeyDetails?.key
            keyEdit?.setText(paymentKeyDetails?.key)
            secretKeyText?.text = paymentKeyDetails?.secret
            secretKeyEdit?.setText(paymentKeyDetails?.secret)
        } else {
            merchantIdEdit?.visibility = View.VISIBLE
            keyEdit?.visibility = View.VISIBLE
            secretKeyEdit?.visibility = View.VISIBLE
            merchantIdText?.visibility = View.GONE
            keyText?.visibility = View.GONE
            secretKeyText?.visibility = View.GONE
            editButton?.text = getString(R.string.submit)
            deleteButton?.visibility = View.GONE
        }

        // Listeners
        editButton?.setOnClickListener { enterEditMode() }
        deleteButton?.setOnClickListener {
            AndroidUtils.hideKeyboard(activity, deleteButton)
            showDeleteConfirmationDialog()
        }
    }

    /**
     * Handle back press behavior based on current mode
     */
    private fun handleBackPress() {
        // Only a dialog with existing keys that is in edit mode steps back to view mode; entry
        // mode and plain view mode close the dialog.
        if (hasExistingKeys && isEditing) {
            // Go back to view mode
            showViewMode()
        } else {
            dismissDialog()
        }
    }

    /**
     * Switch to edit mode, or validate and submit when not switching
     */
    private fun enterEditMode() {
        // Existing keys and not editing switches to edit mode; existing keys while editing sends
        // an update; no keys sends a new submit.
        if (hasExistingKeys && !isEditing) {
            isEditing = true
            deleteButton?.visibility = View.GONE
            editButton?.text = getString(R.string.update)
            merchantIdText?.visibility = View.GONE
            merchantIdEdit?.visibility = View.VISIBLE
            keyText?.visibility = View.GONE
            keyEdit?.visibility = View.VISIBLE
            secretKeyText?.visibility = View.GONE
            secretKeyEdit?.visibility = View.VISIBLE
        } else {
            validateAndSubmit()
        }
    }

    /**
     * Switch to view mode
     */
    private fun showViewMode() {
        // Reverses the field and delete-button visibility set by enterEditMode; it does not change
        // the edit button label or isEditing.
        merchantIdText?.visibility = View.VISIBLE
        merchantIdEdit?.visibility = View.GONE
        keyText?.visibility = View.VISIBLE
        keyEdit?.visibility = View.GONE
        secretKeyText?.visibility = View.VISIBLE
        secretKeyEdit?.visibility = View.GONE
        deleteButton?.visibility = View.VISIBLE
    }

    /**
     * Shows the delete confirmation dialog
     */
    private fun showDeleteConfirmationDialog() {
        // Nothing is shown while the activity is finishing; the !! throws if the activity is null.
        if (!activity?.isFinishing!!) {
            DialogUtils.showConfirmDialog(activity,
                getString(R.string.payment_keys_delete_alert),
                "success",
                object : LoadListener {
                    override fun onOkClicked() {}
                    override fun onResult(flag: Any?) {
                        // The delete is sent only when the listener receives the exact string
                        // "success".
                        if (flag is String && flag == "success") {
                            sendDeleteRequest()
                        }
                    }
                })
        }
    }

    /**
     * Send delete request
     */
    private fun sendDeleteRequest() {
        // On success the method returns as soon as the post is handed off. A JSON error, or no
        // network, falls through to a single error alert.
        var errorMessage: String? = null
        if (NetworkUtils.isNetworkAvailable(activity)) {
            try {
                val request = JSONObject()
                // JSONObject.put with a null value removes the key, so a null organizationCode
                // sends an empty object.
                request.put("OCODE", organizationCode)
                postDeleteRequest(request)
                return
            } catch (ex: Exception) {
                errorMessage = ex.message
            }
        } else {
            errorMessage = getString(R.string.internet_fail)
        }
        showErrorToast(errorMessage)
    }

    /**
     * Sends the delete request to the API
     */
    private fun postDeleteRequest(request: JSONObject) {
        progressDialog?.show()
        DebugLog.logInfo("delete payment gateway details", request)
        // A new Retrofit API instance is built for each request.
        val lambdaApi = RetrofitClient.factory.create().createRetrofit().create(RazorpayApi::class.java)

        // The delete button is hidden whenever there are no keys, and view mode is shown only when
        // keys exist, so this path takes the editRazorpayKeys branch.
        val callService = if (hasExistingKeys) {
            lambdaApi.editRazorpayKeys(request.toString())
        } else {
            lambdaApi.fetchRazorpayKeys(request.toString())
        }

        callService.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                // Any exception here becomes an alert, including a ClassCastException when the
                // status value is not a String. The finally block dismisses the loader on every
                // path through onResponse.
                try {
                    if (response.isSuccessful()) {
                        val deleteResult = response.body()
                        DebugLog.logInfo("delete payment gateway details response", deleteResult)
                        val statusResponse = CommonUtils.parseStatusResponseObject(activity, deleteResult)
                        // A "success" key shows the success dialog and then closes this one; any
                        // other key shows its value as the error.
                        if (statusResponse.key == "success") {
                            showSuccessAndDismiss(getString(R.string.payment_details_deleted_successfully))
                        } else {
                            showErrorToast(statusResponse.value as String)
                        }
                    } else {
                        DebugLog.logInfo("delete payment gateway details response failed", response.message())
                        showErrorToast(response.message())
                    }
                } catch (ex: Exception) {
                    DebugLog.logInfo("delete payment gateway details response exception", ex.message)
                    showErrorToast(ex.message)
                } finally {
                    progressDialog?.dismiss()
                }
            }

            // Called for transport or conversion failures; there is no finally block here, so the
            // loader is dismissed directly.
            override fun onFailure(call: Call<String>, t: Throwable) {
                progressDialog?.dismiss()
                DebugLog.logInfo("delete payment gateway details response failure", t.message)
                showErrorToast(t.message)
            }
        })
    }

    /**
     * Validate inputs and submit request
     */
    private fun validateAndSubmit() {
        // A null field makes text null, and toString then gives "null", which passes the empty
        // check.
        val merchantId = merchantIdEdit?.text.toString().trim()
        // The checks stop at the first empty field, in the order merchant id, key, secret, and
        // only that field gets an error; trimming makes "  " count as empty.
        if (TextUtils.isEmpty(merchantId)) {
            merchantIdEdit?.error = getString(R.string.merchant_id_cannot_be_empty)
            return
        }

        val key = keyEdit?.text.toString().trim()
        if (TextUtils.isEmpty(key)) {
            keyEdit?.error = getString(R.string.key_cannot_be_empty)
            return
        }

        val secretKey = secretKeyEdit?.text.toString().trim()
        if (TextUtils.isEmpty(secretKey)) {
            secretKeyEdit?.error = getString(R.string.secret_key_cannot_be_empty)
            return
        }

        var errorMessage: String? = null
        if (NetworkUtils.isNetworkAvailable(activity)) {
            try {
                val request = JSONObject()
                request.put("OCODE", organizationCode)
                request.put("MerchantId", merchantId)
                request.put("key", key)
                request.put("secret", secretKey)
                // The same put-with-null rule applies: a null uniqueCode leaves out CreatedBy, and
                // a null organizationCode leaves out OCODE.
                request.put("CreatedBy", uniqueCode)
                postSubmitRequest(request)
                return
            } catch (ex: Exception) {
                errorMessage = ex.message
            }
        } else {
            errorMessage = getString(R.string.internet_fail)
        }
        showErrorToast(errorMessage)
    }

    /**
     * Sends the submit/update request to the API
     */
    private fun postSubmitRequest(request: JSONObject) {
        progressDialog?.show()
        // The passed-in credentials are cleared before the request is sent, so they are gone even
        // if the submit fails.
        paymentKeyDetails = null
        DebugLog.logInfo("submit payment gateway details", request)
        val lambdaApi = RetrofitClient.factory.create().createRetrofit().create(RazorpayApi::class.java)

        // With existing keys the body goes to editRazorpayKeys as an update; otherwise it goes to
        // fetchRazorpayKeys as new keys.
        val callService = if (hasExistingKeys) {
            lambdaApi.editRazorpayKeys(request.toString())
        } else {
            lambdaApi.fetchRazorpayKeys(request.toString())
        }

        callService.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                try {
                    if (response.isSuccessful()) {
                        val updateResult = response.body()
                        DebugLog.logInfo("submit payment gateway details response", updateResult)
                        val statusResponse = CommonUtils.parseStatusResponseObject(activity, updateResult)
                        if (statusResponse.key == "success") {
                            // The status handling matches the delete path; only the success
                            // message differs.
                            showSuccessAndDismiss(getString(R.string.payment_keys_updated_successfully))
                        } else {
                            showErrorToast(statusResponse.value as String)
                        }
                    } else {
                        DebugLog.logInfo("submit payment gateway details response failed", response.message())
                        showErrorToast(response.message())
                    }
                } catch (ex: Exception) {
                    DebugLog.logInfo("submit payment gateway details response exception", ex.message)
                    showErrorToast(ex.message)
                } finally {
                    progressDialog?.dismiss()
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                progressDialog?.dismiss()
                DebugLog.logInfo("submit payment gateway details response failure", t.message)
                showErrorToast(t.message)
            }
        })
    }

    /**
     * This dialog closes only after the user answers the success dialog, whatever flag comes back.
     */
    private fun showSuccessAndDismiss(message: String) {
        if (!activity?.isFinishing!!) {
            DialogUtils.showSuccessDialog(activity, message, object : LoadListener {
                override fun onOkClicked() {}
                override fun onResult(flag: Any?) {
                    dismissDialog()
                }
            })
        }
    }

    /**
     * Shows an alert dialog rather than a toast. Comparing with false also skips the alert when
     * the activity is null.
     */
    private fun showErrorToast(errorMessage: String?) {
        if (activity?.isFinishing == false) {
            DialogUtils.showAlert(activity, errorMessage)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setInterfaceListener(interfaceListener: LoadListener) {
    }

    /**
     * The fragment's dialog may be null or already hidden; the checks make repeated calls, such as
     * a back press after a success, do nothing.
     */
    private fun dismissDialog() {
        val dialog = dialog
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss()
        }
    }

    companion object {
        /**
         * All three values go into the arguments so they survive fragment recreation. A null
         * keyDetails opens the dialog in entry mode.
         */
        fun newInstance(uniqueCode: String?, organizationCode: String?, keyDetails: ApiCredentials?): PaymentGateWayKeyDetailsDialog {
            val keyDetailsDialog = PaymentGateWayKeyDetailsDialog()
            val extra = Bundle()
            extra.putString("UniqueCode", uniqueCode)
            extra.putString("OrganizationCode", organizationCode)
            extra.putSerializable("PaymentGateWayKeyDetails", keyDetails)
            keyDetailsDialog.arguments = extra
            return keyDetailsDialog
        }
    }
}
