/*
 * Lets a user pick a class and an exam type from two spinners, then loads the subject schedule for
 * that pair and opens the second hall ticket screen. Startup runs as a chain: onCreate posts a
 * class request, its callback fills the class spinner through populateClasses, and populateClasses
 * then requests exam types for the exam spinner. The spinner listeners keep selectedClassId and
 * selectedExamId up to date. The submit button posts both ids to fetch SubjectSchedule entries,
 * which go to SaGenerateHallTicketTwoView as extras. All requests share one progress dialog and
 * one ApiEndpoints instance created in initViews.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.ClassDetails
import com.britera.sucworld.models.ExamType
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.SubjectSchedule
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.britera.sucworld.ViewIds
import android.widget.Spinner
import android.widget.Button
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONObject

class SaGenerateHallTicketOneView : AppCompatActivity(), LoadListener {

    /**
     * Stays null until initViews runs, and each request reads its URL through it with a safe call.
     */
    private var apiConfig: ApiEndpoints? = null
    /**
     * Compared against "14" in populateClasses to decide whether classes are filtered by
     * uniqueCode.
     */
    private var roleId: String? = null
    /**
     * Used both as the staff filter token for role 14 and as an extra forwarded to the next
     * screen.
     */
    private var uniqueCode: String? = null
    private var organizationCode: String? = null
    private var progressDialog: Dialog? = null
    /**
     * This activity passes itself as the listener in showAlert, so confirming any alert raised
     * through showAlert closes the screen.
     */
    override fun onOkClicked() {
        finish()
    }
    override fun onResult(data: Any?) {}
    /**
     * Typed as Any so it can go straight into TextArrayAdapter. Only populateClasses appends to
     * it, and nothing clears it.
     */
    private val classItems: MutableList<Any> = ArrayList()
    private val examItems: MutableList<Any> = ArrayList()
    /**
     * -1 means nothing is chosen yet. submitSelected refuses to send a request while either id is
     * still -1.
     */
    private var selectedClassId: Int = -1
    private var selectedExamId: Int = -1
    private var examsAdapter: TextArrayAdapter? = null
    /**
     * Filled from the subject response and passed whole to the next screen. requestExamSubjects
     * clears it first, so a second submit does not stack onto the first result.
     */
    private val examSubjects: MutableList<SubjectSchedule> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.generate_hall_tickets_one_view)
        // With no extras, all three codes stay null, and org.json put drops a key whose value is
        // null, so OrganizationCode would be left out of the request.
        val extras = intent.extras
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode")
            roleId = extras.getString("role_id")
            uniqueCode = extras.getString("UniqueCode")
            val organizationName = extras.getString("OrganizationName")
        }
        DebugLog.logInfo("Activity", "SaGenerateHallTicketOneView")

        // Must come before any request, since the URLs and the progress dialog are created there.
        initViews()
        if (NetworkUtils.isNetworkAvailable(this)) {
            val jsonObject = JSONObject()
            val jsonArray = JSONArray()
            try {
                jsonObject.put("Mode", "GetClassTeachersList")
                jsonObject.put("OrganizationCode", organizationCode)
                jsonArray.put(jsonObject)
                val param: HashMap<String, String> = HashMap()
                param.put("StaffClassMapping", jsonArray.toString())
                // HashMap.toString gives text like {StaffClassMapping=[{...}]}. org.json accepts
                // '=' as a key separator, so the array string becomes a nested JSON array rather
                // than a quoted string.
                requestClassList(JSONObject(param.toString()))
            } catch (ex: Exception) {
                // Errors here go through showAlert, whose OK closes the screen, because there is
                // nothing useful to show without classes.
                showAlert(ex.message)
            }

        } else {
            showAlert(this.getString(R.string.internet_fail))
        }

    }

    /**
     * Initialize gui components with its default behavior
     */
    private fun initViews() {
        apiConfig = ApiEndpoints.getInstance(this)
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        // Reads the spinner's selected item instead of indexing classItems, and ignores any item
        // that is not a ClassDetails.
        findViewById<Spinner>(ViewIds.classesSpinnerField).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val selectedObject = findViewById<Spinner>(ViewIds.classesSpinnerField).selectedItem
                if (selectedObject is ClassDetails) {
                    val value = selectedObject
                    selectedClassId = value.classId
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        findViewById<Spinner>(ViewIds.examsSpinnerField).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                val selectedObject = findViewById<Spinner>(ViewIds.examsSpinnerField).selectedItem
                if (selectedObject is ExamType) {
                    val value = selectedObject
                    selectedExamId = value.id
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // The adapter is bound once to the examItems list, and later loads refresh it through
        // setItems with that same list.
        examsAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, examItems)
        findViewById<Spinner>(ViewIds.examsSpinnerField).adapter = examsAdapter
        findViewById<Button>(ViewIds.submitBtnField).setOnClickListener {
            submitSelected()
        }
    }

    /**
     * Clears the chosen exam as well as the items, so an exam id from an earlier list can never be
     * submitted.
     */
    private fun resetExamList() {
        selectedExamId = -1
        examItems.clear()
        examsAdapter?.setItems(examItems)
        examsAdapter?.notifyDataSetChanged()
    }

    /**
     * For example, class 5 with exam 2 sends Mode GetExamSubjectDetails, ClassId 5 and ExamTypeId
     * 2, while class 5 with exam -1 stops at the no-exams message.
     */
    private fun submitSelected() {
        if (selectedClassId == -1) {
            showToast(this.getString(R.string.no_classes_found))
            return
        }
        if (selectedExamId == -1) {
            showToast(this.getString(R.string.no_exams_available))
            return
        } else {
            // Failures from here on are reported through showToast, which leaves the screen open
            // so the user can pick again.
            if (NetworkUtils.isNetworkAvailable(this)) {
                val jsonObject = JSONObject()
                val jsonArray = JSONArray()
                try {
                    jsonObject.put("Mode", "GetExamSubjectDetails")
                    jsonObject.put("ClassId", selectedClassId)
                    jsonObject.put("ExamTypeId", selectedExamId)
                    jsonArray.put(jsonObject)
                    val param: HashMap<String, String> = HashMap()
                    param.put("ExamSubjectDates", jsonArray.toString())
                    requestExamSubjects(JSONObject(param.toString()))
                } catch (ex: Exception) {
                    showToast(ex.message)
                }

            } else {
                showToast(this.getString(R.string.internet_fail))
            }
        }
    }

    private fun requestExamSubjects(request: JSONObject) {
        examSubjects.clear()
        val url = apiConfig?.examSubjectDatesUrl
        DebugLog.logInfo("get exam subject list details request url ", url)
        DebugLog.logInfo("get exam subject list details request ", request.toString())
        val service = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        service.requestPost(this, url, request) { response ->
            try {

                if (response is JSONObject) {
                    DebugLog.logInfo("get exam subject list details response", response.toString())
                    val jsonObject = response
                    val message = jsonObject.optString("ExamSubjectDatesResult")
                    val result: NamedValue =
                            CommonUtils.parseStatusResponse(this, message)
                    if (result.key == "success") {
                        // A status value that is not a String throws here, and the catch below
                        // reports it.
                        val messageString = result.value as String
                        if (!TextUtils.isEmpty(messageString)) {
                            val gson = Gson()
                            val subjectsSet = gson.fromJson(messageString,Array<SubjectSchedule>::class.java)
                            examSubjects.addAll(subjectsSet)
                        }
                    }
                    // Runs for every JSON response, even a non-success one, so an empty result
                    // ends in the no-subjects message.
                    proceedToNextScreen()
                } else if (response is String) {
                    DebugLog.logDebug("get exam subject list details response error", response)
                    showToast(response)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("get exam subject list details response exception", ex.message)
                showToast(ex.message)
            } finally {
                // In finally, so the loader goes away on success, on error text and on exceptions
                // alike.
                progressDialog?.dismiss()
            }
        }

    }

    /**
     * checks exam subjects list and if not empty navigate to next screen
     */
    private fun proceedToNextScreen() {
        if (examSubjects.isNotEmpty()) {
            val intent = Intent(this, SaGenerateHallTicketTwoView::class.java)
            intent.putExtra("UniqueCode", uniqueCode)
            intent.putExtra("SelectedClassDetails",  selectedClassId)
            // The cast holds because examSubjects is an ArrayList, which is Serializable.
            intent.putExtra("ExamSubjectsList", examSubjects as Serializable)
            startActivity(intent)
        }else{
            showToast(this.getString(R.string.no_subjects_available))
        }
    }

    /**
     * Request to get class list details from API and handle response accordingly
     */
    private fun requestClassList(request: JSONObject) {
        val url = apiConfig?.staffClassMappingUrl
        DebugLog.logInfo("get classes list request url ", url)
        DebugLog.logInfo("get classes list request ", request.toString())
        val service = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        service.requestPost(this, url, request) { response ->
            // Dismisses the loader on every path, before any hand-off to the exam request.
            progressDialog?.dismiss()
            try {

                if (response is JSONObject) {
                    DebugLog.logInfo( "get classes list response", response.toString())
                    val jsonObject = response
                    val message = jsonObject.optString("StaffClassMappingResult")
                    val result: NamedValue =
                        CommonUtils.parseStatusResponse(this, message)
                    // A non-success status and an empty payload both lead to the same alert, and
                    // confirming it closes the screen.
                    if (result.key == "success") {
                        val messageString =result.value as String
                        if(!TextUtils.isEmpty(messageString)){
                            val gson = Gson()
                            val classList = gson.fromJson(messageString,Array<ClassDetails>::class.java)
                            populateClasses(classList.asList())
                        } else {
                            showAlert(this.getString(R.string.no_classes_found))
                        }
                    } else {
                        showAlert(this.getString(R.string.no_classes_found))
                    }
                } else if (response is String) {
                     DebugLog.logDebug( "get classes list response error", response)
                    showAlert(response)
                }
            } catch (ex: Exception) {
                 DebugLog.logDebug( "get classes list response exception", ex.message)
                showAlert(ex.message)
            }
        }

    }

    /**
     * Fills the class spinner and then starts the exam type request, so exam types are only
     * fetched once classes have arrived.
     */
    private fun populateClasses(classList:List<ClassDetails>) {
        if(classList.isNotEmpty()){
            // role 14 only gets the classes whose staff ids hold its unique code as a whole token
            if (roleId == "14") {
                // An empty uniqueCode adds no classes. The empty spinner is still set and exam
                // types are still requested, because the emptiness check above looks at the
                // unfiltered list.
                if (!TextUtils.isEmpty(uniqueCode)) {
                    for (classObj: ClassDetails in classList) {
                        val staffCode = classObj.staffId
                        if (!TextUtils.isEmpty(staffCode)) {
                            if (CommonUtils.containsCode(staffCode, uniqueCode.toString())) {
                                classItems.add(classObj)
                            }
                        }

                    }
                }
            } else {
                classList.forEach( {
                    classItems.add(it)
                })
            }
            val classesAdapter = TextArrayAdapter(this, R.layout.custom_spinner_view, classItems)
            findViewById<Spinner>(ViewIds.classesSpinnerField).adapter = classesAdapter
            requestExamTypes()
        } else {
            showAlert(this.getString(R.string.no_classes_found))
        }
    }

    /**
     * Request to get exam types from API and handle response accordingly
     */
    private fun requestExamTypes() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            val jsonObject = JSONObject()
            val jsonArray = JSONArray()
            try {
                // The organization code is sent under the key OrganisationId, wrapped in a TOPICM
                // array using the same HashMap-to-JSON reparse as the class request.
                jsonObject.put("OrganisationId", organizationCode)
                jsonArray.put(jsonObject)
                val param: HashMap<String, String> = HashMap()
                param.put("TOPICM", jsonArray.toString())
                requestExamList(JSONObject(param.toString()))
            } catch (ex: Exception) {
                showToast(ex.message)
            }

        } else {
            showToast(this.getString(R.string.internet_fail))
        }
    }

    /**
     * Shows the shared dialog again after the class callback has dismissed it, and resets the exam
     * list first so a reload starts empty.
     */
    private fun requestExamList(request: JSONObject) {
        resetExamList()
        val url = apiConfig?.examTypeByOcodeUrl
        DebugLog.logInfo("get exams list request url ", url)
        DebugLog.logInfo("get exams list request ", request.toString())
        val service = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        service.requestPost(this, url, request) { response ->
            try {

                if (response is JSONObject) {
                    DebugLog.logInfo( "get exams list response", response.toString())
                    val jsonObject = response
                    val message = jsonObject.optString("GetExamTypebyOCODEResult")
                    // Unlike the other two responses, this payload skips parseStatusResponse and
                    // is read directly as an ExamType array. An empty payload leaves examItems
                    // empty, and showExamsList then reports that no exams are available.
                    if(!TextUtils.isEmpty(message)){
                        val gson = Gson()
                        val exams = gson.fromJson(message, Array<ExamType>::class.java)
                        examItems.addAll(exams)
                    }
                    showExamsList()
                } else if (response is String) {
                    DebugLog.logDebug( "get exams list response error", response)
                    showToast(response)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug( "get exams list response exception", ex.message)
                showToast(ex.message)
            } finally {
                progressDialog?.dismiss()
            }
        }

    }

    private fun showExamsList() {
        if(examItems.isNotEmpty()){
            // Only pushes items to the adapter when at least one exam arrived, otherwise the user
            // gets the no-exams message.
            examsAdapter?.setItems(examItems)
            examsAdapter?.notifyDataSetChanged()
        } else {
            showToast(this.getString(R.string.no_exams_available))
        }
    }

    /**
     * Goes through DialogUtils.showAlert without this listener, so it is not tied to onOkClicked.
     * Both helpers do nothing once the activity is finishing.
     */
    private fun showToast(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    private fun showAlert(message: String?) {
        if (!isFinishing) {
            DialogUtils.showOkDialog(this, message, this)
        }

    }
}
