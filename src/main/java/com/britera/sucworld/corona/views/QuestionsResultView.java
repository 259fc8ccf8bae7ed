/*
 * Decides from a list of answered questions whether the user is at high risk, then fills the
 * result title, description and, for low risk only, a list of extra descriptions. The list arrives
 * as a Serializable extra named "ResultsList". Pressing back returns to StartUpScreenView instead
 * of the previous screen. getViewById caches view lookups by id.
 */
package com.britera.sucworld.corona.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.data.QuestionData;
import com.britera.sucworld.model.Question;
import com.britera.sucworld.utils.DebugLog;

import java.util.HashMap;
import java.util.List;

public final class QuestionsResultView extends android.support.v7.app.AppCompatActivity {

  /**
   * Elements may be of any type; only Question elements are checked.
   */
  private List<?> results;
  /**
   * Each of the four flags starts false and is only ever set to true in onCreate.
   */
  private boolean hasRiskOne;
  private boolean hasRiskTwo;
  private boolean hasRiskThree;
  private boolean hasRiskSix;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.corona_question_result_view);
    DebugLog.logInfo("Activity", "QuestionsResultView");

    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    if (extras != null) {
      // With no extras, results stays null and counts as an empty list, which leads to the
      // low-risk result.
      results = (List<?>) extras.getSerializable("ResultsList");
    }

    int size = results != null ? results.size() : 0;

    // answering option 1 to question 1, 2, 3 or 6 means a high risk
    if (size > 0) {
      if (results != null) {
        // Example: an element with question index 2 and selected option 1 sets hasRiskTwo; index 4
        // with option 1 sets no flag, because only indexes 1, 2, 3 and 6 are checked.
        for (Object result : results) {
          if ((result instanceof Question)) {
            if (((Question) result).getQuestionIndex() == 1) {
              if (((Question) result).getSelectedOption() == 1) {
                hasRiskOne = true;
              }
            }

            if (((Question) result).getQuestionIndex() == 2) {
              if (((Question) result).getSelectedOption() == 1) {
                hasRiskTwo = true;
              }
            }

            if (((Question) result).getQuestionIndex() == 3) {
              if (((Question) result).getSelectedOption() == 1) {
                hasRiskThree = true;
              }
            }

            if (((Question) result).getQuestionIndex() == 6) {
              if (((Question) result).getSelectedOption() == 1) {
                hasRiskSix = true;
              }
            }
          }
        }
      }
    }

    boolean isHighRisk = false;

    // One matching answer is enough to make the result high risk.
    if (hasRiskOne || hasRiskTwo || hasRiskThree || hasRiskSix) {
      isHighRisk = true;
    }

    if (!isHighRisk) {

      TextView descriptionField = (TextView) getViewById(ViewIds.descriptionField);
      descriptionField.setText(getString(R.string.no_risk_description));

      TextView noRiskTitle = (TextView) getViewById(ViewIds.resultTitleField);
      noRiskTitle.setText(getString(R.string.no_risk_high_title));
      noRiskTitle.setTextColor(ContextCompat.getColor(this, R.color.green));

      // Each string becomes one inflated row added to the results layout, in list order.
      List<String> data = QuestionData.INSTANCE.getRiskDescriptions(this);

      for (String result : data) {
        LinearLayout resultsListLayout;
        // Inflated without a parent; addView below attaches it.
        View view = View.inflate(this, R.layout.corona_results_list_items, null);
        TextView itemDescriptionField = view.findViewById(ViewIds.result_description_field);
        itemDescriptionField.setText(result);
        resultsListLayout = (LinearLayout) getViewById(ViewIds.resultsLayoutField);
        resultsListLayout.addView(view);
      }
    } else {
      // The high-risk branch adds no rows to the results layout.
      TextView descriptionField = (TextView) getViewById(ViewIds.descriptionField);
      descriptionField.setText(getString(R.string.risk_high_description));

      TextView riskTitle = (TextView) getViewById(ViewIds.resultTitleField);
      riskTitle.setText(getString(R.string.risk_high_title));
      riskTitle.setTextColor(ContextCompat.getColor(this, R.color.red));
    }
  }

  @Override
  public void onBackPressed() {
    Intent intent = new Intent(this, StartUpScreenView.class);
    // If StartUpScreenView is already in the task, the activities above it are closed; finish()
    // also ends this one.
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(intent);
    finish();
  }

  private HashMap viewCache;

  /**
   * Creates the map on first use; a miss calls findViewById and stores the result, so later calls
   * for the same id skip the lookup.
   */
  public View getViewById(int id) {
    if (viewCache == null) {
      viewCache = new HashMap();
    }
    View view = (View) viewCache.get(id);
    if (view == null) {
      view = findViewById(id);
      viewCache.put(id, view);
    }
    return view;
  }
}
