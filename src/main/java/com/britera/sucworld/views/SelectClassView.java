/*
 * Shows a class spinner with a submit button and a create-class button, dispatching both button
 * clicks through one onClick by view id. Submit opens ExeStudentRegistrationView; create-class
 * calls onCreateClass, whose body is empty. The spinner's selection callbacks are empty too, so
 * the chosen class is not read or passed on anywhere.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

public class SelectClassView extends Activity implements View.OnClickListener {

    private Spinner classSpinner;

    private void onCreateClass() {
    }

    private void bindViews() {
        // The activity itself is the click listener for both buttons, and onClick tells them apart
        // by id.
        findViewById(R.id.submit_btn_field).setOnClickListener(this);
        findViewById(R.id.create_class_field).setOnClickListener(this);
        classSpinner = (Spinner) findViewById(R.id.select_class_spinner_field);
        classSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int selected, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void openStudentRegistration() {
        Intent intent = new Intent(this, ExeStudentRegistrationView.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // Ids other than the two buttons fall through the switch with no effect.
        switch (view.getId()) {
            case R.id.create_class_field:
                onCreateClass();
                break;
            case R.id.submit_btn_field:
                openStudentRegistration();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_class_view);
        DebugLog.logInfo("Activity", "SelectClassView");
        // Runs after setContentView because findViewById needs the inflated layout to find the
        // buttons and spinner.
        bindViews();
    }
}
