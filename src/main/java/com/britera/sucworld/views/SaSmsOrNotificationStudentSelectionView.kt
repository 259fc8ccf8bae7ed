/*
 * Lets the user pick recipients from one class's student list and submits a composed SMS for them.
 * onCreate reads the message, organization code, class and SMS count from the intent extras, runs
 * setupViews, then posts a request whose reply fills the students list, which is sorted and shown
 * through the adapter. Ticks from the adapter and the language choice both come back through
 * onResult: ticks rebuild selectedStudents and keep the select-all flag in step, while the
 * language picks an endpoint URL and starts sendMessage. sendMessage builds either a whole-class
 * request or one listing the chosen student codes and numbers, and sendSms posts it.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.StudentSortComparator
import com.britera.sucworld.models.ClassDetails
import com.britera.sucworld.models.StudentInfo2
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.StudentSelectionAdapter
import com.britera.sucworld.views.customui.dialogs.LanguageSelectionDialog2
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections
import java.util.HashMap
import java.util.Objects

/**
 * Screen that lists the students of one class, lets the user tick some of them or use select-all,
 * then asks for a language and sends the composed message. As the LoadListener it gets the
 * language choice and each toggled student in onResult, and a dialog's OK in onOkClicked.
 */
class SaSmsOrNotificationStudentSelectionView : AppCompatActivity(), LoadListener {
    /**
     * Created in setupViews; shown before each POST and dismissed in the callback's finally block,
     * so it stays null if onCreate returned early.
     */
    private var progressDialog: Dialog? = null
    /**
     * When true, sendMessage sends to the whole class by ClassId and ignores selectedStudents;
     * onResult sets it back to false on any untick and to true once every student is ticked.
     */
    private var selectAll: Boolean = false
    private var composedMessage: String? = null
    private var organizationCode: String? = null
    private var selectedClass: ClassDetails? = null
    private var studentsAdapter: StudentSelectionAdapter? = null
    /**
     * Holds the SMS endpoint URL chosen in onResult from the language dialog, not a language code;
     * sendSms posts to it.
     */
    private var languageCode: String? = null
    /**
     * Set in setupViews, so requestStudentList must only run after setupViews or the URL would be
     * null.
     */
    private var urlConfig: ApiEndpoints? = null
    /**
     * Read from the ComposedSMSCount extra and sent unchanged as SMSChar150 in both send requests.
     */
    private var composedSmsCount: Int = 0

    /**
     * Every student loaded for the class, in sorted order; the adapter shows this list and
     * onResult replaces entries in it as they are toggled.
     */
    private val students = ArrayList<StudentInfo2>()
    /**
     * Only filled by onResult for individual ticks; the select-all path leaves it empty and relies
     * on the selectAll flag instead.
     */
    private val selectedStudents = ArrayList<StudentInfo2>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_sms_or_notification_students_selection_view)
        DebugLog.logInfo("Activity", "SaSmsOrNotificationStudentSelectionView")

        //read intent values
        val startIntent = intent
        val intentExtras = startIntent.extras
        if (intentExtras != null) {
            composedMessage = intentExtras.getString("ComposedMessage")
            organizationCode = intentExtras.getString("OrganizationCode")
            selectedClass = intentExtras.get("SelectedClass") as ClassDetails
            intentExtras.getInt("AvailableSMS")
            composedSmsCount = intentExtras.getInt("ComposedSMSCount")

        }

        // Without a class there is nothing to load, so the screen stays blank and setupViews never
        // runs.
        if (selectedClass == null) {
            return
        }
        // Must come before the request, because it creates the progress dialog and the endpoint
        // configuration that requestStudentList reads.
        setupViews()

        if (NetworkUtils.isNetworkAvailable(this)) {
            val jsonObject = JSONObject()
            val jsonArray = JSONArray()
            try {
                jsonObject.put("SCHOOLCode", organizationCode)
                jsonObject.put("ClassId", selectedClass?.id)
                jsonArray.put(jsonObject)
                // The request wraps the one-element array, as a string, under the key StuOC, and
                // the map's text form is turned back into a JSONObject for posting.
                val nameValuePairs = HashMap<String, String>()
                nameValuePairs["StuOC"] = jsonArray.toString()
                requestStudentList(JSONObject(nameValuePairs.toString()))
            } catch (e: Exception) {
                showDialogMessage(e.message)
            }

        } else {
            showDialogMessage(getString(R.string.internet_fail))
        }
    }

    /**
     * Posts the school code and class id, then on a JSONObject reply unwraps
     * GetStudentDetailsByOCResult through CommonUtils.parseStatusResponse; a String reply is
     * treated as an error message and shown in a dialog whose OK closes the screen.
     */
    private fun requestStudentList(params: JSONObject) {
        val url = urlConfig?.studentDetailsByOcUrl
        DebugLog.logInfo("get Students list URL ", url)
        DebugLog.logInfo("get Students list request ", params.toString())

        val requestService = DelegatingNetworkService(
            NetworkServiceImpl.create()
        )
        progressDialog?.show()
        requestService.requestPost(this, url, params) { result ->
            try {
                when (result) {
                    is JSONObject -> {
                        DebugLog.logInfo("get Students list response", result.toString())
                        val response = result.optString(
                            "GetStudentDetailsByOCResult",
                            ""
                        )
                        val parseResult = CommonUtils.parseStatusResponse(this, response)
                        // Only a "success" status carries data; any other status falls through to
                        // sortAndRefreshList with nothing added, which shows the empty state if no
                        // students were loaded.
                        if (parseResult.key == "success") {
                            val jsonData = parseResult.value as String
                            if (!TextUtils.isEmpty(jsonData)) {
                                for (studentInfo in com.google.gson.Gson().fromJson(
                                    jsonData,
                                    Array<StudentInfo2>::class.java
                                )) {
                                    // Every student starts unticked so select-all and
                                    // selectedStudents begin from a consistent state.
                                    studentInfo.checked = false
                                    students.add(studentInfo)
                                }
                            }
                        }
                        sortAndRefreshList()
                    }

                    is String -> {
                        DebugLog.logDebug("get Students list Response error", result)
                        showDialogMessage(result)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get Students list Response Exception", e.message)
                showDialogMessage(e.message)
            } finally {
                // Runs after success, error and exceptions alike, so the loading dialog never
                // stays on screen.
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Hides the list, header, divider line and send button so nothing can be selected or sent when
     * the class has no students.
     */
    private fun showEmptyState() {
        val studentsListView = findViewById<RecyclerView>(ViewIds.studentsListView)
        studentsListView.visibility = View.GONE
        val emptyStateTextView = findViewById<TextView>(ViewIds.noStudentsAvailableField)
        emptyStateTextView.visibility = View.VISIBLE
        val topHeaderField = findViewById<LinearLayout>(ViewIds.topHeaderField)
        topHeaderField.visibility = View.GONE
        val lineField = findViewById<View>(ViewIds.line)
        lineField.visibility = View.GONE
        val bottomContainer = findViewById<Button>(ViewIds.sendMessageBtnField)
        bottomContainer.visibility = View.GONE
    }

    private fun setupViews() {
        val studentsList = findViewById<RecyclerView>(ViewIds.studentsListView)
        val itemAnimator = DefaultItemAnimator()
        studentsList.itemAnimator = itemAnimator
        val decoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        decoration.setDrawable(
            Objects.requireNonNull<Drawable>(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.recycler_decoration_divider
                )
            )
        )
        findViewById<RecyclerView>(ViewIds.studentsListView).addItemDecoration(decoration)

        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        urlConfig = ApiEndpoints.getInstance(this)


        val selectAllCheckbox = findViewById<ImageView>(ViewIds.selectAllCheckboxField)
        // Toggles the flag and the icon together; turning it off also clears selectedStudents, so
        // individually ticked students are dropped as well.
        selectAllCheckbox.setOnClickListener {
            selectAll = !selectAll
            if (selectAll) {
                findViewById<ImageView>(ViewIds.selectAllCheckboxField).setImageResource(
                    R.drawable.checkbox_on_background
                )
            } else {
                selectedStudents.clear()
                findViewById<ImageView>(ViewIds.selectAllCheckboxField).setImageResource(
                    R.drawable.checkbox_off_background
                )
            }

            //set student info checked status
            setAllStudentsChecked(selectAll)
        }

        val sendMessageBtn = findViewById<Button>(ViewIds.sendMessageBtnField)
        sendMessageBtn.setOnClickListener { showLanguageDialog() }

        studentsAdapter = StudentSelectionAdapter(this, students, this)
        findViewById<RecyclerView>(ViewIds.studentsListView).adapter = studentsAdapter

    }

    /**
     * Sets the same checked value on every loaded student and redraws the whole list;
     * selectedStudents is not touched here.
     */
    private fun setAllStudentsChecked(
        selectAll: Boolean
    ) {
        //set student info checked status
        val size = students.size
        for (i in 0 until size) {
            val studentInfo = students[i]
            studentInfo.checked = selectAll
            students[i] = studentInfo
        }
        studentsAdapter?.notifyDataSetChanged()
    }

    /**
     * The dialog reports the chosen language back through onResult with a String, which then
     * triggers sendMessage.
     */
    private fun showLanguageDialog(){
        val dialogFragment = LanguageSelectionDialog2.newInstance()
        dialogFragment.setListener(this)
        dialogFragment.show(fragmentManager, "Show Language")
    }

    /**
     * Posts the built request to the URL stored in languageCode; success shows an OK dialog whose
     * button finishes the screen, while failures only show an alert and keep the screen open for
     * another try.
     */
    private fun sendSms(params: JSONObject) {
        DebugLog.logInfo("Organization Send SMS URL ", languageCode)
        DebugLog.logInfo("Organization Send Sms request ", params.toString())

        val requestService = DelegatingNetworkService(
            NetworkServiceImpl.create()
        )
        progressDialog?.show()
        requestService.requestPost(this, languageCode, params) { result ->
            try {
                when (result) {
                    is JSONObject -> {
                        DebugLog.logInfo("Organization Send Sms response", result.toString())

                        // The reply key depends on which endpoint answered, so the all-languages
                        // key is used when present and SMS999Result otherwise; if neither exists
                        // getString throws and the catch shows the exception message.
                        val resultKey = if (result.has("SMS999AllLanguagesResult"))
                            "SMS999AllLanguagesResult"
                        else
                            "SMS999Result"
                        if (result.getString(resultKey) == "success") {
                            showSmsSentMessage()
                        } else {
                            showAlert(getString(R.string.please_try_after_some_time))
                        }
                    }

                    is String -> {
                        DebugLog.logDebug("Organization Send Sms Response error", result)
                        showAlert(result)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("Organization Send Sms Response Exception", e.message)
                showAlert(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }


    /**
     * Each branch returns right after handing the request to sendSms, so the showAlert at the end
     * is only reached with an error message from no network, no selection or a JSON failure.
     */
    private fun sendMessage() {
        var errorMessage: String? = null
        if (selectAll) {
            if (!NetworkUtils.isNetworkAvailable(this)) {
                errorMessage = getString(R.string.internet_fail)
            } else {
                val jsonObject = JSONObject()
                try {
                    jsonObject.put("SmsText", composedMessage)
                    jsonObject.put("OrganisationCode", organizationCode)
                    // A whole-class send leaves the student codes and contact numbers empty and
                    // identifies recipients by ClassId alone.
                    jsonObject.put("StudentCode", "")
                    jsonObject.put("ClassId", selectedClass?.id)
                    jsonObject.put("ContactNo", "")
                    jsonObject.put("MClass", "")
                    jsonObject.put("SMSChar150", composedSmsCount)
                    val jsonArray = JSONArray()
                    jsonArray.put(jsonObject)
                    val nameValuePairs = HashMap<String, String>()
                    nameValuePairs["StuApp"] = jsonArray.toString()
                    sendSms(JSONObject(nameValuePairs.toString()))
                    return
                } catch (e: Exception) {
                    errorMessage = e.message
                }
            }
        } else {
            if (selectedStudents.isEmpty()) {
                errorMessage = getString(R.string.please_select_atleast_one_student)
            } else {
                var studentsContactNumbers = StringBuilder()
                var studentsList = ""
                //separate the selected students contact numbers and student codes
                for (studentInfo in selectedStudents) {
                    // The first student with a non-empty code seeds both lists; students without a
                    // code are skipped entirely, so codes and numbers stay aligned. For codes A1,
                    // empty and B2 with numbers 111, 222 and 333, this yields StudentCode "A1,B2"
                    // and ContactNo "111,333".
                    if (TextUtils.isEmpty(studentsList)) {
                        if (!TextUtils.isEmpty(studentInfo.studentCode)) {
                            studentsContactNumbers = StringBuilder(studentInfo.contactNo)
                            studentsList = studentInfo.studentCode
                        }
                    } else {
                        if (!TextUtils.isEmpty(studentInfo.studentCode)) {
                            studentsContactNumbers.append(",")
                            studentsContactNumbers.append(studentInfo.contactNo)
                            studentsList += "," + studentInfo.studentCode
                        }
                    }
                }
                // The network check comes after building the lists, so an empty selection is
                // reported before a missing connection.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    errorMessage = getString(R.string.internet_fail)
                } else {
                    try {
                        val jsonObject = JSONObject()
                        jsonObject.put("SmsText", composedMessage)
                        jsonObject.put("OrganisationCode", organizationCode)
                        jsonObject.put("StudentCode", studentsList)
                        jsonObject.put("ClassId", selectedClass?.id)
                        jsonObject.put("ContactNo", studentsContactNumbers.toString())
                        jsonObject.put("MClass", "")
                        jsonObject.put("SMSChar150", composedSmsCount)
                        val jsonArray = JSONArray()
                        jsonArray.put(jsonObject)
                        val nameValuePairs = HashMap<String, String>()
                        nameValuePairs["StuApp"] = jsonArray.toString()
                        // the request for individually selected students is logged and sent
                        val request = JSONObject(nameValuePairs.toString())
                        DebugLog.logInfo("selected students : ", request.toString())
                        sendSms(request)
                        return
                    } catch (e: Exception) {
                        errorMessage = e.message
                    }

                }
            }
        }
        showAlert(errorMessage)
    }

    /**
     * Sorts with StudentSortComparator(0) before handing the list to the adapter; an empty list
     * switches to the empty-state layout instead.
     */
    private fun sortAndRefreshList() {
        if (!students.isEmpty()) {
            Collections.sort(students, StudentSortComparator(0))
            studentsAdapter?.updateData(students)
            studentsAdapter?.notifyDataSetChanged()
        } else {
            showEmptyState()
        }

    }

    /**
     * Skipped while the activity is finishing; passing this activity as the listener means OK
     * closes the screen.
     */
    private fun showDialogMessage(message: String?) {
        if (!isFinishing) {
            // This activity is the dialog listener, so pressing OK calls onOkClicked and closes the
            // screen, even for errors.
            DialogUtils.showOkDialog(this, message, this)
        }
    }

    /**
     * Unlike showDialogMessage, this alert has no listener, so dismissing it leaves the screen
     * open.
     */
    private fun showAlert(message: String?) {
        if (!isFinishing)
            DialogUtils.showAlert(this, message)
    }

    //On Onused ok button calling callback method

    override fun onOkClicked() {
        // Reached from every OK dialog shown with this activity as listener, including load errors
        // and the sent confirmation.
        finish()
    }

    private fun showSmsSentMessage() {
        if (!isFinishing)
            DialogUtils.showOkDialog(
                this,
                getString(R.string.sms_submitted_successfully),
                this
            )

    }

    /**
     * Receives two kinds of results: a String from the language dialog, which selects an endpoint
     * and sends, and a StudentInfo2 from the adapter when a row is toggled.
     */
    override fun onResult(resultData: Any) {

        if (resultData is String) {
            // An empty choice, or anything other than "regional_language" compared without case,
            // falls back to the standard SMS URL.
            languageCode = if (TextUtils.isEmpty(resultData)) {
                urlConfig?.sms999Url
            } else {
                if (
                    resultData.equals("regional_language", ignoreCase = true)
                ) {
                    urlConfig?.sms999AllLanguagesUrl
                } else {
                    urlConfig?.sms999Url
                }
            }
            sendMessage()
        } else if (resultData is StudentInfo2) {
            val studentInfo = resultData
            // Unticking any student means not all are selected, so the select-all flag and icon
            // are switched off at once.
            if (!studentInfo.checked) {
                selectAll = false
                findViewById<ImageView>(
                    ViewIds.selectAllCheckboxField
                )
                    .setImageResource(R.drawable.checkbox_off_background)
            }

            //replace the student info with updated data
            val size = students.size
            for (index in 0 until size) {
                // Matches on student code ignoring case and replaces every matching entry with the
                // toggled object.
                if (students[index].studentCode.equals(studentInfo.studentCode, ignoreCase = true))
                    students[index] = resultData
            }

            // The selection is rebuilt from scratch from the checked flags, so it never holds
            // duplicates or stale entries.
            selectedStudents.clear()
            //group the selected students
            val listSize = students.size
            for (index in 0 until listSize) {
                val studentDetails = students[index]
                if (studentDetails.checked) {
                    selectedStudents.add(studentDetails)
                }
            }

            // When the last unticked student is ticked, for example 3 of 3 checked, the screen
            // switches to select-all mode and will send to the whole class.
            if (selectedStudents.size == students.size) {
                selectAll = true
                findViewById<ImageView>(
                    ViewIds.selectAllCheckboxField
                )
                    .setImageResource(R.drawable.checkbox_on_background)
            }

        }
    }
}
