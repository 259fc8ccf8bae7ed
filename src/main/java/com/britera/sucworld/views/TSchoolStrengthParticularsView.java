/*
 * Offers two buttons that open the teacher particulars screen and the classes particulars screen.
 * Both screens receive the user's unique code and the edit flag from the launching intent. Each
 * button's click goes through a static helper to the private method that builds and starts the
 * intent.
 */
package com.britera.sucworld.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.utils.DebugLog;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class TSchoolStrengthParticularsView extends android.support.v7.app.AppCompatActivity {
    /**
     * Stays true only when the intent has no extras. With extras, Bundle.getBoolean returns false
     * for a missing IsEditable key, so a caller that sends only UniqueCode makes both screens
     * receive false.
     */
    private boolean isEditable = true;
    private String uniqueCode;
    private HashMap viewCache;

    private void setupButtons() {
        Button teacherButton = (Button) findCachedView(ViewIds.teacherParticularsBtnField);
        // A button missing from the layout is skipped instead of failing, and the other button is
        // still wired.
        if (teacherButton != null) {
            teacherButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    TSchoolStrengthParticularsView.onTeacherClicked(TSchoolStrengthParticularsView.this);
                }
            });
        }

        Button studentButton = (Button) findCachedView(ViewIds.studentParticularsBtnField);
        if (studentButton != null) {
            studentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The student button opens the classes particulars screen.
                    TSchoolStrengthParticularsView.onClassesClicked(TSchoolStrengthParticularsView.this);
                }
            });
        }
    }

    private void openClassesParticulars() {
        Intent classParticularsIntent = new Intent(this, TSchoolClassesParticularsView.class);
        classParticularsIntent.putExtra("UniqueCode", uniqueCode);
        classParticularsIntent.putExtra("IsEditable", isEditable);
        startActivity(classParticularsIntent);
    }

    private void openTeacherParticulars() {
        Intent teacherParticularsIntent = new Intent(TSchoolStrengthParticularsView.this, TSchoolTeacherParticularsView.class);
        teacherParticularsIntent.putExtra("UniqueCode", uniqueCode);
        teacherParticularsIntent.putExtra("IsEditable", isEditable);
        startActivity(teacherParticularsIntent);
    }

    /**
     * Static forwarders that let the click listeners reach the private open methods.
     */
    public static final void onClassesClicked(TSchoolStrengthParticularsView activity) {
        activity.openClassesParticulars();
    }

    public static final void onTeacherClicked(TSchoolStrengthParticularsView activity) {
        activity.openTeacherParticulars();
    }

    /**
     * Lazy cache of findViewById results for this activity: an id missing from the layout is
     * stored as null, so each call for it repeats the lookup.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if(view == null){
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * setupButtons needs the layout for its lookups. The extras only have to be read before a
     * click, which cannot happen until onCreate has returned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tschool_strength_particulars_view);
        DebugLog.logInfo("Activity", "TSchoolStrengthParticularsView");
        Intent intent = getIntent();
        Intrinsics.checkNotNullExpressionValue(intent, "intent");

        Bundle extras = intent.getExtras();
        if (extras != null) {
            this.uniqueCode = extras.getString("UniqueCode");
            this.isEditable = extras.getBoolean("IsEditable");
        }
        setupButtons();
    }
}
