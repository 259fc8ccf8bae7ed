package com.britera.sucworld.corona.views;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.utils.DebugLog;

import kotlin.text.StringsKt;

import java.util.HashMap;

/** Activity that shows the suggestions, each with its heading highlighted. */
public final class CoronaSuggestionsView extends android.support.v7.app.AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.corona_suggestions_view);
    DebugLog.logInfo("Activity", "CoronaSuggestionsView");

    // This must follow setContentView, because the three fields are looked up in that layout.
    bindSuggestions();
  }

  /** Binds the suggestions to the view in the requested style. */
  private void bindSuggestions() {
    String firstStep = getString(R.string.suggestions_one);
    TextView step1 = (TextView) getViewById(ViewIds.suggestionsOneDescField);
    styleSuggestion(firstStep, step1);

    String secondStep = getString(R.string.suggestions_two);
    TextView step2 = (TextView) getViewById(ViewIds.suggestionsTwoDescField);
    styleSuggestion(secondStep, step2);

    String thirdStep = getString(R.string.suggestions_three);
    TextView step3 = (TextView) getViewById(ViewIds.suggestionsThreeDescField);
    styleSuggestion(thirdStep, step3);
  }

  /**
   * Creates a custom styled string builder in which the text before the first colon is bold and,
   * together with the colon, red, and sets it on the given field.
   */
  private SpannableStringBuilder styleSuggestion(String data, TextView inputField) {
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

    // index of the first colon
    int endOfFirstHalf = StringsKt.indexOf(data, ":", 0, false);

    SpannableString prefaceString = new SpannableString(data);
    // Bold spans [0, endOfFirstHalf) and red spans [0, endOfFirstHalf + 1), so red also covers the
    // character at endOfFirstHalf. For "Rest: stay home" with 4, bold is "Rest" and red is
    // "Rest:". endOfFirstHalf must lie in 0..data.length() - 1, or one of the setSpan calls throws
    // IndexOutOfBoundsException.
    prefaceString.setSpan(new StyleSpan(Typeface.BOLD), 0, endOfFirstHalf, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    prefaceString.setSpan(
        new ForegroundColorSpan(ContextCompat.getColor(this, R.color.red)),
        0,
        (endOfFirstHalf + 1),
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    spannableStringBuilder.append(prefaceString);

    inputField.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);

    return spannableStringBuilder;
  }

  private HashMap viewCache;

  /**
   * Views are cached by id. A lookup that finds nothing is stored as null, and get then returns
   * null, so it is retried on the next call; an early call cannot fix a null in the cache.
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
