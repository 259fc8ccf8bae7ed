/*
 * Shows one student's marks for an exam: the header fields come from intent extras, and
 * populateMarks adds a row per subject to subjectsLayout and fills in total maximum, total
 * obtained and percentage. bindViews must run before populateMarks, which writes through the view
 * fields that bindViews sets. When no marks list is passed, the subject list from
 * AppUtils.getSubjects is shown with fixed totals.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.SubjectMarks2;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class SaMarksDisplayView extends Activity{

	private LinearLayout subjectsLayout;
	private TextView studentNameView;
	private TextView classNameView;
	private TextView examTypeView;
	private TextView totalMarksView;
	private TextView marksObtainedView;
	private TextView percentageView;
	private List<SubjectMarks2> studentMarks;
	private String studentName;
	private String className;
	private String examType;
	/**
	 * Both start at 0 and populateMarks adds to them, so the totals shown are right only for a
	 * single call.
	 */
	private int totalMax = 0;
	private int totalObtained = 0;

	private void bindViews() {

		studentNameView = (TextView)findViewById(R.id.student_name_field);
		classNameView = (TextView)findViewById(R.id.class_name_field);
		examTypeView = (TextView)findViewById(R.id.examinations_field);
		totalMarksView = (TextView)findViewById(R.id.total_marks_field);
		marksObtainedView = (TextView)findViewById(R.id.marks_obtained_field);
		percentageView = (TextView)findViewById(R.id.percentage_field);
		subjectsLayout = (LinearLayout)findViewById(R.id.subjects_row_items_field);
	}

	private void populateMarks() {

		studentNameView.setText(studentName);
		classNameView.setText(className);
		examTypeView.setText(examType);

		LayoutInflater li = LayoutInflater.from(SaMarksDisplayView.this);

		// A null list, from a missing extra or a missing bundle, takes the sample branch.
		if((studentMarks != null)) {

			double obtainedSum = totalObtained;
			if(studentMarks.size() > 0) {
				for(int i = 0 ; i < studentMarks.size(); i++) {

					SubjectMarks2 subjectMark = studentMarks.get(i);
					totalMax = totalMax+subjectMark.getTotalMarks();
					// The running sum keeps fractional parts; the int field holds its whole part.
					obtainedSum = obtainedSum + subjectMark.getMarksObtained();

					View root = li.inflate(R.layout.marks_list_items, null, false);
					TextView subjectField = (TextView)root.findViewById(R.id.subject_field);
					TextView maxMarksField = (TextView)root.findViewById(R.id.max_marks_field);
					TextView marksObtainedField = (TextView)root.findViewById(R.id.marks_obtained_field);

					subjectField.setText(subjectMark.getSubjects());
					maxMarksField.setText(""+subjectMark.getTotalMarks());
					marksObtainedField.setText(""+subjectMark.getMarksObtained());

					subjectsLayout.addView(root);

				}
				// The cast truncates, so a sum of 74.5 is stored as 74.
				totalObtained = (int)obtainedSum;
			}

			totalMarksView.setText(""+totalMax);
			// A whole sum shows without a fractional part, e.g. "75"; half marks show as "74.5".
			marksObtainedView.setText(obtainedSum == totalObtained ? ""+totalObtained : ""+obtainedSum);
			// For 74.5 obtained out of 100 this gives 74.5 and shows "74.50%". With an empty list
			// both sums are 0, and 0/0 in float is NaN, so the field reads "NaN%". String.format
			// uses the device's default locale, so the decimal separator can be a comma.
			float percentage = ((float)obtainedSum/(float)totalMax)*100; 
			String valueStr = String.format("%.2f", percentage);
			percentageView.setText(valueStr+"%");

		} else {// Sample data

			// 373 of 600 shows "62.17%". The loop below adds rows and adds to both fields, but the
			// header texts were set before it runs.
			totalMax = 600;
			totalObtained = 373;
			studentMarks = AppUtils.getSubjects();

			totalMarksView.setText(""+totalMax);
			marksObtainedView.setText(""+totalObtained);
			float percentage = ((float)totalObtained/(float)totalMax)*100; 
			String valueStr = String.format("%.2f", percentage);
			percentageView.setText(valueStr+"%");

			for(int i = 0 ; i < studentMarks.size(); i++) {

				SubjectMarks2 subjectMark = studentMarks.get(i);
				totalMax = totalMax+subjectMark.getTotalMarks();
				totalObtained = (int)(totalObtained + subjectMark.getMarksObtained());

				View root = li.inflate(R.layout.marks_list_items, null, false);
				TextView subjectField = (TextView)root.findViewById(R.id.subject_field);
				TextView maxMarksField = (TextView)root.findViewById(R.id.max_marks_field);
				TextView marksObtainedField = (TextView)root.findViewById(R.id.marks_obtained_field);

				subjectField.setText(subjectMark.getSubjects());
				maxMarksField.setText(""+subjectMark.getTotalMarks());
				marksObtainedField.setText(""+subjectMark.getMarksObtained());

				subjectsLayout.addView(root);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_marks_display_view);
		DebugLog.logInfo("Activity", "SaMarksDisplayView");
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// The extra must be a serialized ArrayList of SubjectMarks2; anything else makes this
			// cast fail.
			studentMarks  = (ArrayList<SubjectMarks2>) bundle.getSerializable("StudentMarks");
			studentName = bundle.getString("StudentName");
			className = bundle.getString("ClassName");
			examType = bundle.getString("ExamType");
		}
		bindViews();
		populateMarks();
	}
}
