/*
 * Shows a form for creating or editing a class meeting link, where the user picks a class from a
 * spinner and enters a URL that is checked and posted to the meeting endpoint. onCreateDialog
 * reads the arguments set by newInstance before calling bindViews. bindViews chooses create or
 * edit mode from the meeting's id and, in edit mode, prefills the URL and locks the spinner on the
 * meeting's class. submitSelected validates and builds the request, and sendMeetingDetails posts
 * it and records any new id. showSuccess then opens a dialog whose result callback runs
 * saveMeetingDetails, which hands the updated meeting to the submit listener.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.ClassMeeting
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.StaffClassMapping
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.AndroidUtils
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable
import java.util.HashMap

class MeetingDetailsDialog : DialogFragment() {

    private var uniqueCode: String? = null
    private var organizationCode: String? = null
    /**
     * Spinner items; only StaffClassMapping entries can become the selected class.
     */
    private var classesList: List<*>? = null
    private var meetingLinkField: EditText? = null
    private var meetingDetails: ClassMeeting? = null
    /**
     * Computed in bindViews; it picks the request Mode, button label and success message, and
     * decides whether saveMeetingDetails copies the class.
     */
    private var isUpdate: Boolean = false
    private var selectedClass: StaffClassMapping? = null
    /**
     * Holds the ID from a create response; stays -1 if the response has no rows or no ID.
     */
    private var selectedClassId: Int = -1
    /**
     * Receives a NamedValue keyed update or Created, with the meeting as its value.
     */
    private var submitListener: LoadListener? = null

    /**
     * In create mode, this copies the chosen class and the server-issued ID into the meeting. In
     * edit mode, only the URL changes.
     */
    private fun saveMeetingDetails() {
        val namedValue = NamedValue()
        if (isUpdate) {
            namedValue.key = "update"
        } else {
            namedValue.key = "Created"
            // classId is copied only when a class was selected, but className is overwritten with
            // null when none was.
            if (meetingDetails != null && selectedClass != null) {
                meetingDetails!!.classId = selectedClass!!.classId
            }
            if (meetingDetails != null) {
                meetingDetails!!.className = selectedClass?.className
            }
            if (meetingDetails != null) {
                meetingDetails!!.id = selectedClassId
            }
        }
        if (meetingDetails != null) {
            // In both modes, the trimmed field text replaces the stored URL.
            meetingDetails!!.meetingUrl = meetingLinkField?.text.toString().trim()
        }
        // With no meetingDetails, the listener still gets a NamedValue whose value is null.
        namedValue.value = meetingDetails
        if (submitListener != null) {
            submitListener!!.onResult(namedValue)
        }
        dismissDialog()
    }

    private fun dismissDialog() {
        if (dialog != null && dialog.isShowing) dialog.dismiss()
    }

    private fun bindViews(view: View) {
        val classSpinner = view.findViewById<Spinner>(ViewIds.class_selection_spinner_field)
        meetingLinkField = view.findViewById(ViewIds.meeting_link_field)
        // With no class list the spinner gets no adapter, and selectedClass stays null.
        val adapter = if (classesList != null)
            TextArrayAdapter(activity!!, R.layout.custom_spinner_view, classesList!!)
        else
            null
        classSpinner.adapter = adapter
        classSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Items that are not StaffClassMapping are ignored, leaving the previous selection
                // in place.
                val item = classSpinner.selectedItem
                if (item is StaffClassMapping) selectedClass = item
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }
        // Without a meeting id of -1 the dialog edits an existing meeting
        isUpdate = meetingDetails == null || meetingDetails!!.id != -1
        val submitButton = view.findViewById<Button>(ViewIds.submit_btn_field)
        if (isUpdate) {
            if (meetingLinkField != null) {
                // Prefills the stored URL, or clears the field when no meeting was passed.
                meetingLinkField!!.setText(if (meetingDetails != null) meetingDetails!!.meetingUrl else null)
            }
            submitButton.text = getString(R.string.update)
            if (classesList != null) {
                var index = 0
                // index counts every item, including ones that are not StaffClassMapping, so it
                // stays aligned with spinner positions; the selection then sets selectedClass
                // through onItemSelected, and disabling the spinner keeps the class fixed while
                // editing.
                for (item in classesList!!) {
                    if (item is StaffClassMapping) {
                        val classId = item.classId
                        if (meetingDetails != null && classId == meetingDetails!!.classId) {
                            classSpinner.setSelection(index)
                            classSpinner.isEnabled = false
                        }
                    }
                    index++
                }
            }
        }
        submitButton.setOnClickListener {
            AppUtils.hideKeyboard(activity, submitButton)
            submitSelected()
        }
    }

    private fun showAlert(s: String?) {
        // Alerts are skipped while the activity is finishing or absent.
        if (activity?.isFinishing == false) {
            DialogUtils.showAlert(activity, s)
        }
    }

    private fun showSuccess() {
        if (activity?.isFinishing == false) {
            // The message depends on isUpdate; onOkClicked does nothing, so the saving happens in
            // the result callback.
            val successMessage = getString(if (isUpdate)
                R.string.meeting_link_updated_successfully
            else
                R.string.meeting_link_created_successfully)
            DialogUtils.showSuccessDialog(activity, successMessage, object : LoadListener {
                override fun onOkClicked() {}

                override fun onResult(result: Any?) {
                    saveMeetingDetails()
                    // saveMeetingDetails already dismissed the dialog, so this call finds it not
                    // showing and does nothing.
                    dismissDialog()
                }
            })
        }
    }

    /**
     * Posts to the meeting endpoint, with a loading dialog shown until the reply is handled.
     */
    private fun sendMeetingDetails(jsonObject: JSONObject) {
        val apiEndpoints = ApiEndpoints.getInstance(activity)
        val url = apiEndpoints.zoomLoginNewUrl
        val dialog = ProgressDialogHelper.companion.createLoadingDialog(activity)
        DebugLog.logInfo("submit meeting details request url ", url)
        DebugLog.logInfo("submit meeting details request ", jsonObject.toString())
        dialog.show()
        DelegatingNetworkService(NetworkServiceImpl.create()).requestPost(activity!!, url, jsonObject) { result ->
            try {
                if (result is JSONObject) {
                    val jsonObjectResponse = result as JSONObject
                    DebugLog.logInfo("submit meeting details response", jsonObjectResponse.toString())
                    // optString gives an empty string when the key is missing, which is then
                    // parsed like any other status text.
                    val strResponse = jsonObjectResponse.optString("ZoomLoginNewResult")
                    val resultPair = CommonUtils.parseStatusResponse(activity, strResponse)
                    // The message must be a String; otherwise the cast throws and the catch shows
                    // the exception message.
                    val msg = resultPair.value as String
                    if (resultPair.key == "success") {
                        // Only a create reply carries the new record: msg is parsed as a JSON
                        // array and the first row's ID, default -1, becomes selectedClassId, so
                        // [{"ID":42}] gives 42.
                        if (!isUpdate && !TextUtils.isEmpty(msg)) {
                            val resultArray = JSONArray(msg)
                            if (resultArray.length() > 0) {
                                val dataObj = resultArray.getJSONObject(0)
                                selectedClassId = dataObj.optInt("ID", -1)
                            }
                        }
                        showSuccess()
                    } else {
                        // A non-success status shows its message as an alert.
                        showAlert(msg)
                    }
                } else if (result is String) {
                    DebugLog.logDebug("submit meeting details response error", result)
                    // A String reply is logged and also shown to the user.
                    showAlert(result)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("submit meeting details response exception", e.message)
                showAlert(e.message)
            } finally {
                // Runs on every path, so the loading dialog always closes.
                dialog.dismiss()
            }
        }
    }

    /**
     * An empty URL sets a field error and stops, and a URL that AndroidUtils.isValidUrl rejects
     * raises an alert; otherwise the request is built only when the network is up.
     */
    private fun submitSelected() {
        val url = meetingLinkField?.text.toString().trim()
        val msg: String?
        if (TextUtils.isEmpty(url)) {
            if (meetingLinkField != null) {
                meetingLinkField!!.error = getString(R.string.meeting_link)
            }
            return
        } else if (!AndroidUtils.isValidUrl(url)) {
            showAlert(getString(R.string.invalid_meeting_link))
            return
        }
        if (NetworkUtils.isNetworkAvailable(activity)) {
            try {
                val jsonObject = JSONObject()
                val dataArray = JSONArray()
                // Edit requests carry only the meeting ID and URL; create requests add the
                // organization, the class, and uniqueCode as both teacher and creator.
                if (isUpdate) {
                    jsonObject.put("Mode", "EditZoomLoginNew")
                    // If meetingDetails is null, put with a null value removes ID instead of
                    // storing null.
                    jsonObject.put("ID", meetingDetails?.id)
                } else {
                    jsonObject.put("Mode", "CreateZoomLoginNew")
                    jsonObject.put("OCODE", organizationCode)
                    jsonObject.put("ClassID", selectedClass?.classId)
                    jsonObject.put("TeacherID", uniqueCode)
                    jsonObject.put("ClassName", selectedClass?.className)
                    jsonObject.put("CreatedBy", uniqueCode)
                }
                jsonObject.put("MeetingUrl", url)
                dataArray.put(jsonObject)
                val values = HashMap<String, String>()
                values["ZoomLoginNew"] = dataArray.toString()
                // As with any HashMap text form, {ZoomLoginNew=[...]} is reparsed with = accepted
                // as a separator; a failure here is caught and shown.
                sendMeetingDetails(JSONObject(values.toString()))
                return
            } catch (e: Exception) {
                msg = e.message
            }
        } else {
            msg = getString(R.string.internet_fail)
        }
        showAlert(msg)
    }

    /**
     * Set this before the user submits; with no listener, saving still updates meetingDetails but
     * notifies no one.
     */
    fun setSubmitListener(submitListener: LoadListener?) {
        this.submitListener = submitListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(activity!!, R.style.Theme_Custom_Dialog)
        val view = View.inflate(activity, R.layout.create_new_meeting_details_view, null)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Back closes through dismissDialog, and returning false still lets the default key
        // handling run.
        dialog.setOnKeyListener { dialog1, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissDialog()
            }
            false
        }
        dialog.setContentView(view)
        val arguments = arguments
        if (arguments != null) {
            uniqueCode = arguments.getString("UniqueCode")
            organizationCode = arguments.getString("OrganizationCode")
            // Absent keys give null, which both casts accept; a stored value of another type would
            // throw ClassCastException.
            classesList = arguments.getSerializable("ClassesList") as MutableList<*>?
            meetingDetails = arguments.getSerializable("MeetingDetails") as ClassMeeting?
        }
        bindViews(view)
        DebugLog.logInfo("DialogFragment", "CreateMeetingDetailsDialogView")
        return dialog
    }

    companion object {

        fun newInstance(uniqueCode: String?, organizationCode: String?, classesList: List<*>?,
                        meetingLinkDetails: ClassMeeting?): MeetingDetailsDialog {
            val f = MeetingDetailsDialog()
            val b = Bundle()
            b.putString("UniqueCode", uniqueCode)
            b.putString("OrganizationCode", organizationCode)
            // The non-null cast throws when classesList is null or is a list type that is not
            // Serializable.
            b.putSerializable("ClassesList", classesList as Serializable)
            b.putSerializable("MeetingDetails", meetingLinkDetails)
            f.arguments = b
            return f
        }
    }
}
