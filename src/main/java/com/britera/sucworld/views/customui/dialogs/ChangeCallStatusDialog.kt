/*
 * Shows a four-option call-status picker as a dialog fragment, posts the chosen status for one
 * school to the pre-sales endpoint and reports success back through a listener. The Factory packs
 * the code and school details into the fragment arguments, and onCreateDialog reads them back
 * before wiring the buttons. Each option button records a number from 1 to 4 in selectedIndex, and
 * submit turns that number into a request whose response decides the next step. On a "success"
 * reply the listener receives the updated school details and the dialog closes; on any other reply
 * or failure an alert is shown and the dialog stays open.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Activity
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

/**
 * Presents a dialog that allows the user to select a call status among
 * available options (demo/appointment/etc.) and submits the selection to
 * the pre-sales API.
 */
class ChangeCallStatusDialog : DialogFragment() {

    companion object {
        val FACTORY = Factory()
    }

    class Factory {
        /**
         * Both values may be null; the bundle keys written here must match the ones read in
         * onCreateDialog or the fields stay null.
         */
        fun newInstance(uniqueCode: String?, schoolStatusDetails: SchoolInfo?): ChangeCallStatusDialog {
            val changeCallStatusDialog = ChangeCallStatusDialog()
            val bundle = Bundle()
            bundle.putString("UniqueCode", uniqueCode)
            bundle.putSerializable("SchoolStatusDetails", schoolStatusDetails)
            changeCallStatusDialog.arguments = bundle
            return changeCallStatusDialog
        }
    }

    private var uniqueCode: String? = null
    private var schoolStatus: SchoolInfo? = null

    /**
     * Optional; when it is unset, a successful submit still closes the dialog but notifies no one.
     */
    private var statusListener: LoadListener? = null

    // -1 = none selected, otherwise the 1-based number of the chosen option
    private var selectedIndex: Int = -1

    /**
     * Must be called before submit succeeds, since the result is delivered only at that moment.
     */
    fun setStatusListener(statusListener: LoadListener) {
        this.statusListener = statusListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Throws if the fragment is not attached to an activity when the dialog is built.
        val mDialog = Dialog(activity!!, R.style.Theme_Custom_Dialog)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val drawerView = View.inflate(activity, R.layout.change_call_status_view, null)
        mDialog.setContentView(drawerView)
        DebugLog.logInfo("Dialog Fragment", "ChangeCallStatusDialogView")

        // Arguments are read before the buttons are bound, so uniqueCode and schoolStatus are
        // already set by the time any click handler can run.
        val args = arguments
        if (args != null) {
            uniqueCode = args.getString("UniqueCode")
            schoolStatus = args.getSerializable("SchoolStatusDetails") as SchoolInfo?
        }
        bindButtons(drawerView)

        return mDialog
    }

    private fun bindButtons(drawerView: View) {
        val demoGivenBtn = drawerView.findViewById<Button>(ViewIds.demo_given_btn_field)
        val appointmentGivenBtn = drawerView.findViewById<Button>(ViewIds.appointment_given_btn_field)
        val notLiftingBtn = drawerView.findViewById<Button>(ViewIds.not_lifting_btn_field)
        val wrongNoBtn = drawerView.findViewById<Button>(ViewIds.wrong_no_btn_field)
        val submitBtn = drawerView.findViewById<Button>(ViewIds.submit_btn_field)

        // Each option clears the other three backgrounds and highlights itself, so exactly one
        // choice is shown as selected and a later click replaces the earlier one.
        demoGivenBtn.setOnClickListener {
            appointmentGivenBtn.setBackgroundColor(Color.TRANSPARENT)
            notLiftingBtn.setBackgroundColor(Color.TRANSPARENT)
            wrongNoBtn.setBackgroundColor(Color.TRANSPARENT)
            demoGivenBtn.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color5))
            selectedIndex = 1
        }

        appointmentGivenBtn.setOnClickListener {
            demoGivenBtn.setBackgroundColor(Color.TRANSPARENT)
            notLiftingBtn.setBackgroundColor(Color.TRANSPARENT)
            wrongNoBtn.setBackgroundColor(Color.TRANSPARENT)
            appointmentGivenBtn.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color4))
            selectedIndex = 2
        }

        notLiftingBtn.setOnClickListener {
            appointmentGivenBtn.setBackgroundColor(Color.TRANSPARENT)
            demoGivenBtn.setBackgroundColor(Color.TRANSPARENT)
            wrongNoBtn.setBackgroundColor(Color.TRANSPARENT)
            notLiftingBtn.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.orange))
            selectedIndex = 3
        }

        wrongNoBtn.setOnClickListener {
            appointmentGivenBtn.setBackgroundColor(Color.TRANSPARENT)
            notLiftingBtn.setBackgroundColor(Color.TRANSPARENT)
            demoGivenBtn.setBackgroundColor(Color.TRANSPARENT)
            wrongNoBtn.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.trs_pink))
            selectedIndex = 4
        }

        submitBtn.setOnClickListener { submitSelected() }
    }

    /**
     * Skips the alert while the activity is finishing, but still throws if the fragment has
     * already been detached.
     */
    private fun showMessage(message: String?) {
        val local = activity as Activity?
        val isFinish = local!!.isFinishing
        if (!isFinish) {
            DialogUtils.showAlert(activity, message)
        }
    }

    /**
     * Shows a progress dialog and then sends the POST; the finally block dismisses it whatever the
     * callback receives, including payloads that are neither JSONObject nor String.
     */
    private fun postCallStatus(params: JSONObject) {
        val mMainServer = ApiEndpoints.getInstance(activity).preSalesUrl
        DebugLog.logInfo("change call status details url ", mMainServer)
        DebugLog.logInfo("change call status details request ", params.toString())

        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        val progressDialog = ProgressDialogHelper.companion.createLoadingDialog(activity as Activity?)
        progressDialog.show()

        networkService.requestPost(activity!!, mMainServer, params) { data ->
            try {
                if (data is JSONObject) {
                    DebugLog.logInfo("change call status details response", data.toString())
                    // The result string is parsed into a key/value pair: the key "success" closes
                    // the dialog through sendUpdateCallStatus, and any other key shows the value
                    // as the error text.
                    val resultString = data.optString("PreSalesResult")
                    val modelResult = CommonUtils.parseStatusResponse(activity, resultString)
                    val message = modelResult.value as String

                    if (modelResult.key == "success") {
                        sendUpdateCallStatus()
                    } else {
                        showMessage(message)
                    }
                } else if (data is String) {
                    DebugLog.logDebug("change call status details Response error", data)
                    showMessage(data)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("change call status details Response Exception", e.message)
                showMessage(e.message)
            } finally {
                progressDialog.dismiss()
            }
        }
    }

    /**
     * Guards against submitting before any option is picked, then checks connectivity before
     * building the request.
     */
    private fun submitSelected() {
        if (selectedIndex == -1) {
            showMessage(getString(R.string.please_select_an_item_in_this_list))
            return
        }

        // Writes the choice into the shared SchoolInfo so the same object carries the new status
        // back to the listener. For example, picking "not lifting" stores 3.
        schoolStatus?.callStatus = selectedIndex

        if (NetworkUtils.isNetworkAvailable(activity)) {
            try {
                val preSalesParamObj = JSONObject()
                val preSalesParamInnerArray = JSONArray()

                // Only the school, executive code and call status vary; the other three status
                // fields are always sent as 0, and the executive code also fills CreatedBy.
                preSalesParamObj.put("Mode", "PreSalesTransaction")
                // With org.json, putting a null value removes the key, so a missing SchoolInfo
                // drops SchoolId and CallStatus from the request.
                preSalesParamObj.put("SchoolId", schoolStatus?.schoolId)
                preSalesParamObj.put("ExecutiveCode", uniqueCode)
                preSalesParamObj.put("CallStatus", schoolStatus?.callStatus)
                preSalesParamObj.put("SaleProgressStatus", 0)
                preSalesParamObj.put("CourierStatus", 0)
                preSalesParamObj.put("WhatsAppStatus", 0)
                preSalesParamObj.put("CreatedBy", uniqueCode)

                // The single transaction object is wrapped in an array and stored under "PreSales"
                // as the request body.
                preSalesParamInnerArray.put(preSalesParamObj)

                val preSalesParamMainObj = HashMap<String, String>()
                preSalesParamMainObj["PreSales"] = preSalesParamInnerArray.toString()

                val finalJson = JSONObject(preSalesParamMainObj.toString())
                postCallStatus(finalJson)
            } catch (e: Exception) {
                showMessage(e.message)
            }
        } else {
            showMessage(getString(R.string.internet_fail))
        }
    }

    /**
     * Sends the updated school details under the key "UpdateCallStatus", then closes the dialog;
     * this runs only after a successful reply.
     */
    private fun sendUpdateCallStatus() {
        val namedIntent = NamedValue()
        namedIntent.key = "UpdateCallStatus"
        namedIntent.value = schoolStatus

        statusListener?.onResult(namedIntent)
        dismissDialog()
    }

    /**
     * Dismisses only a dialog that exists and is still showing, so a repeated call does nothing.
     */
    private fun dismissDialog() {
        val dialog = dialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }
}
