/*
 * Runs a step-by-step questionnaire. Questions come from QuestionData or from saved state, and
 * each one is shown in its own QuestionIndexFragment stacked in a single frame layout. Fragments
 * report answers through onResult, which keeps them in the answers list. Next moves on only once
 * the current question has an option chosen, Back pops one fragment and drops the latest answer,
 * and Complete hands the answers to QuestionsResultView. currentIndex is the one cursor every
 * update method reads, so it is changed before the buttons, progress and fragment are refreshed,
 * and it is saved and restored with the questions and answers.
 */
package com.britera.sucworld.corona.views

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.data.QuestionData
import com.britera.sucworld.model.Question
import com.britera.sucworld.utils.DebugLog
import java.io.Serializable

class QuestionsScreenView : AppCompatActivity(), LoadListener {
    /**
     * Questions in display order; the one at currentIndex is on screen.
     */
    private var questions: List<Question> = ArrayList()
    /**
     * Answers as reported by the fragments, in the order first received; this list, not questions,
     * goes to the results screen.
     */
    private val answers = ArrayList<Question>()
    /**
     * 0-based position of the question on screen; 0 hides Prev, and questionCount - 1 swaps Next
     * for Complete.
     */
    private var currentIndex = 0
    private var questionCount = 0
    private fun openResults() {
        val goToIntent = Intent(this,QuestionsResultView::class.java)
        // ArrayList implements Serializable, so the cast holds; the Question elements must be
        // serializable as well for the extra to be written.
        goToIntent.putExtra("ResultsList",answers as Serializable)
        startActivity(goToIntent)
    }
    private fun showQuestion(i: Int, question: Question) {
        updateProgress()
        updatePrevButton()

        val fragment = QuestionIndexFragment.newInstance(question)
        fragment.setAnswerListener(this)
        val backTransaction = supportFragmentManager.beginTransaction()
        backTransaction.add(R.id.questionsFrameLayoutField, fragment)
        // The first fragment goes in without a back-stack entry, so popBackStack never removes it
        // and Back at index 0 leaves the screen instead.
        if (currentIndex != 0) {
            backTransaction.addToBackStack(i.toString())
        }
        backTransaction.commit()
    }

    private fun bindButtons() {
        findViewById<View>(R.id.nextBtnField).setOnClickListener { nextSelected() }
        findViewById<View>(R.id.prevBtnField).setOnClickListener { navigateBack() }
        findViewById<View>(R.id.completeBtnField).setOnClickListener { openResults() }
    }

    private fun navigateBack() {
        if (currentIndex != 0) {
            // Each step past the first pushed exactly one back-stack entry, so one pop removes
            // only the fragment being left.
            supportFragmentManager.popBackStack()
            currentIndex = currentIndex - 1
            // Drops the latest answer to match the step back. The guard drops it only when the
            // question being left was answered.
            if (answers.size > currentIndex + 1) {
                answers.removeAt(answers.size - 1)
            }
            updatePrevButton()
            updateProgress()
            updateNextButton()
        } else {
            // At the first question Back falls through to the default behaviour, which closes this
            // screen.
            super@QuestionsScreenView.onBackPressed()
        }
    }

    private fun updateNextButton() {
        // Example: with 5 questions, index 4 shows Complete and hides Next, while indices 0 to 3
        // show Next; hiding Next here keeps nextSelected from stepping past the end.
        if (currentIndex == questionCount - 1) {
            val nextBtn = findViewById<Button>(R.id.nextBtnField)
            nextBtn.visibility = View.GONE
            val completeBtn = findViewById<Button>(R.id.completeBtnField)
            completeBtn.visibility = View.VISIBLE
        } else {
            val nextBtn = findViewById<Button>(R.id.nextBtnField)
            nextBtn.visibility = View.VISIBLE
            val completeBtn = findViewById<Button>(R.id.completeBtnField)
            completeBtn.visibility = View.GONE
        }
    }

    private fun updatePrevButton() {
        if (currentIndex == 0) {
            val prevBtn = findViewById<Button>(R.id.prevBtnField)
            prevBtn.visibility = View.GONE
        } else {
            val prevBtn = findViewById<Button>(R.id.prevBtnField)
            prevBtn.visibility = View.VISIBLE
        }
    }

    private fun updateProgress() {
        val curIndex = currentIndex + 1
        val mProgressBar =
            findViewById<ProgressBar>(R.id.progressBar)
        // The bar's max is questionCount, set in onCreate, so at index 2 of 5 it shows 3 of 5.
        mProgressBar.progress = curIndex
        val format = getString(R.string.question_out_of_title)
        // Two passes over the format string: first the 1-based position against the "#$" marker,
        // then the question total against "$#".
        var indexText = QuestionData.INSTANCE.replaceText(format, (currentIndex + 1).toString(), "#$")
        indexText = QuestionData.INSTANCE.replaceText(indexText, questions.size.toString(), "$#")
        val questionIndexText = findViewById<TextView>(R.id.questionIndexField)
        questionIndexText.text = indexText
    }

    /**
     * Required by LoadListener; this screen has nothing to do on it.
     */
    override fun onOkClicked() {}
    private fun nextSelected() {
        // A selectedOption of -1 means the current Question in questions has no choice yet, so
        // Next does nothing.
        if (questions[currentIndex].selectedOption != -1) {
            currentIndex = currentIndex + 1
            // The increment comes first so that reaching the last question swaps in Complete;
            // showQuestion then refreshes Prev and the progress.
            updateNextButton()
            showQuestion(currentIndex, questions[currentIndex])
        }
    }

    override fun onResult(result: Any?) {
        if (result is Question) {
            // contains decides by equals on the whole Question, while the replacement below
            // matches by questionIndex; a result equal to no stored answer is appended.
            if (answers.contains(result)) {
                for ((ind, qn) in answers.withIndex()) {
                    if (qn.questionIndex == result.questionIndex) {
                        answers[ind] = result
                    }
                }
            } else {
                answers.add(result)
            }


        }
    }

    override fun onBackPressed() {
        navigateBack()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.corona_questions_screen_view)
        DebugLog.logInfo("Activity","QuestionsScreenView")

        bindButtons()
        // After a configuration change the questions, with their chosen options, come back from
        // the saved state.
        @Suppress("UNCHECKED_CAST")
        questions = savedInstanceState?.getSerializable("Questions") as List<Question>?
            ?: QuestionData.INSTANCE.getQuestions(this)
        questionCount = questions.size
        val mProgressBar =
            findViewById<ProgressBar>(R.id.progressBar)
        mProgressBar.max = questionCount
        if (savedInstanceState != null) {
            // The fragment manager has restored the question fragments and their back stack; only
            // the quiz's place and the answers come back here, and the restored fragments get this
            // screen as their listener again.
            @Suppress("UNCHECKED_CAST")
            answers.addAll(savedInstanceState.getSerializable("Answers") as ArrayList<Question>)
            currentIndex = savedInstanceState.getInt("CurrentIndex")
            for (fragment in supportFragmentManager.fragments) {
                (fragment as? QuestionIndexFragment)?.setAnswerListener(this)
            }
            updateNextButton()
            updatePrevButton()
            updateProgress()
            return
        }
        // Fresh start: currentIndex is 0, so the first fragment is added without a back-stack
        // entry.
        updateNextButton()
        showQuestion(currentIndex, questions[currentIndex])
        updateProgress()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These keys must match the ones onCreate reads back.
        outState.putSerializable("Questions", questions as Serializable)
        outState.putSerializable("Answers", answers)
        outState.putInt("CurrentIndex", currentIndex)
    }


}
