/*
 * Shows the students passed in the StudentsList extra, a serialized list of ClassAttendance, in a
 * list through RegistrationStatusAdapter2. When that list is empty, a dialog says no students are
 * registered, and dismissing it finishes the activity through onOkClicked.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ClassAttendance;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.adapters.RegistrationStatusAdapter2;

import java.util.ArrayList;
import java.util.List;

public class SaStudentRegistrationStatusListView extends Activity implements LoadListener {

    private List<ClassAttendance> students;
    private ListView listView;

    @Override
    public void onOkClicked() {
        close();
    }


    @Override
    public void onResult(Object result) {
        // Do Nothing
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_student_registratation_status_list_view);
        DebugLog.logInfo("Activity", SaStudentRegistrationStatusListView.class.getSimpleName());
        bindViews();

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            students = (List<ClassAttendance>) bundle.getSerializable("StudentsList");
        }

        populateList();
    }

    private void close() {
        finish();
    }


    private void bindViews() {
        // Starts with an empty list, so populateList still runs when no extras arrive.
        students = new ArrayList<>();
        listView = findViewById(R.id.student_registrations_status_list_field);
    }

    private void populateList() {
        if (!students.isEmpty()) {

            RegistrationStatusAdapter2 registrationStatusAdapter =
                    new RegistrationStatusAdapter2(this, students);

            listView.setAdapter(registrationStatusAdapter);
        } else {
            String message = getString(R.string.students_not_yet_registered);
            showError(message);
        }
    }

    private void showError(String message) {
        // Skipped while finishing, so no dialog is attached to a closing activity.
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, message, SaStudentRegistrationStatusListView.this);
        }
    }
}
