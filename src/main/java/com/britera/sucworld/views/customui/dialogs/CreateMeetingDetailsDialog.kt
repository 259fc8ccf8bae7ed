/*
 * Shows a form where a staff member picks a class, a subject, a date and a time, then posts a
 * live-class schedule to the server. The creator packs codes and lists into the arguments bundle,
 * and onCreateDialog unpacks them before bindViews wires up the spinners, pickers and submit
 * button. State lives in fields: the spinner choices and one shared Calendar that both pickers
 * write to. Submit checks the input and posts JSON. On a success status, a success dialog's
 * callback sends an instant message, queues a voice call with the same notice text, passes
 * "refresh" to the listener and closes the dialog.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.broadcastreceivers.CallbackResultReceiver
import com.britera.sucworld.callbacks.ItemListener
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.Message2
import com.britera.sucworld.models.SelectionState
import com.britera.sucworld.models.StaffClassMapping
import com.britera.sucworld.models.SubjectItem
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.services.InstantMessengerUploadService
import com.britera.sucworld.services.VoiceCallsScheduleService
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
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

class CreateMeetingDetailsDialog : DialogFragment() {
    private var dateField: TextView? = null
    private var timeField: TextView? = null
    /**
     * Filled from the arguments in onCreateDialog. When null, the matching spinner gets no
     * adapter.
     */
    private var classesList:List<StaffClassMapping>? = null
    private var uniqueCode:String? = null
    private var organizationCode:String? = null
    private var organizationName:String? = null
    /**
     * These stay null until the spinner listeners report an item. The JSON then omits the keys,
     * and the message and voice-call builders throw on the `!!` class id.
     */
    private var selectedClass:StaffClassMapping? = null
    private var subjectDetails:List<SubjectItem>? = null
    private var selectedSubject: SubjectItem? = null
    private var listener:LoadListener? = null

    /**
     * Holds both the chosen date and the chosen time. Seconds and milliseconds keep their values
     * from when the dialog was created. It is read for the future check, the request's date-time
     * and the notice text.
     */
    private val calendar = Calendar.getInstance()
    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object Factory {
        /**
         * The lists are cast to non-null Serializable, so callers must pass non-null Serializable
         * lists. The bundle keys must match the ones read back in onCreateDialog.
         */
        fun newInstance(uniqueCode: String?, organizationCode: String?, organizationName:String?, classesList: List<StaffClassMapping>?, subjectDetails: List<SubjectItem>?): CreateMeetingDetailsDialog {
            val fragment = CreateMeetingDetailsDialog()
            val args = Bundle()
            args.putString("UniqueCode", uniqueCode)
            args.putString("OrganizationCode", organizationCode)
            args.putString("OrganizationName", organizationName)
            args.putSerializable("ClassesList", classesList as Serializable)
            args.putSerializable("SubjectDetails", subjectDetails as Serializable)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The message and the voice call read selectedClass, selectedSubject and timeField, so they
     * run before the dialog is dismissed.
     */
    private fun refreshAndClose() {

        sendInstantMessage()
        scheduleVoiceCall()
        listener?.onResult("refresh")
        dismissDialog()
    }

    /**
     * Called from several paths, including the back key and the success callback. The guard makes
     * repeat calls harmless once the dialog is gone.
     */
    private fun dismissDialog() {
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /**
     * Opens the date picker on the calendar's current year, month and day, so reopening it shows
     * the last choice.
     */
    private fun showDatePicker() {
        val dialogFragment = DateRangePickerDialog()
        val args = Bundle()
        args.putInt("year", calendar[Calendar.YEAR])
        args.putInt("month", calendar[Calendar.MONTH])
        args.putInt("day", calendar[Calendar.DAY_OF_MONTH])
        args.putInt("calender_min_max_type", 0)
        dialogFragment.arguments = args
        dialogFragment.setDateTimeListener(object : ItemListener {
            override fun onItemChanged(hourOfDay: Int, minute: Int, amOrPm: String) {

            }

            // Only the date part changes here. The time text is cleared so submitSelected asks for
            // a time again, but the calendar keeps its previous hour and minute.
            override fun onItemSelected(year: Int, month: Int, dayOfMonth: Int) {
                calendar[Calendar.YEAR] = year
                calendar[Calendar.MONTH] = month
                calendar[Calendar.DAY_OF_MONTH] = dayOfMonth
                dateField?.text = DateUtils.formatDmy(calendar)
                timeField?.text = ""
            }
        })
        dialogFragment.show(activity?.supportFragmentManager, "Date Picker")
    }

    /**
     * Example: subject "Maths" and time "10:30 AM" give "Dear Student, Please Attend the Maths
     * Live Classes at 10:30 AM on  date <formatted calendar date>.Thank You". A null subject
     * prints as "null".
     */
    private fun buildNotificationText(): String {
        val date = DateUtils.formatDate(calendar)
        return "Dear Student, Please Attend the ${selectedSubject?.subjectName} Live Classes at ${timeField?.text} on  date $date.Thank You"
    }

    private fun bindViews(rootView: View) {
        dateField = rootView.findViewById(ViewIds.date_field)
        timeField = rootView.findViewById(ViewIds.time_field)

        val classesSpinner = rootView.findViewById<Spinner>(ViewIds.classes_selection_spinner_field)
        // With no list there is no adapter, so the spinner never reports a selection and
        // selectedClass stays null.
        val adapter1 = if (classesList !== null) {
            TextArrayAdapter(activity!!, R.layout.custom_spinner_view, classesList!!)
        } else {
            null
        }

        classesSpinner.adapter = adapter1
        classesSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Reads the spinner's current item instead of the position argument. The type
                // check skips any item that is not a StaffClassMapping.
                val selectedItem = classesSpinner.selectedItem
                if (selectedItem is StaffClassMapping) {

                    selectedClass = selectedItem
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        val subjectsSpinner = rootView.findViewById<Spinner>(ViewIds.subjects_selection_spinner_field)
        val subjectsAdapter: TextArrayAdapter? = if (subjectDetails !== null) {
            TextArrayAdapter(activity!!, R.layout.custom_spinner_view, subjectDetails!!)
        } else {
            null
        }

        subjectsSpinner.adapter = subjectsAdapter
        subjectsSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selectedItem = subjectsSpinner.selectedItem
                if (selectedItem is SubjectItem) {
                    selectedSubject = selectedItem
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        val submitButton = rootView.findViewById<Button>(ViewIds.submit_btn_field)
        // Hides the keyboard before checking the input, so any error alert is not covered.
        submitButton.setOnClickListener {
            AppUtils.hideKeyboard(activity, submitButton)
            submitSelected()
        }

        val selectDateLayout = rootView.findViewById<LinearLayout>(ViewIds.select_date_layout_field)
        selectDateLayout.setOnClickListener {
            showDatePicker()
        }

        val selectTimeLayout = rootView.findViewById<LinearLayout>(ViewIds.select_time_layout_field)
        selectTimeLayout.setOnClickListener {
            showTimePicker()
        }
    }



    /**
     * Builds a Message2 stamped with the current time, not the scheduled time, and carrying the
     * notice text and organization name, then starts the upload service for the selected class.
     * Needs a selected class, because of the `!!` on classId.
     */
    private fun sendInstantMessage() {
        val notificationText = buildNotificationText()

        // Handler() binds to the calling thread's looper, so results sent to this receiver are
        // handled on the UI thread that calls this.
        val callbackResultReceiver = CallbackResultReceiver(Handler())
        val message = Message2()
        val currentCal = Calendar.getInstance()
        val currentTimeMillis = currentCal.timeInMillis
        message.setUnusedLong(currentTimeMillis)
        message.date = DateUtils.formatMillisDmy(currentTimeMillis.toString())
        message.time = DateUtils.formatTime12Upper(currentCal)
        message.setUnusedToggle(false)
        message.messageId = -1
        message.messageTypeId = -1
        message.text  = notificationText
        message.setUnusedString(organizationName)
        message.priority = 0
        message.extra = ""
        InstantMessengerUploadService.start(activity!!,organizationCode,selectedClass?.classId!! ,"",2, message, callbackResultReceiver)
    }

    /**
     * Packs the same notice text, the current time, the organization code and name, and the
     * selected class id into a SelectionState, then queues it with the voice-call service. Needs a
     * selected class.
     */
    private fun scheduleVoiceCall() {
        val notificationText = buildNotificationText()

        val callbackResultReceiver = CallbackResultReceiver(Handler())
        val selectionState = SelectionState()
        selectionState.dateText = notificationText
        selectionState.calendar = Calendar.getInstance()
        selectionState.setUnusedNumber(1)
        selectionState.value = ""
        selectionState.title = organizationCode
        selectionState.subtitle = organizationName
        selectionState.selectedId = selectedClass?.classId!!
        selectionState.selectedIndex = 4
        selectionState.extra = ""
        VoiceCallsScheduleService.enqueue(activity!!, selectionState, callbackResultReceiver)

    }

    /**
     * Shows alerts only while the host activity is not finishing. `activity!!` throws if the
     * fragment is already detached.
     */
    private fun showError(message: String?) {
        if (!activity!!.isFinishing) {
            DialogUtils.showAlert(activity, message)
        }
    }

    /**
     * Tapping through the success dialog calls refreshAndClose. That is the only path that sends
     * the message, queues the call and notifies the listener.
     */
    private fun showSuccessMessage() {
        if (!activity!!.isFinishing) {
            DialogUtils.showSuccessDialog(activity, getString(R.string.scheduled_classes_created_successfully), object : LoadListener {
                override fun onOkClicked() {}
                override fun onResult(result: Any?) {
                    refreshAndClose()
                    dismissDialog()
                }
            })
        }
    }

    /**
     * Posts the request while a loading dialog is shown. The finally block dismisses that dialog
     * on every outcome, including exceptions thrown while handling the response.
     */
    private fun submitMeetingDetails(jsonObject: JSONObject) {
        val endPoint = ApiEndpoints.getInstance(activity).URL_SUBMIT_CREATE_MEETINGS_DETAILS
        DebugLog.logInfo("submit meeting details request url ", endPoint)
        DebugLog.logInfo("submit meeting details request ", jsonObject.toString())

        val apiService = NetworkServiceImpl.create()
        val requestManager = DelegatingNetworkService(apiService)

        val progressDialog = ProgressDialogHelper.companion.createLoadingDialog(activity)
        progressDialog.show()
        requestManager
                .requestPost(activity!!, endPoint, jsonObject) { result ->
                    var message = ""
                    try {
                        when (result) {
                            is JSONObject -> {
                                // The status is nested under this key. optString returns an empty
                                // string when the key is missing, which is then passed to
                                // parseStatusResponse.
                                val resultJsonObj = result.optString("ZoomLiveClassSchedulingNewResult")
                                DebugLog.logInfo("submit meeting details response", result.toString())

                                val statusResponse = CommonUtils.parseStatusResponse(activity, resultJsonObj)
                                // A value that is not a String throws ClassCastException here. The
                                // catch below turns it into an error alert.
                                message = statusResponse.value as String

                                // Only the key "success" leads to the success dialog. Any other
                                // key shows the returned message as an error.
                                if (statusResponse.key == "success") {
                                    showSuccessMessage()
                                } else {
                                    showError(message)
                                }
                            }
                            is String -> {
                                // A String result is treated as an error text from the request
                                // layer and shown as is.
                                message = result
                                DebugLog.logDebug("submit meeting details response error", message)
                                showError(message)
                            }
                        }
                    } catch (e: Exception) {
                        DebugLog.logDebug("submit meeting details response exception", e.message)
                        showError(e.message)
                    } finally {
                        progressDialog.dismiss()
                    }
                }
    }

    /**
     * Opens the time picker on the calendar's current hour and minute. Only onItemChanged updates
     * state.
     */
    private fun showTimePicker() {
        val newFragment = TimePickerFragment()
        val args = Bundle()
        args.putInt("hour", calendar[Calendar.HOUR_OF_DAY])
        args.putInt("minute", calendar[Calendar.MINUTE])
        newFragment.arguments = args
        newFragment.setListener(object : ItemListener {
            override fun onItemChanged(hourOfDay: Int, minute: Int, amOrPm: String) {
                // HOUR_OF_DAY takes the 24-hour value. The field then shows it in 12-hour form,
                // for example 14:05 shows as the formatter's 12-hour text for 2:05 PM.
                calendar[Calendar.HOUR_OF_DAY] = hourOfDay
                calendar[Calendar.MINUTE] = minute
                timeField?.text = DateUtils.formatTime12Upper(calendar)
            }
            override fun onItemSelected(year: Int, month: Int, dayOfMonth: Int) {

            }
        })

        newFragment.show(activity?.supportFragmentManager, "Time Picker")
    }

    /**
     * The first failing check sets the message, in this order: date text, time text, future time,
     * network. Any failure falls through to the single showError at the end.
     */
    private fun submitSelected() {
        val schedulingDate = dateField?.text
        val time = timeField?.text
        var message: String? = null
        if (TextUtils.isEmpty(schedulingDate)) {
            message = getString(R.string.date_cannot_be_empty)
        } else if (TextUtils.isEmpty(time)) {
            message = getString(R.string.time_in_minutes_cannot_be_empty)

        } else if (Calendar.getInstance().before(calendar)) {

            if (NetworkUtils.isNetworkAvailable(activity)) {

                val jsonObject = JSONObject()
                val jsonArray = JSONArray()

                try {

                    // On Android's org.json, put with a null value removes the key. An unselected
                    // class or subject therefore leaves ClassID, ClassName, SubjectID or
                    // SubjectName out of the object.
                    jsonObject.put("Mode","CreateZoomLiveClassSchedulingNew")
                    jsonObject.put("OCODE", organizationCode)
                    jsonObject.put("ClassID", selectedClass?.classId)
                    jsonObject.put("TeacherID", uniqueCode)
                    jsonObject.put("ClassName", selectedClass?.className)
                    jsonObject.put("SubjectID", selectedSubject?.id)
                    jsonObject.put("SubjectName", selectedSubject?.subjectName)
                    jsonObject.put("TeacherName", "")
                    jsonObject.put("LiveClassDateandTime", DateUtils.formatDateTimeMdy(calendar))
                    jsonObject.put("CreatedBy", uniqueCode)
                    jsonObject.put("MeetingUrl","")
                    jsonArray.put(jsonObject)
                    // The map's string form is {ZoomLiveClassSchedulingNew=[...]}. Android's
                    // JSONTokener accepts '=' as a name separator, so this parses into an object
                    // with that one key holding the one-element array.
                    val dataMap = HashMap<String, String>()
                    dataMap["ZoomLiveClassSchedulingNew"] = jsonArray.toString()
                    val jsonParentObjStr = JSONObject(dataMap.toString())
                    submitMeetingDetails(jsonParentObjStr)
                    // Returns so the shared showError below is skipped after a successful
                    // hand-off.
                    return
                } catch (e: Exception) {
                    // A failure while building the JSON shows the exception message instead of
                    // sending anything.
                    message = e.message
                }
            } else {
                message = getString(R.string.internet_fail)
            }
        } else {
            message = getString(R.string.please_select_future_date)
        }

        showError(message)

    }

    /**
     * Builds a plain themed Dialog with no title. The arguments must be read before bindViews,
     * because the spinner adapters are built from the lists.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val builder =  Dialog(activity!!, R.style.Theme_Custom_Dialog)

        builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val mainCover = View.inflate(activity, R.layout.create_schedule_classes_view, null)

        // The back key dismisses through the guarded helper. Returning false leaves the event
        // unconsumed, so the dialog's default back handling still runs.
        builder.setOnKeyListener { diag, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissDialog()
            }
            false
        }

        builder.setContentView(mainCover)
        val args = arguments
        if (args != null) {
            uniqueCode = args.getString("UniqueCode")
            organizationCode = args.getString("OrganizationCode")
            @Suppress("UNCHECKED_CAST")
            classesList = args.getSerializable("ClassesList") as MutableList<StaffClassMapping>?
            @Suppress("UNCHECKED_CAST")
            subjectDetails = args.getSerializable("SubjectDetails") as MutableList<SubjectItem>?
            organizationName = args.getString("OrganizationName")
        }
        bindViews(mainCover)
        DebugLog.logInfo("DialogFragment", "CreateMeetingDetailsDialogView")
        return builder
    }

    /**
     * Must be set before a successful submit for the listener to receive "refresh". A null
     * listener is skipped through the safe call.
     */
    fun setListener(listener: LoadListener?) {
        this.listener = listener
    }

}
