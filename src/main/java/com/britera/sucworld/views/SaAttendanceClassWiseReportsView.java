/*
 * Lists the attendance of each class for a chosen date and opens a list of a class's absent
 * students. onCreate takes the class list, the full absentee list, the date and the organization
 * profile from the launching Intent. loadClassCounts then sets each class's absent count by
 * filtering the absentees with the parsed class id, and binds the list through
 * AttendanceReportAdapter. A row selection reaches onResult as a NamedValue, and
 * openStudentsReport filters again by that key before starting
 * SaAttendanceStudentsWiseReportsView.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ClassAttendance;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.SchoolProfile2;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.adapters.AttendanceReportAdapter;

import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Implements LoadListener so that the adapter can report row selections through onResult.
 */
public class SaAttendanceClassWiseReportsView extends Activity implements LoadListener {

    private ListView listView;
    private List<ClassAttendance> classReports;
    private List<Object> totalAbsentees;
    private String selectedDate;
    private SchoolProfile2 organizationInfo;


    /**
     * Copies the matches into an ArrayList, which putExtra accepts as Serializable. A key that
     * cannot be parsed becomes 0 through parseIntOrZero.
     */
    private void openStudentsReport(String value, String title) {
        ArrayList<Object> absentees = new ArrayList<>();
        Collection<?> studentTypeFiltered;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Both branches filter totalAbsentees by the class number parsed from the selected
            // key; API N and later take the Collections2.filter path.
            studentTypeFiltered = Collections2.filter(totalAbsentees, AppUtils.createIntFilter(CommonUtils.parseIntOrZero(value)));
            if (!studentTypeFiltered.isEmpty()) {
                absentees.addAll(studentTypeFiltered);
            }
        } else {
            studentTypeFiltered = AppUtils.filterByInt(totalAbsentees, CommonUtils.parseIntOrZero(value));
            if (!studentTypeFiltered.isEmpty()) {
                absentees.addAll(studentTypeFiltered);
            }
        }

        Intent intent = new Intent(this, SaAttendanceStudentsWiseReportsView.class);
        intent.putExtra("AbsenteesList", absentees);
        intent.putExtra("OrganizationInfo", organizationInfo);
        intent.putExtra("ClassName", title);
        intent.putExtra("SelectedDate", selectedDate);
        startActivity(intent);

    }

    private void initViews() {
        listView = findViewById(R.id.list_view);
        // An empty placeholder list, so that loadClassCounts has a list even without extras.
        // onCreate replaces it with the list passed in.
        classReports = new ArrayList<>();
    }

    /**
     * An empty class list returns before any adapter is set, so the list view stays blank.
     * Otherwise each class gets its number of filtered absentees, stored as a string.
     */
    private void loadClassCounts() {
        if (classReports.isEmpty()) {
            return;
        }

        for (int i = 0; i < classReports.size(); i++) {
            ClassAttendance report = classReports.get(i);
            //Find Total absent counts
            Collection<?> studentTypeFiltered;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                studentTypeFiltered = Collections2.filter(totalAbsentees, AppUtils.createIntFilter(CommonUtils.parseIntOrZero(report.getClassId())));
            } else {
                studentTypeFiltered = AppUtils.filterByInt(totalAbsentees, CommonUtils.parseIntOrZero(report.getClassId()));
            }

            report.setAbsentCount(String.valueOf(studentTypeFiltered.size()));
            classReports.set(i, report);
        }
        AttendanceReportAdapter adapter = new AttendanceReportAdapter(this, classReports);
        adapter.setListener(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onOkClicked() {

    }


    @Override
    public void onResult(Object object) {
        // Results of any other type are ignored.
        if (object instanceof NamedValue) {
            NamedValue value = (NamedValue) object;
            openStudentsReport(value.getKey(), (String) value.getValue());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_attendance_class_wise_reports_view);
        DebugLog.logInfo("Activity", "SaAttendanceClassWiseReportsView");

        // Runs before the extras are read so that listView exists; the classReports list it
        // creates is then replaced from the extras.
        initViews();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            classReports = (List<ClassAttendance>) extras.getSerializable("TotalStudents");
            totalAbsentees = (List<Object>) extras.getSerializable("TotalAbsentees");
            selectedDate = extras.getString("SelectedDate");
            organizationInfo = (SchoolProfile2) extras.getSerializable("OrganizationInfo");

        }
        loadClassCounts();
    }
}
