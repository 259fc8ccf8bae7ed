/*
 * Shows one quiz question with its answer choices and reports the student's pick through a
 * LoadListener. newInstance stores the index and question in the arguments. onCreateView reads
 * them back, binds the views and loads the optional picture. It then prefills an AnswerSelection
 * and adds one tappable row for each non-empty answer. A tap runs selectAnswer, which moves the
 * highlight, fills in the response and hands it to the listener.
 */
package com.britera.sucworld.views.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.AnswerSelection
import com.britera.sucworld.models.AnswerSet
import com.britera.sucworld.models.QuizQuestion
import com.britera.sucworld.utils.DebugLog
import com.britera.sucworld.views.customui.dialogs.ImageViewerDialog
import java.util.HashMap

/**
 * Individual Quiz Question view which comes in for each quiz question
 */

class QuizQuestionFragment : Fragment() {

    private var viewCache: HashMap<Int, View>? = null
    private var listener: LoadListener? = null

    private var questionModel: QuizQuestion? = null
    private var questionIndex: Int = 0
    private var correctAnswer: String? = null
    /**
     * One AnswerSelection is made per onCreateView and reused for every tap, so each tap
     * overwrites its fields and the listener gets the same instance each time.
     */
    private var response: AnswerSelection? = null

    private var questionField: TextView? = null
    private var answersLayout: LinearLayout? = null

    /**
     * The listener is not kept in the arguments, so a fragment the system recreates has none until
     * this is called again, and taps then report nothing.
     */
    fun setListener(interfaceListener: LoadListener){
        this.listener = interfaceListener
    }

    companion object {
        /**
         * These keys must match the ones read in onCreateView, and the question travels as a
         * Serializable.
         */
        fun newInstance(questionIndex: Int, questionModel: QuizQuestion?): QuizQuestionFragment {
            val args = Bundle()
            args.putInt("QuestionIndex", questionIndex)
            args.putSerializable("QuestionsModel", questionModel)
            val fragment = QuizQuestionFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Puts the default background back on every row, so only the row highlighted afterwards stands
     * out. The !! throws if called before onCreateView has bound answersLayout.
     */
    private fun resetAnswerBackgrounds() {
        val child_size = answersLayout?.childCount!!
        for (i in 0 until child_size) {
            val child = answersLayout?.getChildAt(i)
            val field = child?.findViewById<TextView>(R.id.answer_field)
            field?.setBackgroundResource(R.drawable.quiz_answer_background)
        }
    }

    /**
     * The dialog is not shown while the activity is finishing. The !! throws if the fragment has
     * no activity.
     */
    private fun showImagePreview(imageUrl: String) {
        val dialog = ImageViewerDialog.FACTORY.newInstance(imageUrl)
        if (!activity?.isFinishing!!) {
            dialog.show(activity?.supportFragmentManager, "Image Preview")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val mainView = inflater.inflate(R.layout.students_quiz_questions_view, container, false)
        DebugLog.logInfo("Fragment", "StudentsQuizQuestionFragmentView")

        // Initialize and populate ui
        val arguments = arguments
        // The arguments are read before bindViews because bindViews needs questionModel.picture to
        // decide whether to show the image.
        if (arguments != null) {
            questionIndex = arguments.getInt("QuestionIndex")
            questionModel = arguments.getSerializable("QuestionsModel") as QuizQuestion?
        }
        bindViews(mainView)
        questionField?.text = questionModel?.question

        // Inflate Answers
        response = AnswerSelection()
        val answerSets: List<AnswerSet>? = questionModel?.answerOptions
        // The !! throws when no question model arrived, so the fragment cannot be created without
        // one.
        response?.id = questionModel?.id!!
        response?.setUnusedString2(questionModel?.question)
        response?.setUnusedString(questionModel?.correctAnswer)
        correctAnswer = questionModel?.correctAnswer
        // Rows are built only when there is exactly one AnswerSet. With zero sets or with two or
        // more, no answers appear.
        if (answerSets != null && answerSets.size == 1) {
            val answerSet = answerSets[0]
            var answerText: String?

            answerText = answerSet.answer1
            // A null or empty answer is skipped, but the letters stay fixed to their slots. With
            // answer1 empty, the first row shown is still labelled "b.".
            if (!TextUtils.isEmpty(answerText)) {
                val inner = View.inflate(activity, R.layout.quiz_answers_list_items_view, null)
                val field = inner.findViewById<TextView>(ViewIds.answer_field)
                val index = inner.findViewById<TextView>(ViewIds.answer_index_field)
                index.text = "a."
                field.text = answerText
                answersLayout?.addView(inner)
                // The tag keeps the raw answer text that the click handler passes on for
                // comparison with correctAnswer.
                field.tag = answerText
                field.setOnClickListener {
                    selectAnswer(it.tag as String, field)
                }
            }

            answerText = answerSet.answer2
            if (!TextUtils.isEmpty(answerText)) {
                val inner = View.inflate(activity, R.layout.quiz_answers_list_items_view, null)
                val field = inner.findViewById<TextView>(ViewIds.answer_field)
                val index = inner.findViewById<TextView>(ViewIds.answer_index_field)
                index.text = "b."
                field.text = answerText
                answersLayout?.addView(inner)
                field.tag = answerText
                field.setOnClickListener {
                    selectAnswer(it.tag as String, field)
                }
            }

            answerText = answerSet.answer3
            if (!TextUtils.isEmpty(answerText)) {
                val inner = View.inflate(activity, R.layout.quiz_answers_list_items_view, null)
                val field = inner.findViewById<TextView>(ViewIds.answer_field)
                val index = inner.findViewById<TextView>(ViewIds.answer_index_field)
                index.text = "c."
                field.text = answerText
                answersLayout?.addView(inner)
                field.tag = answerText
                field.setOnClickListener {
                    selectAnswer(it.tag as String, field)
                }
            }

            answerText = answerSet.answer4
            if (!TextUtils.isEmpty(answerText)) {
                val inner = View.inflate(activity, R.layout.quiz_answers_list_items_view, null)
                val field = inner.findViewById<TextView>(ViewIds.answer_field)
                val index = inner.findViewById<TextView>(ViewIds.answer_index_field)
                index.text = "d."
                field.text = answerText
                answersLayout?.addView(inner)
                field.tag = answerText
                field.setOnClickListener {
                    selectAnswer(it.tag as String, field)
                }
            }
        }

        return mainView
    }

    /**
     * The view cache is cleared along with the views because entries would otherwise hold views
     * from the destroyed layout.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearCache()
    }

    fun clearCache() {
        viewCache?.clear()
    }

    /**
     * Correctness is an exact string match with correctAnswer. For example, "Paris" against
     * "Paris" gives true, while "paris" against "Paris" gives false. That result goes into
     * isSelected, which therefore holds whether the pick was right, not merely that something was
     * picked.
     */
    private fun selectAnswer(answer: String, view: TextView?) {
        resetAnswerBackgrounds()
        val correct = answer == correctAnswer
        response?.isSelected = correct
        response?.setUnusedString3(answer)
        response?.setUnusedInt(questionIndex)
        // Together with the index just set, this flag marks the response as answered for this
        // question.
        response?.setUnusedFlag(true)

        // Highlight View
        view?.setBackgroundResource(R.drawable.quiz_selected_background)

        // This is called on every tap, so changing an answer sends the listener a fresh result
        // each time.
        listener?.onResult(response)
    }

    /**
     * The image view's visibility is only changed when the question has a picture, so otherwise it
     * keeps whatever the layout sets. Picasso shows the launcher icon until the download finishes,
     * and tapping the image opens the same URL in a preview dialog.
     */
    private fun bindViews(mainView: View) {
        questionField = mainView.findViewById(ViewIds.quiz_question_field)
        answersLayout = mainView.findViewById(ViewIds.quiz_answers_layout_field)
        val imageView = mainView.findViewById<ImageView>(ViewIds.quiz_photo_image_field)
        val imageUrl = questionModel?.picture
        if (!imageUrl.isNullOrEmpty()) {
            imageView.visibility = View.VISIBLE
            val imageCreator = Picasso.get().load(imageUrl)
            imageCreator.placeholder(R.mipmap.ic_launcher)
            imageCreator.into(imageView)
            imageView.setOnClickListener {
                showImagePreview(imageUrl)
            }
        }
    }
}
