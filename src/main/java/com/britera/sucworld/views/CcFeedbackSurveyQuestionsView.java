/*
 * Lists the survey questions handed over by the previous screen and lets the user pick a rank for
 * each one. Tapping a row opens an InsertRanksDialog with the row's position, its current rank and
 * the options count. The dialog reports back through onResult with a NamedValue whose key is the
 * position and whose value is the chosen rank. That rank is written into the question and the list
 * is redrawn. A parallel selectedQuestions list, filled with the same objects at the start, is
 * kept updated at the same positions.
 */
package com.britera.sucworld.views;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.RankedQuestions;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;
import com.britera.sucworld.views.customui.adapters.FeedbackSurveyQuestionsAdapter;
import com.britera.sucworld.views.customui.dialogs.InsertRanksDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CcFeedbackSurveyQuestionsView extends AppCompatActivity implements LoadListener {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;

    private List<RankedQuestions> questions;
    private FeedbackSurveyQuestionsAdapter adapter;
    /**
     * From setupAdapter onward it holds the same question objects as questions, index for index.
     */
    private List<RankedQuestions> selectedQuestions;
    private int optionsCount = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cc_feedback_survey_questions_view);
        ButterKnife.bind(this);
        // Must run before the extras are read, because it assigns an empty list to questions and
        // would otherwise replace the list that was passed in.
        setupRecyclerView();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The unchecked cast expects the sender to have stored a List of RankedQuestions under
            // "QuestionsList".
            questions = (List<RankedQuestions>) bundle.getSerializable("QuestionsList");
        }
        setupAdapter();
    }

    private void setupRecyclerView() {
        questions = new ArrayList<>();
        selectedQuestions = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)));
        mRecyclerView.addItemDecoration(dividerItemDecoration);

        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position is the tapped row's adapter index, so it indexes questions directly,
                // and the row's current rank seeds the dialog.
                int selectedRank = questions.get(position).getRank();
                showAnswerDialog(position, selectedRank);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    private void setupAdapter() {
        adapter = new FeedbackSurveyQuestionsAdapter(this, questions);
        mRecyclerView.setAdapter(adapter);
        // onResult sets an answered question at its own position here.
        selectedQuestions.addAll(questions);
    }

    private void showAnswerDialog(int position, int rank) {
        // optionsCount (5) is passed as the dialog's number of options; the position is passed too
        // so the result can be matched back to its row.
        InsertRanksDialog insertRanksDialog = InsertRanksDialog.newInstance(position, rank, optionsCount, getString(R.string.select_answer));
        insertRanksDialog.setCallback(this);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        insertRanksDialog.show(fragmentTransaction, "Show Answers");
    }

    @Override
    public void onResult(Object result) {
        if (result == null) {
            return;
        }
        // Results of any other type are ignored.
        if (result instanceof NamedValue) {
            NamedValue data = (NamedValue) result;
            int rank = (int) data.getValue();
            // A key that is not a number becomes position 0, so such a result updates the first
            // question.
            int position = CommonUtils.parseIntOrZero(data.getKey());
            // Positions at or past the end of the list are dropped without any message.
            if (questions.size() > position) {
                RankedQuestions question = questions.get(position);
                question.setRank(rank);
                // This puts back the same object that was just changed, and notifyDataSetChanged
                // then redraws every row rather than just this one.
                questions.set(position, question);
                adapter.notifyDataSetChanged();
                selectedQuestions.set(position, question);
            }
        }
    }

    @Override
    public void onOkClicked() {
    }
}
