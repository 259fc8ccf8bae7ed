/*
 * Collects a date and a time for an online live class through picker dialogs and posts the chosen
 * deadline to the live-classes endpoint. On success, it announces the class by instant message and
 * by a scheduled voice call. The identifiers arrive through arguments written by newInstance and
 * read in onCreateDialog, and bindViews wires the date, time and submit controls. Both pickers
 * write into the shared dueCalendar and set selectedDate or selectedTime, and submitSelected
 * requires both before it builds the request. submitDueDate sends the request and shows a success
 * dialog, whose result callback sends both announcements and then dismisses this dialog; every
 * failure surfaces as an alert.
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
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.broadcastreceivers.CallbackResultReceiver
import com.britera.sucworld.callbacks.ItemListener
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.Message2
import com.britera.sucworld.models.SelectionState
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.services.InstantMessengerUploadService
import com.britera.sucworld.services.VoiceCallsScheduleService
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

/**
 * This dialog lets the user pick the date and time of an online live class and schedule it.
 */
class OnlineLiveClassDialog : DialogFragment() {
    /**
     * The -1 defaults remain only when there are no arguments at all; if arguments exist but a key
     * is missing, Bundle.getInt yields 0 instead.
     */
    private var classId = -1
    private var subjectId = -1
    private var chapterId = -1
    private var videoId = -1
    private var uniqueCode: String? = null
    private var organizationCode: String? = null
    private var organizationName: String? = null

    private var dueTimeField: TextView? = null
    private var dueDateField: TextView? = null

    // These selected values would be null initially.
    private var selectedDate: String? = null
    /**
     * Both values are set only from picker callbacks. submitSelected checks them rather than
     * dueCalendar, so the calendar's initial current-time fields are never submitted until both
     * pickers have reported a choice.
     */
    private var selectedTime: String? = null


    private var viewCache: HashMap<*, *>? = null


    /**
     * Starts at the moment the fragment is created. The date picker overwrites year, month and
     * day; the time picker overwrites hour and minute; seconds and milliseconds keep their
     * creation values. The display fields, buildDueMessage and the request date all read from it.
     */
    private val dueCalendar = Calendar.getInstance()


    /** clear all the views  */
    fun clearViewCache() {
        if (viewCache != null) {
            viewCache!!.clear()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val dialog = Dialog(activity!!, R.style.Theme_Custom_Dialog)
        val view = View.inflate(activity, R.layout.online_live_classes_view, null)

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)

        // A key listener can fire for both key down and key up, so dismissDialog may run twice;
        // its isShowing guard makes the second call harmless, and returning false leaves default
        // back handling in place.
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissDialog()
            }
            false
        }

        DebugLog.logInfo("DialogFragment", "OnlineLiveClassesDialogView")

        val bundle = arguments

        if (bundle != null) {
            // These keys mirror the ones written in newInstance, including key names that do not
            // match what they hold.
            uniqueCode = bundle.getString("UniqueCode")
            classId = bundle.getInt("SelectedClassDetails")
            subjectId = bundle.getInt("SubjectDetails")
            chapterId = bundle.getInt("ChapterModel")
            videoId = bundle.getInt("VideoDetails")
            organizationCode = bundle.getString("OrganizationCode")
            organizationName = bundle.getString("OrganizationName")
        }

        // bindViews needs the inflated view, so it runs after setContentView.
        bindViews(view)
        return dialog
    }

    /** Dismisses the dialog if it is currently showing. */
    private fun dismissDialog() {
        val dialog = dialog
        if (dialog?.isShowing == true) {
            dialog.dismiss()
        }
    }

    /**
     * This method open the date picker and shows the date picker dialog.
     */
    private fun openDatePicker() {
        val dialog = DateRangePickerDialog()
        val bundle = Bundle()
        // Seeding the picker from dueCalendar makes a reopened picker show the last choice;
        // Calendar.MONTH is zero-based, so January is passed as 0.
        bundle.putInt("year", dueCalendar.get(Calendar.YEAR))
        bundle.putInt("month", dueCalendar.get(Calendar.MONTH))
        bundle.putInt("day", dueCalendar.get(Calendar.DAY_OF_MONTH))

        // Range type for the date picker.
        bundle.putInt("calender_min_max_type", 0)
        dialog.arguments = bundle

        dialog.setDateTimeListener(object : ItemListener {
            override fun onItemSelected(year: Int, month: Int, day: Int) {
                dueCalendar.set(Calendar.YEAR, year)
                dueCalendar.set(Calendar.MONTH, month)
                dueCalendar.set(Calendar.DAY_OF_MONTH, day)
                // The field and selectedDate are formatted separately from the same calendar;
                // later code checks selectedDate only for emptiness.
                dueDateField?.text = DateUtils.formatDmy(dueCalendar)
                selectedDate = DateUtils.formatMdy(dueCalendar)
            }

            override fun onItemChanged(i: Int, i1: Int, s: String) {
                // do nothing
            }
        })
        val appCompatActivity = activity
        dialog.show(appCompatActivity?.supportFragmentManager, "Date Picker")
    }

    /**
     * This method open the time picker and shows the time picker dialog.
     */
    private fun openTimePicker() {
        val dialog = TimePickerFragment()
        val bundle = Bundle()
        bundle.putInt("hour", dueCalendar.get(Calendar.HOUR_OF_DAY))
        bundle.putInt("minute", dueCalendar.get(Calendar.MINUTE))
        dialog.arguments = bundle

        dialog.setListener(object : ItemListener {
            override fun onItemSelected(i: Int, i1: Int, i2: Int) {
                // do nothing
            }

            // This picker reports its choice through onItemChanged, not onItemSelected.
            override fun onItemChanged(hour: Int, minute: Int, s: String) {
                dueCalendar.set(Calendar.HOUR_OF_DAY, hour)
                dueCalendar.set(Calendar.MINUTE, minute)
                // The field shows exactly the string that is kept as selectedTime.
                selectedTime = DateUtils.formatTime12Upper(dueCalendar)
                dueTimeField?.text = selectedTime
            }
        })

        val appCompatActivity = activity
        dialog.show(appCompatActivity?.supportFragmentManager, "Time Picker")
    }

    private fun buildDueMessage(): String {
        // The text reads dueCalendar's full date and time at call time, so it carries both picker
        // selections; each sender builds its own copy.
        return ("Dear Student, Please Attend the Live Class on "
                + DateUtils.formatDateTimeDmy12(dueCalendar)
                + " .Thank You")
    }

    /**
     * This method finds the views from layout, setting up the view objects, and setting respective listeners.
     *
     * @param view view root view.
     */
    private fun bindViews(view: View) {
        dueTimeField = view.findViewById(ViewIds.due_assignment_time_field)
        val submitBtn = view.findViewById<Button>(ViewIds.submit_btn_field)
        dueDateField = view.findViewById(ViewIds.due_assignment_date_field)
        submitBtn.setOnClickListener { submitSelected() }
        view.findViewById<LinearLayout>(ViewIds.due_assignment_date_layout_field).setOnClickListener { openDatePicker() }
        view.findViewById<LinearLayout>(ViewIds.due_assignment_time_layout_field).setOnClickListener { openTimePicker() }
    }

    // Sends the live class message as an instant message, stamped with the current time.
    private fun scheduleInstantMessage() {
        val message = buildDueMessage()
        // Handler() binds to the Looper of the calling thread, which must have one for the
        // receiver's callbacks to be delivered.
        val receiver = CallbackResultReceiver(Handler())
        val messageItem = Message2()
        val calendar = Calendar.getInstance()

        // The message is stamped with the sending time, not the class time; the class time appears
        // only inside the text.
        val currentTimeMillis = calendar.timeInMillis
        messageItem.setUnusedLong(currentTimeMillis)
        messageItem.date = DateUtils.formatMillisDmy(currentTimeMillis.toString())
        messageItem.time = DateUtils.formatTime12Upper(calendar)
        messageItem.setUnusedToggle(false)
        messageItem.messageId = -1
        messageItem.messageTypeId = -1
        messageItem.text = message
        messageItem.setUnusedString(organizationName)
        messageItem.priority = 0
        messageItem.extra = ""

        // activity!! throws if the fragment has already detached when the success callback runs.
        InstantMessengerUploadService.start(activity!!, organizationCode, classId, "", 2, messageItem, receiver)
    }

    // Schedules a voice call carrying the live class message.
    private fun scheduleVoiceCall() {
        val message = buildDueMessage()
        val receiver = CallbackResultReceiver(Handler())
        // Only the text, organization and classId come from this dialog; the other fields are
        // fixed values passed as they stand.
        val selectionState = SelectionState()
        selectionState.dateText = message
        selectionState.title = organizationCode
        selectionState.subtitle = organizationName
        selectionState.selectedId = classId
        selectionState.extra = ""
        selectionState.setUnusedNumber(1)
        selectionState.calendar = Calendar.getInstance()
        selectionState.selectedIndex = 4
        selectionState.value = ""
        VoiceCallsScheduleService.enqueue(activity!!, selectionState, receiver)
    }

    /**
     * Show alert message
     *
     * @param message message to show
     */
    private fun showAlert(message: String?) {
        // Skips the alert while the activity is finishing or detached.
        if (activity?.isFinishing == false) {
            DialogUtils.showAlert(activity, message)
        }
    }

    private fun showSuccessMessage() {
        if (activity?.isFinishing == false) {
            // Both announcements and the dismissal happen in onResult, while onOkClicked does
            // nothing, so they depend on the success dialog invoking onResult.
            DialogUtils.showSuccessDialog(activity, getString(R.string.live_class_scheduled_successfully), object : LoadListener {
                override fun onOkClicked() {}
                override fun onResult(data: Any?) {
                    scheduleInstantMessage()
                    scheduleVoiceCall()
                    dismissDialog()
                }
            })
        }
    }

    /**
     * This method execute the submitRequest and parse the response from server.
     */
    private fun submitDueDate(request: JSONObject?) {
        val dueAssignmentApiUrl = ApiEndpoints.getInstance(activity).onlineEducationLiveClassesUrl
        DebugLog.logInfo("submit assignment due date details request url ", dueAssignmentApiUrl)
        DebugLog.logInfo("submit assignment due date details request ", request.toString())
        val networkService = NetworkServiceImpl.create()
        val networkServiceImpl = DelegatingNetworkService(networkService)
        // The loading dialog is dismissed in the finally block on every path, including the early
        // returns and the exception path.
        val dialog = ProgressDialogHelper.companion.createLoadingDialog(activity)
        dialog.show()
        networkServiceImpl.requestPost(activity!!, dueAssignmentApiUrl,
                request) { response: Any? ->
            try {
                var errorMsg: String? = null
                // Three outcomes: a JSONObject is parsed for its status, a String is treated as
                // the error text, and anything else, null included, ends silently.
                if (response is JSONObject) {
                    DebugLog.logInfo("submit assignment due date details response", response.toString())
                    val result = response.optString("OnlineEducationLiveClassesResult")
                    val status = CommonUtils.parseStatusResponse(activity, result)
                    if (status.key == "success") {
                        // The success dialog opens while the loading dialog is still up; finally
                        // closes the loading dialog right after this return.
                        showSuccessMessage()
                        return@requestPost
                    } else {
                        // If the status value is not a String, this cast throws
                        // ClassCastException, which the catch below reports as an alert.
                        errorMsg = status.value as String
                    }
                } else if (response is String) {
                    errorMsg = response
                    DebugLog.logDebug("submit assignment due date details response error", errorMsg)
                } else {
                    return@requestPost
                }

                showAlert(errorMsg)
            } catch (ex: Exception) {
                DebugLog.logDebug("submit assignment due date details response exception", ex.message)
                showAlert(ex.message)
            } finally {
                // Stop progress dialog
                dialog.dismiss()
            }
        }
    }

    private fun submitSelected() {
        val resId: Int
        // The date is checked before the time, so with neither picked only the date message is
        // shown.
        if (TextUtils.isEmpty(selectedDate)) {
            resId = R.string.due_assignment_date_cannot_be_empty
        } else if (TextUtils.isEmpty(selectedTime)) {
            resId = R.string.due_assignment_time_cannot_be_empty
        } else {
            var jsonObject: JSONObject?
            var errorMsg: String? = null
            // The request deadline comes from dueCalendar, not from the selected strings.
            val apiDate = DateUtils.formatDateTimeMdy(dueCalendar)
            if (NetworkUtils.isNetworkAvailable(activity)) {
                jsonObject = JSONObject()
                val jsonArrayRequest = JSONArray()
                try {
                    jsonObject.put("Mode", "CreateOnlineEducationLiveClasses")
                    jsonObject.put("VideoId", videoId)
                    jsonObject.put("OCODE", organizationCode)
                    jsonObject.put("ClassId", classId)
                    jsonObject.put("SubjectId", subjectId)
                    jsonObject.put("ChapterId", chapterId)
                    jsonObject.put("DeadlineDate", apiDate)
                    jsonObject.put("CreatedBy", uniqueCode)

                    // The object is wrapped in a one-element array under
                    // OnlineEducationLiveClasses. params.toString() renders the map as
                    // {OnlineEducationLiveClasses=[{...}]}, and JSONObject parses that back
                    // because its tokenizer accepts = between a key and its value.
                    jsonArrayRequest.put(jsonObject)
                    val params: MutableMap<String, String> = HashMap()
                    params["OnlineEducationLiveClasses"] = jsonArrayRequest.toString()
                    jsonObject = JSONObject(params.toString())
                    submitDueDate(jsonObject)
                    // Returning here skips the alert below; from now on, all feedback comes from
                    // submitDueDate.
                    return
                } catch (ex: Exception) {
                    errorMsg = ex.message
                }
            } else {
                errorMsg = getString(R.string.internet_fail)
            }
            // errorMsg is either the exception message or the no-network text.
            showAlert(errorMsg)
            return
        }

        showAlert(getString(resId))
    }

    companion object {
        fun newInstance(uniqueCode: String?, organizationCode: String?,
                        classId: Int?, subjectId: Int?, chapterId: Int?, videoId: Int?,
                        organizationName: String?): OnlineLiveClassDialog {
            val onlineLiveClassDialog = OnlineLiveClassDialog()

            val bundle = Bundle()
            bundle.putString("UniqueCode", uniqueCode)
            bundle.putString("OrganizationCode", organizationCode)
            bundle.putString("OrganizationName", organizationName)
            // Each !! throws NullPointerException for a null id, so a null never reaches the
            // dialog as a default value.
            bundle.putInt("SelectedClassDetails", classId!!)
            bundle.putInt("SubjectDetails", subjectId!!)
            bundle.putInt("ChapterModel", chapterId!!)
            bundle.putInt("VideoDetails", videoId!!)

            onlineLiveClassDialog.arguments = bundle

            return onlineLiveClassDialog
        }
    }
}
