/*
 * Shows the attendance reports layout and does nothing beyond inflating it.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.britera.sucworld.R;

public final class SaSmartAttendanceReportsView extends AppCompatActivity {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_smart_attendance_reports_view);
	}

}
