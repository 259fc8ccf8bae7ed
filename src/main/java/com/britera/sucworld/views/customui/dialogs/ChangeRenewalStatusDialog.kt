/*
 * Lets the user pick one of eight renewal statuses for an organization and sends the choice to the
 * server. create() puts the user code and the Organization2 into the arguments, and onCreateDialog
 * reads them back before bindButtons wires the choice buttons and the submit button. A tap on a
 * choice button stores its number in renewalStatus and highlights only that button. Submit checks
 * for a choice and the network, posts the request, and on a "success" reply hands the updated
 * organization to the listener and closes the dialog.
 */
package com.britera.sucworld.views.customui.dialogs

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
import com.britera.sucworld.models.Organization2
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

class ChangeRenewalStatusDialog : DialogFragment() {
    /**
     * Sent as CreatedBy in the request; read from the "UniqueCode" argument.
     */
    private var uniqueCode: String? = null
    /**
     * Organization whose status is shown and changed; its renewalStatus is overwritten on submit
     * and it is the value passed to the listener.
     */
    private var orderStatus: Organization2? = null
    /**
     * Receives the result only after the server reports success; with no listener the dialog still
     * closes.
     */
    private var listener: LoadListener? = null
    /**
     * Chosen status, 1 to 8 by button; -1 means no button has been tapped yet and blocks submit.
     */
    private var renewalStatus = -1

    /**
     * Must be called before submit succeeds, or the result is dropped.
     */
    fun setListener(listener: LoadListener?) {
        this.listener = listener 
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Needs an attached activity, since activity!! throws otherwise; the arguments must be read
     * before bindButtons, which depends on orderStatus.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(activity!!, R.style.Theme_Custom_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val view = View.inflate(activity, R.layout.change_renewal_status_view, null)
        dialog.setContentView(view)
        DebugLog.logInfo("Dialog Fragment", "ChangeRenewalStatusDialogView")
        // With no arguments both fields stay null and bindButtons later throws on orderStatus.
        arguments?.let {
            uniqueCode  = it.getString("UniqueCode")
            orderStatus  = it.getSerializable("ClientOrderStatus") as Organization2?
        }
        bindButtons(view)
        return dialog
    }

    /**
     * Wraps the whole Organization2 under key "UpdateRenewalStatus" so the listener can tell this
     * result apart, then closes the dialog.
     */
    private fun sendRenewalUpdate() {
        val v = NamedValue()
        v.setKey("UpdateRenewalStatus")
        v.setValue(orderStatus)
        listener?.onResult(v)
        dismissDialog()
    }

    /**
     * The isShowing check makes a second call, or one after the dialog has already closed, do
     * nothing.
     */
    private fun dismissDialog() {
        if (dialog != null && dialog?.isShowing!!) {
            dialog?.dismiss()
        }
    }
    /**
     * Each choice handler clears the other seven buttons before colouring its own, so at most one
     * button is ever highlighted; the number and colour in each handler must match the when block
     * below, or the highlight after reopening differs from the one after a tap.
     */
    private fun bindButtons(view: View) {
        val orderReceivedBtn = view.findViewById<Button>(ViewIds.order_received_btn_field)
        val decisionPendingBtn = view.findViewById<Button>(ViewIds.decision_pending_btn_field)
        val notLiftingBtn = view.findViewById<Button>(ViewIds.not_lifting_btn_field)
        val wrongNoBtn = view.findViewById<Button>(ViewIds.wrong_no_btn_field)
        val notWorkingBtn = view.findViewById<Button>(ViewIds.not_working_btn_field)
        val schoolClosedBtn = view.findViewById<Button>(ViewIds.school_closed_btn_field)
        val usingOtherSoftwareBtn = view.findViewById<Button>(ViewIds.using_others_software_btn_field)
        val cancelledBtn = view.findViewById<Button>(ViewIds.cancelled_btn_field)

        orderReceivedBtn.setOnClickListener {
            renewalStatus = 1
            clearBackground(decisionPendingBtn);clearBackground(notLiftingBtn);clearBackground(wrongNoBtn);clearBackground(notWorkingBtn);clearBackground(schoolClosedBtn)
            clearBackground(usingOtherSoftwareBtn);clearBackground(cancelledBtn)
            orderReceivedBtn.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color5))
        }
        decisionPendingBtn.setOnClickListener {
            renewalStatus = 2
            clearBackground(orderReceivedBtn);clearBackground(notLiftingBtn);clearBackground(wrongNoBtn);clearBackground(notWorkingBtn);clearBackground(schoolClosedBtn)
            clearBackground(usingOtherSoftwareBtn);clearBackground(cancelledBtn)
            decisionPendingBtn.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color4))
        }
        notLiftingBtn.setOnClickListener {
            renewalStatus = 3
            clearBackground(orderReceivedBtn);clearBackground(decisionPendingBtn);clearBackground(wrongNoBtn);clearBackground(notWorkingBtn);clearBackground(schoolClosedBtn)
            clearBackground(usingOtherSoftwareBtn);clearBackground(cancelledBtn)
            notLiftingBtn.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.orange))
        }
        wrongNoBtn.setOnClickListener {
            renewalStatus = 4
            clearBackground(orderReceivedBtn);clearBackground(notLiftingBtn);clearBackground(decisionPendingBtn);clearBackground(notWorkingBtn);clearBackground(schoolClosedBtn)
            clearBackground(usingOtherSoftwareBtn);clearBackground(cancelledBtn)
            wrongNoBtn.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.trs_pink))
        }

        notWorkingBtn.setOnClickListener {
            renewalStatus = 5
            clearBackground(orderReceivedBtn);clearBackground(notLiftingBtn);clearBackground(wrongNoBtn);clearBackground(decisionPendingBtn);clearBackground(schoolClosedBtn)
            clearBackground(usingOtherSoftwareBtn);clearBackground(cancelledBtn)
            notWorkingBtn.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.violet))
        }
        schoolClosedBtn.setOnClickListener {
            renewalStatus = 6
            clearBackground(orderReceivedBtn);clearBackground(notLiftingBtn);clearBackground(wrongNoBtn);clearBackground(notWorkingBtn);clearBackground(decisionPendingBtn)
            clearBackground(usingOtherSoftwareBtn);clearBackground(cancelledBtn)
            schoolClosedBtn.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.brown))
        }
        usingOtherSoftwareBtn.setOnClickListener {
            renewalStatus = 7
            clearBackground(orderReceivedBtn);clearBackground(notLiftingBtn);clearBackground(wrongNoBtn);clearBackground(notWorkingBtn);clearBackground(schoolClosedBtn)
            clearBackground(decisionPendingBtn);clearBackground(cancelledBtn)
            usingOtherSoftwareBtn.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.yellow))
        }
        cancelledBtn.setOnClickListener {
            renewalStatus = 8
            clearBackground(orderReceivedBtn);clearBackground(notLiftingBtn);clearBackground(wrongNoBtn);clearBackground(notWorkingBtn);clearBackground(schoolClosedBtn)
            clearBackground(usingOtherSoftwareBtn);clearBackground(decisionPendingBtn)
            cancelledBtn.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.red))
        }
        // Throws if orderStatus or its renewalStatus is null, so the dialog needs an organization
        // with a status set.
        val selectedRenwalStatus = orderStatus?.renewalStatus!!
        // All eight are cleared first, so a stored status of 0, a negative number or any number
        // above 8 shows no highlight.
        clearBackground(orderReceivedBtn);clearBackground(notLiftingBtn);clearBackground(wrongNoBtn);clearBackground(notWorkingBtn);clearBackground(schoolClosedBtn)
        clearBackground(usingOtherSoftwareBtn);clearBackground(decisionPendingBtn);clearBackground(cancelledBtn)
        // Only the stored highlight is restored; renewalStatus stays -1, so submitting without
        // tapping a button still shows the "please select" alert.
        if(selectedRenwalStatus > 0){
            when(selectedRenwalStatus){
                1 -> orderReceivedBtn.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color5))
                2 -> decisionPendingBtn.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color4))
                3 -> notLiftingBtn.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.orange))
                4 -> wrongNoBtn.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.trs_pink))
                5 -> notWorkingBtn.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.violet))
                6 -> schoolClosedBtn.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.brown))
                7 -> usingOtherSoftwareBtn.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.yellow))
                8 -> cancelledBtn.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.red))
            }
        }
        view.findViewById<Button>(ViewIds.submit_btn_field).setOnClickListener {
            submitSelected()
        }
    }

    /**
     * Clears any button passed in, not just the order-received one its parameter names.
     */
    private fun clearBackground(orderReceivedBtn: Button) {
        orderReceivedBtn.setBackgroundColor(Color.TRANSPARENT)
    }

    /**
     * Skips the alert when the fragment is detached or its activity is finishing, which can happen
     * when a network reply arrives late.
     */
    private fun showAlert(msg: String?) {
        val activity = activity
        if (activity != null && !activity.isFinishing) {
            DialogUtils.showAlert(activity, msg)
        }
    }

    /**
     * Shows a loading dialog, posts the request and reads the reply in the callback, which always
     * dismisses the loading dialog in finally, including after an exception.
     */
    private fun sendStatusRequest(jsonObject: JSONObject) {
        val url = ApiEndpoints.getInstance(activity).clientOrderStatusUrl
        DebugLog.logInfo("change renewal status details url ", url)
        DebugLog.logInfo("change renewal status details request ", jsonObject.toString())
        val apiManager = DelegatingNetworkService(NetworkServiceImpl.create())
        val progressDialogFragment = ProgressDialogHelper.companion.createLoadingDialog(activity)
        progressDialogFragment?.show()
        // The reply is either a JSONObject from the server or a String describing an error; any
        // other type only dismisses the loading dialog.
        apiManager.requestPost(activity!!,url ,jsonObject) {
            try {
                if (it is JSONObject) {
                    DebugLog.logInfo("change renewal status details response", it.toString())
                    val result = it.optString("ClientOrderStatusResult")
                    // The pair's key holds the outcome and its value the message text, which is
                    // shown when the key is anything other than "success".
                    val pair = CommonUtils.parseStatusResponse(activity,result)
                    val message = pair.value as String

                    val res = pair.key
                    if (res == "success") {
                       sendRenewalUpdate()
                    } else {
                        showAlert(message)
                    }
                }
                else if( it is String ) {
                    DebugLog.logDebug("change renewal status details Response error", it)
                    showAlert( it)
                }
            }catch (e:Exception){
                DebugLog.logDebug("change renewal status details Response Exception", e.message)
                showAlert(e.message)
            }finally {
                progressDialogFragment?.dismiss()
            }
        }
    }

    /**
     * Runs only from the submit button and turns the chosen status into a one-element request
     * array.
     */
    private fun submitSelected() {
        // renewalStatus is still -1 until a button is tapped, so nothing is sent and the user is
        // asked to choose.
        if(renewalStatus == -1 ){
            return showAlert(getString(R.string.please_select_an_item_in_this_list))
        }

        // The shared organization is changed before the request is sent, so it keeps the new
        // status even if the request fails or has no network.
        orderStatus?.renewalStatus = renewalStatus
        var message: String? = null
        if (NetworkUtils.isNetworkAvailable(activity)) {
            try {
                val clientOrdersRequestObj = JSONObject()
                val jsonArray = JSONArray()
                // For example, choosing "school closed" sends RenewalStatus 6 with OrderStatus
                // fixed at 0 and the organization's code.
                clientOrdersRequestObj.put("Mode", "TotalClientsOrderStatus")
                clientOrdersRequestObj.put("OrganizationCode", orderStatus?.organizationCode)
                clientOrdersRequestObj.put("RenewalStatus", renewalStatus)
                clientOrdersRequestObj.put("OrderStatus", 0)
                clientOrdersRequestObj.put("CreatedBy", uniqueCode)
                jsonArray.put(clientOrdersRequestObj)
                // The array is stored under ClientOrderStatus in a map, and the map's text is
                // parsed back into the JSONObject that is posted.
                val requestObj = HashMap<String, String>()
                requestObj["ClientOrderStatus"] = jsonArray.toString()
                val request = JSONObject(requestObj.toString())
                sendStatusRequest(request)
                // Returning here means the alert below is shown only for a build failure or a
                // missing network; replies are handled in sendStatusRequest.
                return
            } catch (e: Exception) {
                message = e.message
            }
        } else {
            message = getString(R.string.internet_fail)
        }
        showAlert(message)
    }

    companion object {
        /**
         * Always returns a new dialog; either value may be null, but a null status makes
         * onCreateDialog throw once the dialog is shown.
         */
        fun create(ucode:String?,status: Organization2?): ChangeRenewalStatusDialog? {
            val frag =  ChangeRenewalStatusDialog()
            val args = Bundle()
            args.putString("UniqueCode", ucode)
            args.putSerializable("ClientOrderStatus",status)
            frag.arguments = args
            return frag
        }
    }
}
