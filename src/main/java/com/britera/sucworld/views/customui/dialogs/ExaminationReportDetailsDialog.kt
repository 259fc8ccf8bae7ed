/*
 * Reads the three values that newInstance stored in the arguments, reduces them to five counts and
 * writes each into its text view once, when the dialog is built. Whether the question list is
 * empty decides which source feeds the counts. Because newInstance turns a null list into an empty
 * one, a null question list ends up in the score branch. The listener must be set before Close is
 * pressed for it to hear about it.
 */
package com.britera.sucworld.views.customui.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.AnswerSelection
import com.britera.sucworld.models.QuizQuestion
import com.britera.sucworld.models.QuizScore
import com.britera.sucworld.utils.DebugLog

import java.io.Serializable

/**
 * Shows the result of an examination: total, attempted, not attempted, right and wrong counts.
 * With questions given (a just finished exam), the counts come from the questions and the answers
 * chosen, where an answer counts as right when its isSelected flag is set. Without questions, the
 * counts are those of the QuizScore. Close sends "finish" to the listener.
 */
class ExaminationReportDetailsDialog : DialogFragment() {

    private var listener: LoadListener? = null

    fun setListener(listener: LoadListener?) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        val dialog = Dialog(activity!!, R.style.DialogFragmentStyle)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // A tap outside does not close the dialog, which leaves Close as the way that reports
        // finish.
        dialog.setCanceledOnTouchOutside(false)
        val view = View.inflate(activity, R.layout.examination_report_details_view, null)
        dialog.setContentView(view)
        DebugLog.logInfo("DialogFragment", "ExaminationReportDetailsDialog")

        // These casts are unchecked. The lists come back as the ArrayLists that newInstance
        // stored, empty rather than null when it was given null.
        val questions = arguments?.getSerializable("QuizQuestions") as List<*>?
        val answers = arguments?.getSerializable("AnswerSelections") as List<*>?
        val score = arguments?.getSerializable("QuizScore") as QuizScore?

        val total: Int
        val attempted: Int
        val right: Int
        val wrong: Int
        if (!questions.isNullOrEmpty()) {
            total = questions.size
            // filterIsInstance drops null entries, so a null answer counts as not attempted.
            // Example: 10 questions and 7 non-null answers, 5 of them selected, give attempted 7,
            // right 5, wrong 2 and, below, not attempted 3.
            val chosen = answers?.filterIsInstance<AnswerSelection>() ?: emptyList()
            attempted = chosen.size
            right = chosen.count { it.isSelected }
            wrong = attempted - right
        } else {
            // With neither questions nor a score, every count is 0.
            total = score?.totalQuestions ?: 0
            attempted = score?.attempted ?: 0
            right = score?.correctAnswers ?: 0
            wrong = score?.wrongAnswers ?: 0
        }
        // In the score case, not attempted is read from the score rather than worked out as total
        // minus attempted.
        val notAttempted = if (!questions.isNullOrEmpty()) total - attempted else score?.notAttempted ?: 0

        view.findViewById<TextView>(ViewIds.total_questions_field).text = total.toString()
        view.findViewById<TextView>(ViewIds.attempted_questions_field).text = attempted.toString()
        view.findViewById<TextView>(ViewIds.un_attempted_questions_field).text = notAttempted.toString()
        view.findViewById<TextView>(ViewIds.right_answers_field).text = right.toString()
        view.findViewById<TextView>(ViewIds.wrong_questions_field).text = wrong.toString()
        view.findViewById<Button>(ViewIds.close_btn_field).setOnClickListener {
            dismiss()
            listener?.onResult("finish")
        }
        return dialog
    }

    companion object {
        @JvmStatic
        fun newInstance(questions: List<QuizQuestion?>?, answers: List<AnswerSelection?>?,
                        result: QuizScore?): ExaminationReportDetailsDialog {
            val dialog = ExaminationReportDetailsDialog()
            val args = Bundle()
            // Copied into an ArrayList so that the Bundle holds a Serializable list.
            args.putSerializable("QuizQuestions", ArrayList(questions ?: emptyList()) as Serializable)
            args.putSerializable("AnswerSelections", ArrayList(answers ?: emptyList()) as Serializable)
            args.putSerializable("QuizScore", result)
            dialog.arguments = args
            return dialog
        }
    }
}
