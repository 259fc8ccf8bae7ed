/*
 * Lets the user pick a class and a subject, then opens SaOnlineClassesTwoView with the
 * online-examinations flag set. onCreate reads the intent extras, wires the spinners and buttons,
 * and posts the class request. The class response fills the class spinner, and only then is the
 * subject request chained. Each spinner listener stores the current pick in selectedClass or
 * selectedSubject, and submitSelected needs both of them. Failures go through showError, which
 * passes this activity as the dialog listener, and its onOkClicked finishes the screen.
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

class SaOnlineExaminationsOneView : AppCompatActivity(), LoadListener {

    /**
     * Set in setupViews, which runs before any request, so the later fetch methods can read the
     * endpoint URLs from it.
     */
    private var appConfig: ApiEndpoints? = null
    private var progressDialog: Dialog? = null
    /**
     * These four values come from the launching intent and stay null if its extras are missing.
     * Three of them are forwarded unchanged to the next screen.
     */
    private var uniqueCode: String? = null
    private var organizationCode: String? = null
    private var roleId: String? = null
    private var organizationName: String? = null
    /**
     * Appended to by populateClassSpinner and handed to the class spinner's adapter, so it holds
     * only the classes that passed the role filter.
     */
    private val classList: MutableList<ClassDetails> = mutableListOf()
    /**
     * Filled only by fetchSubjectsList, and its emptiness decides whether populateSubjectSpinner
     * shows an error.
     */
    private val subjectList: MutableList<SubjectItem> = mutableListOf()
    /**
     * Stays null until the class spinner reports a ClassDetails selection, and submitSelected
     * refuses to continue while either pick is null.
     */
    private var selectedClass: ClassDetails? = null
    private var selectedSubject: SubjectItem? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_online_examinations_one_view)
        // Missing extras leave organizationCode null. JSONObject.put with a null value removes the
        // key, so the request then goes out without OrganizationCode.
        intent.extras?.let {
            organizationCode = it.getString("OrganizationCode")
            uniqueCode = it.getString("UniqueCode")
            roleId = it.getString("role_id")
            organizationName = it.getString("OrganizationName")
        }
        DebugLog.logInfo("Activity", "SaOnlineExaminationsOneView")
        setupViews()
        // The if-expression yields an error message. The success path returns from onCreate early,
        // so showError runs only for an offline device or a build failure.
        val errorMessage: String? = if (NetworkUtils.isNetworkAvailable(this)) {
            val mainRequestObject = JSONObject() //{Mode:GetClassTeachersList,OrganizationCode:...}
            val childRequestObject = JSONArray()
            try {
                mainRequestObject.put("Mode", "GetClassTeachersList")
                mainRequestObject.put("OrganizationCode", organizationCode)
                childRequestObject.put(mainRequestObject)
                // HashMap.toString gives text such as
                // {StaffClassMapping=[{"Mode":"GetClassTeachersList","OrganizationCode":"X"}]}.
                // Android's lenient JSONObject parser accepts '=' as a key separator, so this
                // becomes an object with one array-valued key.
                val postDataMap: MutableMap<String, String> = HashMap()
                postDataMap["StaffClassMapping"] = childRequestObject.toString()
                fetchClassTeachers(JSONObject(postDataMap.toString()))
                return
            } catch (e: Exception) {
                // The exception's message becomes errorMessage and may itself be null.
                e.message
            }
        } else {
            getString(R.string.internet_fail)
        }
        showError(errorMessage)
    }

    private fun setupViews() {
        appConfig = ApiEndpoints.getInstance(this)
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        val classesSpinnerField = findViewById<Spinner>(ViewIds.classesSpinnerField)
        classesSpinnerField.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Reads the selection from the spinner rather than from position, and ignores any
                // item that is not a ClassDetails.
                val viewField = findViewById<Spinner>(ViewIds.classesSpinnerField)
                val itemSelected = viewField.selectedItem
                if (itemSelected is ClassDetails) {
                    selectedClass = itemSelected
                }
            }

            // Empty, so an earlier selection is kept rather than cleared.
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        val subjectsSpinnerField = findViewById<Spinner>(ViewIds.subjectsSpinnerField)
        subjectsSpinnerField.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val viewField = findViewById<Spinner>(ViewIds.subjectsSpinnerField)
                val itemSelected = viewField.selectedItem
                if (itemSelected is SubjectItem) {
                    selectedSubject = itemSelected
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        val submitBtnField = findViewById<Button>(ViewIds.submitBtnField)
        submitBtnField.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                submitSelected()
            }
        })
        val videoIconField = findViewById<ImageView>(ViewIds.videoIconBtnField)
        videoIconField.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                demoVideoSelected()
            }
        })
    }

    /**
     * Opens the video player screen. The only input is the VideoMode extra.
     */
    private fun demoVideoSelected() {
        val intent = Intent(this, VideoPlayingView::class.java)
        intent.putExtra("VideoMode", 101)
        startActivity(intent)
    }

    private fun submitSelected() {
        val selectedClass = selectedClass
        val selectedSubject = selectedSubject
        // The locals capture the fields once, so the null checks smart-cast them. If either pick
        // is missing, an alert is shown and the screen stays open, unlike showError.
        if ((selectedClass != null) && (selectedSubject != null)) {
            val intent = Intent(this, SaOnlineClassesTwoView::class.java)
            intent.putExtra("UniqueCode", uniqueCode)
            intent.putExtra("OrganizationCode", organizationCode)
            // putExtra accepts these objects only through its Serializable or Parcelable
            // overloads, so both model types must implement one of them.
            intent.putExtra("SelectedClassDetails", selectedClass)
            intent.putExtra("SubjectDetails", selectedSubject)
            intent.putExtra("role_id", roleId)
            intent.putExtra("IsOnlineExaminations", true)
            intent.putExtra("OrganizationName", organizationName)
            startActivity(intent)
        } else {
            showAlert(getString(R.string.no_information_available))
        }
    }

    /**
     * Posts the class request and handles the reply on callback. On success it hands the parsed
     * list to populateClassSpinner, which starts the subject request.
     */
    private fun fetchClassTeachers(requestBodyJsonObject: JSONObject) {
        val url = appConfig?.staffClassMappingUrl
        DebugLog.logInfo("get classes list request url ", url)
        DebugLog.logInfo("get classes list request ", requestBodyJsonObject.toString())
        // Each call builds a fresh service. The progress dialog is shown before the post and
        // dismissed in the finally block, whichever branch runs.
        DelegatingNetworkService(NetworkServiceImpl.create()).also {
            progressDialog?.show()
            // The callback receives either a JSONObject response or a String error message. Any
            // other type falls through the when and only dismisses the dialog.
            it.requestPost(this, url, requestBodyJsonObject) {
                try {
                    when (it) {
                        is JSONObject -> {
                            DebugLog.logInfo("get classes list response", it.toString())
                            val jsonObject = it
                            val responseJsonObject =
                                jsonObject.optString("StaffClassMappingResult")
                            val response =
                                CommonUtils.parseStatusResponse(this, responseJsonObject)
                            if (response.key == "success") {
                                // A value that is not a String throws ClassCastException, which
                                // the catch below turns into an error dialog.
                                val classResponse: String = response.value as String
                                if (!TextUtils.isEmpty(classResponse)) {
                                    val classDetailsList: Array<ClassDetails> =
                                        Gson().fromJson(
                                            classResponse,
                                            Array<ClassDetails>::class.java
                                        )
                                    populateClassSpinner(classDetailsList.asList())
                                } else {
                                    showError(getString(R.string.no_classes_found))
                                }
                            } else {
                                showError(getString(R.string.no_classes_found))
                            }
                        }
                        is String -> {
                            DebugLog.logDebug("get classes list response error", it)
                            showError(it)
                        }
                    }
                } catch (e: Exception) {
                    DebugLog.logDebug("get classes list response exception", e.message)
                    showError(e.message)
                } finally {
                    progressDialog?.dismiss()
                }
            }
        }
    }

    /**
     * Same request shape as the class request, but under the TOPICM key and with OrganisationId,
     * spelled with an s.
     */
    private fun requestSubjectsForOrganisation() {
        var errorMessage: String? = null
        if (NetworkUtils.isNetworkAvailable(this)) {
            val mainRequestObject = JSONObject()
            val childRequestObject = JSONArray()
            try {
                mainRequestObject.put("OrganisationId", organizationCode)
                childRequestObject.put(mainRequestObject)
                val postDataMap = HashMap<String, String>()
                postDataMap["TOPICM"] = childRequestObject.toString()
                fetchSubjectsList(JSONObject(postDataMap.toString()))
                return
            } catch (e: Exception) {
                errorMessage = e.message
            }
        } else {
            errorMessage = getString(R.string.internet_fail)
        }
        showError(errorMessage)
    }

    /**
     * Unlike the class fetch, a non-success status or an empty payload shows no error here.
     * populateSubjectSpinner still runs and reports the empty list.
     */
    private fun fetchSubjectsList(requestBodyJsonObject: JSONObject) {
        val url = appConfig?.subjectByOcodeUrl
        DebugLog.logInfo("get subjects list request url ", url)
        DebugLog.logInfo("get subjects list request ", requestBodyJsonObject.toString())
        DelegatingNetworkService(NetworkServiceImpl.create()).also {
            progressDialog?.show()
            it.requestPost(this, url, requestBodyJsonObject) {
                try {
                    when (it) {
                        is JSONObject -> {
                            DebugLog.logInfo("get subjects list response", it.toString())
                            val jsonObject = it
                            val responseJsonObject =
                                jsonObject.optString("GetSubjectbyOCODEResult")
                            val response =
                                CommonUtils.parseStatusResponse(this, responseJsonObject)
                            if (response.key == "success") {
                                val subjectResponse: String = response.value as String
                                if (!TextUtils.isEmpty(subjectResponse)) {
                                    val subjectDetailsList: Array<SubjectItem> =
                                        Gson().fromJson(
                                            subjectResponse,
                                            Array<SubjectItem>::class.java
                                        )
                                    // Appends to subjectList instead of replacing it, and the
                                    // spinner adapter is built from that same list.
                                    subjectList.addAll(subjectDetailsList.asList())
                                }
                            }
                            populateSubjectSpinner()
                        }
                        is String -> {
                            DebugLog.logDebug("get subjects list response error", it)
                            showError(it)
                        }
                    }
                } catch (e: Exception) {
                    DebugLog.logDebug("get subjects list response exception", e.message)
                    showError(e.message)
                } finally {
                    progressDialog?.dismiss()
                }
            }
        }
    }

    /**
     * Runs only after a successful class response. Setting the adapter and then requesting
     * subjects keeps the two fetches strictly in order.
     */
    private fun populateClassSpinner(classDetailsList: List<ClassDetails>) {
        if (!classDetailsList.isNullOrEmpty()) {
            // role "14" only sees the classes whose staff ids hold its own code as a whole token
            if (roleId == "14") {
                // With an empty uniqueCode, role "14" adds nothing. The adapter is still set with
                // an empty list and the subject request still goes out.
                if (!TextUtils.isEmpty(uniqueCode)) {
                    for (classDetail: ClassDetails in classDetailsList) {
                        val staffId = classDetail.staffId
                        if (!TextUtils.isEmpty(staffId)) {
                            if (staffId?.let { CommonUtils.containsCode(it, uniqueCode.toString()) } == true) {
                                classList.add(classDetail)
                            }
                        }
                    }
                }
            } else {
                for (classDetail: ClassDetails in classDetailsList) {
                    classList.add(classDetail)
                }
            }
            val classesAdapter =
                TextArrayAdapter(this@SaOnlineExaminationsOneView, R.layout.custom_spinner_view, classList as MutableList<Any>)
            val classSpinner: Spinner = findViewById(ViewIds.classesSpinnerField)
            classSpinner.adapter = classesAdapter
            requestSubjectsForOrganisation()
        } else {
            showError(getString(R.string.no_classes_found))
        }
    }

    /**
     * Shows the error dialog when the list is empty, and that dialog's OK ends the activity
     * through onOkClicked.
     */
    private fun populateSubjectSpinner() {
        if (!subjectList.isEmpty()) {
            val subjectsAdapter =
                TextArrayAdapter(this@SaOnlineExaminationsOneView, R.layout.custom_spinner_view, subjectList as MutableList<Any>)
            val subjectsSpinner: Spinner = findViewById(ViewIds.subjectsSpinnerField)
            subjectsSpinner.adapter = subjectsAdapter
        } else {
            showError(
                getString(R.string.no_subjects_available)
            )
        }
    }

    /**
     * Reached through the listener passed in showError, so acknowledging any error dialog closes
     * this screen.
     */
    override fun onOkClicked() {
        finish()
    }

    /**
     * Left empty, so no result from the dialog listener is acted on.
     */
    override fun onResult(result: Any?) {
    }

    /**
     * The isFinishing check skips showing a dialog while the activity is closing, for example when
     * a network callback arrives late.
     */
    private fun showError(error: String?) {
        if (!this@SaOnlineExaminationsOneView.isFinishing) {
            DialogUtils.showOkDialog(this, error, this)
        }
    }

    /**
     * Unlike showError, no listener is passed here, so dismissing this alert does not finish the
     * activity.
     */
    private fun showAlert(error: String?) {
        if (!this@SaOnlineExaminationsOneView.isFinishing) {
            DialogUtils.showAlert(this, error)
        }
    }
}
