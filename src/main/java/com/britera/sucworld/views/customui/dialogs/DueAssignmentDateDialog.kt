/*
 * A dialog fragment where a user picks a due date for one video assignment, sees any deadline
 * already stored on the server, and submits a new one. newInstance packs the ids and codes into
 * arguments, and onCreateDialog reads them back, binds the views and posts a "GetDeadLine" request
 * whose reply fetchAssignmentDueDate writes into the assigned-date field. Picking a date updates
 * the shared dueAssignmentCalendar and deadlineDate. The submit button runs submitSelected, then
 * submitAssignmentDueDate, then showSubmitSuccess, whose listener sends an instant message,
 * schedules a voice call built from the same calendar, and closes the dialog.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentActivity
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.broadcastreceivers.CallbackResultReceiver
import com.britera.sucworld.callbacks.ItemListener
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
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
import java.util.HashMap

class DueAssignmentDateDialog : DialogFragment() {
    private var uniqueCode: String? = null
    private var organizationCode: String? = null
    private var dueAssignmentDateField: TextView? = null
    private var deadlineDate: String? = null
    private var organizationName: String? = null
    private var assignedDueDateField: TextView? = null
    /**
     * These ids stay at -1 only if no argument bundle is set; once a bundle is read, Bundle.getInt
     * gives 0 for a missing key instead.
     */
    private var selectedClassId = -1
    private var subjectId = -1
    private var chapterId = -1
    private var videoId = -1
    /**
     * Starts at the current date and time when the fragment is built. It seeds the picker's
     * initial date, and the picker's callback overwrites its year, month and day, so the reminder
     * text in dueDateMessage always reflects the last picked date.
     */
    private val dueAssignmentCalendar: Calendar = Calendar.getInstance()
    /**
     * Closes the fragment's own dialog, and does nothing when it has no dialog or the dialog is
     * already hidden.
     */
    private fun dismissDialog() {
        val dialog: Dialog? = dialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    /**
     * Opens the picker on the calendar's current day. A selection writes back into the shared
     * calendar, shows the date in the due-date field through formatDmy, and stores a second form
     * through formatMdy in deadlineDate, which is the value sent to the server.
     */
    private fun showDatePicker() {
        val dateRangePickerDialog: DateRangePickerDialog = DateRangePickerDialog()
        val bundle = Bundle()
        bundle.putInt("year", dueAssignmentCalendar[Calendar.YEAR])
        bundle.putInt("month", dueAssignmentCalendar[Calendar.MONTH])
        bundle.putInt("day", dueAssignmentCalendar[Calendar.DAY_OF_MONTH])
        bundle.putInt("calender_min_max_type", 0)
        dateRangePickerDialog.setArguments(bundle)
        dateRangePickerDialog.setDateTimeListener(object : ItemListener {
            // The time callback is not needed here, because only the day is picked.
            override fun onItemChanged(hour: Int, minute: Int, amOrPm: String) {}
            override fun onItemSelected(year: Int, month: Int, day: Int) {
                dueAssignmentCalendar[Calendar.YEAR] = year
                dueAssignmentCalendar[Calendar.MONTH] = month
                dueAssignmentCalendar[Calendar.DAY_OF_MONTH] = day
                if (dueAssignmentDateField != null) {
                    dueAssignmentDateField!!.setText(DateUtils.formatDmy(dueAssignmentCalendar))
                }
                // deadlineDate is set only here, so submitting is refused until the user has
                // picked a date at least once.
                deadlineDate = DateUtils.formatMdy(dueAssignmentCalendar)
            }
        })
        dateRangePickerDialog.show(activity?.supportFragmentManager, "Date Picker")
    }

    /**
     * Computed on each read, so it uses whatever date the calendar holds when the message or voice
     * call is built.
     */
    private val dueDateMessage: String
        private get() = "Dear Student, Please complete the Video Classes before " + DateUtils.formatDate(dueAssignmentCalendar) + " .Thank You"

    /**
     * Posts the lookup request behind a loading dialog. The callback receives a JSONObject on a
     * reply or a String on an error. On a "success" status it parses the payload as a JSON array
     * and shows the first entry's DeadlineDate, converted from a millisecond string, as a bold
     * date after the label.
     */
    private fun fetchAssignmentDueDate(request: JSONObject) {
        val videosAssignmentsUrl: String = ApiEndpoints.getInstance(activity).videosAssignmentsUrl
        DebugLog.logInfo("get assignment due date details request url ", videosAssignmentsUrl)
        DebugLog.logInfo("get assignment due date details request ", request.toString())
        val service: DelegatingNetworkService = DelegatingNetworkService(NetworkServiceImpl.create())
        val dialog: Dialog = ProgressDialogHelper.companion.createLoadingDialog(activity)
        dialog.show()
        service.requestPost(activity!!, videosAssignmentsUrl, request, { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("get assignment due date details response", result.toString())
                    val response: NamedValue = CommonUtils.parseStatusResponse(activity, result.optString("VideosAssignmentsResult"))
                    if (response.key == "success") {
                        val data: String = response.value as String
                        if (!TextUtils.isEmpty(data)) {
                            val jsonArray: JSONArray = JSONArray(data)
                            // With an empty array, no earlier deadline exists and the
                            // assigned-date field keeps its layout visibility.
                            if (jsonArray.length() > 0) {
                                val `object`: JSONObject = jsonArray.getJSONObject(0)
                                val deadlineDate: String = `object`.optString("DeadlineDate")
                                val calendar: Calendar = DateUtils.millisStringToCalendar(deadlineDate)
                                if (assignedDueDateField != null) {
                                    assignedDueDateField!!.visibility = View.VISIBLE
                                }
                                val assignedDueDateLabel: String = getString(R.string.assigned_due_date)
                                val dueDate: String = DateUtils.formatDateDashUpper(calendar)
                                val dueDateText: SpannableString = SpannableString(dueDate)
                                // The bold span covers the whole date string, from 0 to its
                                // length, so only the date and not the label shows in bold.
                                dueDateText.setSpan(StyleSpan(Typeface.BOLD), 0, dueDateText.length, 0)
                                if (assignedDueDateField != null) {
                                    // append adds to any text already in the field, and this
                                    // lookup runs once per onCreateDialog.
                                    assignedDueDateField!!.append(assignedDueDateLabel)
                                }
                                if (assignedDueDateField != null) {
                                    assignedDueDateField!!.append(dueDateText)
                                }
                            }
                        }
                    }
                } else if (result is String) {
                    DebugLog.logDebug("submit assignment due date details response error", result as String?)
                }
            } catch (exception: Exception) {
                DebugLog.logDebug("submit assignment due date details response exception", exception.message)
            } finally {
                // Runs on every path, including parse exceptions and results of other types, so
                // the loading dialog never stays on screen.
                dialog.dismiss()
            }
        })
    }

    /**
     * Binds the two text fields that the fetch and picker callbacks later write into. The submit
     * button starts submission, and tapping the date row, not just the text, opens the picker.
     */
    private fun bindViews(view: View) {
        val submitBtnField: Button = view.findViewById(R.id.submit_btn_field)
        dueAssignmentDateField = view.findViewById(R.id.due_assignment_date_field)
        assignedDueDateField = view.findViewById(R.id.assigned_due_date_field)
        submitBtnField.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                submitSelected()
            }
        })
        val dueAssignmentDateLayoutField: LinearLayout = view.findViewById<LinearLayout?>(R.id.due_assignment_date_layout_field)
        dueAssignmentDateLayoutField.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showDatePicker()
            }
        })
    }

    /**
     * Builds a message carrying the due-date reminder and the organization name, stamped with the
     * current time, and hands it to the upload service for the selected class. The result receiver
     * is created on the calling thread's looper.
     */
    private fun uploadInstantMessage() {
        val organizationName: String? = organizationName
        val message: String = dueDateMessage
        val resultReceiver: CallbackResultReceiver = CallbackResultReceiver(Handler())
        val msg: Message2 = Message2()
        val cal: Calendar = Calendar.getInstance()
        val currentTime: Long = cal.timeInMillis
        msg.setUnusedLong(currentTime)
        msg.setDate(DateUtils.formatMillisDmy(currentTime.toString()))
        msg.setTime(DateUtils.formatMillisDmy(currentTime.toString()))
        msg.setUnusedToggle(false)
        msg.setMessageId(-1)
        msg.setMessageTypeId(-1)
        msg.setText(message)
        msg.setUnusedString(organizationName)
        msg.setPriority(0)
        msg.setExtra("")
        InstantMessengerUploadService.start(activity!!, organizationCode, selectedClassId, "", 2, msg, resultReceiver)
    }

    /**
     * Schedules a voice call whose text is the same reminder. The organization code, name and
     * selected class travel in the SelectionState, and the current time is set as its calendar.
     */
    private fun scheduleVoiceCall() {
        val organizationName: String? = organizationName
        val voiceCallTitle: String = dueDateMessage
        val resultReceiver: CallbackResultReceiver = CallbackResultReceiver(Handler())
        val selectionState: SelectionState = SelectionState()
        selectionState.setDateText(voiceCallTitle)
        selectionState.setTitle(organizationCode)
        selectionState.setSubtitle(organizationName)
        selectionState.setSelectedId(selectedClassId)
        selectionState.setExtra("")
        selectionState.setUnusedNumber(1)
        selectionState.setCalendar(Calendar.getInstance())
        selectionState.setSelectedIndex(4)
        selectionState.setValue("")
        VoiceCallsScheduleService.enqueue(activity!!, selectionState, resultReceiver)
    }

    private fun showMessage(message: String?) {
        // Skipped once the fragment is detached, as when a reply arrives after the dialog closed.
        if (activity?.isFinishing == false) {
            DialogUtils.showAlert(activity, message)
        }
    }

    /**
     * Shows the success dialog only while the hosting activity is not finishing.
     */
    private fun showSubmitSuccess() {
        if (!activity?.isFinishing!!) {
            DialogUtils.showSuccessDialog(activity, getString(R.string.due_assignment_date_submitted_successfully), object : LoadListener {
                override fun onOkClicked() {}
                // The follow-up actions run from this listener callback and not straight after the
                // server reply. Both service calls read activity with !!, so they are started
                // before the dialog is dismissed.
                override fun onResult(args: Any?) {
                    uploadInstantMessage()
                    scheduleVoiceCall()
                    dismissDialog()
                }
            })
        }
    }

    /**
     * Posts the create request behind a loading dialog. A "success" status leads to the success
     * dialog. A failure status shows its value as text, an error String is shown as is, and any
     * exception shows its message.
     */
    private fun submitAssignmentDueDate(request: JSONObject) {
        val videosAssignmentsUrl: String = ApiEndpoints.getInstance(activity).videosAssignmentsUrl
        DebugLog.logInfo("submit assignment due date details request url ", videosAssignmentsUrl)
        DebugLog.logInfo("submit assignment due date details request ", request.toString())
        val service: DelegatingNetworkService = DelegatingNetworkService(NetworkServiceImpl.create())
        val dialog: Dialog = ProgressDialogHelper.companion.createLoadingDialog(activity)
        dialog.show()
        service.requestPost(activity!!, videosAssignmentsUrl, request, { result ->
            try {
                var message: String
                if (result is JSONObject) {
                    DebugLog.logInfo("submit assignment due date details response", result.toString())
                    val response: NamedValue = CommonUtils.parseStatusResponse(activity, result.optString("VideosAssignmentsResult"))
                    if (response.key == "success") {
                        showSubmitSuccess()
                        // Leaves the callback without an error alert, while the finally block
                        // still dismisses the loading dialog.
                        return@requestPost
                    } else {
                        message = response.value as String
                    }
                } else {
                    // A result that is neither a JSONObject nor a String is dropped silently.
                    if (result !is String) {
                        return@requestPost
                    }
                    DebugLog.logDebug("submit assignment due date details response error", result as String?)
                    message = result as String
                }
                showMessage(message)
            } catch (exception: Exception) {
                DebugLog.logDebug("submit assignment due date details response exception", exception.message)
                showMessage(exception.message)
            } finally {
                dialog.dismiss()
            }
        })
    }

    /**
     * Checks the input in order: an unpicked date first, then connectivity, then building the
     * request. Only a request built without error returns early, and every other path ends in a
     * single alert.
     */
    private fun submitSelected() {
        if (TextUtils.isEmpty(deadlineDate)) {
            showMessage(getString(R.string.due_assignment_date_cannot_be_empty))
            return
        }
        var message: String?
        if (NetworkUtils.isNetworkAvailable(activity)) {
            val `object`: JSONObject = JSONObject()
            val array: JSONArray = JSONArray()
            try {
                // One assignment entry ties the picked deadline to the video, class, subject and
                // chapter ids and to the uniqueCode as creator.
                `object`.put("Mode", "CreateVideosAssignments")
                `object`.put("VideoId", videoId)
                `object`.put("OCODE", organizationCode)
                `object`.put("ClassId", selectedClassId)
                `object`.put("SubjectId", subjectId)
                `object`.put("ChapterId", chapterId)
                `object`.put("DeadlineDate", deadlineDate)
                `object`.put("CreatedBy", uniqueCode)
                array.put(`object`)
                val data: HashMap<String, String> = HashMap()
                // The array is stored as text under a single key, so the request body has one
                // top-level field.
                data["VideosAssignments"] = array.toString()
                // The request body is parsed from the map's "{key=value}" text form
                val jsonObject: JSONObject = JSONObject(data.toString())
                submitAssignmentDueDate(jsonObject)
                return
            } catch (exception: Exception) {
                message = exception.message
            }
        } else {
            message = getString(R.string.internet_fail)
        }
        showMessage(message)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        // Builds its own themed, untitled dialog and inflates the assignment layout into it,
        // instead of supplying a view through onCreateView.
        val dialog: Dialog = Dialog(activity!!, R.style.Theme_Custom_Dialog)
        val view: View = View.inflate(activity, R.layout.online_classes_due_assigment_view, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(view)
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissDialog()
                }
                // Returning false leaves the back key unconsumed, so the default dialog handling
                // also runs after dismissDialog.
                return false
            }
        })
        DebugLog.logInfo("DialogFragment", "OnlineClassesDueAssignmentDialogView")
        // The keys must match the ones written in newInstance. The arguments are read before
        // bindViews and before the lookup request, which sends videoId.
        val bundle: Bundle? = getArguments()
        if (bundle != null) {
            uniqueCode = bundle.getString("UniqueCode")
            selectedClassId = bundle.getInt("SelectedClassDetails")
            subjectId = bundle.getInt("SubjectDetails")
            chapterId = bundle.getInt("ChapterModel")
            videoId = bundle.getInt("VideoDetails")
            organizationCode = bundle.getString("OrganizationCode")
            organizationName = bundle.getString("OrganizationName")
        }
        bindViews(view)
        var message: String?
        if (NetworkUtils.isNetworkAvailable(activity)) {
            val `object`: JSONObject = JSONObject()
            val array: JSONArray = JSONArray()
            try {
                `object`.put("Mode", "GetDeadLine")
                `object`.put("VideoId", videoId)
                array.put(`object`)
                val data: HashMap<String, String> = HashMap()
                data["VideosAssignments"] = array.toString()
                // The same request shape as submission, but "GetDeadLine" needs only the video id.
                val jsonObject: JSONObject = JSONObject(data.toString())
                fetchAssignmentDueDate(jsonObject)
                return dialog
            } catch (exception: Exception) {
                message = exception.message
            }
        } else {
            message = getString(R.string.internet_fail)
        }
        showMessage(message)
        return dialog
    }

    companion object {
        /**
         * Every id parameter must be non-null, because the !! below throws before the fragment is
         * returned. The two strings may be null and are stored as given.
         */
        fun newInstance(uniqueCode: String?, organizationCode: String?, selectedClassId: Int?, subjectId: Int?, chapterId: Int?, videoId: Int?, organizationName: String?): DueAssignmentDateDialog {
            val dueAssignmentDialogView: DueAssignmentDateDialog = DueAssignmentDateDialog()
            val args: Bundle = Bundle()
            args.putString("UniqueCode", uniqueCode)
            args.putString("OrganizationCode", organizationCode)
            args.putString("OrganizationName", organizationName)
            args.putInt("SelectedClassDetails", selectedClassId!!)
            args.putInt("SubjectDetails", subjectId!!)
            args.putInt("ChapterModel", chapterId!!)
            args.putInt("VideoDetails", videoId!!)
            dueAssignmentDialogView.setArguments(args)
            return dueAssignmentDialogView
        }
    }
}
