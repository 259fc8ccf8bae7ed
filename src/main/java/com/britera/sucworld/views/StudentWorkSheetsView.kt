/*
 * Lets a student pick a class, subject, chapter and topic from four linked spinners, then opens
 * the worksheet screen for that choice. Class and subject lists arrive as serializable intent
 * extras. Chapters and topics are fetched from the questionar endpoint with Mode 2 and Mode 3
 * requests once the earlier choices are set. The chapters and topics lists belong to this activity
 * and are shared with their adapters: each fetch clears them, refills them in the response
 * callback, sorts them and notifies the adapter. Changing class or subject wipes chapters, topics
 * and both of those choices, while changing chapter wipes only topics, so the next button proceeds
 * only after a full chain of selections.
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
import android.widget.Spinner
import com.google.gson.Gson
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.comparators.MultiTypeComparator
import com.britera.sucworld.models.ClassDetails
import com.britera.sucworld.models.Chapter
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.SubjectItem
import com.britera.sucworld.models.Topic
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.SpinnerItemAdapter
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import java.util.Collections
import org.json.JSONArray
import org.json.JSONObject

/**
 * The activity is its own LoadListener, which lets showMessage pass it to DialogUtils.showOkDialog
 * so that closing that dialog reaches onOkClicked; onResult is left empty.
 */
class StudentWorkSheetsView : AppCompatActivity() , LoadListener {
    private var chapter: Chapter? = null
    private var topic: Topic? = null
    private var progressDialog: Dialog? = null
    private var endpointConfig: ApiEndpoints? = null
    /**
     * Raw lists read from the intent extras in onCreate; they become spinner data only when both
     * are non-empty.
     */
    private var classesList: List<*>? = null
    private var subjectsList: List<*>? = null
    private var classesAdapter: SpinnerItemAdapter? = null
    private var subjectsAdapter: SpinnerItemAdapter? = null
    private var chaptersAdapter: SpinnerItemAdapter? = null
    private var topicsAdapter: SpinnerItemAdapter? = null
    /**
     * Current subject and class choices, written by their spinner listeners; requestChapters sends
     * nothing until both are non-null.
     */
    private var subject: SubjectItem? = null
    private var schoolClass: ClassDetails? = null
    /**
     * These exact list instances are given to chaptersAdapter and topicsAdapter in initViews and
     * passed again to setItems, so they are cleared and refilled in place and never replaced.
     */
    private val chapters = ArrayList<Any>()
    private val topics = ArrayList<Any>()

    /**
     * Posts a chapter request and, in the callback, appends each parsed chapter with a non-empty
     * name before updateChapterAdapter shows or rejects the result. It does not clear chapters
     * itself; requestChapters does that just before calling it.
     */
    private fun sendChaptersRequest(requestData: JSONObject) {
        val url: String = endpointConfig?.questionarUrl!!

        DebugLog.logInfo("get chapters list URL ", url)
        DebugLog.logInfo("get chapters list request ", requestData.toString())

        val networkService = NetworkServiceImpl.create()
        val delegatingNetwork = DelegatingNetworkService(networkService)
        // The dialog is shown here and dismissed only in the callback's finally block, so every
        // response path, a thrown exception included, closes it.
        progressDialog?.show()
        delegatingNetwork.requestPost(
            this,
            url,
            requestData) { response ->
            try {
                when (response) {
                    is JSONObject -> {
                        DebugLog.logInfo("get chapters Response ", response.toString())
                        // A missing or non-string QuestionarResult throws here. The catch below
                        // shows the "no chapters" message, and the finally block still dismisses
                        // the dialog.
                        val jsonMessage:String = response.opt("QuestionarResult") as String
                        val result: NamedValue =
                            CommonUtils.parseStatusResponse(this, jsonMessage)
                        // Chapters are added only for a "success" key. Any other key leaves the
                        // list empty, so the update below shows the "no chapters" alert.
                        if (result.key == "success") {
                            // A null value fails this cast and is handled by the catch below, so
                            // the isEmpty check only filters out an empty string.
                            val data = result.value as String
                            if (!TextUtils.isEmpty(data)) {
                                val classesList = Gson().fromJson<Array<Chapter>>(
                                    data,
                                    Array<Chapter>::class.java
                                )

                                val list = classesList.toList()

                                if (list.isNotEmpty()) {

                                    // Entries with a null or empty chapterName are dropped, so a
                                    // reply holding three chapters, one with a blank name, adds
                                    // two.
                                    for (item: Chapter in list) {
                                        if (!TextUtils.isEmpty(item.chapterName)) {
                                            chapters.add(item)
                                        }
                                    }
                                }
                            }
                        }
                        // Runs for every JSONObject reply, even when nothing was added, so an
                        // empty or non-success result still ends in the no-chapters alert.
                        updateChapterAdapter()
                    }
                    is String -> {
                        // A String reply is only logged: chapters stays empty and no alert is
                        // shown, though the finally block still dismisses the dialog.
                        DebugLog.logDebug("get chapters list Response error", response)
                    }
                }

            } catch (ex: Exception) {
                DebugLog.logDebug("get chapters list Response Exception", ex.message)
                showAlert(getString(R.string.no_chapters_available))
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Builds the Mode 3 request from the current subject, class and chapter ids and hands it to
     * sendTopicsRequest, returning at once so the alert at the end appears only when no network is
     * available or an exception was thrown.
     */
    private fun buildTopicsRequest() {
        topics.clear()
        var message: String? = null
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val mainData = JSONArray()
                val insideParams = JSONObject()
                insideParams.put("Mode", 3)
                insideParams.put("SubjectId", subject?.id)
                insideParams.put("ClassId", schoolClass?.id)
                insideParams.put("ChapeterId", chapter?.id)
                mainData.put(insideParams)

                val formBody = HashMap<String, String>()
                formBody["Questionar"] = mainData.toString()

                // Any exception from here, including the !! on the endpoint inside
                // sendTopicsRequest, is caught below, and its message, which may be null, is what
                // the alert shows.
                sendTopicsRequest(JSONObject(formBody.toString()))
                return

            } catch (ex: Exception) {
                message = ex.message
            }

        } else {
            message = getString(R.string.internet_fail)
        }
        showAlert(message)
    }

    /**
     * Follows the same steps as sendChaptersRequest but for topics: each Topic with a non-empty
     * topicName is appended, then updateTopicAdapter sorts them or shows the no-topics alert. A
     * missing result or failed cast goes to the catch, which shows that same alert.
     */
    private fun sendTopicsRequest(requestData: JSONObject) {

        val url: String = endpointConfig?.questionarUrl!!

        DebugLog.logInfo("get topics list URL ", url)
        DebugLog.logInfo("get topics list request ", requestData.toString())

        val networkService = NetworkServiceImpl.create()
        val delegatingNetwork = DelegatingNetworkService(networkService)
        progressDialog?.show()
        delegatingNetwork.requestPost(
            this,
            url,
            requestData) { response ->
            try {
                when (response) {
                    is JSONObject -> {
                        DebugLog.logInfo("get topics Response ", response.toString())
                        val jsonMessage:String = response.opt("QuestionarResult") as String
                        val result: NamedValue =
                            CommonUtils.parseStatusResponse(this, jsonMessage)
                        if (result.key == "success") {
                            val data = result.value as String
                            if (!TextUtils.isEmpty(data)) {
                                val classesList = Gson().fromJson<Array<Topic>>(
                                    data,
                                    Array<Topic>::class.java
                                )

                                val list = classesList.toList()

                                if (list.isNotEmpty()) {

                                    for (item: Topic in list) {
                                        if (!TextUtils.isEmpty(item.topicName)) {
                                            topics.add(item)
                                        }
                                    }
                                }
                            }
                        }
                        updateTopicAdapter()
                    }
                    is String -> {
                        // As with chapters, a String reply is only logged and leaves the topic
                        // spinner empty.
                        DebugLog.logDebug("get topics list Response error", response)
                    }
                }

            } catch (ex: Exception) {
                DebugLog.logDebug("get topics list Response Exception", ex.message)
                showAlert(getString(R.string.no_topics_available))
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Runs before onCreate sets the class and subject adapters, so the progress dialog, endpoint
     * config and chapter and topic adapters already exist when a selection starts a request.
     */
    private fun initViews() {
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        endpointConfig = ApiEndpoints.getInstance(this)

        chaptersAdapter = SpinnerItemAdapter(this, chapters)
        var spinnerField: Spinner = findViewById(ViewIds.selectChaptersSpinnerField)
        spinnerField.adapter = chaptersAdapter

        topicsAdapter = SpinnerItemAdapter(this, topics)
        spinnerField = findViewById(ViewIds.selectTopicsSpinnerField)
        spinnerField.adapter = topicsAdapter

        spinnerField = findViewById(ViewIds.selectClassesSpinnerField)
        // Picking a class discards all chapter and topic data and choices, then calls
        // requestChapters, which does nothing until a subject is also chosen; the first of the two
        // selections therefore only resets.
        spinnerField.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // no-op
            }
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The spinner is looked up again and its selectedItem read instead of using
                // position. An item that is not ClassDetails leaves schoolClass unchanged, but the
                // lists are still reset.
                val spinnerField: Spinner = findViewById(ViewIds.selectClassesSpinnerField)
                val selectedItem = spinnerField.selectedItem
                resetLists()
                if (selectedItem is ClassDetails) {
                    schoolClass = selectedItem
                    requestChapters()
                }

            }
        }
        spinnerField = findViewById(ViewIds.selectSubjectsSpinnerField)
        spinnerField.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // no-op
            }
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Same steps as the class listener: reset everything below, store the subject, and
                // request chapters if a class is also set.
                val spinnerField: Spinner = findViewById(ViewIds.selectSubjectsSpinnerField)
                val selectedItem = spinnerField.selectedItem
                resetLists()
                if (selectedItem is SubjectItem) {
                    subject = selectedItem
                    requestChapters()
                }
            }
        }
        spinnerField = findViewById(ViewIds.selectChaptersSpinnerField)
        spinnerField.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // no-op
            }
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val spinnerField: Spinner = findViewById(ViewIds.selectChaptersSpinnerField)
                val selectedItem = spinnerField.selectedItem

                // Only topics are cleared here, keeping the chapter list and the class and subject
                // choices, before a new topic request is built for the chosen chapter.
                clearTopics()
                if (selectedItem is Chapter) {
                    chapter = selectedItem
                    buildTopicsRequest()
                }

            }
        }
        spinnerField = findViewById(ViewIds.selectTopicsSpinnerField)
        spinnerField.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                // no-op
            }
            override fun onItemSelected(
                adapterView: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // The topic is taken from the adapter by position; a non-Topic item leaves topic
                // as it was, which after clearTopics is null.
                val item: Any? = topicsAdapter?.getItem(position)
                if (item is Topic) {
                    topic = item
                }
            }
        }

        val nextButton: Button = findViewById(ViewIds.nextBtnField)
        nextButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                nextSelected()
            }

        })

    }
    /**
     * Nulling chapter and topic makes nextSelected refuse to continue until new choices are made
     * from the refreshed lists.
     */
    private fun resetLists() {
        chapters.clear()
        chaptersAdapter?.notifyDataSetChanged()
        topics.clear()
        topicsAdapter?.notifyDataSetChanged()
        this.chapter = null;
        this.topic = null;
    }
    private fun clearTopics() {
        topics.clear()
        topicsAdapter?.notifyDataSetChanged()
        topic = null;
    }
    /**
     * Sorts the shared list in place with MultiTypeComparator and passes that same list to
     * setItems. An empty list instead shows the no-chapters alert and leaves the spinner empty.
     */
    private fun updateChapterAdapter() {
        if (chapters.isNotEmpty()) {
            Collections.sort(chapters, MultiTypeComparator())
            chaptersAdapter?.setItems(chapters)
            chaptersAdapter?.notifyDataSetChanged()
        } else {
            showAlert(getString(R.string.no_chapters_available))
        }
    }
    private fun updateTopicAdapter() {
        if (topics.isNotEmpty()) {
            Collections.sort(topics, MultiTypeComparator())
            topicsAdapter?.setItems(topics)
            topicsAdapter?.notifyDataSetChanged()
        } else {
            showAlert(getString(R.string.no_topics_available))
        }
    }


    private fun showMessage(message: String) {
        // Skips the dialog once the activity is finishing.
        if (isFinishing) {
            return
        }

        // This activity is the dialog listener, so closing the dialog reaches onOkClicked,
        // which finishes the screen.
        DialogUtils.showOkDialog(this, message, this);
    }
    /**
     * Unlike showMessage, this passes no listener to DialogUtils, and it accepts a null message,
     * as the exception paths can pass.
     */
    private fun showAlert(message: String?) {
        if (isFinishing) {
            return
        }
        DialogUtils.showAlert(this, message);
    }

    /**
     * Sends the Mode 2 request only when both a class and a subject are chosen, and otherwise
     * returns without any message. With no network it shows the internet_fail alert instead of
     * sending.
     */
    fun requestChapters() {
        if (schoolClass != null && subject != null) {
            chapters.clear()
            var message: String? = null
            if (NetworkUtils.isNetworkAvailable(this)) {
                try {
                    val mainData = JSONArray()
                    val insideParams = JSONObject()
                    insideParams.put("Mode", 2)
                    insideParams.put("SubjectId", subject?.id)
                    insideParams.put("ClassId", schoolClass?.id)
                    mainData.put(insideParams)

                    val formBody = HashMap<String, String>()
                    formBody["Questionar"] = mainData.toString()

                    // As with topics, the map's toString form is re-parsed, so Questionar is sent
                    // as a JSON array. Any exception thrown inside sendChaptersRequest, including
                    // the !! on the endpoint, is caught below and shown as an alert.
                    sendChaptersRequest(JSONObject(formBody.toString()))
                    return

                } catch (ex: Exception) {
                    message = ex.message
                }

            } else {
                message = getString(R.string.internet_fail)
            }
            showAlert(message)
        }
    }
    override fun onResult(message: Any?) {
        // no-op
    }
    /**
     * The only caller in this file is the dialog from showMessage, so the screen closes only after
     * that dialog is dismissed.
     */
    override fun onOkClicked() {
        finish()
    }

    /**
     * Checks chapter first, then topic, and reports only the first one missing. Class and subject
     * are not checked, since a chapter can only be picked from a list that requestChapters fetched
     * after both were set, and changing either one nulls chapter again.
     */
    fun nextSelected() {
        if (chapter == null) {
            showAlert(getString(R.string.no_chapters_available))
        } else if (topic == null) {
            showAlert(getString(R.string.no_topics_available))
        } else {
            val intent = Intent(this, StudentsWorkSheetsOneView::class.java)
            // The four ids are passed under fixed extra keys, each read through a nullable
            // reference.
            intent.putExtra("SelectedClassID", schoolClass?.id)
            intent.putExtra("SelectedSubjectID", subject?.id)
            intent.putExtra("SelectedChapterID", chapter?.id)
            intent.putExtra("SelectedTopicID", topic?.id)
            startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.student_work_sheet_view)
        DebugLog.logInfo("Activity", "StudentWorkSheetsView");
        initViews()
        val intent = intent
        val extras = intent.extras
        if (extras != null) {

            // The extras are cast to nullable lists, so a missing key gives null and counts as
            // size zero below.
            classesList = extras.getSerializable("ClassesList") as MutableList<*>?
            subjectsList = extras.getSerializable("SubjectsList") as MutableList<*>?

        }
        // update the list views
        val classListSize = classesList?.size ?: 0
        val subjectsListSize = subjectsList?.size ?: 0
        // Both lists must be non-empty. For example, three classes and zero subjects take the else
        // branch, whose OK dialog closes the screen through onOkClicked.
        if (classListSize > 0 && subjectsListSize > 0) {



            // Unchecked cast. The listeners match items by type, so only ClassDetails entries set
            // a class and only SubjectItem entries set a subject.
            classesAdapter = SpinnerItemAdapter(this, classesList as List<Any>)
            var spinnerField: Spinner = findViewById(ViewIds.selectClassesSpinnerField)
            spinnerField.adapter = classesAdapter

            subjectsAdapter = SpinnerItemAdapter(this, subjectsList as List<Any>)
            spinnerField = findViewById(ViewIds.selectSubjectsSpinnerField)
            spinnerField.adapter = subjectsAdapter

        } else {
            showMessage(getString(R.string.no_information_available));
        }
    }
}
