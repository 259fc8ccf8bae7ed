/*
 * Shows a dialog fragment where the user picks a new status action for one organization from a
 * spinner and, for actions 13 and 104, a date and time kept in one shared Calendar. The submit
 * button runs submitSelected, which checks the inputs and posts a status-history record. Only
 * after that post reports success does handleSelectedAction run: for 13 and 104 it posts an
 * appointment first, and for any other action it goes straight to the success step.
 * confirmStatusUpdate shows a success dialog whose callback writes the new status and date into
 * the organization, hands it to the listener given to setResultListener, and closes this dialog.
 * Arguments are expected from create, since onCreateDialog reads the code, organization and action
 * list under those bundle keys.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.callbacks.ItemListener
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.ActionInfo
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.SchoolInfo
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable
import java.util.Calendar
import java.util.HashMap

class StatusDetailsDialog : DialogFragment() , LoadListener {

    private var organization: SchoolInfo? = null

    /**
     * Sent as CreatedBy, ExecutiveCode and ExecutiveName in the status post, and as CreatedBy and
     * FieldExecutiveCode in the appointment post.
     */
    private var uniqueCode:String?=null

    private var statusSpinner: Spinner? = null

    /**
     * Raw list from the arguments. The adapter shows every item, but submitSelected rejects a
     * selection that is not an ActionInfo.
     */
    private var actions:List<*>? = null

    private var apiConfig: ApiEndpoints? = null

    private var progressDialog: Dialog? = null

    private var resultListener: LoadListener? = null

    private var timeView: TextView? = null
    private var dateView: TextView? = null

    /**
     * These only mark that the user has picked a time and a date; submitSelected checks them for
     * emptiness, while the values actually sent come from calendar.
     */
    private var selectedTime: String? = null
    private var selectedDate: String? = null

    private var timeLayout: LinearLayout? = null
    private var dateLayout: LinearLayout? = null

    /**
     * Starts at the moment the fragment is created. The date picker overwrites year, month and
     * day, and the time picker overwrites hour and minute, so seconds and milliseconds keep their
     * creation values. Validation, the appointment payload and the stored action date all read
     * this one instance.
     */
    private val calendar = Calendar.getInstance()

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        // Needs an attached activity. The layout goes into a plain Dialog with the custom theme
        // and no title bar.
        val dialogView = Dialog(activity!!, R.style.Theme_Custom_Dialog)
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE)
        DebugLog.logInfo("DialogFragment", "FsStatusDialogView")
        val contentView = View.inflate(activity, R.layout.fs_status_details_view, null)
        dialogView.setContentView(contentView)

        val bundle: Bundle? = arguments
        if (bundle != null) {

            uniqueCode = bundle.getString("UniqueCode")
            organization = bundle.getSerializable("OrganizationDetails") as SchoolInfo?
            actions = bundle.getSerializable("ActionsList") as MutableList<*>
        }

        // Must run before the spinner setup below, because initViews is what assigns
        // statusSpinner.
        initViews(contentView)

        // i counts every item, not only ActionInfo ones, so it matches adapter positions.
        // If several items match, the last one is selected. If none match, the spinner stays on
        // its first item.
        var i = 0
        if (actions != null && actions?.size ?: 0 > 0) {
            val spinnerAdapter = TextArrayAdapter(activity!!, R.layout.custom_spinner_view, actions!!)
            statusSpinner?.adapter = spinnerAdapter
            for (action in actions.orEmpty()) {
                if (action is ActionInfo) {
                    if (action.actionId == organization?.getActionStatus()) {
                        statusSpinner?.setSelection(i)
                    }
                }
                i++
            }
        }
        return dialogView
    }

    private fun handleSelectedAction(){
        // Reached only after postStatusChange succeeds. The spinner is read again at response
        // time, so a selection changed while the request ran decides the branch.
        val selectedItem = statusSpinner?.selectedItem as ActionInfo
        val actionId = selectedItem.actionId
        if ((actionId == 13) ||  (actionId == 104)) {
            submitAppointment(actionId)
        } else {
            confirmStatusUpdate(actionId)
        }
    }

    private fun dismissDialog() {
        // Guards against a dialog that is not yet created or is already hidden.
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    private fun showDatePicker() {
        val newFragment = DateRangePickerDialog()
        val bundle = Bundle()
        // The picker opens on the date currently held in calendar. Calendar.MONTH is zero-based,
        // so March is passed as 2.
        bundle.putInt("year", calendar.get(Calendar.YEAR))
        bundle.putInt("month", calendar.get(Calendar.MONTH))
        bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH))
        bundle.putInt("calender_min_max_type", 0)
        newFragment.setArguments(bundle)
        newFragment.setDateTimeListener(object : ItemListener {
            override fun onItemSelected(year: Int, monthOfYear: Int, dayOfMonth: Int) {
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, monthOfYear)
                calendar.set(Calendar.DATE, dayOfMonth)
                // The view shows a day-month-year string, while selectedDate keeps a
                // month-day-year string that is only tested for emptiness later.
                dateView?.text = DateUtils.formatDmy(calendar)
                selectedDate = DateUtils.formatMdy(calendar)

            }

            override fun onItemChanged(hourOfDay: Int, minute: Int, amOrPm: String) {
            }

        })
        // The picker is not shown once the activity is finishing.
        if (!activity!!.isFinishing)
            newFragment.show(activity?.supportFragmentManager, "Date Picker")
    }

    private fun initViews(contentView: View) {
        apiConfig = ApiEndpoints.getInstance(activity)
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(activity)
        statusSpinner = contentView.findViewById(com.britera.sucworld.ViewIds.change_status_spinner_field)
        val changeStatusView =  contentView.findViewById<Button>(com.britera.sucworld.ViewIds.submit_btn_field)
        // This one button starts the whole chain: validate, post the status, then possibly post an
        // appointment, then confirm.
        changeStatusView.setOnClickListener {
            submitSelected()
        }

        dateView = contentView.findViewById(com.britera.sucworld.ViewIds.select_date_field)
        timeView = contentView.findViewById(com.britera.sucworld.ViewIds.select_time_field)

        val dateViewParent =  contentView.findViewById<LinearLayout>(com.britera.sucworld.ViewIds.date_layout_field)
        val timeViewParent =  contentView.findViewById<LinearLayout>(com.britera.sucworld.ViewIds.time_layout_field)

        dateViewParent.setOnClickListener{
            showDatePicker()
        }

        timeViewParent.setOnClickListener {
            showTimePicker()
        }

        dateLayout = contentView.findViewById(com.britera.sucworld.ViewIds.date_parent_layout_field)
        timeLayout = contentView.findViewById(com.britera.sucworld.ViewIds.time_parent_layout_field)

        // Showing or hiding the date and time rows follows the current selection. An item that is
        // not an ActionInfo leaves their visibility as it was.
        statusSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selectedItem = statusSpinner?.selectedItem
                if (selectedItem is ActionInfo) {
                    val actionId = selectedItem.actionId
                    // Actions 13 and 104 are appointments and need a date and time
                    if ((actionId == 13) || (actionId == 104)) {
                        dateLayout?.visibility = View.VISIBLE
                        timeLayout?.visibility = View.VISIBLE
                    } else {
                        dateLayout?.visibility = View.GONE
                        timeLayout?.visibility = View.GONE
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }

    }

    private fun showMessage(message: String?) {
        if (!activity!!.isFinishing) {
            DialogUtils.showAlert(activity,message)
        }
    }

    /**
     * Called either straight from handleSelectedAction or after a successful appointment post.
     * Nothing changes on the organization until the success dialog calls back onResult.
     */
    private fun confirmStatusUpdate(actionId: Int) {
        if (!activity!!.isFinishing) {
            DialogUtils.showSuccessDialog(
                activity,
                getString(R.string.status_updated_successfully),
                object : LoadListener {
                    override fun onOkClicked() {
                    }

                    override fun onResult(result: Any?) {
                        val namedData = NamedValue()
                        // The status comes from the spinner's current item, while the date rule
                        // below follows the actionId passed in.
                        val selectedItem = statusSpinner?.selectedItem as ActionInfo
                        namedData.key = "UpdateStatus"
                        organization?.setActionStatus(selectedItem.actionId)
                        // For 13 or 104 the action date becomes calendar's epoch milliseconds as a
                        // decimal string. For any other action it is cleared to null.
                        when(actionId){
                            13,
                            104->organization?.setActionDate(calendar.timeInMillis.toString())
                            else-> organization?.setActionDate(null)
                        }
                        namedData.value = organization
                        // If setResultListener was never called, the organization is still updated
                        // but nobody is told.
                        resultListener?.onResult(namedData)
                        dismissDialog()
                    }
                })
        }
    }

    private fun submitAppointment(actionId: Int) {
        // Offline, only a message is shown and no request is made.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            val mainObject = JSONObject()
            val psHistoryArray = JSONArray()
            mainObject.put("Mode","Appointments")
            mainObject.put("SchoolCode", organization?.getSchoolId())
            mainObject.put("CreatedBy", uniqueCode)
            mainObject.put("FieldExecutiveCode", uniqueCode)
            // The appointment time is the combined date and time from calendar, formatted
            // month-day-year.
            mainObject.put("AppointmentDateTime", DateUtils.formatDateTimeMdy(calendar))
            psHistoryArray.put(mainObject)
            // HashMap.toString gives text like {AppointmentTime=[{...}]}. The org.json parser
            // accepts "=" as a key separator, so the key ends up mapped to the parsed array
            // instead of a string.
            val postData = HashMap<String,String>()
            postData.put("AppointmentTime",psHistoryArray.toString())
            val postJson = JSONObject(postData.toString())
            postAppointment(postJson, actionId)
        } else {
            showMessage(getString(R.string.internet_fail ))
        }
    }

    private fun postAppointment(postJson: JSONObject, actionId: Int) {
        val postUrl = apiConfig?.appointmentTimeUrl
        DebugLog.logInfo("submit appointment details url ", postUrl)
        DebugLog.logInfo("submit appointment details request ", postJson.toString())
        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        // The progress dialog is dismissed in finally, so it closes on the success, error-string
        // and exception paths alike.
        networkService.requestPost(activity!!, postUrl!!, postJson) { response ->
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("submit appointment details details response", response.toString())
                    val submitResult = response.optString("AppointmentTimeResult")
                    // parseStatusResponse returns a key/value pair: the key "success" means it
                    // worked, and the value is cast to a String message either way.
                    val resultData = CommonUtils.parseStatusResponse(activity, submitResult)
                    val message = resultData.value as String
                    if (resultData.key == "success") {
                        // confirmStatusUpdate gets the actionId handed down from
                        // handleSelectedAction, so the success step stores the appointment date.
                        confirmStatusUpdate(actionId)
                    } else {
                        showMessage(message)
                    }
                }
                else if (response is String) {
                    DebugLog.logDebug("submit appointment details Response error", response)
                    showMessage(response)
                }

            } catch (exception: Exception) {
                DebugLog.logDebug("submit appointment details Response Exception", exception.message)
                showMessage(exception.message)
            } finally {
                progressDialog?.dismiss()
            }

        }
    }

    private fun postStatusChange(postJson: JSONObject) {
        val postUrl = apiConfig?.psExecutiveUrl!!
        DebugLog.logInfo("change status details url ", postUrl)
        DebugLog.logInfo("change status details request ", postJson.toString())
        val networkService = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        networkService.requestPost(activity!!, postUrl, postJson) { response ->
            var statusChanged = false
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("change status details details response", response.toString())
                    val submitResult = response.optString("PSExecutiveResult")
                    val resultData = CommonUtils.parseStatusResponse(activity, submitResult)
                    val message = resultData.value as String
                    if (resultData.key == "success") {
                        statusChanged = true
                    } else {
                        showMessage(message)
                    }
                }
                else if (response is String) {
                    DebugLog.logDebug("change status details Response error", response)
                    showMessage(response)
                }

            } catch (exception: Exception) {
                DebugLog.logDebug("change status details Response Exception", exception.message)
                showMessage(exception.message)
            } finally {
                progressDialog?.dismiss()
            }
            // An exception thrown inside the next step is not caught here, because it runs outside
            // the try block.
            if (statusChanged) {
                handleSelectedAction()
            }

        }
    }

    private fun showTimePicker() {
        val newFragment = TimePickerFragment()
        val args = Bundle()
        // The picker opens at the hour and minute currently in calendar, using the 24-hour field.
        args.putInt("hour", calendar.get(Calendar.HOUR_OF_DAY))
        args.putInt("minute", calendar.get(Calendar.MINUTE))
        newFragment.setArguments(args)
        newFragment.setListener(object : ItemListener {
            override fun onItemSelected(year: Int, monthOfYear: Int, dayOfMonth: Int) {
            }
            override fun onItemChanged(hourOfDay: Int, minute: Int, amOrPm: String) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay)
                calendar.set(Calendar.MINUTE, minute)
                // Stored in 12-hour form, and shown in timeView as is.
                selectedTime = DateUtils.formatTime12Upper(calendar)
                timeView?.text = selectedTime
            }
        })
        newFragment.show(activity?.supportFragmentManager, "Time Picker")
    }

    /**
     * For 13 and 104, the checks run in order: a date was picked, a time was picked, and the
     * combined moment is not in the past. The first check that fails shows its message and stops.
     */
    private fun submitSelected() {
        val selectedItem = statusSpinner?.selectedItem
        if (selectedItem is ActionInfo) {
            val actionId = selectedItem.actionId
            if ((actionId == 13) || (actionId == 104)) {
                if (TextUtils.isEmpty(selectedDate)) {
                    showMessage(getString(R.string.date_cannot_be_empty))
                    return
                }
                if (TextUtils.isEmpty(selectedTime)) {
                    showMessage(getString(R.string.time_in_minutes_cannot_be_empty))
                    return
                }
                // For example, at 10:00 today, picking today and 09:30 makes current after
                // calendar, so the future-date message is shown and nothing is posted.
                val current = Calendar.getInstance()
                if (current.after(calendar)) {
                    showMessage(getString(R.string.please_select_future_date))
                    return
                }
            }
            if (NetworkUtils.isNetworkAvailable(activity)) {
                val mainObject = JSONObject()
                val psHistoryArray = JSONArray()

                mainObject.put("Mode", "PSHistory")
                mainObject.put("Schoolid", organization?.getSchoolId())
                mainObject.put("CommunicationType", 1)
                mainObject.put("CreatedBy", uniqueCode)
                mainObject.put("ExecutiveCode",uniqueCode)
                mainObject.put("ExecutiveName", uniqueCode)
                // ActionMode holds the numeric actionId, and Action holds the action's text.
                mainObject.put("ActionMode", selectedItem.actionId)
                mainObject.put("Action", selectedItem.action)

                psHistoryArray.put(mainObject)

                val postData = HashMap<String,String>()
                postData["PSExecutive"] = psHistoryArray.toString()
                // This is built the same way as the appointment body: the parser turns the "="
                // text into an object whose PSExecutive key holds the array.
                val postJson = JSONObject(postData.toString())
                postStatusChange(postJson)

            } else {
                showMessage(getString(R.string.internet_fail))
            }

        } else {
            showMessage(getString(R.string.please_select_an_item_in_this_list))
        }
    }
    /**
     * The listener must be set before the user confirms success, because confirmStatusUpdate
     * passes its result only to this field.
     */
    fun setResultListener(resultListener: LoadListener?) {
        this.resultListener = resultListener
    }

    /**
     * This dialog is itself a LoadListener. Its onOkClicked closes the dialog, and its onResult
     * ignores the result.
     */
    override fun onOkClicked() {
        dismissDialog()
    }

    override fun onResult(result: Any?) {

    }

    companion object {
        /**
         * Builds the fragment with the three bundle keys that onCreateDialog reads back. The list
         * is cast to Serializable to go into the bundle, so it must really be serializable at
         * runtime.
         */
        fun create(uniqueCode:String?,
                   organization: SchoolInfo?,
                   actionsList: List<ActionInfo>
        ): StatusDetailsDialog {
            val auditDialog = StatusDetailsDialog()
            val bundle = Bundle()
            bundle.putString("UniqueCode", uniqueCode)
            bundle.putSerializable("OrganizationDetails", organization)
            bundle.putSerializable("ActionsList", actionsList as Serializable)
            auditDialog.setArguments(bundle)
            return auditDialog
        }

    }
}
