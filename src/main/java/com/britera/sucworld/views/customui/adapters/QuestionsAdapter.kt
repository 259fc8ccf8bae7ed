/*
 * Lists quiz questions in a RecyclerView, each numbered from 1 with four lettered answer options,
 * the correct answer and an optional picture loaded through Glide. A question's isSelected flag
 * decides whether its answer section is shown or hidden. Three handlers report through one
 * LoadListener: a tap on the question toggles isSelected and sends the question, a long press on
 * the answers sends a NamedValue keyed "delete" holding the question, and a tap on the picture
 * sends one keyed "image_captured" holding its URL. Each handler finds its item through the
 * position stored in its view's tag.
 */
package com.britera.sucworld.views.customui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.britera.sucworld.GlideApp
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.models.QuizQuestion

class QuestionsAdapter(private val context: Context, private var dataList: List<QuizQuestion>, private val listener : LoadListener) : RecyclerView.Adapter<QuestionsAdapter.QuestionViewHolder>() {

    /**
     * Only the reference is swapped and RecyclerView is not notified here, so rows keep showing
     * the old list until the caller triggers a notify or a rebind.
     */
    fun setDataList(dataList: List<QuizQuestion>) {
        this.dataList = dataList
    }
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Views are found once per inflated row, and the fields stay nullable because findViewById
     * returns null for an id the layout lacks.
     */
    inner class QuestionViewHolder : RecyclerView.ViewHolder {

        var questionView: TextView? = null
        var questionLayout: RelativeLayout? = null

        val answersLayout: RelativeLayout?
        var answerOneView: TextView? = null
        var answerTwoView: TextView? = null
        var answerThreeView: TextView? = null
        var answerFourView: TextView? = null
        var correctAnswerView: TextView? = null
        var expandIcon: ImageView? = null
        var questionImageView: ImageView? = null
        constructor(view: View) : super(view) {
            questionView = itemView.findViewById(ViewIds.question_field)
            expandIcon = itemView.findViewById(ViewIds.expandable_or_collapse_image_field)
            answersLayout = itemView.findViewById(ViewIds.quiz_answers_layout_field)
            answerOneView = itemView.findViewById(ViewIds.answer_one_field)
            answerTwoView = itemView.findViewById(ViewIds.answer_two_field)
            answerThreeView = itemView.findViewById(ViewIds.answer_three_field)
            answerFourView = itemView.findViewById(ViewIds.answer_four_field)
            correctAnswerView = itemView.findViewById(ViewIds.correct_answer_field)
            questionImageView = itemView.findViewById(ViewIds.question_image_field)
            questionLayout = itemView.findViewById(ViewIds.question_layout_field)

        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: QuestionViewHolder, position: Int) {
        val item = dataList[position]
        // Numbering is 1-based from the adapter position, so position 0 shows as "1. " followed by
        // the question text.
        val question = "${position + 1}. ${item.question}"
        holder.questionView?.text = question
        // Both branches set the icon and the visibility because holders are recycled, and a row
        // left untouched would keep the previous question's state.
        if (item.isSelected){
            holder.expandIcon?.setImageResource(R.drawable.expandable_icon)
            holder.answersLayout?.visibility = View.VISIBLE
        }else{
            holder.expandIcon?.setImageResource(R.drawable.collapse_icon)
            holder.answersLayout?.visibility = View.GONE
        }
        val answers = item.answerOptions
        // Only the first answer option is read, its answer1 to answer4 fields filling lines a) to
        // d); a null or empty list clears all five views so a recycled row shows no stale answers.
        if ((answers?.size ?: 0) > 0) {
            val answer1 = answers?.get(0)
            val answerOne = "a) ${answer1?.answer1}"
            val answerTwo = "b) ${answer1?.answer2}"
            val answerThree = "c) ${answer1?.answer3}"
            val answerFour = "d) ${answer1?.answer4}"
            val correctAnswer = "Correct Answer : ${item.correctAnswer}"

            holder.answerOneView?.text = answerOne

            holder.answerTwoView?.text = answerTwo

            holder.answerThreeView?.text = answerThree

            holder.answerFourView?.text = answerFour

            holder.correctAnswerView?.text = correctAnswer
        } else {
            holder.answerOneView?.text = ""
            holder.answerTwoView?.text = ""
            holder.answerThreeView?.text = ""
            holder.answerFourView?.text = ""
            holder.correctAnswerView?.text = ""
        }

        val url = item.picture
        // TextUtils.isEmpty treats null and an empty URL alike, so either hides the image view;
        // otherwise Glide shows the launcher icon while loading and on failure.
        if (!TextUtils.isEmpty(url)) {
            holder.questionImageView?.visibility = View.VISIBLE
            GlideApp.with(context)
                    .load(url)
                    .placeholder(R.mipmap.ic_launcher)
                    .error(R.mipmap.ic_launcher)
                    .into(holder.questionImageView!!)
        } else {
            holder.questionImageView?.visibility = View.GONE
        }

        // Tags are rewritten on each bind so the handlers below index dataList with the row's
        // current position when they fire.
        holder.questionLayout?.tag = position

        holder.questionLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val tag = v?.tag as Int
                val model = dataList[tag]
                model.isSelected = !model.isSelected
                listener.onResult(model)
            }
        })

        holder.answersLayout?.tag = position

        // Returning true marks the long press as consumed, so no click is also delivered to the
        // answer layout.
        holder.answersLayout?.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                val tag = v?.tag as Int
                val quizQuestion = dataList[tag]
                val namedValue = NamedValue()
                // The key lets the listener tell this request apart from the plain QuizQuestion
                // sent by the question tap.
                namedValue.key = "delete"
                namedValue.value = quizQuestion
                listener.onResult(namedValue)
                return true
            }
        })

        holder.questionImageView?.tag = position

        // A tap on the picture passes only its URL string as the value, not the whole question.
        holder.questionImageView?.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                val tag = v?.tag as Int
                val quizQuestion = dataList[tag]
                val namedValue = NamedValue()
                namedValue.key = "image_captured"
                namedValue.value = quizQuestion.picture
                listener.onResult(namedValue)
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): QuestionViewHolder {
        // Passing false for attachToRoot lets RecyclerView attach the row while the parent's
        // layout params still apply.
        val view = inflater.inflate(R.layout.insert_questionnarie_questions_list_items, parent, false)
        val holder = QuestionViewHolder(view)
        return holder
    }
}
