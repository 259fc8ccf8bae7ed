/*
 * Shows a dialog where the user picks one of eight order statuses for an Organization2 record,
 * then posts the choice to a server. newInstance stores the unique code and record in the fragment
 * arguments, and onCreateDialog reads them back before bindButtons wires the status and submit
 * buttons. Tapping a status button records its code in selectedIndex. Submitting sends the request
 * through postStatusChange. On success, sendStatusUpdate passes the updated record to the listener
 * and closes the dialog. A record id of -1 selects the client-order request and endpoint; any
 * other id selects the school-registration ones.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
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

class OrderStatusDialog constructor() : DialogFragment(){

    /**
     * Optional receiver for the result; it is set only through setListener and is not kept in the
     * arguments, so a dialog rebuilt from saved state has no listener until the host sets it
     * again.
     */
    private var listener: LoadListener? = null
    /**
     * Record read from the arguments; submitSelected overwrites its orderStatus with the chosen
     * code, and sendStatusUpdate hands it to the listener.
     */
    private var orderStatus: Organization2? = null
    /**
     * Sent as CreatedBy in the client-order request only.
     */
    private var uniqueCode: String? = null
    private var cache: HashMap<*, *>? = null
    /**
     * -1 means no button has been tapped in this dialog; 1 to 8 follow the button order in
     * bindButtons, from order received through cancelled.
     */
    private var selectedIndex = -1

    companion object Factory {

        /**
         * The keys used here must match the ones onCreateDialog reads; arguments are used instead
         * of constructor parameters so the values are restored with the fragment.
         */
        fun newInstance(uniqueCode: String?, status: Organization2?): OrderStatusDialog {

            val dialog = OrderStatusDialog()

            val args = Bundle()
            args.putString("UniqueCode", uniqueCode)
            args.putSerializable("ClientOrderStatus", status)
            dialog.arguments = args

            return dialog
        }
    }

    /**
     * Runs only after the server reports success; the dialog closes even when no listener is set.
     */
    private fun sendStatusUpdate() {

        val namedValue = NamedValue()
        namedValue.key = "UpdateOrderStatus"
        namedValue.value = orderStatus
        if (listener != null) {
            listener!!.onResult(namedValue)
        }
        dismissDialog()
    }

    /**
     * dismiss the dialog
     */
    private fun dismissDialog() {
        // The dialog can be null before onCreateDialog runs or after the view is torn down, so
        // both checks come before dismissing.
        if (dialog != null && dialog!!.isShowing) {
            dialog!!.dismiss()
        }
    }

    /**
     * bind the buttons with views
     *
     * @param view the view to which the binding happens
     */
    private fun bindButtons(view: View) {
        val orderReceived = view.findViewById<Button>(ViewIds.order_received_btn_field)
        val decisionPending = view.findViewById<Button>(ViewIds.decision_pending_btn_field)
        val numNotLifting = view.findViewById<Button>(ViewIds.not_lifting_btn_field)
        val numWrong = view.findViewById<Button>(ViewIds.wrong_no_btn_field)
        val numNotWorking = view.findViewById<Button>(ViewIds.not_working_btn_field)
        val schoolClosed = view.findViewById<Button>(ViewIds.school_closed_btn_field)
        val usingOtherSoftwareBtn = view.findViewById<Button>(ViewIds.using_others_software_btn_field)
        val cancelledBtn = view.findViewById<Button>(ViewIds.cancelled_btn_field)

        // Every status button follows the same pattern: store its code, clear the other seven,
        // then fill itself with its own colour. For example, tapping decision pending sets 2 and
        // uses color4, and cancelled sets 8 and uses red.
        orderReceived.setOnClickListener {
            selectedIndex = 1
            resetButtonColor(decisionPending)
            resetButtonColor(numNotLifting)
            resetButtonColor(numWrong)
            resetButtonColor(numNotWorking)
            resetButtonColor(schoolClosed)
            resetButtonColor(usingOtherSoftwareBtn)
            resetButtonColor(cancelledBtn)

            orderReceived.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color5))
        }

        decisionPending.setOnClickListener {
            selectedIndex = 2
            resetButtonColor(orderReceived)
            resetButtonColor(numNotLifting)
            resetButtonColor(numWrong)
            resetButtonColor(numNotWorking)
            resetButtonColor(schoolClosed)
            resetButtonColor(usingOtherSoftwareBtn)
            resetButtonColor(cancelledBtn)

            decisionPending.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color4))
        }

        numNotLifting.setOnClickListener {
            selectedIndex = 3
            resetButtonColor(orderReceived)
            resetButtonColor(decisionPending)
            resetButtonColor(numWrong)
            resetButtonColor(numNotWorking)
            resetButtonColor(schoolClosed)
            resetButtonColor(usingOtherSoftwareBtn)
            resetButtonColor(cancelledBtn)

            numNotLifting.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.orange))
        }

        numWrong.setOnClickListener {
            selectedIndex = 4
            resetButtonColor(orderReceived)
            resetButtonColor(numNotLifting)
            resetButtonColor(decisionPending)
            resetButtonColor(numNotWorking)
            resetButtonColor(schoolClosed)
            resetButtonColor(usingOtherSoftwareBtn)
            resetButtonColor(cancelledBtn)

            numWrong.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.trs_pink))
        }

        numNotWorking.setOnClickListener {
            selectedIndex = 5
            resetButtonColor(orderReceived)
            resetButtonColor(numNotLifting)
            resetButtonColor(numWrong)
            resetButtonColor(decisionPending)
            resetButtonColor(schoolClosed)
            resetButtonColor(usingOtherSoftwareBtn)
            resetButtonColor(cancelledBtn)

            numNotWorking.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.violet))
        }

        schoolClosed.setOnClickListener {
            selectedIndex = 6
            resetButtonColor(orderReceived)
            resetButtonColor(numNotLifting)
            resetButtonColor(numWrong)
            resetButtonColor(numNotWorking)
            resetButtonColor(decisionPending)
            resetButtonColor(usingOtherSoftwareBtn)
            resetButtonColor(cancelledBtn)

            schoolClosed.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.brown))
        }

        usingOtherSoftwareBtn.setOnClickListener {
            selectedIndex = 7
            resetButtonColor(orderReceived)
            resetButtonColor(numNotLifting)
            resetButtonColor(numWrong)
            resetButtonColor(numNotWorking)
            resetButtonColor(schoolClosed)
            resetButtonColor(decisionPending)
            resetButtonColor(cancelledBtn)

            usingOtherSoftwareBtn.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.yellow))
        }

        cancelledBtn.setOnClickListener {
            selectedIndex = 8
            resetButtonColor(orderReceived)
            resetButtonColor(numNotLifting)
            resetButtonColor(numWrong)
            resetButtonColor(numNotWorking)
            resetButtonColor(schoolClosed)
            resetButtonColor(usingOtherSoftwareBtn)
            resetButtonColor(decisionPending)

            cancelledBtn.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.red))
        }

        //default selection
        val status = orderStatus!!.orderStatus
        // The current status is only highlighted here, and selectedIndex stays -1, so submitting
        // without a tap still asks the user to choose. A status of 0 or below leaves all eight
        // cleared, and a value above 8 matches no branch.
        resetButtonColor(orderReceived)
        resetButtonColor(numNotLifting)
        resetButtonColor(numWrong)
        resetButtonColor(numNotWorking)
        resetButtonColor(schoolClosed)
        resetButtonColor(usingOtherSoftwareBtn)
        resetButtonColor(decisionPending)
        resetButtonColor(cancelledBtn)
        if (status > 0) {
            //set color for the item selected
            when (status) {
                1 -> orderReceived.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color5))
                2 -> decisionPending.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color4))
                3 -> numNotLifting.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.orange))
                4 -> numWrong.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.trs_pink))
                5 -> numNotWorking.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.violet))
                6 -> schoolClosed.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.brown))
                7 -> usingOtherSoftwareBtn.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.yellow))
                8 -> cancelledBtn.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.red))
            }
        }

        // The submit button is looked up here because it is the only button whose handler does not
        // take part in the highlighting.
        view.findViewById<Button>(ViewIds.submit_btn_field).setOnClickListener { submitSelected() }
    }

    private fun resetButtonColor(view: Button) {
        // Colour 0 is fully transparent ARGB, which removes the highlight.
        view.setBackgroundColor(0)
    }

    private fun showMessage(messageObj: String?) {
        // No alert is shown when the fragment has no activity or the activity is finishing, so the
        // message is dropped in those cases.
        val host = activity ?: return
        if (!host.isFinishing)
            DialogUtils.showAlert(host, messageObj)
    }

    private fun postStatusChange(jsonParams: JSONObject) {
        val apiEndPoints = ApiEndpoints.getInstance(activity)
        // The endpoint follows the same id rule as submitSelected; a record with id -1 posts to
        // the client order status URL.
        val url = if (orderStatus != null && orderStatus!!.id == -1)

            apiEndPoints.clientOrderStatusUrl
        else
            apiEndPoints.schoolRegistrationStatusUrl

        DebugLog.logDebug("change order status details url ", url)
        DebugLog.logDebug("change order status details request ", jsonParams.toString())

        val service = NetworkServiceImpl.create()
        val delegatingNetworkService = DelegatingNetworkService(service)
        // The loading dialog is shown before the request and dismissed in the finally block, so it
        // closes whether the response is handled, reported as an error, or throws.
        val progress = ProgressDialogHelper.companion.createLoadingDialog(activity)

        progress.show()

        delegatingNetworkService.requestPost(activity!!, url, jsonParams) { response ->
            try {
                if (response is JSONObject) {
                    DebugLog.logDebug("change order status details response", response.toString())
                    val status: String
                    // The result field name depends on the same id test as the URL. For example,
                    // an id of -1 reads ClientOrderStatusResult.
                    status = if (orderStatus != null && orderStatus!!.id == -1)
                        response.optString("ClientOrderStatusResult")
                    else
                        response.optString("SchoolRegistrationStatusResult")

                    // The parsed result is treated as success only when its key is "success";
                    // otherwise its value, cast to String, is shown to the user as the error text.
                    val state = CommonUtils.parseStatusResponse(activity, status)
                    val stateResponse = state.value as String
                    if (state.key == "success")
                        sendStatusUpdate()
                    else
                        showMessage(stateResponse)

                } else if (response is String) {

                    // A String response is shown as is; the dialog stays open so the user can
                    // retry.
                    val message = response
                    DebugLog.logDebug("change order status details Response error", message)
                    showMessage(response)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("change order status details Response Exception", e.message)
                showMessage(e.message)
            } finally {
                progress.dismiss()
            }
        }
    }

    /**
     * Submit the selected status
     */
    private fun submitSelected() {
        // Without a tap in this dialog, nothing is sent, even if the record already has a status.
        if (selectedIndex == -1) {
            showMessage(getString(R.string.please_select_an_item_in_this_list))
            return
        }
        var message: String? = null

        // The record is updated before the network check, so it keeps the new code even when the
        // request is never sent or fails.
        orderStatus?.orderStatus = selectedIndex

        if (NetworkUtils.isNetworkAvailable(activity)) {

            // An id of -1 builds the client-order request; any other id builds the
            // school-registration request from the record id.
            if (orderStatus != null && orderStatus!!.id == -1) {
                try {
                    val jsonParams = JSONObject()
                    val paramLists = JSONArray()

                    jsonParams.put("Mode", "TotalClientsOrderStatus")
                    jsonParams.put("OrganizationCode", orderStatus?.organizationCode)
                    // RenewalStatus is always sent as 0, and OrderStatus carries the tapped code.
                    // For example, tapping school closed sends 6.
                    jsonParams.put("RenewalStatus", 0)
                    jsonParams.put("OrderStatus", selectedIndex)
                    jsonParams.put("CreatedBy", this.uniqueCode)
                    paramLists.put(jsonParams)

                    val request = HashMap<String, String>()
                    request["ClientOrderStatus"] = paramLists.toString()
                    // The one-element array is stored under ClientOrderStatus, and the map text is
                    // parsed into the request object. The early return skips the error alert.
                    postStatusChange(JSONObject(request.toString()))
                    return

                } catch (e: Exception) {
                    message = e.message
                }

            } else {

                try {
                    val jsonParams = JSONObject()
                    val paramLists = JSONArray()

                    jsonParams.put("RegistrationStatus", selectedIndex)
                    // The record id is sent as OfferCouponCode, and RegistrationStatus carries the
                    // same tapped code as above.
                    jsonParams.put("OfferCouponCode", orderStatus?.id)
                    paramLists.put(jsonParams)

                    val request = HashMap<String, String?>()
                    request["SchoolRegistrationStatus"] = paramLists.toString()
                    postStatusChange(JSONObject(request.toString()))
                    return

                } catch (e: Exception) {
                    message = e.message
                }

            }
        } else
            message = getString(R.string.internet_fail)

        // This line runs only when the device is offline or building the request threw; both
        // successful branches return earlier.
        showMessage(message)
    }

    /**
     * clear the cache data
     */
    fun clearCache() {
        if (cache != null) {
            cache!!.clear()
        }
    }

    fun setListener(listener: LoadListener?) {
        this.listener = listener
    }

    /*Override Base Methods*/

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // The dialog is built by hand with a custom theme and no title bar, so the content is just
        // the inflated status layout.
        val dialog = Dialog(activity!!, R.style.Theme_Custom_Dialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val dialogView = View.inflate(activity, R.layout.change_order_status_view, null)
        dialog.setContentView(dialogView)

        DebugLog.logDebug("Dialog Fragment", "ChangeOrderStatusDialogView")
        // The arguments must be read before bindButtons, because it dereferences orderStatus to
        // highlight the current status.
        val args = arguments
        if (args != null) {
            this.uniqueCode = args.getString("UniqueCode")
            this.orderStatus = args.getSerializable("ClientOrderStatus") as Organization2?
        }

        bindButtons(dialogView)
        return dialog
    }
}
