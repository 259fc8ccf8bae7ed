/*
 * Lists ranked survey questions, numbered from one, each with a button that shows the rank given
 * so far. A rank of -1 marks a question not yet answered.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.models.RankedQuestions;

import java.util.List;

public class FeedbackSurveyQuestionsAdapter extends RecyclerView
        .Adapter<FeedbackSurveyQuestionsAdapter.ViewHolderItem> {
    private LayoutInflater inflater;
    private List<RankedQuestions> questions;

    /**
     * The inflater is built once from the context and reused for every row.
     */
    public FeedbackSurveyQuestionsAdapter(Context context, List<RankedQuestions> questions) {
        inflater = LayoutInflater.from(context);
        this.questions = questions;
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public void onBindViewHolder(ViewHolderItem holder, int position) {
        RankedQuestions question = questions.get(position);
        // Both branches set text and color because holders are recycled; without the else, an
        // unanswered row could keep a green rank from an earlier row. For example, rank 4 shows
        // "4" in green, while rank -1 shows empty text in white.
        int ranking = question.getRank();
        if (ranking != -1) {
            holder.mAnswerField.setText(String.valueOf(ranking));
            holder.mAnswerField.setTextColor(Color.GREEN);
        } else {
            holder.mAnswerField.setText("");
            holder.mAnswerField.setTextColor(Color.WHITE);
        }
        // Numbering adds one to the zero-based position, so position 0 reads "1. " followed by the
        // question text.
        String questionStr = (position + 1) + ". " + question.getQuestions();
        holder.mQuestionField.setText(questionStr);
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.cc_feedback_survey_questions_list_items_view,
                parent, false);
        return new ViewHolderItem(rootView);
    }

    public class ViewHolderItem extends RecyclerView.ViewHolder {
        @BindView(R.id.question_field)
        TextView mQuestionField;
        @BindView(R.id.survey_answer_dot_field)
        Button mAnswerField;

        public ViewHolderItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
