/*
 * Loads the questions of one worksheet from the server, lists them in a RecyclerView, and lets the
 * user add, edit or delete them. onCreate reads the class, subject, chapter and worksheet models
 * from the intent extras, then runs setupViews and then fetchQuestionPaper. Both the fetch and the
 * delete build a one-element JSON array with a "Mode" field, wrap it under
 * "OnlineEducationLessons", and POST it to the same lessons URL. The reply is read through
 * CommonUtils.parseStatusResponse. The activity is handed as the listener to the adapter, the add
 * dialog and the success dialog, so their results come back through onResult, and selectedQuestion
 * carries the question being acted on between those steps.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView
import com.britera.sucworld.ViewIds
import com.britera.sucworld.R
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.AnswerSet
import com.britera.sucworld.models.Chapter
import com.britera.sucworld.models.ClassDetails
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.QuizQuestion
import com.britera.sucworld.models.SubjectItem
import com.britera.sucworld.models.WorksheetDetail
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.adapters.QuestionsAdapter
import com.britera.sucworld.views.customui.dialogs.AddQuestionDialog
import com.britera.sucworld.views.customui.dialogs.ImageViewerDialog
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import org.json.JSONArray
import org.json.JSONObject

/**
 * Shows the questions list included in the selected worksheet.
 * Provides a button for adding a new question to this worksheet.
 */
class SaOnlineExaminationsThreeView : AppCompatActivity(), LoadListener {

    /**
     * Set in setupViews; until then it is null, and so is the request URL built from it.
     */
    private var apiConfig: ApiEndpoints? = null

    /**
     * Both codes come from the intent extras and are only passed on to AddQuestionDialog.
     */
    private var uniqueCode: String? = null
    private var organizationCode: String? = null

    /**
     * One shared progress dialog: it is shown before each POST and dismissed in that request's
     * finally block.
     */
    private var loadingDialog: Dialog? = null

    /**
     * These four models come from the extras. Their ids are force-unwrapped when a question is
     * built, so a missing extra throws NullPointerException at that point.
     */
    private var classDetails: ClassDetails? = null
    private var subjectDetails: SubjectItem? = null
    private var chapterModel: Chapter? = null
    private var workSheetDetails: WorksheetDetail? = null

    /**
     * The same list instance is given to the adapter. It is cleared at the start of every fetch
     * and changed in place by onResult.
     */
    private val questions = mutableListOf<QuizQuestion>()
    private var questionsAdapter: QuestionsAdapter? = null

    /**
     * Set to a new blank question when adding, to the tapped question on "delete", and to the
     * edited copy on a QuizQuestion result. deleteQuestionPaper and the "success_message" branch
     * both read it.
     */
    private var selectedQuestion: QuizQuestion? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sa_online_examinations_three_view)

        DebugLog.logInfo("Activity", "SaOnlineExaminationsThreeView")

        // When there are no extras, every field stays null.
        intent.extras?.run {
            organizationCode = getString("OrganizationCode")
            uniqueCode = getString("UniqueCode")
            // The result of this lookup is discarded.
            getString("role_id")

            classDetails = getSerializable("SelectedClassDetails") as ClassDetails?
            subjectDetails = getSerializable("SubjectDetails") as SubjectItem?
            chapterModel = getSerializable("ChapterModel") as Chapter?
            workSheetDetails = getSerializable("WorkSheetDetails") as WorksheetDetail?
        }

        // setupViews must run before the fetch, because the fetch needs apiConfig and
        // loadingDialog.
        setupViews()

        fetchQuestionPaper()
    }

    private fun setupViews() {
        apiConfig = ApiEndpoints.getInstance(this)
        loadingDialog = ProgressDialogHelper.companion.createLoadingDialog(this)

        findViewById<TextView>(ViewIds.classNameField).text = classDetails?.className
        findViewById<TextView>(ViewIds.subjectNameField).text = subjectDetails?.subjectName
        findViewById<TextView>(ViewIds.chapterNameField).text = chapterModel?.chapterName
        findViewById<TextView>(ViewIds.workSheetNameField).text = workSheetDetails?.workSheetName

        findViewById<RecyclerView>(ViewIds.worksheetsQuestionsListField).setHasFixedSize(false)
        val dividerItemDecoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        val mDivider = ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)
        // The force-unwrap throws if the divider drawable cannot be resolved.
        dividerItemDecoration.setDrawable(mDivider!!)
        findViewById<RecyclerView>(ViewIds.worksheetsQuestionsListField).addItemDecoration(dividerItemDecoration)

        // The adapter gets the same questions list, so in-place edits only need a notify call.
        questionsAdapter = QuestionsAdapter(this, questions, this)
        findViewById<RecyclerView>(ViewIds.worksheetsQuestionsListField).adapter = questionsAdapter

        findViewById<Button>(ViewIds.addQuestionsBtnField).setOnClickListener {
            showAddQuestionDialog()
        }
    }

    private fun showAddQuestionDialog() {

        // The new question is prefilled with the current class, chapter, subject and worksheet
        // ids, so the dialog knows where it belongs.
        selectedQuestion = QuizQuestion()

        selectedQuestion?.classId = classDetails?.classId!!
        selectedQuestion?.chapterId = chapterModel?.chapterId!!
        selectedQuestion?.subjectId = subjectDetails?.id!!
        selectedQuestion?.workSheetId = workSheetDetails?.workSheetId!!


        val addQuestionDialog = AddQuestionDialog.newInstance(uniqueCode, organizationCode, selectedQuestion)
        addQuestionDialog.setResultListener(this)
        // The isFinishing guard keeps the fragment from being shown on an activity that is
        // closing. The same guard appears before every other dialog here.
        if (!isFinishing) {
            addQuestionDialog.show(supportFragmentManager, AddQuestionDialog::class.java.name)
        }
    }

    /**
     * Show confirmation dialog to delete the selected worksheet question.
     */
    private fun confirmDeleteQuestion() {
        if (!isFinishing) {
            // Only the String "ok" from the yes/no dialog starts the delete. Any other result does
            // nothing.
            DialogUtils.showYesNoDialog(this, getString(R.string.work_sheet_question_delete_alert), object : LoadListener {
                override fun onOkClicked() {
                    // UNUSED
                }

                override fun onResult(result: Any?) {
                    if (result is String) {
                        if (result == "ok") {
                            deleteQuestionPaper()
                        }
                    }
                }
            })
        }
    }

    /**
     * Builds [{"Mode":"DeleteQuestionPaper","QuestionId":id}] from selectedQuestion. An exception
     * while building it, or having no network, ends in showError instead of a request.
     */
    private fun deleteQuestionPaper() {

        var internalErrorMessage: String?

        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val requestParameters = JSONArray()

                val requestParametersJson = JSONObject()
                requestParametersJson.put("Mode", "DeleteQuestionPaper")
                requestParametersJson.put("QuestionId", selectedQuestion?.id)

                requestParameters.put(requestParametersJson)

                val inputParameterMap = HashMap<String, String>()

                val requestParametersString = requestParameters.toString()
                inputParameterMap["OnlineEducationLessons"] = requestParametersString

                // The map's toString text, {OnlineEducationLessons=[...]}, is parsed back by
                // JSONObject. If that parse fails, control goes to the catch below.
                val ipMapJsonObject = JSONObject(inputParameterMap.toString())

                sendDeleteRequest(ipMapJsonObject)
                // Returning here skips the shared showError at the end, which runs only on the
                // error paths.
                return
            } catch (ex: Exception) {
                internalErrorMessage = ex.message
            }
        } else {
            internalErrorMessage = getString(R.string.internet_fail)
        }

        showError(internalErrorMessage)
    }

    private fun sendDeleteRequest(ipMapJsonObject: JSONObject) {
        val requestUrl = apiConfig?.onlineEducationLessonsUrl
        DebugLog.logInfo("delete work sheet question details request url ", requestUrl)
        DebugLog.logInfo("delete work sheet question details request ", ipMapJsonObject.toString())

        val networkService = NetworkServiceImpl.create()
        val networkServiceInstance = DelegatingNetworkService(networkService)

        loadingDialog?.show()
        // The callback gets a JSONObject for a server reply or a String for an error. Any other
        // type is ignored, but the finally still dismisses the dialog.
        networkServiceInstance.requestPost(this, requestUrl, ipMapJsonObject, {
            try {
                if (it is JSONObject) {

                    val result = it
                    DebugLog.logInfo("delete work sheet question details response", result.toString())

                    // optString gives an empty string when the key is absent, and
                    // parseStatusResponse decides what that means.
                    val statusResponseString = result.optString("OnlineEducationLessonsResult")

                    val responseStatus = CommonUtils.parseStatusResponse(this, statusResponseString)
                    // If the parsed value is not a String, the cast throws, and the catch shows
                    // that exception's message.
                    val data = responseStatus.value as String
                    if (responseStatus.key == "success") {
                        // The success dialog takes the activity as its listener, so whatever it
                        // reports comes back through onResult.
                        showDeleteSuccess()
                    } else {
                        showError(data)
                    }
                } else if (it is String) {
                    DebugLog.logDebug("delete work sheet question details response error", it)
                    showError(it)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("delete work sheet question details response exception", ex.message)
                showError(ex.message)
            } finally {
                // This runs on every path, including exceptions, so the spinner never stays open
                // after a reply arrives.
                loadingDialog?.dismiss()
            }
        })
    }

    // region Fetch questions

    private fun fetchQuestionPaper() {

        // The list is emptied before the request, so it stays empty if the request fails. The
        // adapter is not told about this until refreshQuestionList.
        questions.clear()

        var internalErrorMessage: String?

        if (NetworkUtils.isNetworkAvailable(this)) {
            val ipParams = JSONObject()
            val questionParams = JSONArray()

            try {
                ipParams.put("Mode", "GetQuestionPaper")
                // If workSheetId is null, org.json's put drops the key instead of sending a null
                // value.
                ipParams.put("WorkSheetId", workSheetDetails?.workSheetId)

                questionParams.put(ipParams)

                val inputParameterMap = HashMap<String, String>()

                val requestParametersString = questionParams.toString()
                inputParameterMap["OnlineEducationLessons"] = requestParametersString

                val ipMapJsonObject = JSONObject(inputParameterMap.toString())

                sendFetchRequest(ipMapJsonObject)
                return
            } catch (ex: Exception) {
                internalErrorMessage = ex.message
            }
        } else {
            internalErrorMessage = getString(R.string.internet_fail)
        }

        showError(internalErrorMessage)
    }

    private fun sendFetchRequest(ipMapJsonObject: JSONObject) {
        val requestUrl = apiConfig?.onlineEducationLessonsUrl
        DebugLog.logInfo("get work sheet questions list request url ", requestUrl)
        DebugLog.logInfo("get work sheet questions list request ", ipMapJsonObject.toString())

        val networkService = NetworkServiceImpl.create()
        val networkServiceInstance = DelegatingNetworkService(networkService)

        loadingDialog?.show()
        networkServiceInstance.requestPost(this, requestUrl, ipMapJsonObject, {
            try {
                if (it is JSONObject) {

                    val result = it
                    DebugLog.logInfo("get work sheet questions list response", result.toString())

                    val statusResponseString = result.optString("OnlineEducationLessonsResult")

                    val responseStatus = CommonUtils.parseStatusResponse(this, statusResponseString)
                    val data = responseStatus.value as String
                    if (responseStatus.key == "success") {
                        // Empty data skips parsing, and the code still goes on to
                        // refreshQuestionList.
                        if (!TextUtils.isEmpty(data)) {
                            val questionsDataJArr = JSONArray(data)
                            if (questionsDataJArr.length() > 0) {
                                // The range is inclusive. For example, a length of 3 gives i = 0,
                                // 1, 2.
                                for (i in 0..(questionsDataJArr.length() - 1)) {
                                    val questionDetail = questionsDataJArr.getJSONObject(i)

                                    // A missing field becomes 0 for optInt and "" for optString,
                                    // so incomplete rows still produce a question.
                                    val id = questionDetail.optInt("Id")
                                    val questionNumber = questionDetail.optString("Question")
                                    val correctAnswer = questionDetail.optString("CorrectAnswer")
                                    val answer1 = questionDetail.optString("Answer1")
                                    val answer2 = questionDetail.optString("Answer2")
                                    val answer3 = questionDetail.optString("Answer3")
                                    val answer4 = questionDetail.optString("Answer4")
                                    val questionURL = questionDetail.optString("URL")

                                    val questionDATA = QuizQuestion()
                                    questionDATA.id = id
                                    questionDATA.question = questionNumber
                                    questionDATA.correctAnswer = correctAnswer
                                    questionDATA.picture = questionURL
                                    // If any of these models is null, the force-unwrap throws
                                    // mid-loop. The catch then shows the error, and the rows
                                    // already added stay in the list.
                                    questionDATA.chapterId = chapterModel?.chapterId!!
                                    questionDATA.subjectId = subjectDetails?.id!!
                                    questionDATA.classId = classDetails?.classId!!
                                    questionDATA.isSelected = false

                                    // All four answers go into a single AnswerSet, so
                                    // answerOptions always holds exactly one entry.
                                    val reformattedAnswersList = mutableListOf<AnswerSet>()
                                    val new_1_AnswerSet = AnswerSet()

                                    new_1_AnswerSet.answer1 = answer1
                                    new_1_AnswerSet.answer2 = answer2
                                    new_1_AnswerSet.answer3 = answer3
                                    new_1_AnswerSet.answer4 = answer4

                                    reformattedAnswersList.add(new_1_AnswerSet)
                                    questionDATA.answerOptions = reformattedAnswersList

                                    questions.add(questionDATA)
                                }
                            }
                        }

                        // This is called even when nothing was parsed, but refreshQuestionList
                        // skips the adapter when the list is empty.
                        refreshQuestionList()
                    } else {
                        showError(data)
                    }
                } else if (it is String) {
                    DebugLog.logDebug("get work sheet questions list response error", it)
                    showError(it)
                }
            } catch (ex: Exception) {
                DebugLog.logDebug("get work sheet questions list response exception", ex.message)
                showError(ex.message)
            } finally {
                loadingDialog?.dismiss()
            }
        })
    }

    // endregion

    private fun showImageCaptureDialog(imagePath: String?) {

        // This local dialog shadows the loadingDialog field. It opens the viewer for the given
        // image path.
        val loadingDialog = ImageViewerDialog.FACTORY.newInstance(imagePath)

        if (!isFinishing) {
            loadingDialog.show(supportFragmentManager, ImageViewerDialog::class.java.name)
        }
    }

    /**
     * Required by LoadListener but has no effect here.
     */
    override fun onOkClicked() {
        // UNUSED
    }

    /**
     * Handles every callback by the result's type: a String is a control signal, a QuizQuestion is
     * an edited question, and a NamedValue is an action chosen on a row.
     */
    override fun onResult(result: Any?) {
        if (result is String) {
            if (result == "refresh") {
                // "refresh" clears the list and loads it again from the server.
                fetchQuestionPaper()
            } else if (result == "success_message") {
                // indexOf uses QuizQuestion's equals. A result of -1 means the question is not in
                // the list, so nothing is removed.
                val indexOf = questions.indexOf(selectedQuestion)
                if (indexOf > -1) {
                    questions.removeAt(indexOf)
                    questionsAdapter?.notifyItemRemoved(indexOf)
                }
            }
        } else if (result is QuizQuestion) {
            // The edited question replaces the list entry that equals it, and only that row is
            // redrawn. If no entry matches, the list is left as it is.
            selectedQuestion = result
            val indexOf = questions.indexOf(selectedQuestion)
            if (indexOf > -1) {
                questions[indexOf] = selectedQuestion!!
                questionsAdapter?.notifyItemChanged(indexOf)
            }
        } else if (result is NamedValue) {
            result.run {
                when (key) {
                    "delete" -> {
                        // The question is saved first so that deleteQuestionPaper, run after the
                        // user confirms, knows which id to send.
                        selectedQuestion = value as QuizQuestion?
                        confirmDeleteQuestion()
                    }
                    "image_captured" -> {
                        val imagePath = value
                        // The cast throws if the value is null or not a String.
                        showImageCaptureDialog(imagePath as String)
                    }
                }
            }
        }
    }

    /**
     * Every failure path shows its message here. A null message is passed straight to the alert.
     */
    private fun showError(errorMessage: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, errorMessage)
        }
    }

    private fun showDeleteSuccess() {
        if (!isFinishing) {
            DialogUtils.showSuccessDialog(this, getString(R.string.question_deleted_successfully), this)
        }
    }

    /**
     * The adapter is notified only when the list has items. With an empty list, neither
     * setDataList nor notifyDataSetChanged is called.
     */
    private fun refreshQuestionList() {
        if (questions.isNotEmpty()) {
            questionsAdapter?.setDataList(questions)
            questionsAdapter?.notifyDataSetChanged()
        }
    }
}
