/*
 * Second intro screen, whose next button opens QuestionsScreenView. A click goes through the
 * static handleNextClick into the private nextSelected, and view lookups are cached by id in
 * getViewById.
 */
package com.britera.sucworld.corona.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.utils.DebugLog;

import java.util.HashMap;

public final class StartUpScreenTwoView extends android.support.v7.app.AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The layout must be set before bindNextButton, because findViewById needs it to find the
    // button.
    setContentView(R.layout.corona_start_up_screen_two_view);
    DebugLog.logInfo("Activity", "StartUpScreenTwoView");
    bindNextButton();
  }

  private void bindNextButton() {
    // listen for clicks on the next button
    Button nextBtn = (Button) getViewById(ViewIds.nextBtnField);
    nextBtn.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public final void onClick(View it) {
            // Goes through the static helper so the anonymous listener can reach the private
            // method.
            StartUpScreenTwoView.handleNextClick(StartUpScreenTwoView.this);
          }
        });
  }

  private void nextSelected() {
    // open the questions screen
    Intent startQuestionsIntent = new Intent(this, QuestionsScreenView.class);
    // This screen is not finished, so back from the questions screen returns here; each click
    // starts another instance.
    startActivity(startQuestionsIntent);
  }

  private HashMap viewCache;

  /**
   * Creates the map on first use; a miss calls findViewById and stores the result for later calls
   * with the same id.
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

  /**
   * Called only from the click listener above.
   */
  public static final void handleNextClick(StartUpScreenTwoView screen) {
    screen.nextSelected();
  }
}
