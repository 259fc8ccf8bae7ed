/*
 * Lets the user pick a due date and enter a duration in minutes for a worksheet, then posts both
 * to the online-lessons endpoint. On success it sends a reminder message and schedules a voice
 * call. onCreateDialog reads the arguments written by newInstance, inflates the layout and wires
 * the date row and submit button through bindViews. The date picker writes into the shared
 * dueCalendar and dueDate, and submitSelected validates both inputs before handing the request to
 * postDueDateRequest. When the success dialog reports a result, its callback runs
 * sendInstantMessage, then scheduleVoiceCall, then dismissDialog, and both outgoing texts come
 * from buildDueMessage.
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
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.broadcastreceivers.CallbackResultReceiver
import com.britera.sucworld.callbacks.ItemListener
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.Message2
import com.britera.sucworld.models.SelectionState
import com.britera.sucworld.models.WorksheetDetail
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

class DueAssignmentDialog : DialogFragment() {

    private var uniqueCode: String? = null
    private var organizationCode: String? = null
    private var dueDateView: TextView? = null
    /**
     * Month-day-year text sent as DeadLine. It stays null until the picker returns a date, and
     * submitSelected treats null as a missing date.
     */
    private var dueDate: String? = null
    private var worksheetDetails: WorksheetDetail? = null
    private var durationField: EditText? = null
    private var organizationName: String? = null
    private var cache: HashMap<*, *>? = null
    /**
     * Starts at the creation time. The picker is seeded from it and overwrites only year, month
     * and day, so the time of day stays the one from creation.
     */
    private val dueCalendar = Calendar.getInstance()
    /**
     * Stays -1 until onCreateDialog reads SelectedClassDetails. It is the target id for both the
     * instant message and the voice call.
     */
    private var selectedClassId: Int = -1

    /**
     * Dismisses only when a dialog exists and is showing, so a second call from the back key or
     * the success path does nothing.
     */
    private fun dismissDialog() {
        dialog?.takeIf { it.isShowing }?.dismiss()
    }

    /**
     * Seeds the picker with the day held in dueCalendar, so reopening it shows the last chosen
     * date rather than today.
     */
    private fun showDatePicker() {
        val datePickerFragment = DateRangePickerDialog().apply {
            val args = Bundle().apply {
                putInt("year", dueCalendar.get(Calendar.YEAR))
                putInt("month", dueCalendar.get(Calendar.MONTH))
                putInt("day", dueCalendar.get(Calendar.DAY_OF_MONTH))
                putInt("calender_min_max_type", 0)
            }
            arguments = args
        }
        datePickerFragment.setDateTimeListener(object : ItemListener {
            // Only the date callback matters here, and time changes are ignored.
            override fun onItemChanged(hour: Int, minute: Int, amOrPm: String) {}

            override fun onItemSelected(year: Int, month: Int, dayOfMonth: Int) {
                dueCalendar.set(Calendar.YEAR, year)
                dueCalendar.set(Calendar.MONTH, month)
                dueCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                // The label shows day-month-year while dueDate keeps month-day-year for the
                // request. Both are formatted from the same calendar, so they always name the same
                // day.
                dueDateView?.let {
                    it.text = DateUtils.formatDmy(dueCalendar)
                }
                dueDate = DateUtils.formatMdy(dueCalendar)
            }
        })
        datePickerFragment.show(activity?.supportFragmentManager, "Date Picker")
    }

    /**
     * Keeps the duration field and date label for later reads. Taps are taken by the date layout,
     * not the label itself.
     */
    private fun bindViews(view: View) {
        durationField = view.findViewById(ViewIds.duration_in_minutes_field)
        val submitBtn = view.findViewById<Button>(ViewIds.submit_btn_field)
        dueDateView = view.findViewById<TextView>(ViewIds.due_assignment_date_field)
        submitBtn.setOnClickListener { submitSelected() }
        val dateLayout = view.findViewById<LinearLayout>(ViewIds.due_assignment_date_layout_field)
        dateLayout.setOnClickListener { showDatePicker() }
    }

    /**
     * Shared by the instant message and the voice call, so both carry the date currently in
     * dueCalendar.
     */
    private fun buildDueMessage(): String {
        return "Dear Student, Please complete the Worksheet/Examination before " + DateUtils.formatDate(dueCalendar) + " .Thank You"
    }

    /**
     * Builds a Message2 stamped with the current time and starts the upload service for the
     * selected class. The receiver's Handler is bound to the calling thread's looper.
     */
    private fun sendInstantMessage() {
        val text = buildDueMessage()
        val receiver = CallbackResultReceiver(Handler())
        val message = Message2().apply {
            val calendar = Calendar.getInstance()
            val millis = calendar.timeInMillis
            setUnusedLong(millis)
            date = DateUtils.formatMillisDmy(millis.toString())
            time = DateUtils.formatMillisDmy(millis.toString())
            setUnusedToggle(false)
            messageId = -1
            messageTypeId = -1
            this.text = text
            setUnusedString(organizationName)
            priority = 0
            extra = ""
        }
        // activity!! throws if the fragment is no longer attached when the success callback runs.
        InstantMessengerUploadService.start(activity!!, organizationCode, selectedClassId, "", 2, message, receiver)
    }

    /**
     * Wraps the same reminder text, the organization code and name and the class id in a
     * SelectionState, then queues it with VoiceCallsScheduleService.
     */
    private fun scheduleVoiceCall() {
        val text = buildDueMessage()
        val receiver = CallbackResultReceiver(Handler())
        val schedule = SelectionState().apply {
            this.dateText = text
            this.title = organizationCode
            this.subtitle = organizationName
            this.selectedId = selectedClassId
            this.extra = ""
            this.setUnusedNumber(1)
            this.calendar = Calendar.getInstance()
            this.selectedIndex = 4
            this.value = ""
        }
        VoiceCallsScheduleService.enqueue(activity!!, schedule, receiver)
    }

    /**
     * Returns quietly when detached and shows nothing while the activity is finishing, so late
     * network replies do not open alerts on a closing screen.
     */
    private fun showAlertIfActive(message: String?) {
        val act = activity ?: return
        if (!act.isFinishing) {
            DialogUtils.showAlert(act, message)
        }
    }

    /**
     * Follow-up work waits for the success dialog's onResult, so nothing is sent or scheduled
     * unless that dialog reports a result.
     */
    private fun showSuccessMessage() {
        if (!activity?.isFinishing!!) {
            DialogUtils.showSuccessDialog(activity, getString(R.string.due_assignment_date_submitted_successfully), object : LoadListener {
                override fun onResult(result: Any?) {
                    sendInstantMessage()
                    scheduleVoiceCall()
                    dismissDialog()
                }

                override fun onOkClicked() {
                }
            })
        }
    }

    /**
     * Shows a loading dialog, posts the request and reads the reply. A JSONObject is parsed for
     * its status, a String is shown as an error, and anything else is dropped. The finally block
     * dismisses the loading dialog on every path, including the early returns.
     */
    private fun postDueDateRequest(data: JSONObject) {
        val endpoint = ApiEndpoints.getInstance(activity).onlineEducationLessonsUrl
        DebugLog.logInfo("submit assignment due date details request url ", endpoint)
        DebugLog.logInfo("submit assignment due date details request ", data.toString())
        var impl = NetworkServiceImpl.create()
        val networkService = DelegatingNetworkService(impl)
        val dialogHelper = ProgressDialogHelper.companion.createLoadingDialog(activity)
        dialogHelper.show()
        networkService.requestPost(activity!!, endpoint, data) { result ->
            var statusMsg: String
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("submit assignment due date details response", result.toString())
                    // The status comes as a string under OnlineEducationLessonsResult.
                    // parseStatusResponse turns it into a key/value pair whose key is success when
                    // the server stored the data.
                    val str = result.optString("OnlineEducationLessonsResult")
                    val entry = CommonUtils.parseStatusResponse(activity, str)
                    if (entry.key == "success") {
                        showSuccessMessage()
                        return@requestPost
                    }
                    // On failure the entry value is the text shown to the user. A non-String value
                    // makes this cast throw into the catch, which alerts with the exception
                    // message instead.
                    statusMsg = entry.value as String
                } else if (result is String) {
                    DebugLog.logDebug("submit assignment due date details response error", result)
                    statusMsg = result
                } else {
                    return@requestPost
                }
                showAlertIfActive(statusMsg)
            } catch (e: Exception) {
                DebugLog.logDebug("submit assignment due date details response exception", e.message)
                showAlertIfActive(e.message)
            } finally {
                dialogHelper.dismiss()
            }
        }
    }


    /**
     * Checks the date first, then the duration, and stops at the first gap. A missing date is
     * reported as an alert, while a missing duration is marked on the field itself.
     */
    private fun submitSelected() {
        var message: String?
        if (TextUtils.isEmpty(dueDate)) {
            showAlertIfActive(getString(R.string.due_assignment_date_cannot_be_empty))
            return
        }
        val durationText = durationField?.text.toString().trim()
        if (TextUtils.isEmpty(durationText)) {
            durationField?.setError(getString(R.string.duration_in_minutes_cannot_be_empty))
            return
        }
        // Offline, no request is built and the user gets the internet_fail alert instead.
        if (NetworkUtils.isNetworkAvailable(activity)) {
            val assignmentRequest = JSONObject()
            val wrapper = JSONArray()

            try {
                // Values are copied from the worksheet detail as they stand. Any null value is
                // left out, because JSONObject.put removes the key for null.
                assignmentRequest.put("Mode", "WorkSheetAssignment")
                assignmentRequest.put("OCODE", organizationCode)
                assignmentRequest.put("ClassId", worksheetDetails?.questionCount)
                assignmentRequest.put("SubjectId", worksheetDetails?.timeLimit)
                assignmentRequest.put("SubjectName", worksheetDetails?.note)
                assignmentRequest.put("ChapterId", worksheetDetails?.marks)
                assignmentRequest.put("ChapterName", worksheetDetails?.instructions)
                assignmentRequest.put("WorkSheetId", worksheetDetails?.workSheetId)
                assignmentRequest.put("WorkSheetName", worksheetDetails?.workSheetName)
                assignmentRequest.put("DeadLine", dueDate)
                assignmentRequest.put("CreatedBy", uniqueCode)
                assignmentRequest.put("Duration", durationText)

                // The single request object goes inside a JSON array, and that array's text
                // becomes the OnlineEducationLessons value.
                wrapper.put(assignmentRequest)
                // The map's toString() form is parsed back into the request JSON
                val args = HashMap<String, String>()
                val value = wrapper.toString()
                args["OnlineEducationLessons"] = value
                postDueDateRequest(JSONObject(args.toString()))
                // Returning here skips the trailing alert. A failure while building jumps to the
                // catch and alerts with the exception message.
                return

            } catch (e: Exception) {
                message = e.message
            }

        } else {
            message = getString(R.string.internet_fail)
        }
        showAlertIfActive(message)
    }

    fun clearCache() {
        cache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    /**
     * Builds a title-less dialog in the custom theme, reads the fragment arguments and wires the
     * views before returning the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(activity!!, R.style.Theme_Custom_Dialog)

        val root = View.inflate(activity, R.layout.online_examinations_due_assigment_view, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)

        // Back dismisses the dialog, but returning false still passes the key event on to the
        // default handling.
        dialog.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissDialog()
            }
            false
        }

        DebugLog.logInfo("DialogFragment","OnlineExamsGiveAssignmentDialogView")

        // Keys must match those written by newInstance. Without arguments every field keeps its
        // default, such as -1 for the class id.
        arguments?.let {
            selectedClassId = it.getInt("SelectedClassDetails")
            uniqueCode = it.getString("UniqueCode")
            organizationCode = it.getString("OrganizationCode")
            organizationName = it.getString("OrganizationName")
            worksheetDetails = it.getSerializable("WorkSheetQuestionDetails") as WorksheetDetail?
        }


        bindViews(root)

        return dialog
    }

    companion object {
        /**
         * Packs the values under the keys onCreateDialog reads. classDetailId!! throws if null is
         * passed.
         */
        fun newInstance(uniqueCode: String?, organizationCode: String?, organizationName: String?, classDetailId: Int?, workSheetQuestionDetails: WorksheetDetail?) = DueAssignmentDialog().apply {
            Bundle().apply {
                putString("UniqueCode", uniqueCode)
                putString("OrganizationCode", organizationCode)
                putInt("SelectedClassDetails", classDetailId!!)
                putString("OrganizationName", organizationName)
                putSerializable("WorkSheetQuestionDetails", workSheetQuestionDetails)
            }.also { arguments = it }
        }
    }
}
