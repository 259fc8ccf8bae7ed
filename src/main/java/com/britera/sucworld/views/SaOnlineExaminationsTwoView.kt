/*
 * Shows the worksheets for one class, subject and chapter taken from the launching intent, and
 * lets the user create, edit, delete and follow up on them. onCreate reads the extras, sets up the
 * list and the create button, then posts a GetWorksheets request whose parsed result fills the
 * workSheets list behind the adapter. A long press stores a row in selectedWorkSheet and offers
 * edit or delete. Dialogs and the adapter report back through this activity's LoadListener
 * methods, and onResult reloads or patches the list, opens the due-date or student dialogs, or
 * starts the next screen. Every request places a Mode object in a one-element array under
 * OnlineEducationLessons and posts it to the same lessons URL.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.DividerItemDecoration
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.ClassDetails
import com.britera.sucworld.models.Chapter
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.Notice
import com.britera.sucworld.models.SubjectItem
import com.britera.sucworld.models.WorksheetDetail
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.RecyclerItemClickListener
import com.britera.sucworld.views.customui.adapters.WorkSheetsAdapter
import com.britera.sucworld.views.customui.dialogs.CreateWorkSheetDialog
import com.britera.sucworld.views.customui.dialogs.DueAssignmentDialog
import com.britera.sucworld.views.customui.dialogs.EditOrDeleteDialogFragment
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.britera.sucworld.views.customui.dialogs.StudentSelectionDialog
import org.json.JSONArray
import org.json.JSONObject
import java.util.Objects

/**
 * Implements LoadListener so the adapter and the dialogs it opens can return results to
 * onOkClicked and onResult.
 */
class SaOnlineExaminationsTwoView : AppCompatActivity(), LoadListener {

    /**
     * Shown before each request and dismissed in each callback's finally block, so it closes after
     * success, error or exception alike.
     */
    private var progressDialog: Dialog? = null
    private var apiConfig: ApiEndpoints? = null
    /**
     * Read from the intent extras and passed on unchanged to the due-date and student dialogs and
     * to the next screen.
     */
    private var uniqueCode: String? = null

    private var classDetails: ClassDetails? = null
    private var subjectDetails: SubjectItem? = null
    private var chapterModel: Chapter? = null

    /**
     * Used in every request body, and asserted non-null when the create or edit dialog is built.
     */
    private var organizationCode: String? = null
    private var organizationName: String? = null
    private var roleId: String? = null

    /**
     * The adapter is given this same list instance, so changes made here followed by a notify call
     * update the rows.
     */
    private val workSheets: MutableList<WorksheetDetail> = ArrayList()
    private var workSheetAdapter: WorkSheetsAdapter? = null
    /**
     * The worksheet the next action applies to. It is set by a long press, by the create button,
     * or by onResult before the results, due-date and details actions, and stays null until one of
     * these runs.
     */
    private var selectedWorkSheet: WorksheetDetail? = null
    /**
     * Filled from the appeared-students response and handed to StudentSelectionDialog. It is
     * cleared before each such request.
     */
    private val studentCodes : MutableList<String> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_online_examinations_two_view)
        DebugLog.logInfo(
                "Activity",
                "SaOnlineExaminationsTwoView"
        )
        // Order matters here: initViews shows names from the fields read here, and loadWorkSheets
        // must come after initViews because its callback refreshes the adapter created there.
        getBundleData()
        initViews()
        loadWorkSheets()
    }

    private fun getBundleData() {
        val extras = intent.extras
        // Callers are expected to supply these extras. With none, every field stays null, and the
        // create, edit and due-date paths assert non-null on them.
        if (extras != null) {
            organizationCode = extras.getString("OrganizationCode")
            uniqueCode = extras.getString("UniqueCode")
            roleId = extras.getString("role_id")
            // The casts are to nullable types, so a missing key gives null rather than a cast
            // failure.
            classDetails = extras.getSerializable("SelectedClassDetails") as ClassDetails?
            subjectDetails = extras.getSerializable("SubjectDetails") as SubjectItem?
            chapterModel = extras.getSerializable("ChapterModel") as Chapter?
            organizationName = extras.getString("OrganizationName")
        }
    }

    /**
     * init ui
     */
    private fun initViews() {
        apiConfig = ApiEndpoints.getInstance(this)
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        // The safe calls show an empty label when an extra was missing.
        val className: TextView = findViewById(ViewIds.classNameField)
        className.text = classDetails?.className

        val subjectName: TextView = findViewById(ViewIds.subjectNameField)
        subjectName.text = subjectDetails?.subjectName

        val chapterName: TextView = findViewById(ViewIds.chapterNameField)
        chapterName.text = chapterModel?.chapterName

        findViewById<RecyclerView>(ViewIds.worksheetsListField).setHasFixedSize(false)
        // 1 = vertical orientation
        val itemDecoration = DividerItemDecoration(this, 1)
        // requireNonNull throws when the divider drawable cannot be loaded, so that failure
        // surfaces during onCreate.
        itemDecoration.setDrawable(
                Objects.requireNonNull(
                        android.support.v4.content.ContextCompat.getDrawable(
                                this,
                                R.drawable.recycler_decoration_divider
                        )
                )!!
        )
        findViewById<RecyclerView>(ViewIds.worksheetsListField).addItemDecoration(itemDecoration)
        findViewById<RecyclerView>(ViewIds.worksheetsListField).addOnItemTouchListener(
                RecyclerItemClickListener(this,
                        findViewById<RecyclerView>(ViewIds.worksheetsListField),
                        object : RecyclerItemClickListener.OnItemClickListener {
                            // Taps do nothing at this level. Only a long press triggers an action.
                            override fun onItemClick(view: View, position: Int) {

                            }

                            override fun onItemLongClick(view: View, position: Int) {
                                // The position indexes workSheets directly, which matches the rows
                                // because the adapter shares this list.
                                val details = workSheets[position]
                                selectedWorkSheet = details
                                showActionsDialog()
                            }

                        })
        )

        // This activity is passed both as the context and as the LoadListener that receives row
        // results.
        workSheetAdapter = WorkSheetsAdapter(this, workSheets, this)
        findViewById<RecyclerView>(ViewIds.worksheetsListField).adapter = workSheetAdapter

        findViewById<Button>(ViewIds.createWorkSheetsBtnField).setOnClickListener {
            // A workSheetId of -1 marks a worksheet that does not exist yet. onResult checks the
            // same -1 before appending a returned sheet.
            selectedWorkSheet = WorksheetDetail()
            selectedWorkSheet?.workSheetId = -1
            // The new sheet carries the class id in questionCount, the subject id in timeLimit and
            // the chapter id in marks. For example, class 4, subject 12 and chapter 7 give
            // questionCount 4, timeLimit 12 and marks 7. showDueDateDialog uses the same mapping.
            selectedWorkSheet?.questionCount = classDetails?.classId!!
            selectedWorkSheet?.timeLimit = subjectDetails?.id!!
            selectedWorkSheet?.marks = chapterModel?.chapterId!!
            showEditDialog()
        }
    }

    /**
     * load work sheets from server
     */
    private fun loadWorkSheets() {
        // Holds either the offline text or an exception message. showError is reached only when no
        // request was sent, because a successful send returns early.
        var errorMessage: String? = null
        if (NetworkUtils.isNetworkAvailable(this)) {

            // The request body is this object placed in a one-element array under the
            // OnlineEducationLessons key, filtered by organization, class, subject and chapter.
            val myJson = JSONObject()
            val myJsonArray = JSONArray()

            //region SetValues
            try {
                myJson.put("Mode", "GetWorksheets")
                myJson.put("OCODE", organizationCode)
                myJson.put("ClassId", classDetails?.classId)
                myJson.put("SubjectId", subjectDetails?.id)
                myJson.put("ChapterId", chapterModel?.chapterId)

                myJsonArray.put(myJson)
                val map = HashMap<String, String>()

                map["OnlineEducationLessons"] = myJsonArray.toString()
                val pData = JSONObject(map.toString())

                // The return skips the error dialog below once the request has been handed off.
                sendGetWorkSheetsRequest(pData)
                return
            } catch (pe: Exception) {
                errorMessage = pe.message
            }
            //endregion
        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        showError(errorMessage)
    }

    /**
     * send request to server
     * @param pData data
     */
    private fun sendGetWorkSheetsRequest(pData: JSONObject) {
        // Clearing first means a reload, such as the one triggered by the "refresh" string result,
        // replaces the rows instead of appending duplicates. If the request then fails, the list
        // stays empty.
        clearWorkSheetList()
        val url = apiConfig?.onlineEducationLessonsUrl
        DebugLog.logInfo("get work sheets list request url ", url)
        DebugLog.logInfo("get work sheets list request ", pData.toString())
        val networkService = NetworkServiceImpl.create()
        val delegatingNetworkService = DelegatingNetworkService(networkService)
        progressDialog?.show()
        // The callback receives either a JSONObject response or a String error. Any other type is
        // ignored, but the progress dialog is still dismissed.
        delegatingNetworkService.requestPost(this, url, pData) { o ->
            try {
                if (o is JSONObject) {
                    DebugLog.logInfo("get work sheets list response", o.toString())
                    val result = o.optString("OnlineEducationLessonsResult")
                    val parseResponse = CommonUtils.parseStatusResponse(this, result)
                    // Any status other than success leaves the list empty and shows no message.
                    if (parseResponse.key == "success") {
                        val detailsList = parseResponse.value as String
                        if (!TextUtils.isEmpty(detailsList)) {
                            // Gson turns the JSON array text into WorksheetDetail objects.
                            // Malformed text throws, and the catch below shows the exception
                            // message.
                            val items = Gson().fromJson(
                                    detailsList,
                                    Array<WorksheetDetail>::class.java
                            )

                            workSheets.addAll(items.toList())
                        }
                    }

                    // sortWorkSheets refreshes the adapter only when items arrived. An empty
                    // result relies on the notify already done in clearWorkSheetList.
                    sortWorkSheets()

                } else if (o is String) {
                    DebugLog.logDebug("get work sheets list response error", o)
                    showError(o)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("get work sheets list response exception", ex.message)
                showError(ex.message)
            } finally {
                progressDialog?.dismiss()
            }

        }
    }

    private fun showActionsDialog() {
        if (!isFinishing) {
            // The fragment answers with the string "edit" or "delete" through onResult. Any other
            // result is ignored. Unlike the other dialogs here, it is shown with the platform
            // fragmentManager.
            val dialogFragment = EditOrDeleteDialogFragment()
            dialogFragment.setListener(object : LoadListener {
                override fun onOkClicked() {

                }

                override fun onResult(o: Any?) {
                    if (o is String) {
                        if (o == "edit") {
                            // Both branches act on the selectedWorkSheet stored by the long press
                            // that opened this dialog.
                            showEditDialog()
                        } else if (o == "delete") {
                            deleteWorkSheet()
                        }
                    }
                }

            })
            if (!isFinishing) {
                dialogFragment.show(fragmentManager, EditOrDeleteDialogFragment::class.java.name)
            }
        }
    }

    /**
     * show edit Dialog
     */
    private fun showEditDialog() {
        // This activity becomes the dialog's listener, so its outcome comes back through onResult.
        // organizationCode must be present or the assertion throws.
        val editDialog = CreateWorkSheetDialog.newInstance(organizationCode!!, selectedWorkSheet)
        editDialog.setListener(this)
        if (!isFinishing) {
            editDialog.show(supportFragmentManager, CreateWorkSheetDialog::class.java.name)
        }
    }

    /**
     * Deletes the worksheet in selectedWorkSheet, identified only by its workSheetId.
     */
    private fun deleteWorkSheet() {
        var errorMessage: String? = null
        if (NetworkUtils.isNetworkAvailable(this)) {

            val myJson = JSONObject()
            val myJsonArray = JSONArray()

            //region SetValues
            try {
                myJson.put("Mode", "DeleteWorksheet")
                // If selectedWorkSheet is null, the id is null and the server receives no usable
                // id.
                myJson.put("WorkSheetId", selectedWorkSheet?.workSheetId)

                myJsonArray.put(myJson)
                val map = HashMap<String, String>()

                map["OnlineEducationLessons"] = myJsonArray.toString()
                val pData = JSONObject(map.toString())

                sendDeleteWorkSheetRequest(pData)
                return
            } catch (pe: Exception) {
                errorMessage = pe.message
            }
            //endregion
        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        showError(errorMessage)
    }

    /**
     * send request to server
     * @param pData request data
     */
    private fun sendDeleteWorkSheetRequest(pData: JSONObject) {
        val url = apiConfig?.onlineEducationLessonsUrl
        DebugLog.logInfo("delete work sheet details request url ", url)
        DebugLog.logInfo("delete work sheet details request ", pData.toString())
        val networkService = NetworkServiceImpl.create()
        val delegatingNetworkService = DelegatingNetworkService(networkService)
        progressDialog?.show()
        delegatingNetworkService.requestPost(this, url, pData) { o ->
            try {
                if (o is JSONObject) {
                    DebugLog.logInfo("delete work sheet details response", o.toString())
                    val result = o.optString("OnlineEducationLessonsResult")
                    val parseResponse = CommonUtils.parseStatusResponse(this, result)
                    // The list is not changed here. The "success_message" branch of onResult is
                    // what removes selectedWorkSheet from the rows.
                    if (parseResponse.key == "success") {
                        showDeletedMessage()
                    } else {
                        showError(parseResponse.value as String)
                    }
                } else if (o is String) {
                    DebugLog.logDebug("delete work sheet details response error", o)
                    showError(o)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("delete work sheet details response exception", ex.message)
                showError(ex.message)
            } finally {
                progressDialog?.dismiss()
            }

        }
    }

    /**
     * show due date dialog
     */
    private fun showDueDateDialog() {
        // Before the due-date dialog, the class, subject and chapter ids are written into the same
        // three fields the create button uses, and the subject and chapter names go into note and
        // instructions. When selectedWorkSheet is null, apply is skipped and the dialog receives
        // null.
        selectedWorkSheet?.apply {
            marks = chapterModel?.chapterId!!
            timeLimit = subjectDetails?.id!!
            questionCount = classDetails?.classId!!
            note = subjectDetails?.subjectName
            instructions = chapterModel?.chapterName
        }
        val dueDialog = DueAssignmentDialog.newInstance(
                uniqueCode,
                organizationCode,
                organizationName,
                classDetails?.classId,
                selectedWorkSheet
        )
        if (!isFinishing) {
            dueDialog.show(supportFragmentManager, DueAssignmentDialog::class.java.name)
        }
    }

    /**
     * load appeared students list
     */
    private fun loadStudentsExamsAppeared() {
        // Asks the server which students appeared for selectedWorkSheet, using the same offline
        // and exception handling as the other requests.
        var errorMessage: String? = null
        if (NetworkUtils.isNetworkAvailable(this)) {

            val myJson = JSONObject()
            val myJsonArray = JSONArray()

            //region SetValues
            try {
                myJson.put("Mode", "GetStudentsExamsAppearedList")
                myJson.put("WorkSheetId", selectedWorkSheet?.workSheetId)

                myJsonArray.put(myJson)
                val map = HashMap<String, String>()

                map["OnlineEducationLessons"] = myJsonArray.toString()
                val pData = JSONObject(map.toString())

                sendGetCompletedStudentsRequest(pData)
                return
            } catch (pe: Exception) {
                errorMessage = pe.message
            }
            //endregion
        } else {
            errorMessage = getString(R.string.internet_fail)
        }

        showError(errorMessage)
    }

    /**
     * send completed students list request
     * @param pData data
     */
    private fun sendGetCompletedStudentsRequest(pData: JSONObject) {
        // Clearing first stops codes from a previously chosen worksheet from reaching the dialog.
        studentCodes.clear()
        val url = apiConfig?.onlineEducationLessonsUrl
        DebugLog.logInfo(
                "get students work sheet completed list request url ",
                url
        )
        DebugLog.logInfo("get students work sheet completed list request ", pData.toString())
        val networkService = NetworkServiceImpl.create()
        val delegatingNetworkService = DelegatingNetworkService(networkService)
        progressDialog?.show()
        delegatingNetworkService.requestPost(this, url, pData) { o ->
            try {
                if (o is JSONObject) {
                    DebugLog.logInfo(
                            "get students work sheet completed list response",
                            o.toString()
                    )
                    val result = o.optString("OnlineEducationLessonsResult")
                    val parseResponse = CommonUtils.parseStatusResponse(this, result)
                    if (parseResponse.key == "success") {
                        val detailsList = parseResponse.value as String
                        if (!TextUtils.isEmpty(detailsList)) {

                            val jsonArray = JSONArray(detailsList)
                            if (jsonArray.length() > 0) {
                                for (i in 0 until jsonArray.length()) {
                                    val item = jsonArray.getJSONObject(i)
                                    // Entries with a missing or empty SCODE are skipped. For
                                    // example, [{"SCODE":"A1"},{"SCODE":""}] yields only "A1".
                                    val sCode = item.optString("SCODE", "")
                                    if (!TextUtils.isEmpty(sCode)) {
                                        studentCodes.add(sCode)
                                    }
                                }
                            }
                        }
                        // On success the dialog opens even when the payload was empty, in which
                        // case it receives an empty code list.
                        showStudentsDialog()
                    } else {
                        // A non-success status shows the server's message and opens no dialog.
                        showError(parseResponse.value as String?)
                    }
                } else if (o is String) {
                    DebugLog.logDebug(
                            "get students work sheet completed list response error",
                            o
                    )
                    showError(o)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug(
                        "get students work sheet completed list response exception",
                        ex.message
                )
                showError(ex.message)
            } finally {
                progressDialog?.dismiss()
            }

        }
    }

    /**
     * show students dialog
     */
    private fun showStudentsDialog() {
        // A Notice with sno set to -1 is passed as the filter, together with the true flag and the
        // selected worksheet's id.
        val filter = Notice()
        filter.sno = -1
        val dialog = StudentSelectionDialog.newInstance(
                uniqueCode,
                organizationCode,
                classDetails?.classId,
                roleId,
                studentCodes,
                true, filter, selectedWorkSheet?.workSheetId
        )
        dialog.show(supportFragmentManager, StudentSelectionDialog::class.java.name)
    }

    /**
     * open work sheet details
     */
    private fun openWorkSheetDetails() {
        // Uses the same extra keys that getBundleData reads, plus WorkSheetDetails, so the next
        // screen gets the full selection context.
        val intent = Intent(this@SaOnlineExaminationsTwoView, SaOnlineExaminationsThreeView::class.java)
        intent.putExtra("UniqueCode", uniqueCode)
        intent.putExtra("OrganizationCode", organizationCode)
        intent.putExtra("SelectedClassDetails", classDetails)
        intent.putExtra("SubjectDetails", subjectDetails)
        intent.putExtra("ChapterModel", chapterModel)
        intent.putExtra("WorkSheetDetails", selectedWorkSheet)
        intent.putExtra("role_id", roleId)
        startActivity(intent)
    }


    /**
     * Clear list
     */
    private fun clearWorkSheetList() {
        // The adapter receives the same, now empty, list and redraws everything.
        workSheets.clear()
        workSheetAdapter?.setItems(workSheets)
        workSheetAdapter?.notifyDataSetChanged()
    }

    /**
     * show errors
     * @param errorMessage message
     */
    private fun showError(errorMessage: String?) {
        // Alerts are skipped once the activity is finishing, so late network callbacks do not open
        // dialogs on a closing window.
        if (!isFinishing) {
            DialogUtils.showAlert(this, errorMessage)
        }
    }

    private fun showDeletedMessage() {
        if (!isFinishing) {
            // This activity is passed as the dialog's listener, so the dialog's response arrives
            // through onOkClicked or onResult.
            DialogUtils.showSuccessDialog(
                    this,
                getString(R.string.work_sheet_deleted_successfully),
                this
            )
        }
    }

    /**
     * Sorts in place with MultiTypeComparator and hands the same list back to the adapter. It does
     * nothing when the list is empty.
     */
    private fun sortWorkSheets() {
        if (!workSheets.isEmpty()) {
            workSheets.sortWith(MultiTypeComparator())
            workSheetAdapter?.setItems(workSheets)
            workSheetAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Any dialog that received this activity as its listener closes the whole screen by calling
     * onOkClicked.
     */
    override fun onOkClicked() {
        this.finish()
    }

    /**
     * Plain strings trigger a full reload or a removal. NamedValue results are dispatched on their
     * key, and unknown strings or keys are ignored.
     */
    override fun onResult(o: Any?) {
        if (o is String) {
            // Performs a full reload, which clears the rows and fetches them again from the
            // server.
            if (o == "refresh") {
                loadWorkSheets()
            }
            // Removes selectedWorkSheet from the rows if it is found. When indexOf returns -1,
            // nothing changes. selectedWorkSheet must be set, or the assertion throws.
            if (o == "success_message") {
                val index = workSheets.indexOf(selectedWorkSheet!!)
                if (index > -1) {
                    workSheets.removeAt(index)
                    workSheetAdapter?.notifyItemRemoved(index)
                }
            }
        } else if (o is NamedValue) {
            // A NamedValue with a null key ends onResult without any action.
            when (o.key ?: return) {
                "refresh" -> {
                    // The returned sheet is appended at the end without re-sorting, unless its id
                    // is still -1. For example, with three rows and a returned id of 57, it is
                    // inserted at index 3.
                    val details = o.value as WorksheetDetail?
                    if (details?.workSheetId != -1) {
                        workSheets.add(details!!)
                        val index = workSheets.size - 1
                        workSheetAdapter?.notifyItemInserted(index)
                    }
                }
                "ResultsData" -> {
                    // Stores the sheet whose results were requested, then loads the students who
                    // appeared for it.
                    selectedWorkSheet = o.value as WorksheetDetail?
                    loadStudentsExamsAppeared()
                }
                "DueAssignmentDate" -> {
                    selectedWorkSheet = o.value as WorksheetDetail?
                    showDueDateDialog()
                }
                "update" -> {
                    val details = o.value as WorksheetDetail?
                    selectedWorkSheet = details
                    // Replaces the matching element in place. If no element matches, the list is
                    // left as it is, but selectedWorkSheet has still been updated.
                    val index = workSheets.indexOf(details!!)
                    if (index > -1) {
                        workSheets[index] = details
                        workSheetAdapter?.notifyItemChanged(index)
                    }
                }
                "Details" -> {
                    // Stores the chosen sheet so openWorkSheetDetails can pass it on under the
                    // WorkSheetDetails extra.
                    selectedWorkSheet = o.value as WorksheetDetail?
                    openWorkSheetDetails()
                }
            }
        }
    }
}
