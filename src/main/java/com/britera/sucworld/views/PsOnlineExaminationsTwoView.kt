/*
 * Runs a timed online examination screen. It reads a worksheet and a code from the launching
 * intent, requests the question paper, turns each returned JSON object into a question with one
 * four-answer set, and shows the questions one at a time as fragments. A countdown sized from the
 * worksheet's duration starts two seconds after the paper loads. Question fragments report answers
 * back through onResult, while Next, Previous and Submit move currentIndex and the fragment back
 * stack together. Results are posted on a confirmed Submit, when the countdown ends or when the
 * screen pauses; resultsSubmitted stops any further post once the server accepts one.
 */
package com.britera.sucworld.views

import android.app.Dialog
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
import com.britera.sucworld.models.QuizScore
import com.britera.sucworld.models.Worksheet
import com.britera.sucworld.network.DelegatingNetworkService
import com.britera.sucworld.network.NetworkServiceImpl
import com.britera.sucworld.utils.ApiEndpoints
import com.britera.sucworld.utils.AppUtils
import com.britera.sucworld.utils.CommonUtils
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.utils.DialogUtils
import com.britera.sucworld.utils.NetworkUtils
import com.britera.sucworld.views.customui.dialogs.ExaminationReportDetailsDialog
import com.britera.sucworld.views.customui.dialogs.ProgressDialogHelper
import com.britera.sucworld.views.fragments.QuizQuestionFragment
import android.support.v7.app.AppCompatActivity
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as the LoadListener for its own question fragments, the review dialog and OK dialogs, so
 * onResult and onOkClicked receive events from each of them.
 */
class PsOnlineExaminationsTwoView() : AppCompatActivity(), LoadListener
{
    // Sent as both SCODE and CreatedBy in the results request; stays null when the intent carries
    // no extras.
    private var uniqueCode: String? = null
    private var countDownTimer: CountDownTimer? = null
    // Supplies the WorkSheetId for both requests and the duration that sizes the countdown.
    private var workSheet: Worksheet? = null

    private var apiEndpoints: ApiEndpoints? = null
    private var loadingDialog: Dialog? = null
    // Index into questions of the question on screen; it also equals the number of fragments on
    // the back stack, since every question after the first is pushed there.
    private var currentIndex = 0
    private var remainingMinutes = 0L
    private val defaultTimerText = "00:00"
    // Countdown length in milliseconds, set in onCreate as duration × 60 × 1000, e.g. 30 minutes
    // gives 1,800,000; stays -1 without extras. Int arithmetic holds this in range only for
    // durations up to 35,791 minutes.
    private var totalTimeMillis = -1
    private val questions = mutableListOf<QuizQuestion>()
    // Answers reported by question fragments, in arrival order; goToPrevious trims the tail of
    // this list and submitResults counts it.
    private val answers = mutableListOf<AnswerSelection>()
    private val timerHandler = Handler()
    // True from the moment startQuiz schedules the timer until the runnable runs, so onResume
    // knows to post the start again after onPause removed it.
    private var timerStartPending = false
    // Set only when the server answers a results post with success; submitResults returns early
    // once it is set.
    private var resultsSubmitted = false
    // Clears the pending flag first so a later pause and resume do not schedule a second start.
    private val startTimerRunnable = Runnable {
        timerStartPending = false
        startTimer(totalTimeMillis)
    }

    // Network calls & helpers
    private fun fetchQuestions(request: JSONObject) {
        // The loading dialog stays up until the callback's finally block dismisses it, whatever
        // the outcome.
        loadingDialog?.show()
        val url = apiEndpoints?.onlineEducationLessonsUrl
        DebugLog.logInfo("get questions list URL ", url)
        DebugLog.logInfo("get questions list request ", request.toString())
        val networkService = NetworkServiceImpl.Companion.create()
        val service = DelegatingNetworkService(networkService)
        // The callback receives either a JSONObject reply or a String error text; any other type
        // only dismisses the dialog.
        service.requestPost(this, url, request) { response: Any? ->
                try
                {
                    if (response is JSONObject)
                    {
                        DebugLog.logInfo("get questions list Response ", response.toString())
                        // The result field is a string that parseStatusResponse splits into a
                        // status key and a payload; casting the payload to String throws if it is
                        // anything else, and the catch below shows that message.
                        val responseString = response.optString("OnlineEducationLessonsResult")
                        val returnStatus = CommonUtils.parseStatusResponse(this@PsOnlineExaminationsTwoView, responseString)
                        val keyList = returnStatus.key
                        val responseData = returnStatus.value as String
                        // Any other key, or a success with an empty payload, adds no questions.
                        if (keyList == "success" && !TextUtils.isEmpty(responseData))
                        {
                            val array = JSONArray(responseData)
                            if (array.length() > 0)
                            {
                                val length = array.length()
                                var i = 0
                                while (i < length)
                                {
                                    // Missing fields fall back to optInt's 0 and optString's empty
                                    // string, so a malformed entry still becomes a question.
                                    val `object` = array.getJSONObject(i)
                                    val questionId = `object`.optInt("Id")
                                    val question = `object`.optString("Question")
                                    val correctAnswer = `object`.optString("CorrectAnswer")
                                    val correctAnswerId = `object`.optInt("CorrectAnswerId")
                                    val answer1 = `object`.optString("Answer1")
                                    val answer2 = `object`.optString("Answer2")
                                    val answer3 = `object`.optString("Answer3")
                                    val answer4 = `object`.optString("Answer4")
                                    val answer1Id = `object`.optString("Answer1Id")
                                    val answer2Id = `object`.optString("Answer2Id")
                                    val answer3Id = `object`.optString("Answer3Id")
                                    val answer4Id = `object`.optString("Answer4Id")
                                    // This picture URL shadows the request URL declared above.
                                    val url = `object`.optString("URL")
                                    val questionItem = QuizQuestion()
                                    questionItem.setId(questionId)
                                    questionItem.setQuestion(question)
                                    questionItem.setCorrectAnswer(correctAnswer)
                                    questionItem.setUnusedInt(correctAnswerId)
                                    questionItem.setPicture(url)
                                    // Each question carries a list with exactly one AnswerSet,
                                    // holding all four answer texts and their ids as strings.
                                    val answerItems: MutableList<AnswerSet> = ArrayList(1)
                                    val answerItem = AnswerSet()
                                    answerItem.setAnswer1(answer1)
                                    answerItem.setAnswer2(answer2)
                                    answerItem.setAnswer3(answer3)
                                    answerItem.setAnswer4(answer4)
                                    answerItem.setAnswer1Extra(answer1Id)
                                    answerItem.setAnswer2Extra(answer2Id)
                                    answerItem.setAnswer3Extra(answer3Id)
                                    answerItem.setAnswer4Extra(answer4Id)
                                    answerItems.add(answerItem)
                                    questionItem.setAnswerOptions(answerItems)
                                    questions.add(questionItem)
                                    i++
                                }
                            }
                        }
                        // Runs for any JSONObject reply, even a failed status, so an empty paper
                        // is reported by startQuiz.
                        startQuiz()
                    } else if (response is String)
                    {
                        DebugLog.logInfo("get questions list response error", response)
                        // A String reply is an error text; it is shown in an OK dialog and the
                        // quiz is not started.
                        showMessage(response)
                    }
                } catch (e: Exception)
                {
                    DebugLog.logInfo("get questions list response exception", e.message)
                    showMessage(e.message)
                } finally
                {
                    loadingDialog?.dismiss()
                }
        }
    }

    private fun showReviewDialog() {
        // The score holder gets code 0 and is handed, with the questions and the answers recorded
        // so far, to the report dialog.
        val result = QuizScore()
        result.code = 0L
        val reviewDialog: ExaminationReportDetailsDialog = ExaminationReportDetailsDialog.Companion.newInstance(questions, answers, result)
        reviewDialog.setListener(this)
        if (!isFinishing) {
            reviewDialog.show(supportFragmentManager, ExaminationReportDetailsDialog::class.java.name)
        }
    }

    // Refreshes progress and the Previous button from currentIndex before swapping in the
    // fragment, so callers must update currentIndex first.
    private fun showQuestion(index: Int, mQuestion: QuizQuestion) {
        updateProgress()
        updatePrevVisibility()
        val fragment = QuizQuestionFragment.Companion.newInstance(index, mQuestion)
        fragment.setListener(this)
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.questionsLayoutField, fragment)
        // the first question is not added to the back stack
        if (currentIndex != 0) {
            // Each later question is pushed under its index as name, so popBackStack in
            // goToPrevious brings back the previous question's fragment.
            transaction.addToBackStack(index.toString())
        }
        transaction.commit()
    }

    private fun setupButtons() {
        // Also creates the loading dialog and the endpoint holder that both network calls rely on,
        // which is why onCreate calls this before fetching the paper.
        loadingDialog = ProgressDialogHelper.companion.createLoadingDialog(this)
        apiEndpoints = ApiEndpoints.getInstance(this)
        val nextButton = findViewById<Button>(ViewIds.nextBtnField)
        nextButton.setOnClickListener { v: View? -> nextSelected() }
        val previousButton = findViewById<Button>(ViewIds.prevBtnField)
        previousButton.setOnClickListener { v: View? -> goToPrevious() }
        val submitButton = findViewById<Button>(ViewIds.submitBtnField)
        submitButton.setOnClickListener { v: View? -> submitSelected() }
    }

    // Steps back one question, or leaves the screen through the default back handling when already
    // on the first one.
    private fun goToPrevious() {
        if (currentIndex != 0) {
            // Pops the fragment pushed when moving forward; currentIndex is then lowered to match.
            supportFragmentManager.popBackStack()
            currentIndex--
            if (answers.size > currentIndex + 1) {
                // Drops one recorded answer when the list holds more entries than the questions up
                // to the new index, e.g. going from index 2 to 1 with three answers leaves two.
                answers.removeAt(answers.size - 1)
            }
            updatePrevVisibility()
            updateProgress()
            updateNavButtons()
        } else {
            // Calls the superclass directly because this class's onBackPressed routes back here,
            // which would otherwise loop.
            super.onBackPressed()
        }
    }

    private fun startQuiz() {
        if (questions.isNotEmpty()) {
            timerStartPending = true
            // The countdown begins two seconds after the first question is shown, not at once.
            timerHandler.postDelayed(startTimerRunnable, 2000)
            val progressBar = findViewById<ProgressBar>(ViewIds.progressBar)
            // Each question is worth 10 progress units, matching updateProgress: with 5 questions
            // the maximum is 50 and the third question shows 30.
            progressBar.max = questions.size * 10
            val totalQuestionsCountField = findViewById<TextView?>(ViewIds.totalQuestionsCountField)
            totalQuestionsCountField?.text = questions.size.toString()
            // currentIndex is still 0 here, because Next returns early on an empty list and
            // Previous at 0 leaves the screen, so the first fragment stays off the back stack.
            showQuestion(currentIndex, questions[currentIndex])
        } else {
            showMessage(getString(R.string.no_information_available))
        }
    }

    private fun nextSelected() {
        // Does nothing on the last question, nor on an empty list, where size - 1 is -1.
        if (currentIndex >= questions.size - 1) return
        currentIndex++
        updateNavButtons()
        showQuestion(currentIndex, questions[currentIndex])
    }

    // Closes the screen whenever a component given this activity as listener reports OK.
    override fun onOkClicked() {
        finish()
    }

    override fun onResult(data: Any?) {
        if (data is AnswerSelection) {
            // contains relies on AnswerSelection's equality; on a match every entry with the same
            // id is overwritten in place, so an answered question keeps its position in the list.
            if (answers.contains(data)) {
                // replace only that id
                var i = 0
                for (answer in answers) {
                    if (answer.id == data.id) {
                        answers[i] = data
                    }
                    i++
                }
            } else {
                answers.add(data)
            }
        } else if (data is String) {
            // The string finish lets a listener close the screen.
            if (data == "finish") {
                finish()
            }
        }
    }

    // OK dialog with this activity as listener, used for load-time messages; skipped once the
    // activity is finishing.
    private fun showMessage(result: String?)
    {
        if (!this.isFinishing) {
            DialogUtils.showOkDialog(this, result, this)
        }
    }

    // Plain alert used for submission errors; unlike showMessage it passes no listener.
    private fun showError(message: String?) {
        if (!this.isFinishing) {
            DialogUtils.showAlert(this, message)
        }
    }

    // The success dialog's result callback opens the review dialog.
    private fun showSubmitSuccess()
    {
        if (!this.isFinishing) {
            DialogUtils.showSuccessDialog(this, getString(R.string.work_sheet_submitted_successfully), object : LoadListener {
                override fun onOkClicked() {}
                override fun onResult(result: Any?) {
                    showReviewDialog()
                }
            })
        }
    }

    // Creates and starts a countdown only when none exists, so calls while one runs have no
    // effect; stopTimer must clear it before a new one can start.
    private fun startTimer(milliSec: Int) {
        if (countDownTimer == null) {
            countDownTimer = object : CountDownTimer(milliSec.toLong(), 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    remainingMinutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)
                    // Shows whole minutes and leftover seconds, e.g. 125,000 ms gives 2 minutes
                    // and 125 - 120 = 5 seconds, so 02:05; minutes are not capped at 59.
                    val time = String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
                    val timerField = findViewById<TextView>(ViewIds.timerField)
                    timerField.text = time
                }

                override fun onFinish() {
                    val timerField = findViewById<TextView>(ViewIds.timerField)
                    timerField.text = defaultTimerText
                    // Running out of time posts the results as a confirmed Submit would.
                    submitResults()
                }
            }.start()
        }
    }

    // Cancels the countdown and drops the reference so startTimer can build a fresh one.
    private fun stopTimer() {
        if (countDownTimer != null) {
           countDownTimer?.cancel()
           countDownTimer = null
        }
    }

    private fun submitSelected() {
        if (!this.isFinishing) {
            DialogUtils.showConfirmDialog(this, getString(R.string.work_sheet_confirmation_message), "success", object : LoadListener {
                override fun onOkClicked() {}
                override fun onResult(result: Any?) {
                        // Stopping first keeps the countdown's onFinish from posting the same
                        // results again.
                        stopTimer()
                        submitResults()
                }
            })
        }
    }

    // Posts to the same endpoint URL as the paper request; only the body's Mode and fields differ.
    private fun postQuestionnaire(request: JSONObject) {
        loadingDialog?.show()
        val url = apiEndpoints?.onlineEducationLessonsUrl
        DebugLog.logInfo("submit questionnaire result URL ", url)
        DebugLog.logInfo("submit questionnaire result request ", request.toString())
        val networkService = NetworkServiceImpl.Companion.create()
        val service = DelegatingNetworkService(networkService)
        service.requestPost(this, url, request) { response: Any? ->
                try
                {
                    if (response is JSONObject)
                    {
                        DebugLog.logInfo("submit questionnaire result Response ", response.toString())
                        val responseString = response.optString("OnlineEducationLessonsResult")
                        val returnStatus = CommonUtils.parseStatusResponse(this@PsOnlineExaminationsTwoView, responseString)
                        val key = returnStatus.key
                        val responseValue = returnStatus.value as String
                        if (key == "success") {
                            // Recorded before any dialog appears, so any later submitResults call,
                            // including the one in onPause, returns early.
                            resultsSubmitted = true
                            showSubmitSuccess()
                        } else {
                            // A non-success key shows the payload as error text and leaves
                            // resultsSubmitted false, so a later pause or Submit posts again.
                            showError(responseValue)
                        }
                    } else if (response is String) {
                        DebugLog.logInfo("submit questionnaire result response error", response)
                        showError(response)
                    }
                } catch (e: Exception) {
                    DebugLog.logInfo("submit questionnaire result response exception", e.message)
                    showError(e.message)
                } finally {
                    loadingDialog?.dismiss()
                }
        }
    }

    private fun submitResults() {
        // Nothing is posted for a paper that never loaded, nor again once the server has accepted
        // the results, as by onPause when the screen finishes after a submit.
        if (resultsSubmitted || questions.isEmpty()) return
        // Without a network nothing is posted and resultsSubmitted stays false, so a later call
        // can still post.
        val isNetwork = NetworkUtils.isNetworkAvailable(this)
        if (isNetwork) {
            val selectedAnswers = ArrayList<AnswerSelection>()
            for (answerSelection in answers) {
                // Only selections flagged isSelected count as correct; every recorded selection
                // counts as attempted.
                if (answerSelection.isSelected) {
                    selectedAnswers.add(answerSelection)
                }
            }
            // With 10 questions and 6 recorded answers of which 4 are selected, the request says 6
            // attempted, 4 not attempted, 4 correct and 2 wrong.
            val totalQuestions = questions.size
            val attemptedQuestions = answers.size
            val notAttempterdQuestions = totalQuestions - attemptedQuestions
            val correctAnswers = selectedAnswers.size
            val wrongAnswers = attemptedQuestions - correctAnswers
            try
            {
                val array = JSONArray()
                val request = JSONObject()
                request.put("Mode", "QuestionarResults")
                request.put("SCODE", uniqueCode)
                request.put("WorkSheetId", workSheet?.workSheetId)
                request.put("TotalQuestions", totalQuestions)
                request.put("CorrectAnswer", correctAnswers)
                request.put("WrongAnswers", wrongAnswers)
                request.put("Attempted", attemptedQuestions)
                request.put("NotAttempted", notAttempterdQuestions)
                request.put("CreatedBy", uniqueCode)
                array.put(request)
                // The array's text is put in a map, and the map's text form is parsed back into
                // the JSONObject that is posted.
                val wrapper = HashMap<String, String>()
                wrapper["OnlineEducationLessons"] = array.toString()
                postQuestionnaire(JSONObject(wrapper.toString()))
            } catch (e: Exception) {
                showError(e.message) }
        } else {
            showError(getString(R.string.internet_fail))
        }
    }

    // Called only on navigation, so until the first Next or Previous the buttons keep the states
    // set by the layout.
    private fun updateNavButtons() {
        if (currentIndex == questions.size - 1) {
            val nextButton = findViewById<Button>(ViewIds.nextBtnField)
            AppUtils.disableView(nextButton)
            val submitButton = findViewById<Button>(ViewIds.submitBtnField)
            AppUtils.enableView(submitButton)
        } else {
            val nextButton = findViewById<Button>(ViewIds.nextBtnField)
            AppUtils.enableView(nextButton)
            val submitButton = findViewById<Button>(ViewIds.submitBtnField)
            AppUtils.disableView(submitButton)
        }
    }

    // Previous is hidden on the first question, where going back would leave the screen.
    private fun updatePrevVisibility() {
        if (currentIndex == 0) {
            val prevButton = findViewById<Button>(ViewIds.prevBtnField)
            prevButton.visibility = View.GONE
        } else {
            val prevButton = findViewById<Button>(ViewIds.prevBtnField)
            prevButton.visibility = View.VISIBLE
        }
    }

    private fun updateProgress() {
        // Ten units per question, so question 3 sets progress to 30.
        val value = (currentIndex + 1) * 10
        val progressBar = findViewById<ProgressBar>(ViewIds.progressBar)
        progressBar.progress = value
        val currentQuestionField = findViewById<TextView?>(ViewIds.currentQuestionField)
        currentQuestionField?.text = (currentIndex + 1).toString()
    }

    override fun onBackPressed() {
        goToPrevious()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ps_online_examinations_two_view)
        DebugLog.logInfo("Activity", "PsOnlineExaminationsTwoView")

        // Shows one step of progress before the paper loads; startQuiz later sets the maximum.
        val progressBar = findViewById<ProgressBar?>(ViewIds.progressBar)
        progressBar?.progress = 10

        // Must run before the request below, since fetchQuestions uses the loading dialog and
        // endpoints created there.
        setupButtons()
        val intent = getIntent()
        if (intent.extras!= null)
        {
            val extras = intent.extras
            uniqueCode = extras?.getString("UniqueCode")
            // A worksheet with a duration is required here: the !! throws when either is null.
            workSheet= extras?.getSerializable("WorkSheetQuestionDetails") as Worksheet?
            totalTimeMillis = workSheet?.duration!! * 60 * 1000
        }
        val isNetwork = NetworkUtils.isNetworkAvailable(this)
        if (isNetwork)
        {
            try
            {
                val array = JSONArray()
                val request = JSONObject()
                // Asks for the paper by WorkSheetId, wrapped under OnlineEducationLessons in the
                // same form as the results post.
                request.put("Mode", "GetQuestionPaper")
                request.put("WorkSheetId", workSheet?.workSheetId)
                array.put(request)
                val wrapper = HashMap<String, String>()
                wrapper["OnlineEducationLessons"] = array.toString()
                fetchQuestions(JSONObject(wrapper.toString()))
            } catch (e: Exception) {
                showMessage(e.message)
            }
        } else
        {
            showMessage(getString(R.string.internet_fail))
        }
    }

    override fun onPause()
    {
        // Pausing cancels the countdown and resets its text, removes a pending timer start, and
        // posts the current answers.
        super.onPause()
        stopTimer()
        val timerField = findViewById<TextView>(ViewIds.timerField)
        timerField.text = defaultTimerText
        DebugLog.logInfo("PsOnlineExaminationsTwoView", "On Pause")
        // Removing the runnable without clearing timerStartPending lets onResume schedule it
        // again.
        timerHandler.removeCallbacks(startTimerRunnable)
        stopTimer()
        // Also runs when the screen finishes, where resultsSubmitted keeps an accepted result from
        // being posted twice.
        submitResults()

    }

    override fun onResume()
    {
        super.onResume()
        // Only a start that was still pending is rescheduled; a countdown already cancelled in
        // onPause is not restarted.
        if (timerStartPending) {
            timerHandler.postDelayed(startTimerRunnable, 2000)
        }
    }
}
