/*
 * Collects a live-class login (a staff member from the spinner, account email and password, unique
 * meeting ID and meeting password) in a dialog fragment and posts it to the zoom login endpoint.
 * newInstance stores the organization code and staff list as arguments, and onCreateDialog reads
 * them back before initViews builds the spinner and the submit handler. Submitting validates the
 * fields, builds the request in submitSelected and posts it in sendCreateRequest. On success the
 * returned ID is kept in loginId, and a success dialog then calls notifyListener, which hands a
 * TeacherMeeting to the listener given through setListener and closes the dialog.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.StaffProfile
import com.britera.sucworld.models.TeacherMeeting
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DateUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import java.util.Calendar
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject

class CreateLiveClassesLoginDialog : DialogFragment() {

    companion object Factory {

        /**
         * The list is stored with putSerializable, so it must be a serializable list; initViews
         * later reads it with a non-null assertion, so it must be present too.
         */
        fun newInstance(organizationCode: String?, staffList: List<*>?) : CreateLiveClassesLoginDialog {
            val fragment = CreateLiveClassesLoginDialog()
            val args = Bundle()

            args.putString("OrganizationCode", organizationCode)
            args.putSerializable("StaffList", staffList as java.io.Serializable)

            fragment.arguments = args
            return fragment
        }
    }

    private var organizationCode: String? = null
    private var staffList: List<*>? = null
    private var emailField: TextInputEditText? = null
    private var passwordField: TextInputEditText? = null
    private var uniqueMeetingIdField: TextInputEditText? = null
    private var meetingPasswordField: TextInputEditText? = null
    private var selectedStaff: StaffProfile? = null
    private var listener: LoadListener? = null
    /**
     * Only ever cleared through clearCache; this class never assigns it.
     */
    private var cache: HashMap<*, *>? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val loginDialog = Dialog(activity!!, R.style.Theme_Custom_Dialog)
        val loginDialogView = View.inflate(activity, R.layout.create_live_classes_login_details_view, null)

        loginDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        loginDialog.setCanceledOnTouchOutside(false)
        loginDialog.setContentView(loginDialogView)

        // Back dismisses the dialog, but returning false leaves the key event unconsumed, so the
        // default handling still runs after it.
        loginDialog.setOnKeyListener(DialogInterface.OnKeyListener { dialog12, keyCode, event ->

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismissDialog()
            }
            return@OnKeyListener false
        })

        val tag = "DialogFragment"
        DebugLog.logDebug(tag, "CreateLiveClassesLoginDialogView")
        val args = arguments
        // The arguments are read after the key listener is attached but before initViews, which
        // needs staffList for the spinner adapter.
        args?.let {
            organizationCode = args.getString("OrganizationCode")
            staffList = args.getSerializable("StaffList") as MutableList<*>?
        }

        initViews(loginDialogView)

        return loginDialog
    }

    /**
     * Runs only from the success dialog's result callback, so loginId has already been read from
     * the server reply when one was returned. Fields are mapped as they stand: the meeting
     * password goes to agenda, the account password to location and the email to notes.
     */
    private fun notifyListener() {
        val result = TeacherMeeting()

        result.id = loginId
        result.setAgenda(meetingPasswordField?.text.toString().trim())
        result.setLocation(passwordField?.text.toString().trim())
        result.setNotes(emailField?.text.toString().trim())
        result.uniqueMeetingId = uniqueMeetingIdField?.text.toString().trim()
        result.teacherId = selectedStaff?.ucode
        result.teacherName = selectedStaff?.name

        // If setListener was never called, the result is dropped and the dialog still closes.
        listener?.onResult(result)
        dismissDialog()
    }

    private fun dismissDialog() {
        // The lookup can return null once the fragment has no dialog, so the null check and the
        // isShowing check guard the dismiss.
        val dialog = dialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
        }
    }

    private fun initViews(view: View) {
        val selectStaffSpinner = view.findViewById<Spinner>(ViewIds.select_staff_spinner_field)
        emailField = view.findViewById(ViewIds.email_field)
        passwordField = view.findViewById(ViewIds.password_field)
        uniqueMeetingIdField = view.findViewById(ViewIds.unique_meeting_id_field)
        meetingPasswordField = view.findViewById(ViewIds.meeting_password_field)
        val submitButton = view.findViewById<Button>(ViewIds.submit_btn_field)

        submitButton.setOnClickListener {
            AppUtils.hideKeyboard(activity, submitButton)
            submitSelected()
        }

        val stateAdapter = TextArrayAdapter(activity!!, R.layout.custom_spinner_view, staffList!!)

        selectStaffSpinner.adapter = stateAdapter
        // selectedStaff changes only when the chosen item is a StaffProfile, so other item types
        // leave the earlier choice in place. Until a selection callback arrives, it stays null,
        // and the request then sends null teacher fields.
        selectStaffSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(arg0: AdapterView<*>?) {}

            override fun onItemSelected(arg0: AdapterView<*>?, arg1: View?, arg2: Int, arg3: Long) {
                val item = selectStaffSpinner.selectedItem
                if (item is StaffProfile) {
                    selectedStaff = item
                }
            }
        }
    }

    private fun showAlert(message: String?) {
        // The alert is skipped when the activity is finishing or the fragment has no activity,
        // since isFinishing == false is false for a null result.
        if (activity?.isFinishing == false) {
            DialogUtils.showAlert(activity, message)
        }
    }

    /**
     * Stays -1 unless a successful reply has a non-empty array whose first entry has an ID.
     */
    private var loginId = -1

    private fun showSuccessAndDismiss() {
        if (!activity?.isFinishing!!) {
            // The success dialog's onResult is what completes the flow, and onOkClicked does
            // nothing.
            DialogUtils.showSuccessDialog(activity, getString(R.string.live_classes_logins_created_successfully), object : LoadListener {
                override fun onOkClicked() {}

                override fun onResult(method : Any?) {
                    notifyListener()
                }
            })
        }
    }

    /**
     * Shows a loading dialog, posts the request and handles the reply in the callback, where the
     * finally block dismisses the loading dialog on every path.
     */
    private fun sendCreateRequest(requestObject: JSONObject) {
        val progressDialog = ProgressDialogHelper.companion.createLoadingDialog(activity)
        progressDialog.show()

        val liveClassesLoginURL = ApiEndpoints.getInstance(activity).zoomLoginUrl

        DebugLog.logDebug("submit live classes logins request url", liveClassesLoginURL)

        val networkServiceImpl = NetworkServiceImpl.create()
        val networkService = DelegatingNetworkService(networkServiceImpl)

        networkService.requestPost(activity!!, liveClassesLoginURL, requestObject) { data ->
            try {
                data?.let {
                    if (it is JSONObject) {
                        DebugLog.logDebug("submit live classes logins response", it.toString())

                        val jsonObject = it

                        val resultKey = "ZoomLoginResult"
                        // The result field must be a String, because anything else makes this cast
                        // throw, and the catch below then turns it into an alert.
                        val resultData = jsonObject.opt(resultKey) as String
                        val statusKey = "success"
                        val output = CommonUtils.parseStatusResponse(activity,
                                resultData)
                        val descriptionKey = output.value as String
                        // parseStatusResponse gives a key/value pair. When the key is "success",
                        // the value is JSON array text; for example "[{\"ID\":42}]" sets loginId
                        // to 42, while an empty value keeps -1.
                        if (output.key == statusKey) {
                            if (!TextUtils.isEmpty(descriptionKey)) {
                                val jsonArray = JSONArray(descriptionKey)
                                if (jsonArray.length() > 0) {
                                    val entryJson = jsonArray.getJSONObject(0)
                                    loginId = entryJson.optInt("ID", -1)
                                }
                            }

                            showSuccessAndDismiss()
                        } else {
                            // On any other status, the value is shown as the error message.
                            showAlert(descriptionKey)
                        }
                    } else if (it is String) {
                        DebugLog.logDebug("submit live classes logins response error", it)
                        showAlert(it)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("submit live classes logins response exception", e.message)
                showAlert(e.message)
            } finally {
                progressDialog.dismiss()
            }
        }
    }

    /**
     * Checks run in field order and stop at the first failure, so only one error is shown per tap.
     * For example, a five-character password such as "abc12" passes the empty check and is then
     * rejected by the length check.
     */
    private fun submitSelected() {
        val emailId = emailField?.text.toString().trim()
        if (TextUtils.isEmpty(emailId)) {
            emailField?.error = getString(R.string.email_id_cannot_be_empty)
            return
        }
        val userPassword = passwordField?.text.toString().trim()
        if (TextUtils.isEmpty(userPassword)) {
            passwordField?.error = getString(R.string.password_cannot_be_empty)
            return
        }
        if (userPassword.length < 6) {
            showAlert(getString(R.string.password_length_is_too_short))
            return
        }
        val uniqueMeetingId = uniqueMeetingIdField?.text.toString().trim()
        if (TextUtils.isEmpty(uniqueMeetingId)) {
            uniqueMeetingIdField?.error = getString(R.string.unique_meeting_id_cannot_be_empty)
            return
        }
        val meetingPassword = meetingPasswordField?.text.toString().trim()
        if (TextUtils.isEmpty(meetingPassword)) {
            meetingPasswordField?.error = getString(R.string.meeting_password_cannot_be_empty)
            return
        }

        // Stays null only if the request was sent, because that path returns before reaching the
        // alert.
        var errorMessage: String? = null
        if (NetworkUtils.isNetworkAvailable(activity)) {
            try {
                val obj = JSONObject()
                val liveClassesLoginSubmitJsonArray = JSONArray()

                obj.put("Mode", "CreateZoomLogin")
                obj.put("OCODE", organizationCode)
                obj.put("TeacherID", selectedStaff?.ucode)
                obj.put("TeacherName", selectedStaff?.name)
                obj.put("UserID", emailId)
                obj.put("Password", userPassword)
                obj.put("UniqueMeetingID", uniqueMeetingId)
                obj.put("CreatedBy", organizationCode)
                obj.put("CreatedOn", DateUtils.formatDate(Calendar.getInstance()))
                obj.put("MeetingPassword", meetingPassword)

                // The single login object is wrapped in a one-element array and stored as text
                // under ZoomLogin, and the map's string form is then parsed into the request
                // object.
                liveClassesLoginSubmitJsonArray.put(obj)
                val jsonMap = HashMap<String, String>()
                jsonMap["ZoomLogin"] = liveClassesLoginSubmitJsonArray.toString()
                sendCreateRequest(JSONObject(jsonMap.toString()))
                return
            } catch (e: Exception) {
                // A JSON build or parse failure is reported through the same alert used for a
                // missing network.
                errorMessage = e.message
            }
        } else {
            errorMessage = getString(R.string.internet_fail)
        }
        showAlert(errorMessage)
    }

    /**
     * Clears the cache map if one is set, and onDestroyView calls this so nothing is kept after
     * the view is gone.
     */
    fun clearCache() {
        cache?.clear()
    }

    /**
     * Must be called before a successful submit for notifyListener to deliver its TeacherMeeting.
     */
    fun setListener(loadListener: LoadListener?) {
        listener = loadListener
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }
}
