/*
 * Shows one student's attendance for one month, taken from intent extras, and derives days absent
 * and a percentage from the totals. The extras are read first, the views are bound after them, and
 * every value is set once in onCreate.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.utils.DebugLog;

@SuppressWarnings("WeakerAccess")
public class SaAttendanceStudentsDisplayView extends Activity {

    //region MEMBER VARIABLES
    private String className;
    private String monthName;
    private String totalDays;
    private String daysPresent;
    private String studentName;

    private TextView studentNameView;
    private TextView classNameView;
    private TextView monthView;
    private TextView totalDaysView;
    private TextView daysPresentView;
    private TextView daysAbsentView;
    private TextView percentageView;
    //endregion

    //region UTILITY METHODS
    private void initViews() {
        studentNameView = findViewById(R.id.student_name_field);
        classNameView = findViewById(R.id.class_name_field);
        monthView = findViewById(R.id.month_field);
        totalDaysView = findViewById(R.id.total_working_days_field);
        daysPresentView = findViewById(R.id.days_present_field);
        daysAbsentView = findViewById(R.id.days_absent_field);
        percentageView = findViewById(R.id.attendance_percentage_field);
    }
    //endregion

    //region ACTIVITY LIFE-CYCLE METHODS
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_attendance_students_display_view);
        DebugLog.logInfo("Activity", "SaAttendanceStudentsDisplayView");

        //Getting extras from previous intent
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            studentName = bundle.getString("StudentName");
            className = bundle.getString("ClassName");
            daysPresent = bundle.getString("DaysPresent");
            totalDays = bundle.getString("TotalDays");
            monthName = bundle.getString("MonthName");
        }

        // Views can only be looked up after setContentView, and must be bound before any setText
        // below.
        initViews();

        //Displaying the data
        studentNameView.setText(studentName);
        classNameView.setText(className);
        monthView.setText(monthName);
        totalDaysView.setText(totalDays);
        daysPresentView.setText(daysPresent);

        // Both extras must be decimal integer strings; parseInt throws otherwise, including on
        // null when an extra is missing.
        int totalDays = Integer.parseInt(this.totalDays);
        int daysPresent = Integer.parseInt(this.daysPresent);
        // A zero total gives 0 rather than dividing by zero; with 20 total and 17 present, 17 / 20
        // * 100 = 85.0, shown as 85.00%.
        float attendance = totalDays == 0 ? 0f : ((float) daysPresent / totalDays) * 100;
        String attendanceStr = String.format("%.2f", attendance);

        // Derived rather than passed in: 20 total minus 17 present gives 3 absent.
        int daysAbsent = totalDays - daysPresent;
        daysAbsentView.setText(daysAbsent + "");

        percentageView.setText(attendanceStr + "%");
    }
    //endregion
}
