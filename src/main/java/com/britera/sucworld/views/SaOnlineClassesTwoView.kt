/*
 * Shows the chapters of one class subject, loaded from the lessons endpoint, and lets the user
 * create, edit, delete or open a chapter. onCreate reads organization, class and subject values
 * from the intent extras, builds the views, then fetches. A fetch empties the shared chapters
 * list, posts a GetChapters request, parses the reply into Chapter objects, sorts them and
 * refreshes the adapter. A tap opens the examinations or the classes screen, chosen by a flag from
 * the extras, while a long tap offers edit or delete. The create and edit dialogs report back
 * through onResult, which either fetches again or swaps one item in place.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.Chapter
import com.britera.sucworld.models.ClassDetails
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.SubjectItem
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.RecyclerItemClickListener
import com.britera.sucworld.views.customui.adapters.CustomRecyclerAdapter
import com.britera.sucworld.views.customui.dialogs.CreateChaptersDialog
import com.britera.sucworld.views.customui.dialogs.EditChapterDialog
import com.britera.sucworld.views.customui.dialogs.EditOrDeleteDialogFragment
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements LoadListener so the create and edit dialogs can hand their results back to this
 * activity.
 */
class SaOnlineClassesTwoView : AppCompatActivity(), LoadListener {
    /**
     * Read from the extras; decides whether a tap on a chapter opens the examinations screen or
     * the classes screen.
     */
    private var onlineExaminations: Boolean = false
    private var organizationName: String? = null
    private var roleId: String? = null
    /**
     * Stays null until setupViews runs, so a request built earlier would get a null URL.
     */
    private var apiUrls: ApiEndpoints? = null
    private var uniqueCode: String? = null
    private var organizationCode: String? = null
    /**
     * Shown before each request and dismissed in the response callback's finally block.
     */
    private var progressDialog: Dialog? = null
    private var selectedClass: ClassDetails? = null
    private var selectedSubject: SubjectItem? = null

    /**
     * The adapter is given this same list instance, so changes here show after a notify call.
     * Elements are typed Any and are checked with `is Chapter` before use.
     */
    private val chapters = ArrayList<Any>()
    private var chaptersAdapter: CustomRecyclerAdapter? = null

    // Chapter picked by the last click or long click on the list.
    private var selectedChapter: Chapter? = null

    /**
     * Does nothing; showDeleteSuccess also passes this activity as the success dialog's listener.
     */
    override fun onOkClicked() {}

    /**
     * Hands the dialog the class id and subject that new chapters belong to; results come back
     * through onResult.
     */
    private fun showCreateChapterDialog() {
        val dialog = CreateChaptersDialog.newInstance(uniqueCode, organizationCode, selectedClass?.classId, selectedSubject)
        dialog.setCallback(this)
        // Skips showing the fragment while the activity is finishing.
        if (!isFinishing) {
            dialog.show(supportFragmentManager, CreateChaptersDialog::class.java.name)
        }
    }

    /**
     * Handles two result shapes: the String "refresh" starts a new fetch, and a NamedValue keyed
     * "update" carries one edited Chapter. Any other value is ignored.
     */
    override fun onResult(result: Any?) {
        if (result is String) {
            if (result == "refresh") {
                fetchChapters()
            }
        } else if (result is NamedValue) {
            if (result.key == "update") {
                // Update is supported for only one item.
                val chapter: Chapter = result.value as Chapter
                // Matches by Chapter equality; when no element equals the edited chapter, indexOf
                // gives -1 and the list stays unchanged.
                val indexOf = chapters.indexOf(chapter)
                if (indexOf > -1) {
                    chapters[indexOf] = chapter
                    // Only that row is redrawn and the list is not sorted again, so the edited
                    // chapter keeps its position.
                    chaptersAdapter?.notifyItemChanged(indexOf)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_online_classes_two_view)

        // With no extras, every field keeps its default of null or false.
        intent.extras?.apply {
            organizationCode = getString("OrganizationCode")
            uniqueCode = getString("UniqueCode")
            // A missing key gives null, which the nullable casts accept.
            selectedClass = getSerializable("SelectedClassDetails") as ClassDetails?
            selectedSubject = getSerializable("SubjectDetails") as SubjectItem?
            roleId = getString("role_id")
            onlineExaminations = getBoolean("IsOnlineExaminations")
            organizationName = getString("OrganizationName")
        }

        DebugLog.logInfo("Activity", "SaOnlineClassesTwoView")

        // Must run before fetchChapters, because it assigns apiUrls, progressDialog and
        // chaptersAdapter, which the request path uses.
        setupViews()
        fetchChapters()
    }

    /**
     * Builds one parameter object, wraps it in a one-element array and stores the array's text
     * under OnlineEducationLessons. Offline, or if building the request throws, an alert is shown
     * instead of sending a request.
     */
    private fun fetchChapters() {
        var errorMessage: String? = null
        if (NetworkUtils.isNetworkAvailable(this)) {
            val params: JSONObject = JSONObject()
            val array: JSONArray = JSONArray()
            try {
                params.put("Mode", "GetChapters")
                // With org.json, putting a null value removes the key, so a missing class or
                // subject id drops the key from the request instead of sending null.
                params.put("OCODE", organizationCode)
                params.put("ClassId", selectedClass?.classId)
                params.put("SubjectId", selectedSubject?.id)
                array.put(params)
                val keyPair: HashMap<String, String> = HashMap()
                keyPair.put("OnlineEducationLessons", array.toString())
                // HashMap.toString gives text such as {OnlineEducationLessons=[{...}]}. org.json's
                // parser accepts '=' between a key and its value, so the array text is parsed back
                // into a nested JSON array.
                val req = JSONObject(keyPair.toString())
                sendGetChaptersRequest(req)
                // Returning here keeps the success path from reaching showError below.
                return
            } catch (e: Exception) {
                errorMessage = e.message
            }
        } else {
            errorMessage = getString(R.string.internet_fail)
        }
        showError(errorMessage)
    }

    private fun sendGetChaptersRequest(jsonObject: JSONObject) {
        // The list is emptied before the request, so a failed fetch leaves the screen with no
        // chapters.
        clearChapters()

        val url = apiUrls?.onlineEducationLessonsUrl
        DebugLog.logInfo("get chapters list request url ", url)
        DebugLog.logInfo("get chapters list request ", jsonObject.toString())
        val requestService = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        // The callback receives a JSONObject for a server reply or a String holding error text.
        // For any other type, only the progress dialog is dismissed.
        requestService.requestPost(this, url, jsonObject) { response ->
            try {
                when (response) {
                    is JSONObject -> {
                        DebugLog.logInfo("get chapters list response", response.toString())
                        val responseFieldName = "OnlineEducationLessonsResult"
                        val result = response.optString(responseFieldName)
                        // On "success", the value is the JSON array text of the chapters. Any
                        // other status leaves the list empty and shows no alert.
                        val parsedResult = CommonUtils.parseStatusResponse(this, result)
                        if (parsedResult.key == "success") {
                            val message = parsedResult.value as String
                            if (!TextUtils.isEmpty(message)) {
                                // Gson parses the text as an Array<Chapter>; empty text skips
                                // parsing, so the list stays empty.
                                val chapters = Gson().fromJson(message, Array<Chapter>::class.java).toList()
                                this.chapters.addAll(chapters)
                            }
                        }
                        // Runs whatever the status; sortChapters does nothing when the list is
                        // empty.
                        sortChapters()
                    }
                    is String -> {
                        DebugLog.logDebug("get chapters list response error", response)
                        showError(response)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("get chapters list response exception", e.message)
                showError(e.message)
            } finally {
                // Runs on success, on error text and on exceptions, so the loading dialog never
                // stays up after a reply.
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Passes the same list back to the adapter and redraws it, so old rows disappear before the
     * new fetch completes.
     */
    private fun clearChapters() {
        chapters.clear()
        chaptersAdapter?.setItems(chapters)
        chaptersAdapter?.notifyDataSetChanged()
    }

    /**
     * A successful delete only shows the success dialog; the deleted chapter stays in the list
     * until the next fetch.
     */
    private fun sendDeleteChaptersRequest(jsonObject: JSONObject) {
        val url = apiUrls?.onlineEducationLessonsUrl
        DebugLog.logInfo("delete chapter details request url ", url)
        DebugLog.logInfo("delete chapter details request ", jsonObject.toString())
        val requestService = DelegatingNetworkService(NetworkServiceImpl.create())
        progressDialog?.show()
        requestService.requestPost(this, url, jsonObject) { response ->
            try {
                when (response) {
                    is JSONObject -> {
                        DebugLog.logInfo("delete chapter details response", response.toString())
                        val responseFieldName = "OnlineEducationLessonsResult"
                        val result = response.optString(responseFieldName)
                        val parsedResult = CommonUtils.parseStatusResponse(this, result)
                        if (parsedResult.key == "success") {
                            showDeleteSuccess()
                        } else {
                            // Casts the failure value to String; if it is some other type, the
                            // ClassCastException is caught below and its message is shown.
                            showError(parsedResult.value as String)
                        }
                    }
                    is String -> {
                        DebugLog.logDebug("delete chapter details response error", response)
                        showError(response)
                    }
                }
            } catch (e: Exception) {
                DebugLog.logDebug("delete chapter details response exception", e.message)
                showError(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Forwards the same extras this screen received, plus the tapped chapter under ChapterModel.
     * The onlineExaminations flag is not forwarded.
     */
    private fun openExaminations() {
        val intent = Intent(this, SaOnlineExaminationsTwoView::class.java)
        intent.putExtra("UniqueCode", uniqueCode)
        intent.putExtra("OrganizationCode", organizationCode)
        intent.putExtra("SelectedClassDetails", selectedClass)
        intent.putExtra("SubjectDetails", selectedSubject)
        intent.putExtra("ChapterModel", selectedChapter)
        intent.putExtra("role_id", roleId)
        intent.putExtra("OrganizationName", organizationName)
        startActivity(intent)
    }

    /**
     * Same extras as openExaminations, sent to the classes screen.
     */
    private fun openClasses() {
        val intent = Intent(this, SaOnlineClassesThreeView::class.java)
        intent.putExtra("UniqueCode", uniqueCode)
        intent.putExtra("OrganizationCode", organizationCode)
        intent.putExtra("SelectedClassDetails", selectedClass)
        intent.putExtra("SubjectDetails", selectedSubject)
        intent.putExtra("ChapterModel", selectedChapter)
        intent.putExtra("role_id", roleId)
        intent.putExtra("OrganizationName", organizationName)
        startActivity(intent)
    }

    private fun setupViews() {
        apiUrls = ApiEndpoints.getInstance(this)
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)

        val classNameTextView: TextView = findViewById(ViewIds.classNameField)
        classNameTextView.text = selectedClass?.className

        val subjectNameTextView: TextView = findViewById(ViewIds.subjectNameField)
        subjectNameTextView.text = selectedSubject?.subjectName

        val recyclerView = findViewById<RecyclerView>(ViewIds.chaptersListField)
        recyclerView.setHasFixedSize(false)

        val dividerItemDecoration = DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        val drawable = ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)
        // The `!!` throws if the divider drawable cannot be loaded.
        dividerItemDecoration.setDrawable(drawable!!)
        findViewById<RecyclerView>(ViewIds.chaptersListField).addItemDecoration(dividerItemDecoration)

        // Positions from the touch listener index straight into chapters, which assumes the
        // adapter shows that list in the same order.
        findViewById<RecyclerView>(ViewIds.chaptersListField).addOnItemTouchListener(RecyclerItemClickListener(this, findViewById<RecyclerView>(ViewIds.chaptersListField), object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val item = chapters[position]
                when (item) {
                    is Chapter -> {
                        // Stored before navigating, because both open methods read selectedChapter
                        // for the ChapterModel extra.
                        selectedChapter = item
                        if (onlineExaminations) {
                            openExaminations()
                        } else {
                            openClasses()
                        }
                    }
                }
            }

            override fun onItemLongClick(view: View, position: Int) {
                val item = chapters[position]
                when (item) {
                    is Chapter -> {
                        // Stored before the options dialog opens, because edit and delete both act
                        // on selectedChapter.
                        selectedChapter = item
                        showOptionsDialog()
                    }
                }
            }
        }))

        // Receives the shared chapters list, which is still empty here; the first fetch fills it.
        chaptersAdapter = CustomRecyclerAdapter(this, chapters)
        chaptersAdapter?.enableHighlight()
        findViewById<RecyclerView>(ViewIds.chaptersListField).adapter = chaptersAdapter

        findViewById<Button>(ViewIds.createChaptersBtnField).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showCreateChapterDialog()
            }
        })
    }

    /**
     * The message may be null, for example from an exception without one, and is passed to the
     * alert as it is.
     */
    private fun showError(errorMessage: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, errorMessage)
        }
    }

    private fun showDeleteSuccess() {
        if (!isFinishing) {
            DialogUtils.showSuccessDialog(this, getString(R.string.chapters_deleted_successfully), this)
        }
    }

    /**
     * Sorts the mixed-type list in place with MultiTypeComparator, then hands it back to the
     * adapter. An empty list is left alone with no notify call.
     */
    private fun sortChapters() {
        if (!chapters.isEmpty()) {
            chapters.sortWith(MultiTypeComparator())
            chaptersAdapter?.setItems(chapters)
            chaptersAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Uses the framework fragmentManager, not supportFragmentManager. The listener maps the String
     * "edit" to the edit dialog and "delete" to the delete request; any other result does nothing.
     */
    private fun showOptionsDialog() {
        if (!isFinishing) {
            val dialog = EditOrDeleteDialogFragment()
            dialog.setListener(object : LoadListener {
                override fun onOkClicked() {}
                override fun onResult(result: Any?) {
                    when (result) {
                        is String -> {
                            if (result == "edit") {
                                showEditChapterDialog()
                            } else if (result == "delete") {
                                deleteChapters()
                            }
                        }
                    }
                }
            })
            if (!isFinishing) {
                dialog.show(fragmentManager, EditOrDeleteDialogFragment::class.java.name)
            }
        }
    }

    /**
     * Builds the same wrapped payload as fetchChapters, with Mode DeleteChapters and the selected
     * chapter's id. If the id is null, org.json drops the key.
     */
    private fun deleteChapters() {
        var errorMessage: String? = null
        if (NetworkUtils.isNetworkAvailable(this)) {
            val params: JSONObject = JSONObject()
            val array: JSONArray = JSONArray()
            try {
                params.put("Mode", "DeleteChapters")
                params.put("ChapterId", selectedChapter?.chapterId)
                array.put(params)
                val keyPair: HashMap<String, String> = HashMap()
                keyPair.put("OnlineEducationLessons", array.toString())
                sendDeleteChaptersRequest(JSONObject(keyPair.toString()))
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
     * Results come back to onResult, where an "update" NamedValue replaces the chapter in the
     * list.
     */
    private fun showEditChapterDialog() {
        val dialog = EditChapterDialog.newInstance(uniqueCode, selectedChapter)
        dialog.setResultListener(this)
        if (!isFinishing) {
            dialog.show(supportFragmentManager, EditChapterDialog::class.java.name)
        }
    }
}
