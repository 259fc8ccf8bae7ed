/*
 * Shows a dialog where the user picks a client status for one school from a spinner and posts it
 * to the distance-field endpoint. newInstance puts the unique code and school details into the
 * arguments, and onCreateDialog reads them back before setupViews wires the spinner and the submit
 * button. The spinner listener stores the chosen name and position in fields, and submitSelected
 * reads those fields when the button is pressed. postStatusChange sends the request behind a
 * loading dialog. On success a confirmation appears, and its callback may notify the result
 * listener before this dialog closes.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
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
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

/**
 * Dialog for choosing a client status for one school and posting it to the distance-field
 * endpoint. It is also a LoadListener, so a caller can close it through onOkClicked.
 */
class ChangeStatusDialog : DialogFragment() , LoadListener{

    private var uniqueCode:String? = null
    private var schoolDetails: SchoolInfo? = null
    /**
     * Set through setResultListener. It is called only after a successful update at spinner
     * position 3, with a NamedValue keyed "update" that carries schoolDetails.
     */
    private var resultListener: LoadListener? = null
    private var clientStatusName: String? = null
    /**
     * Zero-based spinner position of the chosen status, or -1 until the spinner reports a
     * selection. The request sends it plus one.
     */
    private var selectedStatusCode:Int = -1

    /**
     * Lets a caller that holds this dialog as a LoadListener close it; nothing happens if the
     * dialog is not showing.
     */
    override fun onOkClicked() {
        dismissDialog()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Results given to this dialog are ignored.
     */
    override fun onResult(`object`: Any?) {
    }

    fun setResultListener(listener: LoadListener) {
        this.resultListener = listener
    }

    companion object Factory {

        /**
         * The arguments are read back in onCreateDialog. schoolDetails must not be null there,
         * because the cast to SchoolInfo throws on null.
         */
        fun newInstance(uniqueCode: String?, schoolDetails: SchoolInfo?): ChangeStatusDialog {

            val dialog = ChangeStatusDialog()
            val args = Bundle()

            args.putString("UniqueCode", uniqueCode)
            args.putSerializable("OrganizationDetails", schoolDetails)
            dialog.arguments = args
            return dialog
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Throws if the fragment is not attached to an activity.
        val context: Context = activity!!
        val mDialog = Dialog(context, R.style.Theme_Custom_Dialog)
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        DebugLog.logInfo("DialogFragment", "CcClientTypeDialogView")
        val view = View.inflate(activity, R.layout.cc_client_type_view, null)
        mDialog.setContentView(view)

        val arguments = arguments
        if (arguments != null) {
            uniqueCode = arguments.getString("UniqueCode")
            // This is a non-null cast, so a missing or null "OrganizationDetails" entry throws
            // here instead of leaving schoolDetails null.
            schoolDetails = arguments.getSerializable("OrganizationDetails") as SchoolInfo
        }

        setupViews(view)
        return mDialog
    }


    private fun dismissDialog() {
        val dialog: Dialog? = dialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    private fun setupViews(root: View?) {
        root?.let {

            val spnStatus:Spinner = it.findViewById(ViewIds.change_status_spinner_field)
            it.findViewById<Button>(ViewIds.submit_btn_field).setOnClickListener {
                submitSelected()
            }
            // With no activity the array is null and the spinner gets an empty list. Then no
            // selection is reported and selectedStatusCode stays -1.
            val displayNames = activity?.resources?.getStringArray(R.array.client_types_item)
            val items = ArrayList<Any>()
            if (displayNames != null) {
                for (name in displayNames) {
                    items.add(name)
                }
            }
            val textArrayAdapter: TextArrayAdapter = TextArrayAdapter(activity!!, R.layout.custom_spinner_view, items)
            spnStatus.adapter = textArrayAdapter
            spnStatus.onItemSelectedListener = object : AdapterView.OnItemSelectedListener{
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                    // The name comes from the spinner's selected item, not from the position
                    // parameter. A non-String item leaves both the name and the code unchanged.
                    val client_type = spnStatus.selectedItem
                    if (client_type is String) {
                        clientStatusName = client_type.toString()
                        selectedStatusCode = position
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                }
            }

        }
    }

    private fun showMessage(message: String?) {
        if (activity?.isFinishing == false) {
            DialogUtils.showAlert(activity, message)
        }
    }

    private fun showStatusUpdated() {
        // The success dialog is shown only while the hosting activity is not finishing.
        if (!activity?.isFinishing!!) {
            DialogUtils.showSuccessDialog(activity, getString(R.string.status_updated_successfully), object:
                LoadListener {
                override fun onOkClicked() {
                }

                override fun onResult(`object`: Any?) {
                    // Position 3 is the status sent as ClientStatusCode 4. Only that choice passes
                    // the school back to the listener, but the dialog closes for every choice.
                    if (selectedStatusCode == 3) {
                        val namedValue = NamedValue()
                        namedValue.key = "update"
                        namedValue.value = schoolDetails
                        if (resultListener != null) {
                            resultListener!!.onResult(namedValue)
                        }
                    }

                    dismissDialog()
                }

            })
        }
    }

    /**
     * Does nothing but show an alert when there is no network. Otherwise it sends whatever name
     * and code the spinner last reported.
     */
    private fun submitSelected() {

        if (NetworkUtils.isNetworkAvailable(activity)) {
            val jsonRequest = JSONObject()
            val distanceFieldArray = JSONArray()
            jsonRequest.put("Mode", "ColdHotWarm")
            jsonRequest.put("Schoolid", schoolDetails?.schoolId)
            // The server code is one-based: position 0 is sent as 1 and position 3 as 4. If no
            // selection was ever reported, -1 is sent as 0.
            jsonRequest.put("ClientStatusCode", selectedStatusCode + 1)
            jsonRequest.put("CreatedBy", uniqueCode)
            jsonRequest.put("ExecutiveCode", uniqueCode)
            jsonRequest.put("ClientStatusName", clientStatusName)

            // The body is one object whose "DistanceField" key holds a one-element array that
            // contains the request.
            distanceFieldArray.put(jsonRequest)
            val hashMap = HashMap<String?, String?>()
            hashMap["DistanceField"] = distanceFieldArray.toString()
            postStatusChange(JSONObject(hashMap.toString()))
        } else {
            showMessage(getString(R.string.internet_fail))
        }
    }

    private fun postStatusChange(jsonRequest: JSONObject) {
        val url = ApiEndpoints.getInstance(activity).distanceFieldUrl
        DebugLog.logInfo("change status details url ", url)
        DebugLog.logInfo("change status details request ", jsonRequest.toString())

        val networkService = NetworkServiceImpl.create()
        val service = DelegatingNetworkService(networkService)
        // The loading dialog is shown before the call and dismissed in the callback's finally
        // block, whatever the outcome.
        val pd = ProgressDialogHelper.companion.createLoadingDialog(activity)
        pd.show()
        // The callback receives a JSONObject for a server reply or a String error message. Any
        // other type only dismisses the loading dialog.
        service.requestPost(activity!!, url, jsonRequest) { response: Any? ->
            try {
                var message: String ?=  null
                if (response is JSONObject) {
                    DebugLog.logInfo("change status details details response", response.toString())
                    val resultData: String = response.optString("DistanceFieldResult")
                    // parseStatusResponse yields a pair whose key is the status and whose value is
                    // the message. Only the key "success" counts as success; any other key shows
                    // the message as an alert.
                    val statusResponse = CommonUtils.parseStatusResponse(activity, resultData)
                    // If the value is not a String this cast throws. The catch below then shows
                    // the exception message instead.
                    message = statusResponse.value as String
                    val status = statusResponse.key
                    if (status == "success") {
                        showStatusUpdated()
                    } else {
                        showMessage(message)
                    }
                } else if (response is String) {
                    message = response
                    DebugLog.logDebug("change status details Response error", message)
                    showMessage(message)
                }
            } catch (e: Exception) {
                val msg = e.message
                DebugLog.logDebug("change status details Response Exception", msg)
                showMessage(msg)
            } finally {
                pd.dismiss()
            }
        }
    }

}
