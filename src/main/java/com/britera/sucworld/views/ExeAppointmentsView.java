/*
 * Shows the appointments screen and opens ExeCreateAppointmentView when its create button is
 * pressed.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

import java.util.ArrayList;

public class ExeAppointmentsView extends Activity {

    /**
     * Starts the create screen with no extras, so that screen begins with empty fields and the
     * current time.
     */
    private void openCreateAppointment() {
        Intent intent = new Intent(ExeAppointmentsView.this, ExeCreateAppointmentView.class);
        startActivity(intent);
    }

    private void bindViews() {
        ListView appointmentsList = (ListView) findViewById(R.id.appointments_list);
        new ArrayList<>();
        // The lambda requires Java 8 language support in the build.
        findViewById(R.id.create_appointments_btn_field).setOnClickListener(view -> openCreateAppointment());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exe_appointments_view);
        DebugLog.logInfo("Activity", "ExeAppointmentsView");
        bindViews();
    }

}
