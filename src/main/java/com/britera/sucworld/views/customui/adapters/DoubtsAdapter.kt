/*
 * Shows student questions in a RecyclerView, one row per question with the student name, the
 * question and an answer line. The label strings are read once at construction and wrapped in bold
 * HTML markup, which CommonUtils.fromHtml turns into the displayed text. Rows with status 1 show a
 * reply prompt instead of the answer. Tapping that prompt sends the question to the LoadListener
 * inside a NamedValue keyed "Reply".
 */
package com.britera.sucworld.views.customui.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.britera.sucworld.R
import com.britera.sucworld.ViewIds
import com.britera.sucworld.callbacks.LoadListener
import com.britera.sucworld.models.NamedValue
import com.britera.sucworld.utils.CommonUtils

class DoubtsAdapter(context: Context, private var dataList: List<StudentQuestion>, private val listener:LoadListener ) : RecyclerView.Adapter<DoubtsAdapter.DoubtViewHolder>() {

    private val doubtLabel: String
    private val answerLabel: String
    private val replyLabel:String
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    init {
        doubtLabel = context.getString(R.string.doubt)
        answerLabel = context.getString(R.string.answer)
        replyLabel = context.getString(R.string.reply)


    }

    /**
     * Only swaps the list reference. Rows already on screen keep their text until they are
     * rebound, while click handlers index into whichever list is current when tapped.
     */
    fun updateDataList(dataList: List<StudentQuestion>) {
        this.dataList = dataList
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(viewHolderItem: DoubtViewHolder, position: Int) {

        val question = dataList[position]
        viewHolderItem.studentNameView?.text = question.studentName
        val questionString = "<b>$doubtLabel : </b>${question.question}"
        viewHolderItem.doubtView?.text = CommonUtils.fromHtml(questionString)
        var answer = question.answer
        val status=question.status
        // Example: status 0 with answer "Yes" shows the answer. Status 1 with answer "Yes" still
        // shows the reply prompt. Status 0 with an empty or null answer also shows the prompt, but
        // the line is not made clickable.
        if (!TextUtils.isEmpty(answer) && status!=1) {
            answer = "<b>$answerLabel : </b>$answer"
        } else
        {
            answer = "<b>$answerLabel : <u><font color='#EE0000'>$replyLabel</font></u> </b>"
        }

        viewHolderItem.answerView?.text = CommonUtils.fromHtml(answer)
        viewHolderItem.answerView?.isClickable = status==1
        if(status==1) {
            // The index travels in the view's tag, so the handler reads the bound position at
            // click time instead of a value captured when the lambda was created.
            viewHolderItem.answerView?.setTag(position)
            viewHolderItem.answerView?.setOnClickListener {
                val index = it.getTag() as Int
                val data = dataList[index]
                val doj=NamedValue()
                doj.key="Reply"
                doj.value=data
                listener.onResult(doj)
            }
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DoubtViewHolder {
        val view = inflater.inflate(R.layout.sa_online_assignments_doubts_items_view, parent, false)
        return DoubtViewHolder(view)
    }

    /**
     * view!! throws if a null view is passed. If the layout lacks an id, findViewById returns null
     * for that field, which is why binding uses safe calls.
     */
    inner class DoubtViewHolder(view: View?) : RecyclerView.ViewHolder(view!!) {
        val doubtView = itemView.findViewById<TextView>(ViewIds.question_doubt_field)
        val answerView = itemView.findViewById<TextView>(ViewIds.answer_field)
        val studentNameView = itemView.findViewById<TextView>(ViewIds.student_name_field)

    }

}
