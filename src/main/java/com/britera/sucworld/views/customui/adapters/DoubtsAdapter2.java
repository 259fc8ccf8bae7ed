/*
 * Renders a RecyclerView of StudentQuestion entries as question-and-answer pairs styled with
 * simple HTML. The three labels are read from string resources once, in the constructor. Each bind
 * builds two small markup strings that CommonUtils.fromHtml turns into styled text. Answered
 * entries show the answer after a bold label, and the rest show a red pending marker.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.views.customui.adapters.StudentQuestion;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

public final class DoubtsAdapter2 extends RecyclerView.Adapter<DoubtsAdapter2.ViewHolder> {
    private List<StudentQuestion> items;
    /**
     * Caching the labels avoids a resource lookup on every bind.
     */
    private final String doubtLabel;
    private final String answerLabel;
    private final String pendingLabel;
    private final LayoutInflater inflater;

    public DoubtsAdapter2(Context context, List<StudentQuestion> dataList) {
        super();
        this.items = dataList;
        doubtLabel = context.getString(R.string.doubt);
        answerLabel = context.getString(R.string.answer);
        pendingLabel = context.getString(R.string.pending);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        StudentQuestion item = items.get(position);
        // The label and colon are bold and the question follows in plain text. With the label
        // Doubt and the question Why? the markup is <b>Doubt : </b>Why?, and a null question would
        // be appended as the text null.
        String doubt = "<b>" + doubtLabel + " : </b>" + item.getQuestion();
        TextView doubtView = holder.getQuestionView();
        if (doubtView != null)
            doubtView.setText(CommonUtils.fromHtml(doubt));
        String answer = item.getAnswer();
        String answer1;
        // An empty answer or status 1 is shown as pending
        if (!TextUtils.isEmpty(answer) && item.getStatus() != 1) {
            // The bold tag closes before the answer, so with the label Answer and the answer 42
            // the markup reads <b>Answer : </b>42.
            StringBuilder builder = new StringBuilder("<b>").append(answerLabel).append(" : ");
            builder.append("</b>").append(answer);
            answer1 = builder.toString();
        } else {
            StringBuilder builder = new StringBuilder("<b>").append(answerLabel).append(" : ");
            // In the pending case the red font span sits inside the bold span, so the label and
            // the marker are both bold and only the marker is red.
            builder.append("<font color='#EE0000'>").append(pendingLabel).append("</font> ").append("</b>");
            answer1 = builder.toString();
        }
        TextView answerView = holder.getAnswerView();
        if (answerView != null)
            answerView.setText(CommonUtils.fromHtml(answer1));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.ps_online_assignments_doubts_items_view, parent, false);
        return new ViewHolder(view);
    }

    /**
     * No notify call happens here, so visible rows rebind only after the caller signals the
     * change.
     */
    public final void setData(List<StudentQuestion> dataList) {
        this.items = dataList;
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView questionView;
        private final TextView answerView;

        public ViewHolder(View itemView) {
            super(itemView);
            questionView = itemView.findViewById(ViewIds.question_doubt_field);
            answerView = itemView.findViewById(ViewIds.answer_field);
        }

        public final TextView getAnswerView() {
            return answerView;
        }

        public final TextView getQuestionView() {
            return questionView;
        }
    }
}
