/*
 * Shows a dialog where the user picks one of five sale-progress statuses for a school, then posts
 * that choice to the pre-sales endpoint. create packs an executive code and a SchoolInfo into the
 * fragment arguments, and onCreateDialog reads them back, inflates the layout and wires the
 * buttons. Each status button highlights itself, clears the other four and stores a code from 1 to
 * 5; submit checks that a choice exists, builds the JSON request and hands it to submitRequest. A
 * "success" reply returns the updated SchoolInfo to the listener and closes the dialog, while any
 * other outcome shows an alert.
 */
package com.britera.sucworld.views.customui.dialogs

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.Window
import android.widget.Button
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.SchoolInfo
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap

/**
 * Build it through create: without arguments both fields stay null, and org.json's put with a null
 * value leaves SchoolId, ExecutiveCode and CreatedBy out of the request.
 */
class ChangeInProcessStatusDialog : DialogFragment() {

    /**
     * Optional. When it is null, a successful submit still closes the dialog but reports to no
     * one.
     */
    private var listener: LoadListener? = null

    /**
     * The object from the arguments. Submit overwrites its saleProgressStatus in place, and the
     * same object goes back to the listener.
     */
    private var schoolStatusDetails: SchoolInfo? = null
    /**
     * -1 means nothing is chosen. Codes 1 to 5 match the registered, ready-to-register,
     * not-lifting, reject and decision-pending buttons.
     */
    private var selectedStatus = -1
    /**
     * Sent as both ExecutiveCode and CreatedBy.
     */
    private var uniqueCode: String? = null

    /**
     * Reached only after a "success" reply. It wraps the school under the key
     * "UpdateInProcessStatus" so the listener can tell this result apart, then closes the dialog.
     */
    private fun notifyStatusUpdated() {
        val updateStatus = NamedValue()
        updateStatus.key = "UpdateInProcessStatus"
        updateStatus.value = schoolStatusDetails

        listener?.onResult(updateStatus)
        dismissDialog()
    }

    private fun dismissDialog() {
        val dialog = dialog
        // Dismisses only when a dialog exists and is showing, so a repeat call after closing does
        // nothing.
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    private fun bindButtons(view: View) {
        val registered = view.findViewById<Button>(ViewIds.registered_btn_field)
        val readyToRegister = view.findViewById<Button>(ViewIds.ready_to_register_btn_field)
        val notLifting = view.findViewById<Button>(ViewIds.not_lifting_btn_field)
        val reject = view.findViewById<Button>(ViewIds.reject_btn_field)
        val decisionPending = view.findViewById<Button>(ViewIds.decision_pending_btn_field)
        registered.setOnClickListener {
            readyToRegister.setBackgroundColor(Color.TRANSPARENT)
            notLifting.setBackgroundColor(Color.TRANSPARENT)
            reject.setBackgroundColor(Color.TRANSPARENT)
            decisionPending.setBackgroundColor(Color.TRANSPARENT)
            registered.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color5))
            // The last tap wins: tapping registered and then reject leaves selectedStatus at 4
            // with only reject coloured.
            selectedStatus = 1
        }
        readyToRegister.setOnClickListener {
            registered.setBackgroundColor(Color.TRANSPARENT)
            notLifting.setBackgroundColor(Color.TRANSPARENT)
            reject.setBackgroundColor(Color.TRANSPARENT)
            decisionPending.setBackgroundColor(Color.TRANSPARENT)
            readyToRegister.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color4))
            selectedStatus = 2
        }
        notLifting.setOnClickListener {
            readyToRegister.setBackgroundColor(Color.TRANSPARENT)
            registered.setBackgroundColor(Color.TRANSPARENT)
            reject.setBackgroundColor(Color.TRANSPARENT)
            decisionPending.setBackgroundColor(Color.TRANSPARENT)
            notLifting.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.orange))
            selectedStatus = 3
        }
        reject.setOnClickListener {
            readyToRegister.setBackgroundColor(Color.TRANSPARENT)
            notLifting.setBackgroundColor(Color.TRANSPARENT)
            registered.setBackgroundColor(Color.TRANSPARENT)
            decisionPending.setBackgroundColor(Color.TRANSPARENT)
            reject.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.trs_pink))
            selectedStatus = 4
        }
        decisionPending.setOnClickListener {
            readyToRegister.setBackgroundColor(Color.TRANSPARENT)
            notLifting.setBackgroundColor(Color.TRANSPARENT)
            reject.setBackgroundColor(Color.TRANSPARENT)
            registered.setBackgroundColor(Color.TRANSPARENT)
            decisionPending.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.violet))
            selectedStatus = 5
        }
        val submit = view.findViewById<Button>(ViewIds.submit_btn_field)
        submit.setOnClickListener { submitSelected() }
    }

    private fun showAlert(message: String?) {
        // The alert is skipped once the activity is gone or finishing, so no window is opened on a
        // closing activity.
        if (activity != null && !activity!!.isFinishing) {
            DialogUtils.showAlert(activity, message)
        }
    }

    private fun submitRequest(request: JSONObject) {
        val baseUrl = ApiEndpoints.getInstance(activity).preSalesUrl

        DebugLog.logInfo("change in process status details url ", baseUrl)
        DebugLog.logInfo("change in process status details request ", request.toString())
        val networkService = NetworkServiceImpl.create()
        val networkServiceImpl = DelegatingNetworkService(networkService)
        // The spinner opens before the request and is closed in the finally block on every path.
        val progressDialogFragment = ProgressDialogHelper.companion.createLoadingDialog(activity)
        progressDialogFragment.show()
        networkServiceImpl.requestPost(activity!!, baseUrl, request
        ) { obj ->
            try {
                // A JSONObject is a server reply and a String is an error message. Any other type
                // is ignored apart from closing the spinner.
                when (obj) {
                    is JSONObject -> {
                        DebugLog.logInfo("change in process status details response", obj.toString())
                        val dataChangeInProcessStatus = obj.optString("PreSalesResult")
                        // The key "success" marks success and the value is the message text. A
                        // non-String value makes the cast throw, and the catch below turns that
                        // into an alert.
                        val localResult = CommonUtils.parseStatusResponse(activity, dataChangeInProcessStatus)
                        val message = localResult.value as String
                        if (localResult.key == "success") {
                            notifyStatusUpdated()
                        } else {
                            showAlert(message)
                        }
                    }
                    is String -> {
                        DebugLog.logDebug("change in process status details Response error", obj)
                        showAlert(obj)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("change in process status details Response Exception", e.message)
                showAlert(e.message)
            } finally {
                progressDialogFragment.dismiss()
            }
        }
    }

    private fun submitSelected() {
        if (selectedStatus == -1) {
            showAlert(getString(R.string.please_select_an_item_in_this_list))
        } else {
            // The status is written to the shared object before the request is sent, so it stays
            // changed even when the call fails.
            schoolStatusDetails?.saleProgressStatus = selectedStatus

            // The value becomes the alert text: either the exception message or the no-internet
            // string. A successful send returns before any alert is shown.
            val dataToSend: String? = if (NetworkUtils.isNetworkAvailable(activity)) {
                try {
                    val requestJson = JSONObject()
                    val finalDataJson = JSONArray()
                    requestJson.put("Mode", "PreSalesTransaction")
                    requestJson.put("SchoolId", schoolStatusDetails?.schoolId)
                    requestJson.put("ExecutiveCode", uniqueCode)
                    // The call, courier and WhatsApp statuses are fixed at 0; only
                    // SaleProgressStatus carries the user's choice.
                    requestJson.put("CallStatus", 0)
                    requestJson.put("SaleProgressStatus", selectedStatus)
                    requestJson.put("CourierStatus", 0)
                    requestJson.put("WhatsAppStatus", 0)
                    requestJson.put("CreatedBy", uniqueCode)
                    finalDataJson.put(requestJson)

                    // The request body is the map's string form, parsed back into a JSON object
                    val map = HashMap<String, String>()
                    val stringCall = finalDataJson.toString()
                    map["PreSales"] = stringCall
                    // The map prints as {PreSales=[{...}]}, which org.json's parser reads as the
                    // key PreSales holding a one-element array, because it accepts "=" as a
                    // separator.
                    val jsonString = JSONObject(map.toString())

                    submitRequest(jsonString)
                    // Returning here skips the alert below, so only a failure message reaches it.
                    return
                } catch (e: Exception) {
                    // This message may be null, in which case the alert shows no text.
                    e.message
                }
            } else {
                getString(R.string.internet_fail)
            }

            showAlert(dataToSend)
        }
    }

    /**
     * Call this before the dialog is shown, since the listener is not kept in the arguments.
     */
    fun setListener(listener: LoadListener?) {
        this.listener = listener
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The base dialog is discarded and replaced by a themed, title-less Dialog built from the
        // custom layout.
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(activity!!, R.style.Theme_Custom_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = View.inflate(activity, R.layout.change_in_process_status_view, null)
        dialog.setContentView(view)
        DebugLog.logInfo("Dialog Fragment", "ChangeInProcessStatusDialogView")
        // The arguments are read before bindButtons, so the click handlers see the code and the
        // school.
        val args = arguments
        if (args != null) {

            uniqueCode = args.getString("UniqueCode")
            // The cast is to a nullable type, so a missing entry leaves the field null instead of
            // throwing.
            schoolStatusDetails = args.getSerializable("SchoolStatusDetails") as SchoolInfo?
        }
        bindButtons(view)
        return dialog
    }

    companion object {
        /**
         * Either argument may be null; onCreateDialog stores whatever arrives without checking it.
         */
        fun create(code: String?, schoolDetails: SchoolInfo?): ChangeInProcessStatusDialog {
            val dialogFragment = ChangeInProcessStatusDialog()
            val args = Bundle()
            args.putString("UniqueCode", code)
            args.putSerializable("SchoolStatusDetails", schoolDetails)
            dialogFragment.arguments = args
            return dialogFragment
        }
    }
}
