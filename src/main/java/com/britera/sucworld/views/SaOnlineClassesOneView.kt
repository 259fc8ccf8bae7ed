/*
 * Lets the user pick a class and a subject, then opens SaOnlineClassesTwoView with both choices
 * and the caller's extras. onCreate reads the intent extras and runs initViews, then posts the
 * class-teacher request. Its callback parses the result into ClassDetails and calls
 * populateClasses. That method filters the classes by role, fills the class spinner and only then
 * calls loadSubjects, so the subject request always comes after the class list is loaded. The
 * spinner listeners store the current choices in selectedClass and selectedSubject, and
 * submitSelected reads them. Failures go to an OK dialog whose listener is this activity.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.ClassDetails
import com.britera.sucworld.models.SubjectItem
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap

class SaOnlineClassesOneView : AppCompatActivity(), LoadListener {

    /**
     * Stays null until initViews runs. The requests read their URLs through ?., so a missing
     * config gives a null URL instead of throwing here.
     */
    private var appConfig: ApiEndpoints? = null
    /**
     * These four come from the launching intent and are passed unchanged to the next screen. They
     * stay null when the intent has no extras.
     */
    private var uniqueCode: String? = null
    private var organizationCode: String? = null
    /**
     * Created in initViews. Each request shows it, and the finally block of that request's
     * callback dismisses it.
     */
    private var progressDialog: Dialog? = null
    /**
     * Typed as Any so it can be handed to TextArrayAdapter. Entries are only ever appended to it.
     */
    private val classList = mutableListOf<Any>()
    private val subjectList = mutableListOf<Any>()
    private var roleId: String? = null
    /**
     * Set only by the spinner listeners. submitSelected refuses to continue while either one is
     * null.
     */
    private var selectedClass: ClassDetails? = null
    private var selectedSubject: SubjectItem? = null
    private var organizationName: String? = null

    /**
     * Called through the LoadListener passed to showOkDialog, so closing an error dialog closes
     * this screen.
     */
    override fun onOkClicked() {
        finish()
    }

    override fun onResult(result: Any?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_online_classes_one_view)
        val extras = this.intent.extras
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode")
            uniqueCode = extras.getString("UniqueCode")
            roleId = extras.getString("role_id")
            organizationName = extras.getString("OrganizationName")
        }
        DebugLog.logInfo("Activity", "SaOnlineClassesOneView")
        // Must run before the request, because requestClassTeachers reads appConfig and
        // progressDialog, which are set there.
        initViews()
        // Assigned in exactly one branch. The success path returns early, so displayError runs
        // only when the request could not be sent.
        val errorMsg: String?
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val jsonObj = JSONObject()
                val jsonArray = JSONArray()
                // If organizationCode is null, org.json's put removes the key instead of storing a
                // null. The body becomes
                // {"StaffClassMapping":[{"Mode":"GetClassTeachersList","OrganizationCode":"..."}]}.
                jsonObj.put("Mode", "GetClassTeachersList")
                jsonObj.put("OrganizationCode", organizationCode)
                jsonArray.put(jsonObj)
                val params: MutableMap<String, String> = HashMap()
                params["StaffClassMapping"] = jsonArray.toString()
                // The map's "{key=value}" text is parsed leniently into the request object
                val requestBody = JSONObject(params.toString())
                requestClassTeachers(requestBody)
                return
            } catch (ex: Exception) {
                errorMsg = ex.message
            }
        } else errorMsg = getString(R.string.internet_fail)
        displayError(errorMsg)
    }

    private fun requestClassTeachers(requestBody: JSONObject) {

        val requestUrl = appConfig?.staffClassMappingUrl
        DebugLog.logInfo("get classes list request url ", requestUrl)
        DebugLog.logInfo("get classes list request ", requestBody.toString())
        val networkService = NetworkServiceImpl.create()
        val service = DelegatingNetworkService(networkService)
        // Shown before the call. It is dismissed only in the callback's finally block.
        progressDialog?.show()
        // The callback receives a JSONObject on success or a String error message. Any other type
        // skips both branches and only dismisses the dialog.
        service.requestPost(this, requestUrl, requestBody)
        { response ->
            run {
                try {
                    if (response is JSONObject) {
                        DebugLog.logInfo("get classes list response", response.toString())
                        // optString gives an empty string when the key is missing, so a malformed
                        // reply still reaches parseStatusResponse.
                        val data = response.optString("StaffClassMappingResult")
                        val status = CommonUtils.parseStatusResponse(this, data)
                        if (status.key == "success") {
                            // A non-String value throws ClassCastException here. The catch below
                            // shows its message.
                            val listJson = status.value as String
                            if (!TextUtils.isEmpty(listJson)) {
                                val classes: Array<ClassDetails> =
                                    Gson().fromJson(listJson,
                                        Array<ClassDetails>::class.java)
                                // Continues the chain. populateClasses triggers the subject
                                // request.
                                populateClasses(classes.toList())
                            } else displayError(getString(R.string.no_classes_found))
                        } else displayError(getString(R.string.no_classes_found))
                    } else if (response is String) {
                        DebugLog.logDebug("get classes list response error", response)
                        displayError(response)
                    }
                } catch (ex: Exception) {
                    DebugLog.logDebug("get classes list response exception", ex.message)
                    displayError(ex.message)
                } finally {
                    progressDialog?.dismiss()
                }
            }
        }
    }

    /**
     * Called only from populateClasses, after the class spinner has its adapter.
     */
    private fun loadSubjects() {
        val errorMsg: String?
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val jsonObj = JSONObject()
                val jsonArray = JSONArray()
                // Sent body: {"TOPICM":[{"OrganisationId":"..."}]}. The organization code fills
                // this field.
                jsonObj.put("OrganisationId", organizationCode)
                jsonArray.put(jsonObj)
                val params: MutableMap<String, String> = HashMap()
                params["TOPICM"] = jsonArray.toString()
                val requestBody = JSONObject(params.toString())
                requestSubjects(requestBody)
                return
            } catch (ex: Exception) {
                errorMsg = ex.message
            }
        } else errorMsg = getString(R.string.internet_fail)
        displayError(errorMsg)
    }

    private fun requestSubjects(requestBody: JSONObject) {

        val requestUrl = appConfig?.subjectByOcodeUrl
        DebugLog.logInfo("get subjects list request url ", requestUrl)
        DebugLog.logInfo("get subjects list request ", requestBody.toString())
        val networkService = NetworkServiceImpl.create()
        val service = DelegatingNetworkService(networkService)
        progressDialog?.show()
        service.requestPost(this, requestUrl, requestBody)
        { response ->
            run {
                try {
                    if (response is JSONObject) {
                        DebugLog.logInfo("get subjects list response", response.toString())
                        val data = response.optString("GetSubjectbyOCODEResult")
                        val status = CommonUtils.parseStatusResponse(this, data)
                        // Unlike the class request, a failed status or an empty list is not
                        // reported here. It falls through to populateSubjects, which shows the
                        // no-subjects error while the list is empty.
                        if (status.key == "success") {
                            val listJson = status.value as String
                            if (!TextUtils.isEmpty(listJson)) {
                                val subjects: Array<SubjectItem> =
                                    Gson().fromJson(listJson,
                                        Array<SubjectItem>::class.java)
                                // Appends to the list. Nothing clears it first.
                                subjectList.addAll(subjects.toList())
                            }
                        }
                        populateSubjects()
                    } else if (response is String) {
                        DebugLog.logDebug("get subjects list response error", response)
                        displayError(response)
                    }
                } catch (ex: Exception) {
                    DebugLog.logDebug("get subjects list response exception", ex.message)
                    displayError(ex.message)
                } finally {
                    // Runs on every outcome, including exceptions, so the loading dialog never
                    // stays up.
                    progressDialog?.dismiss()
                }
            }
        }
    }

    private fun initViews() {
        appConfig = ApiEndpoints.getInstance(this)
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        val classSpinner = findViewById<Spinner>(ViewIds.classesSpinnerField)
        // Android fires onItemSelected for the first item once an adapter is set, so the first
        // class normally becomes selectedClass without a touch.
        classSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long,
            ) {
                val spinner = findViewById<Spinner>(ViewIds.classesSpinnerField)
                val classDetails = spinner.selectedItem
                // Reads the spinner's selectedItem instead of indexing classList by position.
                // Items that are not ClassDetails leave the earlier choice in place.
                if (classDetails is ClassDetails) selectedClass = classDetails
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        val subjectSpinner = findViewById<Spinner>(ViewIds.subjectsSpinnerField)
        subjectSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long,
            ) {
                val spinner = findViewById<Spinner>(ViewIds.subjectsSpinnerField)
                val subjectDetails = spinner.selectedItem
                // Same pattern as the class spinner. Only a SubjectItem replaces selectedSubject.
                if (subjectDetails is SubjectItem) selectedSubject = subjectDetails
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        val submitBtn = findViewById<Button>(ViewIds.submitBtnField)
        submitBtn.setOnClickListener {
            submitSelected()
        }
        val videoIcon = findViewById<ImageView>(ViewIds.videoIconBtnField)
        videoIcon.setOnClickListener {
            demoVideoSelected()
        }
    }

    private fun populateClasses(classes: List<ClassDetails>) {
        // Covers an empty reply array. The "no classes" error then closes the screen through
        // onOkClicked.
        if (!classes.isNullOrEmpty()) {
            // For role "14" with an empty uniqueCode, classList stays empty. The empty spinner is
            // still installed and subjects still load, with no error shown.
            if (roleId == "14") {
                // Only classes whose staff id holds the unique code are offered
                if (!uniqueCode.isNullOrEmpty()) {
                    classes.forEach { classDetails ->
                        val staffId = classDetails.staffId
                        // Whole-token match: a unique code "12" does not match staff ids like
                        // "112" or "120".
                        if (!TextUtils.isEmpty(staffId) && CommonUtils.containsCode(staffId.orEmpty(),
                                uniqueCode.toString())
                        ) classList.add(classDetails)
                    }
                }
            } else classes.forEach {
                // Any other role gets every returned class without filtering.
                classList.add(it)
            }
            // The adapter wraps classList itself, not a copy.
            val classAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, classList)
            val classesSpinner = findViewById<Spinner>(ViewIds.classesSpinnerField)
            classesSpinner.adapter = classAdapter
            loadSubjects()
        } else displayError(getString(R.string.no_classes_found))
    }

    private fun populateSubjects() {
        // An empty list shows an error whose OK button finishes the activity.
        if (!subjectList.isNullOrEmpty()) {
            val subjectAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, subjectList)
            val subjectsSpinner = findViewById<Spinner>(ViewIds.subjectsSpinnerField)
            subjectsSpinner.adapter = subjectAdapter
        } else displayError(getString(R.string.no_subjects_available))
    }

    private fun displayError(errorMessage: String?) {
        // Network callbacks can arrive after the activity starts closing. This guard skips the
        // dialog in that case.
        if (!isFinishing)
            DialogUtils.showOkDialog(this, errorMessage, this)
    }

    /**
     * Unlike displayError, no listener is passed, so dismissing this alert keeps the screen open.
     */
    private fun showInfoMessage(message: String?) {
        if (!isFinishing)
            DialogUtils.showAlert(this, message)
    }

    private fun submitSelected() {
        // Blocks navigation until both spinners have produced a selection.
        if (selectedClass == null || selectedSubject == null)
            showInfoMessage(getString(R.string.no_information_available))
        else {
            val data = Intent(this, SaOnlineClassesTwoView::class.java)
            data.apply {
                putExtra("UniqueCode", uniqueCode)
                putExtra("OrganizationCode", organizationCode)
                // This putExtra overload compiles only if ClassDetails and SubjectItem are
                // Serializable or Parcelable.
                putExtra("SelectedClassDetails", selectedClass)
                putExtra("SubjectDetails", selectedSubject)
                putExtra("role_id", roleId)
                putExtra("OrganizationName", organizationName)
            }
            startActivity(data)
        }
    }

    private fun demoVideoSelected() {
        val data = Intent(this, VideoPlayingView::class.java)
        // The player reads this "VideoMode" extra to decide what to show.
        data.putExtra("VideoMode", 100)
        startActivity(data)
    }
}
