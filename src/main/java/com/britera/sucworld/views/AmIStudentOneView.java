/*
 * Shows a welcome screen that colors the genius text yellow, pulses it with a repeating fade, and
 * opens AmIStudentTwoView when the lets-go button is tapped. Views are found through
 * findCachedView, which keeps each lookup in a map so repeated calls for one id reuse the same
 * result.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.utils.DebugLog;

import java.util.HashMap;

public final class AmIStudentOneView extends AppCompatActivity {
    /**
     * Maps view ids to views of the current layout; created lazily on the first lookup.
     */
    private HashMap viewCache;

    public static final void navigateToStudentTwo(AmIStudentOneView view) {
        view.startStudentTwoActivity();
    }

    private final Spannable buildColoredText(String text, int color) {
        Spannable spannable = (Spannable)(new SpannableString((CharSequence)text));
        // One foreground color span covers the whole string, from index 0 to its length.
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), 33);
        return spannable;
    }

    private final void startStudentTwoActivity() {
        Intent intent = new Intent(this, AmIStudentTwoView.class);
        this.startActivity(intent);
    }

    private final void startGeniusAnimation() {
        // Fades from transparent to fully opaque over 1.5 seconds after a 20 ms offset, then
        // reverses, repeating without end so the text pulses while the screen is shown.
        AlphaAnimation animation = new AlphaAnimation(0.0F, 1.0F);
        animation.setDuration(1500L);
        animation.setStartOffset(20L);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        TextView geniusText = (TextView) this.findCachedView(ViewIds.geniusTextField);
        geniusText.startAnimation((Animation)animation);
    }

    // looks up a view by id once and caches it
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        // A lookup that finds nothing stores null, which reads back as a miss, so that id is
        // searched again on the next call.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.am_i_student_one_view);
        DebugLog.logInfo("Activity", "AmIStudentOneView");
        String genius = this.getString(R.string.genius);
        Spannable coloredGenius = this.buildColoredText(genius, ContextCompat.getColor(this, R.color.yellow));
        TextView geniusText = (TextView) this.findCachedView(ViewIds.geniusTextField);
        if (geniusText != null) {
            geniusText.setText(coloredGenius);
        }
        this.startGeniusAnimation();
        Button letsGoButton = (Button) this.findCachedView(ViewIds.letsGoBtnField);
        if (letsGoButton != null) {
            letsGoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Each tap starts a new AmIStudentTwoView, and this screen is not finished, so
                    // it stays beneath.
                    AmIStudentOneView.navigateToStudentTwo(AmIStudentOneView.this);
                }
            });
        }
    }
}
