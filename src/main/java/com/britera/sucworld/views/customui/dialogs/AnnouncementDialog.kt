/*
 * Shows a modal form where the user picks a date and a time and types a description, then posts a
 * request to the questionnaire endpoint once all three are filled and the network is up. Both
 * pickers read from and write into one shared Calendar, so each picker opens on the last chosen
 * values, and a new date clears any chosen time. A submit tap runs submitSelected to validate,
 * then sendAnnouncement for the network call. On a success status, onScheduleSuccess shows a
 * confirmation whose OK button closes the dialog.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.callbacks.ItemListener
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar
import java.util.HashMap

class AnnouncementDialog : DialogFragment() {

    private var dateView: TextView? = null
    private var timeView: TextView? = null
    private var descriptionEdit: EditText? = null
    /**
     * Shared by both pickers: it starts at the current moment, seeds each picker's initial values
     * and accumulates the chosen date and time fields.
     */
    private val calendar: Calendar = Calendar.getInstance()
    /**
     * Formatted text of the chosen date and time, null until picked; submitSelected treats null or
     * empty as not yet chosen.
     */
    private var selectedDate: String? = null
    private var selectedTime: String? = null

    /**
     * Dismisses only when the dialog exists and is showing, so repeated calls do nothing.
     */
    private fun dismissDialog() {
        if (dialog != null && dialog.isShowing) dialog.dismiss()
    }

    /**
     * Seeds the picker with the shared calendar's date, so it reopens on the last pick or on
     * today.
     */
    private fun showDatePicker() {
        val datePicker = DateRangePickerDialog()
        val bundle = Bundle()
        bundle.putInt("year", calendar.get(Calendar.YEAR))
        bundle.putInt("month", calendar.get(Calendar.MONTH))
        bundle.putInt("day", calendar.get(Calendar.DAY_OF_MONTH))
        bundle.putInt("calender_min_max_type", 0)
        datePicker.arguments = bundle
        datePicker.setDateTimeListener(object : ItemListener {
            // The month is written straight into Calendar.MONTH, which counts from 0, matching the
            // value the picker was seeded with.
            override fun onItemSelected(year: Int, month: Int, day: Int) {
                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, day)
                selectedDate = DateUtils.formatDmy(calendar)
                if (dateView != null) dateView!!.text = selectedDate
                // A new date invalidates the previously chosen time
                if (timeView != null) timeView!!.text = ""
                selectedTime = null
            }

            // Time callbacks are not used by the date picker.
            override fun onItemChanged(hour: Int, minute: Int, amOrPm: String) {
            }
        })
        // activity!! throws if the fragment is detached when the row is tapped.
        datePicker.show(activity!!.supportFragmentManager, "Date Picker")
    }

    private fun bindViews(view: View) {
        dateView = view.findViewById(R.id.select_date_field)
        timeView = view.findViewById(R.id.select_time_field)
        descriptionEdit = view.findViewById(R.id.description_edit_field)
        val submitButton: Button = view.findViewById(R.id.submit_btn_field)
        submitButton.setOnClickListener {
            AppUtils.hideKeyboard(activity, submitButton)
            submitSelected()
        }
        // The whole date and time rows, not just their text fields, open the pickers.
        view.findViewById<LinearLayout>(R.id.select_date_layout_field)
                .setOnClickListener { showDatePicker() }
        view.findViewById<LinearLayout>(R.id.select_time_layout_field)
                .setOnClickListener { showTimePicker() }
    }

    /**
     * Skips the alert when the fragment has no activity.
     */
    private fun showAlert(s: String?) {
        if (activity != null) {
            DialogUtils.showAlert(activity, s)
        }
    }

    /**
     * The OK button closes this dialog; onResult does nothing for this confirmation.
     */
    private fun onScheduleSuccess() {
        if (activity != null) {
            DialogUtils.showOkDialog(activity, getString(R.string.voice_call_scheduled_successfully), object : LoadListener {
                override fun onOkClicked() {
                    dismissDialog()
                }

                override fun onResult(result: Any?) {}
            })
        }
    }

    private fun sendAnnouncement(jsonObject: JSONObject) {
        val apiEndpoints = ApiEndpoints.getInstance(activity)
        // The !! throws if no questionnaire URL is available, before the loading dialog is shown.
        val url = apiEndpoints.questionarUrl!!
        val dialog = ProgressDialogHelper.companion.createLoadingDialog(activity)
        DebugLog.logInfo("get chapters list URL ", url)
        DebugLog.logInfo("get chapters list request ", jsonObject.toString())
        dialog.show()
        DelegatingNetworkService(NetworkServiceImpl.create()).requestPost(activity!!, url, jsonObject) { result ->
            try {
                // A JSONObject reply carries status text under QuestionarResult, which CommonUtils
                // turns into a key and message pair; only a success key leads to the confirmation,
                // and any other key ends without feedback.
                if (result is JSONObject) {
                    val jsonObjectResponse = result as JSONObject
                    DebugLog.logInfo("get chapters Response ", jsonObjectResponse.toString())
                    // If the key is missing or not a string the cast throws, and the catch below
                    // logs it.
                    val strResponse = jsonObjectResponse.opt("QuestionarResult") as String
                    val msgResult = CommonUtils.parseStatusResponse(activity, strResponse)
                    if (msgResult.key == "success") {
                        onScheduleSuccess()
                    }
                } else if (result is String) {
                    // A String reply is treated as an error message and only logged.
                    DebugLog.logDebug("get chapters list Response error", result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get chapters list Response Exception", e.message)
            } finally {
                // Runs on every path, including thrown exceptions, so the loading dialog always
                // closes.
                dialog.dismiss()
            }
        }
    }

    /**
     * Seeds the picker with the shared calendar's hour and minute, which hold the current time
     * until a time is picked.
     */
    private fun showTimePicker() {
        val timePicker = TimePickerFragment()
        val bundle = Bundle()
        bundle.putInt("hour", calendar.get(Calendar.HOUR_OF_DAY))
        bundle.putInt("minute", calendar.get(Calendar.MINUTE))
        timePicker.arguments = bundle
        timePicker.setListener(object : ItemListener {
            override fun onItemSelected(year: Int, month: Int, day: Int) {

            }

            override fun onItemChanged(hour: Int, minute: Int, amOrPm: String) {
                // Only hour and minute change; the date fields set by the date picker stay, so
                // both picks end up in one calendar.
                calendar.set(Calendar.HOUR_OF_DAY, hour)
                calendar.set(Calendar.MINUTE, minute)
                selectedTime = DateUtils.formatTime12Upper(calendar)
                if (timeView != null) timeView!!.text = selectedTime
            }
        })
        timePicker.show(activity!!.supportFragmentManager, "Date Picker")
    }

    /**
     * Checks date, then time, then description, stopping at the first gap: a missing date or time
     * raises an alert, while an empty description sets an error on the field instead.
     */
    private fun submitSelected() {
        val msg: String?
        if (TextUtils.isEmpty(selectedDate)) {
            msg = getString(R.string.date_cannot_be_empty)
        } else if (TextUtils.isEmpty(selectedTime)) {
            msg = getString(R.string.time_in_minutes_cannot_be_empty)
        } else {
            // When descriptionEdit is null, the safe call yields null and toString gives the text
            // "null", which is not empty.
            val description = descriptionEdit?.text.toString().trim()
            if (TextUtils.isEmpty(description)) {
                if (descriptionEdit != null) {
                    descriptionEdit!!.error = getString(R.string.description_cannot_be_empty)
                }
                return
            }
            val error: String?
            if (NetworkUtils.isNetworkAvailable(activity)) {
                try {
                    // The body is a one-element array holding an object with Mode 2.
                    val dataArray = JSONArray()
                    val jsonObject = JSONObject()
                    jsonObject.put("Mode", 2)
                    dataArray.put(jsonObject)
                    val values = HashMap<String, String>()
                    values["Questionar"] = dataArray.toString()
                    // HashMap.toString yields {Questionar=[...]}, and the JSON parser accepts = as
                    // a key separator, so the body has a Questionar key holding the array; a parse
                    // failure lands in the catch and its message is shown.
                    sendAnnouncement(JSONObject(values.toString()))
                    // Returning here skips the alert; the reply is handled asynchronously in
                    // sendAnnouncement.
                    return
                } catch (e: Exception) {
                    error = e.message
                }

            } else {
                error = getString(R.string.internet_fail)
            }
            // Reached when building the request fails or there is no network; the final showAlert
            // covers only a missing date or time.
            showAlert(error)
            return
        }
        showAlert(msg)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(activity!!, R.style.DialogFragmentStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // The dialog cannot be closed by touching outside it.
        dialog.setCanceledOnTouchOutside(false)
        val view = View.inflate(activity!!, R.layout.sa_voice_calls_announcements_view, null)
        dialog.setContentView(view)
        val arguments = arguments
        if (arguments != null) {
            arguments.getString("OrganizationCode")
        }
        bindViews(view)
        return dialog
    }

    companion object {


        fun newInstance(organizationCode: String?): AnnouncementDialog {
            val announcementDialog = AnnouncementDialog()
            val bundle = Bundle()
            // Passing the code through arguments lets it survive fragment re-creation.
            bundle.putString("OrganizationCode", organizationCode)
            announcementDialog.arguments = bundle
            return announcementDialog
        }
    }
}
