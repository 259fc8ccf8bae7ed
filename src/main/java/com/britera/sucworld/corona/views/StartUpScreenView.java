/*
 * First intro screen, whose next button opens StartUpScreenTwoView. QuestionsResultView returns
 * here on back. A click goes through the static handleNextClick into the private nextSelected, and
 * view lookups are cached by id in getViewById.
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

public final class StartUpScreenView extends android.support.v7.app.AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before bindNextButton so the next button can be found.
    setContentView(R.layout.corona_start_up_screen_view);
    DebugLog.logInfo("Activity", "StartUpScreenView");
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
            StartUpScreenView.handleNextClick(StartUpScreenView.this);
          }
        });
  }

  private void nextSelected() {
    // open the second start-up screen
    Intent startScreenTwoIntent = new Intent(this, StartUpScreenTwoView.class);
    // This screen stays on the back stack, and each click starts another StartUpScreenTwoView.
    startActivity(startScreenTwoIntent);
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
  public static final void handleNextClick(StartUpScreenView screen) {
    screen.nextSelected();
  }
}
