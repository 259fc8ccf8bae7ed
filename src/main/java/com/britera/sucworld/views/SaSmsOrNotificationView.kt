/*
 * Runs the screen where an organization user writes an SMS, picks a title and recipient classes,
 * chooses a language and submits the message. The organization code, available SMS count and
 * student count arrive as intent extras. On start the class list is fetched, and only if it is
 * non-empty is the organization name fetched. Sending runs as a chain of dialogs: the
 * class-selection and language dialogs report back through onResult, then the request is built and
 * posted. Error dialogs shown with showErrorDialog report their OK press to onOkClicked, which
 * finishes the activity, while showErrorMessage alerts leave the screen open.
 */
package com.britera.sucworld.views

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.ClassDetails
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.utils.SoapResultNames
import com.britera.sucworld.views.customui.adapters.ColoredTextAdapter
import com.britera.sucworld.views.customui.dialogs.LanguageSelectionDialog2
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.britera.sucworld.views.customui.dialogs.SmsClassSelectionDialog
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as the LoadListener for its own dialogs, so onResult receives class picks, the language
 * choice and status values, and onOkClicked receives OK presses from error dialogs.
 */
class SaSmsOrNotificationView : AppCompatActivity(), LoadListener {
    /**
     * Balance compared against the parsed student count in sendSms; it stays 0 when no extras are
     * passed, which blocks sending unless the student count also parses to 0.
     */
    private var availableSms = 0
    /**
     * Kept as text and parsed only in sendSms; it is also passed as is to the class-selection
     * dialog.
     */
    private var studentsCount: String? = "0"
    private var organizationCode: String? = null
    private var settings: ApiEndpoints? = null
    private var loadingDialog: Dialog? = null
    /**
     * Set only in onResult from the language choice, so postSms uses whichever endpoint was chosen
     * last.
     */
    private var smsUrl: String? = null

    /**
     * Recomputed on every accepted text change and sent both to the selection dialog and as the
     * SMSChar150 request field.
     */
    private var smsPartCount = 0
    private var selectedTitle = ""
    /**
     * A fresh ClassDetails() stands for no class picked; confirmSend tests its className with
     * TextUtils.isEmpty to choose the all-students prompt.
     */
    private var selectedClass: ClassDetails? = null
    private var selectedClasses: MutableList<ClassDetails> = mutableListOf()
    private var classes: MutableList<ClassDetails> = mutableListOf()
    /**
     * True when every loaded class is checked; confirmSend reads it to offer the multiple-classes
     * prompt.
     */
    private var allClassesSelected = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_sms_or_notification_view)
        DebugLog.logInfo("Activity", "SaSmsOrNotificationView")
        val extras = intent.extras
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode")
            availableSms = extras.getInt("AvailableSMS")
            studentsCount = extras.getString("StudentsCount")
        }
        // Must run before the fetch below, because it creates loadingDialog and assigns settings,
        // which supplies the request URL.
        initViews()
        if (NetworkUtils.isNetworkAvailable(this@SaSmsOrNotificationView)) {
            val json: JSONObject = JSONObject()
            val jsonArray: JSONArray = JSONArray()

            try {
                json.put("SCHOOLCode", organizationCode)
                jsonArray.put(json)
                val param: MutableMap<String, String?> =
                    HashMap()
                param["SUCCODESenapathi"] = jsonArray.toString()
                // HashMap.toString gives a text such as {SUCCODESenapathi=[{...}]}; Android's
                // lenient JSONObject parser accepts '=' as the separator, so the key ends up
                // holding the parsed array.
                fetchStudentClasses(JSONObject(param.toString()))
                return
            } catch (e: Exception) {
                showErrorDialog(e.message)
            }
        } else {
            showErrorDialog(this@SaSmsOrNotificationView.getString(R.string.internet_fail))
        }
    }

    /**
     * Decides whether the start-up chain continues: any loaded class leads on to the organization
     * request, while an empty list ends with an error dialog whose OK closes the screen.
     */
    private fun checkClassesLoaded() {
        if (classes.isNotEmpty()) {
            requestOrganizationDetails()
        } else {
            showErrorDialog(resources.getString(R.string.no_classes_found))
        }
    }

    /**
     * Posts the class-list request and adds each parsed class to classes, all unchecked, before
     * handing control to checkClassesLoaded.
     */
    private fun fetchStudentClasses(request: JSONObject) {
        val url = settings?.classNamesByCodeUrl
        DebugLog.logInfo("get Student classes list url ", url)
        DebugLog.logInfo("get Student classes list request ", request.toString())
        val s = NetworkServiceImpl.create()
        val service = DelegatingNetworkService(s)
        loadingDialog?.show()
        service.requestPost(this, url, request) { response: Any? ->
            // Dismisses the loader on every path, before any hand-off to the next request.
            loadingDialog?.dismiss()
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("get Student classes list details response", response.toString())
                    val jsonResult = response.optString(SoapResultNames.classNamesResult)
                    val keyValue = CommonUtils.parseStatusResponse(this, jsonResult)
                    // parseStatusResponse splits the raw result into a status key and a payload;
                    // the payload is cast to String, and a failed cast is caught below and shown
                    // as an error.
                    val statusResult = keyValue.value as String
                    if (keyValue.key == "success") {
                        if (!TextUtils.isEmpty(statusResult)) {
                            val classDetails =
                                Gson().fromJson<Array<ClassDetails>>(
                                    statusResult,
                                    Array<ClassDetails>::class.java
                                )
                            if (classDetails != null) {
                                // Each class starts unchecked so the selection dialog opens with
                                // nothing ticked.
                                for (classDetail in classDetails) {
                                    classDetail.checked = false
                                    classes.add(classDetail)
                                }
                            }
                        }
                    }
                    // Runs on a failure status too, so a failed lookup that adds no classes
                    // reaches the no-classes error instead of stalling.
                    checkClassesLoaded()
                } else if (response is String) {
                    val error = response
                    DebugLog.logDebug("get Student classes list Response error", error)
                    showErrorDialog(error)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get Student classes list Response Exception", e.message)
                showErrorDialog(e.message)
            }
        }
    }

    private fun requestOrganizationDetails() {
        if (NetworkUtils.isNetworkAvailable(this@SaSmsOrNotificationView)) {
            val json: JSONObject = JSONObject()
            val jsonArray: JSONArray = JSONArray()

            try {
                json.put("SCHOOLCode", organizationCode)
                jsonArray.put(json)
                val param: MutableMap<String, String?> =
                    HashMap()
                param["SUCCODESenapathi"] = jsonArray.toString()
                fetchOrganizationDetails(JSONObject(param.toString()))
                return
            } catch (e: Exception) {
                showErrorDialog(e.message)
            }
        } else {
            showErrorDialog(this@SaSmsOrNotificationView.getString(R.string.internet_fail))
        }
    }

    /**
     * Shows the organization code first, then replaces it with the organization name from the
     * first entry of the result array when the lookup succeeds.
     */
    private fun fetchOrganizationDetails(request: JSONObject) {
        val organizationNameField: TextView = findViewById<TextView>(ViewIds.organizationNameField)
        organizationNameField.setText(organizationCode)
        val url = settings?.schoolNameByCodeUrl
        DebugLog.logInfo("get organization details url ", url)
        DebugLog.logInfo("get organization details request ", request.toString())
        val s = NetworkServiceImpl.create()
        val service = DelegatingNetworkService(s)
        loadingDialog?.show()
        service.requestPost(this, url, request) { response: Any? ->
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo(
                        "get organization details response",
                        response.toString()
                    )
                    val jsonResult = response.optString(SoapResultNames.schoolNameResult)
                    val keyValue = CommonUtils.parseStatusResponse(this, jsonResult)
                    val statusResult = keyValue.value as String
                    if (keyValue.key == "success") {
                        if (!TextUtils.isEmpty(statusResult)) {
                            // The payload is a JSON array; an empty array leaves the code on
                            // screen and shows no error.
                            val result = JSONArray(statusResult)
                            if (result.length() > 0) {
                                val details = result.getJSONObject(0)
                                val organizationName = details.getString("OrganizationName")
                                setOrganizationNameText(organizationName)
                            }
                        } else {
                            showErrorDialog(statusResult)
                        }
                    }
                } else if (response is String) {
                    val error = response
                    DebugLog.logDebug("get organization details Response error", error)
                    showErrorDialog(error)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get organization details Response Exception", e.message)
                showErrorDialog(e.message)
            } finally {
                loadingDialog?.dismiss()
            }
        }
    }

    /**
     * Creates the loader, sets the counters to their starting values, wires the buttons, the title
     * spinner and the text watcher, and resets the class lists before loading the endpoint
     * settings.
     */
    private fun initViews() {
        loadingDialog = ProgressDialogHelper.companion.createLoadingDialog(this@SaSmsOrNotificationView)
        val charactersRemainingField =
            findViewById<TextView>(ViewIds.charactersRemainingField)
        // 450 is three SMS parts of 150 characters, the most one message may use.
        val remainingCharacters = 450
        charactersRemainingField.text = remainingCharacters.toString()
        val smsCountField = findViewById<TextView>(ViewIds.smsCountField)
        smsCountField.text = "( 1/3 )"
        selectedClass = ClassDetails()
        val classesSelectedField = findViewById<TextView>(ViewIds.classesSelectedField)
        classesSelectedField.setOnClickListener { this@SaSmsOrNotificationView.openRecipientDialog() }
        val nextBtnField = findViewById<Button>(ViewIds.nextBtnField)
        nextBtnField.setOnClickListener { this@SaSmsOrNotificationView.confirmSend() }

        val titles = resources.getStringArray(R.array.compose_messages_title)
        val data: MutableList<String> = ArrayList(titles.size)
        data.addAll(titles.toList())
        val adapter = ColoredTextAdapter(this, data.toMutableList<Any>())
        val spinnerField = findViewById<Spinner>(ViewIds.spinnerField)
        spinnerField.setAdapter(adapter)
        val spinner = findViewById<Spinner>(ViewIds.spinnerField)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // The chosen title is later prefixed to the message as "title, message" in both
                // the dialog preview and the sent text.
                selectedTitle = data[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        val composeMessageField = findViewById<EditText>(ViewIds.composeMessageField)
        composeMessageField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                val text = s.toString()
                // Text holding '&' is not counted; the ampersand dialog strips it, and the setText
                // that follows fires this watcher again with clean text, which then updates the
                // counters.
                if (text.contains("&")) {
                    showAmpersandDialog(text)
                } else {
                    updateCharacterCount(text.length)
                }
            }
        })
        // Resets both lists before any fetch, so the class request always fills an empty list.
        classes = mutableListOf()
        selectedClasses = mutableListOf()
        settings = ApiEndpoints.getInstance(this)
    }

    /**
     * Refuses to open with an empty message; otherwise it clears every previous selection, so each
     * opening of the dialog starts with nothing checked.
     */
    private fun openRecipientDialog() {
        val composeMessageField = findViewById<EditText>(ViewIds.composeMessageField)
        val message = composeMessageField.text.toString()
        if (TextUtils.isEmpty(message)) {
            val composeMessageFieldView = composeMessageField
            composeMessageFieldView.error = "compose message cannot be empty"
            return
        }
        for (i in classes.indices) {
            val classDetail = classes[i]
            classDetail.checked = false
            classes[i] = classDetail
        }
        selectedClasses.clear()
        allClassesSelected = false
        selectedClass = ClassDetails()
        // Preview text in the same "title, message" form that sendSms builds, except that sendSms
        // trims the message.
        val smsText = "$selectedTitle, $message"
        val dialog = SmsClassSelectionDialog.create(
            organizationCode,
            studentsCount,
            smsPartCount,
            smsText,
            classes
        )
        // The dialog reports each class toggle back to onResult as a ClassDetails.
        dialog.setListener(this)
        if (!this.isFinishing) {
            dialog.show(supportFragmentManager, "Show Dialog")
        }
    }

    /**
     * Dispatches on the type of the callback value: a String is the language choice and triggers
     * the send, a ClassDetails is a class toggle, and a NamedValue with a success key and the
     * value "update" opens the all-students confirmation.
     */
    override fun onResult(result: Any?) {
        if (result is String) {
            val language = result
            if (!TextUtils.isEmpty(language) && language.equals(
                    "regional_language",
                    ignoreCase = true
                )
            ) {
                // Without settings, smsUrl keeps its previous value, which stays null if no
                // language was chosen before.
                if (settings != null) {
                    smsUrl = settings!!.sms999AllLanguagesUrl
                }
            } else {
                if (settings != null) {
                    smsUrl = settings!!.sms999Url
                }
            }

            sendSms()
        } else if (result is ClassDetails) {
            val classDetail = result
            // Replaces the stored entry whose id matches, then rebuilds selectedClasses from the
            // checked flags of the whole list rather than adding or removing only the toggled
            // class.
            for (i in classes.indices) {
                if (classes[i].id == classDetail.id) {
                    classes[i] = classDetail
                }
            }
            selectedClasses.clear()
            for (i in classes.indices) {
                val classes = classes[i]
                if (classes.checked!!) {
                    selectedClasses.add(classes)
                }
            }
            // For example, with 4 classes loaded, checking all 4 sets this to true, while 3 of 4
            // leaves it false.
            allClassesSelected = selectedClasses.size == classes.size
            // Once every class is unchecked, this returns to a fresh ClassDetails(), so
            // confirmSend treats the send as going to all students.
            selectedClass = if (selectedClasses.isEmpty()) ClassDetails() else classDetail
        } else if (result is NamedValue) {
            val message = result
            if ("success".equals(
                    message.key,
                    ignoreCase = true
                ) && message.value is String
            ) {
                val remoteConfigCode = message.value as String
                if (remoteConfigCode.equals("update", ignoreCase = true)) {
                    showConfirmDialog("Are you really wants to send SMS to all students in your Organization?")
                }
            }
        }
    }

    /**
     * Only two cases reach the confirmation: no class picked (all students) or every class picked;
     * with some but not all classes checked it returns without a prompt.
     */
    private fun confirmSend() {
        val composeMessageField = findViewById<EditText>(ViewIds.composeMessageField)
        if (TextUtils.isEmpty(composeMessageField.text.toString())) {
            val composeMessageFieldView = composeMessageField
            composeMessageFieldView.error = "compose message cannot be empty"
        } else {
            var message = ""
            if (TextUtils.isEmpty(selectedClass?.className)) {
                message = "Are you really wants to send SMS to all students in your Organization?"
            } else if (allClassesSelected) {
                message =
                    "Are you really wants to send SMS to all students to multiple classes"
            } else {
                return
            }
            showConfirmDialog(message)
        }
    }

    private fun sendSms() {
        // Example: availableSms 120 and studentsCount "150" parse to 120 < 150, so the recharge
        // alert is shown and nothing is posted.
        val studentCount = CommonUtils.parseIntOrZero(studentsCount)
        if (availableSms >= studentCount) {
            if (NetworkUtils.isNetworkAvailable(this@SaSmsOrNotificationView)) {
                val json: JSONObject = JSONObject()
                val jsonArray: JSONArray = JSONArray()

                try {
                    json.put("ContactNo", "")
                    val composeMessageField = findViewById<EditText>(ViewIds.composeMessageField)
                    val message = composeMessageField.text.toString()
                    // The message is trimmed and prefixed with the spinner title, matching the
                    // preview given to the selection dialog.
                    json.put("SmsText", "$selectedTitle, ${message.trim()}")
                    json.put("OrganisationCode", organizationCode)
                    json.put("ClassId", "")
                    json.put("StudentCode", "")
                    json.put("MClass", "")
                    // Carries the part count (1 to 3) derived from the message length in
                    // updateCharacterCount.
                    json.put("SMSChar150", smsPartCount)
                    jsonArray.put(json)
                    val param: MutableMap<String, String?> =
                        HashMap()
                    // Goes through the same map-to-JSON step as the start-up requests, under the
                    // key StuApp.
                    param["StuApp"] = jsonArray.toString()
                    postSms(JSONObject(param.toString()))
                    return
                } catch (e: Exception) {
                    showErrorMessage(e.message)
                }
            } else {
                showErrorMessage(this@SaSmsOrNotificationView.getString(R.string.internet_fail))
            }
        } else {
            showErrorMessage(this@SaSmsOrNotificationView.getString(R.string.please_recharge_your_account))
        }
    }

    /**
     * Posts to smsUrl and treats a result value of exactly "success" as submitted; the loader is
     * dismissed in finally whatever the outcome.
     */
    private fun postSms(request: JSONObject) {
        DebugLog.logInfo("Organization Send SMS URL ", smsUrl)
        DebugLog.logInfo("Organization Send Sms request ", request.toString())
        val service = DelegatingNetworkService(NetworkServiceImpl.create())
        loadingDialog?.show()
        service.requestPost(this, smsUrl, request) { response: Any? ->
            try {
                if (response is JSONObject) {
                    DebugLog.logInfo("Organization Send Sms response", response.toString())
                    // The result key follows the endpoint that smsUrl points to.
                    val resultKey = if (response.has("SMS999AllLanguagesResult")) "SMS999AllLanguagesResult" else "SMS999Result"
                    // getString throws if the key is missing; that JSONException is caught below
                    // and shown as an alert.
                    if (response.getString(resultKey) == "success") {
                        // Shown through showErrorDialog so that pressing OK on the success message
                        // finishes the screen.
                        showErrorDialog(getString(R.string.sms_submitted_successfully))
                    } else {
                        showErrorMessage(getString(R.string.please_try_after_some_time))
                    }
                } else if (response is String) {
                    DebugLog.logDebug("Organization Send Sms Response error", response)
                    showErrorMessage(response)
                }
            } catch (e: Exception) {
                DebugLog.logDebug("Organization Send Sms Response Exception", e.message)
                showErrorMessage(e.message)
            } finally {
                loadingDialog?.dismiss()
            }
        }
    }

    /**
     * Called when the dialog from showErrorDialog is acknowledged, so every such dialog ends the
     * activity.
     */
    override fun onOkClicked() {
        this.closeScreen()
    }

    private fun closeScreen() {
        finish()
    }

    private fun showErrorDialog(error: String?) {
        if (!this.isFinishing) {
            // Passes this activity as the listener, which routes the OK press to onOkClicked.
            DialogUtils.showOkDialog(this, error, this)
        }
    }

    /**
     * Hides the keyboard before asking; only OK continues on to the language choice, and Cancel
     * just closes the prompt.
     */
    private fun showConfirmDialog(message: String) {
        val nextBtnField = findViewById<Button>(ViewIds.nextBtnField)
        AppUtils.hideKeyboard(this, nextBtnField)
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(this.getString(R.string.dialog_message))
        builder.setMessage(message)

        builder.setPositiveButton(
            this.getString(R.string.dialog_ok)
        ) { dialog, which ->
            dialog.dismiss()
            // The language dialog reports its choice to onResult as a String, which picks the
            // endpoint and calls sendSms.
            showLanguageDialog()
        }
        builder.setNegativeButton(
            this.getString(R.string.cancel),
            DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() }
        )
        if (!this.isFinishing) {
            builder.show()
        }
    }

    /**
     * Re-enables the next button and shows a plain alert that leaves the screen open, so the user
     * can correct the text and try again.
     */
    private fun showErrorMessage(error: String?) {
        val nextBtnField = findViewById<Button>(ViewIds.nextBtnField)
        AppUtils.enableView(nextBtnField)
        if (!this.isFinishing) {
            DialogUtils.showAlert(this, error)
        }
    }

    private fun showLanguageDialog() {
        val languagesDialog = LanguageSelectionDialog2.newInstance()
        languagesDialog.setListener(this)
        // Shown through the platform fragmentManager, while the class dialog uses
        // supportFragmentManager.
        languagesDialog.show(fragmentManager, "Show Language")
    }


    private fun showAmpersandDialog(message: String) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setTitle(this.getString(R.string.dialog_message))
        // Not cancelable, so the text is only cleaned through the OK button.
        builder.setCancelable(false)
        builder.setMessage("'&' character is not allowed. Use 'and' instead")

        builder.setNeutralButton(
            this.getString(R.string.dialog_ok)
        ) { dialog, which ->
            dialog.dismiss()
            removeLastCharacter(message)
        }

        builder.show()
    }

    /**
     * Removes every '&' from the given text, not only the last character, puts the text back into
     * the field and moves the cursor to its end.
     */
    private fun removeLastCharacter(message: String) {
        var message = message
        // Drops every '&' from the text captured when '&' was seen.
        message = message.replace("&", "")
        val composeMessageField = findViewById<EditText>(ViewIds.composeMessageField)
        // setText fires the text watcher again; with the '&' gone it takes the counting branch.
        composeMessageField.setText(message)
        val composeMessageFieldView = composeMessageField
        composeMessageFieldView.setSelection(message.length)
    }

    private fun updateCharacterCount(length: Int) {
        val charactersRemainingField =
            findViewById<TextView>(ViewIds.charactersRemainingField)
        // Can go below zero: 460 characters shows -10, while the part count stays at 3.
        val remainingCharacters = 450 - length
        charactersRemainingField.text = remainingCharacters.toString()
        // Each SMS part holds 150 characters, up to 3 parts
        if (length in 0..150) {
            smsPartCount = 1
        } else if (151 <= length && length <= 300) {
            smsPartCount = 2
            // The notice fires only when the length equals exactly 151, so pasting straight past
            // the boundary, for example to 200 characters, shows no notice.
            if (length == 151) {
                showErrorMessage(
                    "You have reached " + (smsPartCount - 1) + " SMS limit. Message will be charged as " + smsPartCount + " SMS"
                )
            }
        } else {
            // Covers every length over 300; for example, 301 shows "You have reached 2 SMS limit.
            // Message will be charged as 3 SMS".
            smsPartCount = 3

            if (length == 301) {
                showErrorMessage(
                    "You have reached " + (smsPartCount - 1) + " SMS limit. Message will be charged as " + smsPartCount + " SMS"
                )
            }
        }

        // Example: 200 characters gives 2 parts and shows "( 2/3 )" with 250 remaining.
        val smsCountText = "( $smsPartCount/3 )"

        val smsCountField = findViewById<TextView>(ViewIds.smsCountField)
        smsCountField.text = smsCountText
    }

    private fun setOrganizationNameText(organizationName: String?) {
        val organizationNameField =
            findViewById<TextView>(ViewIds.organizationNameField)
        organizationNameField.text = organizationName
    }
}
