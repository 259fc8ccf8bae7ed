/*
 * Runs a timed worksheet quiz for one class, subject, chapter and topic, then submits a score and
 * moves on to a follow-up screen. onCreate reads the four ids and posts a question request, and
 * the parsed questions fill questionList. startQuiz then shows them one at a time as stacked
 * fragments, which report chosen answers back through onResult into selectedAnswers. Next and
 * Previous move currentIndex and the fragment back stack together, while a ten-minute countdown
 * runs and is paused and resumed with the activity. Submitting posts counts derived from
 * selectedAnswers; after the success dialog the learning videos are fetched and all three lists go
 * to StudentsWorkSheetsTwoView.
 */
package com.britera.sucworld.views

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.AnswerSelection
import com.britera.sucworld.models.AnswerSet
import com.britera.sucworld.models.QuizQuestion
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.britera.sucworld.views.fragments.QuizQuestionFragment
import android.support.v7.app.AppCompatActivity
import org.json.JSONArray
import org.json.JSONObject
import java.io.Serializable
import java.util.concurrent.TimeUnit

/**
 * Acts as the LoadListener for its own message dialogs and for every QuizQuestionFragment, so
 * onResult receives answer selections and onOkClicked closes the screen.
 */
class StudentsWorkSheetsOneView : AppCompatActivity(), LoadListener {
    private var urlConfig: ApiEndpoints? = null
    private var progressDialog: Dialog? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Whole minutes left on the countdown at the latest tick; submitResults sends it as Duration,
     * so it is still 0 if the quiz is submitted before the first tick.
     */
    private var durationMinutes: Long = 0L
    /**
     * Milliseconds left at the latest tick. onResume restarts the timer from this value, and it is
     * zeroed on finish and on submit so the countdown does not resume afterwards.
     */
    private var remainingTimeMillis: Long = 0L

    private val defaultTimerText = "00:00"
    /**
     * 1000 * 60 * 10 = 600000 ms, a ten-minute quiz.
     */
    private val totalTimeMillis = 1000 * 60 * 10

    /**
     * Index into questionList of the question on screen; Next, Previous, the progress bar and the
     * button states all read it.
     */
    private var currentIndex: Int = 0
    private val questionList: MutableList<QuizQuestion> = ArrayList()

    /**
     * -1 means not given; onCreate requests questions only when all four ids differ from -1.
     */
    private var classId = -1
    private var subjectId = -1
    private var chapterId = -1
    private var topicId = -1
    /**
     * Answers reported by the fragments through onResult; goPrevious drops the last entry and
     * submitResults derives the score from it.
     */
    private val selectedAnswers: MutableList<AnswerSelection> = ArrayList()
    private val learningVideos: MutableList<String> = ArrayList()

    /**
     * Hidden on the first question, where Previous would leave the screen instead of stepping
     * back.
     */
    private fun updatePrevButtonVisibility() {
        val prevBtn = findViewById<Button>(ViewIds.prevBtnField)
        prevBtn.visibility = if (currentIndex == 0) View.GONE else View.VISIBLE
    }

    /**
     * Progress counts ten per question to match the max set in startQuiz: with 5 questions the max
     * is 50, and the third question (index 2) shows 30.
     */
    private fun updateProgress() {
        val questionNumber = currentIndex + 1
        val progress = questionNumber * 10
        findViewById<ProgressBar>(ViewIds.progressBar).progress = progress
        findViewById<TextView>(ViewIds.currentQuestionField)?.text = questionNumber.toString()
    }

    /**
     * Builds the GetLearningVideos request for the same four ids. On success requestLearningVideos
     * takes over and this returns early; a missing network or a JSON error falls through to an
     * alert.
     */
    private fun fetchLearningVideos() {
        var errorMessage: String? = null
        if (NetworkUtils.isNetworkAvailable(this)) {
            try {
                val jsonArray = JSONArray()
                val jsonObject = JSONObject()
                jsonObject.put("Mode", "GetLearningVideos")
                jsonObject.put("SubjectId", subjectId)
                jsonObject.put("ClassId", classId)
                jsonObject.put("ChapterId", chapterId)
                jsonObject.put("TopicId", topicId)
                jsonArray.put(jsonObject)

                val postParameters = HashMap<String, String>()
                postParameters["Questionar"] = jsonArray.toString()
                val payLoadBytes = JSONObject(postParameters.toString())
                requestLearningVideos(payLoadBytes)
                return
            } catch (e: Exception) {
                errorMessage = e.message
            }

        } else {
            errorMessage = getString(R.string.internet_fail)
        }
        showErrorMessage(errorMessage)
    }

    /**
     * Collects every non-empty LearningVideos string from a success payload. The list is cleared
     * first so that a repeated call does not duplicate entries.
     */
    private fun requestLearningVideos(payLoadBytes: JSONObject) {
        progressDialog?.show()
        learningVideos.clear()
        val url = urlConfig?.questionarUrl!!
        DebugLog.logInfo("get learning videos list URL ", url)
        DebugLog.logInfo("get learning videos list request ", payLoadBytes.toString())
        DelegatingNetworkService(NetworkServiceImpl.create()).requestPost(this, url, payLoadBytes) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("get learning videos list Response ", result.toString())

                    val questionarResult = result.optString("QuestionarResult")
                    val statusResult = CommonUtils.parseStatusResponse(this@StudentsWorkSheetsOneView, questionarResult)
                    val statusMessage = statusResult.value as String

                    if (statusResult.key == "success" && !TextUtils.isEmpty(statusMessage)) {
                        val jsonArray = JSONArray(statusMessage)
                        if (jsonArray.length() > 0) {
                            val length = jsonArray.length()
                            for (i in 0 until length) {
                                val jObject = jsonArray.getJSONObject(i)
                                val learningVideos = jObject.optString("LearningVideos", "")

                                if (!TextUtils.isEmpty(learningVideos)) {
                                    this@StudentsWorkSheetsOneView.learningVideos.add(learningVideos)
                                }
                            }
                        }
                    }
                } else if (result is String) {
                    DebugLog.logInfo("get learning videos list response error", result)
                }
            } catch (e: Exception) {
                DebugLog.logInfo("get learning videos list response exception", e.message)
            } finally {
                // Runs whatever the response was, so the next screen opens even when the request
                // failed or returned no videos.
                progressDialog?.dismiss()
                openTwoView()
            }
        }
    }

    /**
     * Turns each item of a success payload into a QuizQuestion holding a single AnswerSet with
     * four options; missing fields become 0 or empty strings through optInt and optString.
     */
    private fun requestQuestions(payLoadBytes: JSONObject) {
        progressDialog?.show()

        val url = urlConfig?.questionarUrl!!
        DebugLog.logInfo("get questions list URL ", url)
        DebugLog.logInfo("get questions list request ", payLoadBytes.toString())
        DelegatingNetworkService(NetworkServiceImpl.create()).requestPost(this, url, payLoadBytes) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("get classes Response ", result.toString())

                    val questionarResult = result.optString("QuestionarResult")
                    val statusResult = CommonUtils.parseStatusResponse(this@StudentsWorkSheetsOneView, questionarResult)
                    val statusMessage = statusResult.value as String

                    if (statusResult.key == "success" && !TextUtils.isEmpty(statusMessage)) {
                        val jsonArray = JSONArray(statusMessage)
                        if (jsonArray.length() > 0) {
                            val length = jsonArray.length()
                            for (i in 0 until length) {
                                val jObject = jsonArray.getJSONObject(i)
                                val id = jObject.optInt("Id")
                                val question = jObject.optString("Question")
                                val correctAnswer = jObject.optString("CorrectAnswer")
                                val answer1 = jObject.optString("Answer1")
                                val answer2 = jObject.optString("Answer2")
                                val answer3 = jObject.optString("Answer3")
                                val answer4 = jObject.optString("Answer4")
                                val mediaUrl = jObject.optString("Picture")

                                val quizQuestion = QuizQuestion()
                                quizQuestion.id = id
                                quizQuestion.question = question
                                quizQuestion.correctAnswer = correctAnswer
                                quizQuestion.setPicture(mediaUrl)

                                val answerOptions = ArrayList<AnswerSet>(1)
                                val answerSet = AnswerSet()
                                answerSet.answer1 = answer1
                                answerSet.answer2 = answer2
                                answerSet.answer3 = answer3
                                answerSet.answer4 = answer4
                                answerOptions.add(answerSet)

                                quizQuestion.answerOptions = answerOptions

                                questionList.add(quizQuestion)
                            }
                        }
                    }
                    // Called for any JSON response, not only a success, so an empty or failed
                    // result reaches the no-information message in startQuiz.
                    startQuiz()
                } else if (result is String) {
                    DebugLog.logInfo("get questions list response error", result)
                    // showMessage passes this activity as the dialog listener, so the dialog can
                    // call back onOkClicked, which finishes the screen.
                    showMessage(result)
                }
            } catch (e: Exception) {
                DebugLog.logInfo("get questions list response exception", e.message)
                showMessage(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Passes the videos, the loaded questions and the recorded answers as Serializable extras;
     * this activity is not finished here.
     */
    private fun openTwoView() {
        val intent = Intent(this, StudentsWorkSheetsTwoView::class.java)
        intent.putExtra("LearningVideosList", learningVideos as Serializable)
        intent.putExtra("TotalQuestionsList", questionList as Serializable)
        intent.putExtra("QuestionsSelectedList", selectedAnswers as Serializable)
        startActivity(intent)
    }

    /**
     * Buttons are refreshed before the fragment is added, so Submit becomes enabled as soon as the
     * last question appears.
     */
    private fun nextSelected() {
        if (currentIndex >= questionList.size - 1) return
        currentIndex++
        updateNavigationButtons()
        // The check above keeps the index inside questionList when Next is pressed at the last
        // question.
        showQuestion(currentIndex, questionList[currentIndex])
    }

    /**
     * Fragments are added on top of one another rather than replaced. Every question after the
     * first gets a back stack entry named by its index, so goPrevious pops exactly the newest one
     * while the first fragment stays as the base.
     */
    private fun showQuestion(no: Int, questionModel: QuizQuestion) {
        updateProgress()
        updatePrevButtonVisibility()

        val fragment = QuizQuestionFragment.newInstance(no, questionModel)
        fragment.setListener(this)
        val ft = supportFragmentManager.beginTransaction()
        ft.add(R.id.questionsLayoutField, fragment).apply {
            if (currentIndex != 0) addToBackStack(no.toString())
            commit()
        }
    }

    /**
     * Must run before any request: it creates the loading dialog and the ApiEndpoints instance
     * that the request methods dereference with !!.
     */
    private fun setupViews() {
        progressDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        urlConfig = ApiEndpoints.getInstance(this)

        val nextBtn = findViewById<Button>(ViewIds.nextBtnField)
        nextBtn?.setOnClickListener { nextSelected() }

        val prevBtn = findViewById<Button>(ViewIds.prevBtnField)
        prevBtn?.setOnClickListener { goPrevious() }

        val submitBtn = findViewById<Button>(ViewIds.submitBtnField)
        submitBtn?.setOnClickListener { submitSelected() }
    }

    /**
     * Undoes one Next step: it pops the newest question fragment, moves the index back and drops
     * the most recently recorded answer. On the first question it falls through to the default
     * back behaviour instead.
     */
    private fun goPrevious() {
        if (currentIndex != 0) {
            supportFragmentManager.popBackStack()
            currentIndex--

            if (!selectedAnswers.isEmpty()) {
                selectedAnswers.removeAt(selectedAnswers.size - 1)
            }

            updatePrevButtonVisibility()
            updateProgress()

            updateNavigationButtons()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * With no questions loaded, only the message is shown and no timer starts.
     */
    private fun startQuiz() {
        if (questionList.isNotEmpty()) {
            // The countdown begins two seconds after the first question is shown; startTimer
            // ignores the call if a timer already exists.
            Handler().postDelayed({ startTimer(totalTimeMillis) }, 2000)

            // A max of ten per question pairs with the steps set in updateProgress.
            findViewById<ProgressBar>(ViewIds.progressBar).max = questionList.size * 10
            findViewById<TextView>(ViewIds.totalQuestionsCountField)?.text = questionList.size.toString()

            updateNavigationButtons()
            showQuestion(currentIndex, questionList[currentIndex])
        } else {
            showMessage(getString(R.string.no_information_available))
        }
    }

    private fun showMessage(message: String?) {
        if (!isFinishing) {
            DialogUtils.showOkDialog(this, message, this)
        }
    }

    /**
     * Only the confirm callback stops the timer and submits; zeroing remainingTimeMillis keeps
     * onResume from restarting the countdown afterwards.
     */
    private fun submitSelected() {
        if (!isFinishing) {
            DialogUtils.showConfirmDialog(this, getString(R.string.work_sheet_confirmation_message), "success", object : LoadListener {
                override fun onOkClicked() {}
                override fun onResult(result: Any?) {
                    cancelTimer()
                    remainingTimeMillis = 0L
                    submitResults()
                }
            })
        }
    }

    private fun showErrorMessage(message: String?) {
        if (!isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    /**
     * Confirming the success dialog starts the learning video fetch, which in turn opens the next
     * screen.
     */
    private fun showSubmitSuccess() {
        if (!isFinishing) {
            DialogUtils.showConfirmDialog(this, getString(R.string.work_sheet_submitted_successfully), "success", object : LoadListener {
                override fun onOkClicked() {}
                override fun onResult(result: Any?) {
                    fetchLearningVideos()
                }
            })
        }
    }

    /**
     * Creates and starts a timer only when none exists, so the delayed start and onResume never
     * run two at once; cancelTimer clears the field so a new one can be made.
     */
    private fun startTimer(totalTimeMillis: Int) {
        if (countDownTimer == null) {
            countDownTimer = object : CountDownTimer(totalTimeMillis.toLong(), 1000) {
                // Reaching zero only resets the display; the quiz is not submitted from here.
                override fun onFinish() {
                    remainingTimeMillis = 0L
                    val timeText = findViewById<TextView>(ViewIds.timerField)
                    timeText.text = defaultTimerText
                }

                override fun onTick(millisUntilFinished: Long) {
                    durationMinutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                    remainingTimeMillis = millisUntilFinished

                    // Shows minutes within the hour and seconds within the minute: 125000 ms gives
                    // 2 minutes and 125 - 120 = 5 seconds, shown as 02:05.
                    val hms = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                    )
                    val timeText = findViewById<TextView>(ViewIds.timerField)
                    timeText.text = hms
                }
            }.start()
        }
    }

    private fun cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }

    /**
     * A success status opens the success dialog; any other status shows its message as an alert.
     */
    private fun sendResults(payLoadBytes: JSONObject) {
        progressDialog?.show()
        val url = urlConfig?.questionarUrl!!
        DebugLog.logInfo("submit questionnaire result URL ", url)
        DebugLog.logInfo("submit questionnaire result request ", payLoadBytes.toString())
        DelegatingNetworkService(NetworkServiceImpl.create()).requestPost(this, url, payLoadBytes) { result ->
            try {
                if (result is JSONObject) {
                    DebugLog.logInfo("submit questionnaire result Response ", result.toString())

                    val questionarResult = result.optString("QuestionarResult")
                    val statusResult = CommonUtils.parseStatusResponse(this@StudentsWorkSheetsOneView, questionarResult)
                    val statusMessage = statusResult.value as String

                    if (statusResult.key == "success") {
                        showSubmitSuccess()
                    } else {
                        showErrorMessage(statusMessage)
                    }
                } else if (result is String) {
                    DebugLog.logInfo("submit questionnaire result response error", result)
                    showErrorMessage(result)
                }
            } catch (e: Exception) {
                DebugLog.logInfo("submit questionnaire result response exception", e.message)
                showErrorMessage(e.message)
            } finally {
                progressDialog?.dismiss()
            }
        }
    }

    /**
     * Derives the score from selectedAnswers. Entries with isSelected set count as correct, the
     * other recorded ones as wrong, and questions without a recorded entry as unsolved. For 10
     * questions with 7 recorded, 5 of them selected, it sends 5 correct, 2 wrong and 3 unsolved.
     */
    private fun submitResults() {
        var errorMessage: String? = null
        if (NetworkUtils.isNetworkAvailable(this)) {
            val answersSelectedList = ArrayList<AnswerSelection>()
            for (selectedItem in selectedAnswers) {
                if (selectedItem.isSelected) {
                    answersSelectedList.add(selectedItem)
                }
            }

            val totalSize = questionList.size
            val selectedSize = selectedAnswers.size
            val unSelectedSize = totalSize - selectedSize

            val correctAnswers = answersSelectedList.size
            val wrongAnswers = selectedSize - correctAnswers

            try {
                val jsonArray = JSONArray()
                val jsonObject = JSONObject()
                jsonObject.put("Mode", "Results")
                jsonObject.put("UCODE", "0000000000")
                jsonObject.put("SubjectId", subjectId)
                jsonObject.put("ClassId", classId)
                jsonObject.put("ChapterId", chapterId)
                jsonObject.put("TopicId", topicId)
                jsonObject.put("TotalQuestions", totalSize)
                jsonObject.put("CorrectAnswer", correctAnswers)
                jsonObject.put("WrongAnswers", wrongAnswers)
                jsonObject.put("UnsolvedQuestions", unSelectedSize)
                jsonObject.put("Duration", durationMinutes)
                jsonObject.put("CreatedBy", "")
                jsonObject.put("ModifiedBy", "")
                jsonArray.put(jsonObject)

                val postParameters = HashMap<String, String>()
                postParameters["Questionar"] = jsonArray.toString()
                val payLoadBytes = JSONObject(postParameters.toString())
                sendResults(payLoadBytes)
                return
            } catch (e: Exception) {
                errorMessage = e.message
            }

        } else {
            errorMessage = getString(R.string.internet_fail)
        }
        showErrorMessage(errorMessage)
    }

    /**
     * On the last question Next is disabled and Submit enabled; elsewhere it is the reverse. With
     * a single question, index 0 is already the last.
     */
    private fun updateNavigationButtons() {
        if (currentIndex == (questionList.size-1)) {
            AppUtils.disableView(findViewById<Button>(ViewIds.nextBtnField))
            AppUtils.enableView(findViewById<Button>(ViewIds.submitBtnField))
        } else {
            AppUtils.enableView(findViewById<Button>(ViewIds.nextBtnField))
            AppUtils.disableView(findViewById<Button>(ViewIds.submitBtnField))
        }
    }

    /**
     * Reached from message dialogs opened with this activity as listener, so acknowledging such a
     * message closes the screen.
     */
    override fun onOkClicked() {
        finish()
    }

    /**
     * Fragments report answers here and only AnswerSelection results are kept. A new result is
     * appended at the end, which makes it the entry goPrevious removes.
     */
    override fun onResult(result: Any?) {
        if (result is AnswerSelection) {
         // contains relies on AnswerSelection equality, while the replacement loop matches entries
         // on id.
         if (selectedAnswers.contains(result)) {
                // Replace the earlier answer given for the same question
                for ((i,s) in selectedAnswers.withIndex()) {
                    if (s.id == result.id) {
                        selectedAnswers[i] = result
                    }
                }
            } else {
                selectedAnswers.add(result)
            }
        }
    }

    /**
     * Back acts as Previous and leaves the screen only from the first question.
     */
    override fun onBackPressed() {
        goPrevious()
    }

    /**
     * The bar starts at 10, the value updateProgress gives the first question.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.students_work_sheets_one_view)
        DebugLog.logInfo("Activity", "StudentsWorkSheetsOneView")

        findViewById<ProgressBar>(ViewIds.progressBar)?.progress = 10

        // Done before the request so that the loading dialog and the endpoints exist when
        // requestQuestions uses them.
        setupViews()

        val bundle = intent.extras
        // Bundle.getInt returns 0 for a missing key, so an id stays -1 only when there are no
        // extras or the extra itself is -1.
        if (bundle != null) {
            classId = bundle.getInt("SelectedClassID")
            subjectId = bundle.getInt("SelectedSubjectID")
            chapterId = bundle.getInt("SelectedChapterID")
            topicId = bundle.getInt("SelectedTopicID")
        }
        if ((classId != -1) && (subjectId != -1) && (chapterId != -1) && (topicId != -1)) {
            var errorMessage: String? = null
            if (NetworkUtils.isNetworkAvailable(this)) {
                try {
                    val jsonArray = JSONArray()
                    val jsonObject = JSONObject()
                    // Mode 4 selects the question list from the same endpoint that the other calls
                    // address with string modes.
                    jsonObject.put("Mode", 4)
                    jsonObject.put("SubjectId", subjectId)
                    jsonObject.put("ClassId", classId)
                    jsonObject.put("ChapterId", chapterId)
                    jsonObject.put("TopicId", topicId)
                    jsonArray.put(jsonObject)

                    val postParameters = HashMap<String, String>()
                    postParameters["Questionar"] = jsonArray.toString()
                    val payLoadBytes = JSONObject(postParameters.toString())
                    requestQuestions(payLoadBytes)
                    return
                } catch (e: Exception) {
                    errorMessage = e.message
                }

            } else {
                errorMessage = getString(R.string.internet_fail)
            }
            showMessage(errorMessage)
        } else {
            showMessage(getString(R.string.please_try_after_some_time))
        }
    }

    override fun onPause() {
        super.onPause()
        // The timer is stopped while paused and continues from the remaining time in onResume.
        cancelTimer()
        // While paused, the display shows the default text instead of a frozen value.
        findViewById<TextView>(ViewIds.timerField).text = defaultTimerText
    }

    override fun onResume() {
        super.onResume()
        // Continues the countdown from the last tick. remainingTimeMillis is 0 before the first
        // tick, after the timer finishes and after submit, so in those cases nothing restarts; the
        // first launch is covered by the delayed start in startQuiz.
        if (remainingTimeMillis > 0L) {
            startTimer(remainingTimeMillis.toInt())
        }
    }
}
