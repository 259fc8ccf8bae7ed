/*
 * Opens the students' worksheet results layout and logs the screen name; it sets up no views, data
 * or listeners beyond that.
 */
package com.britera.sucworld.views;

import android.os.Bundle;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public final class StudentsWorkSheetsResultView extends android.support.v7.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.students_work_sheets_results_view);
        DebugLog.logInfo("Activity","StudentsWorkSheetsResultView");
        this.initViews();
    }

    private final void initViews(){
        // This screen has no views to set up
    }
}
