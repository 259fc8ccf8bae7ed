/*
 * Shows one selected student's marks per subject, each beside that subject's top, least and
 * average marks across all students. onCreate reads the selected SubjectMarks and the full marks
 * list from the intent. populateSubjectMarks then filters that list by the student's name, sorts
 * it and inflates one row per subject into marksContainer. For each subject, it filters the full
 * list again by subject name, sorts it, drops absent entries and derives the statistics. Without a
 * selected student, an OK dialog appears whose callback finishes the activity through onOkClicked.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.comparators.MultiKeyComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.SubjectMarks;
import com.britera.sucworld.models.NoOpHolder;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;

import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SaAnalyticsStudentsWiseDisplayView extends Activity implements LoadListener {

	// ui elements
	private LinearLayout marksContainer; // contains dynamically generated marks display views

	// selected student
	private SubjectMarks selectedStudent;

	private List<Object> allStudentsMarks;
	/**
	 * Created in bindViews; it gains one NoOpHolder for each row that is actually added to
	 * marksContainer.
	 */
	private List<NoOpHolder> subjectStatistics;

	private void showInsufficientInfoMessage() {
		// This activity is passed as the dialog's LoadListener, and its onOkClicked finishes the
		// activity.
		DialogUtils.showOkDialog(this, getString(R.string.not_sufficient_information_available), this);
	}

	private void closeView() {
		finish();
	}

	private void bindViews() {
		marksContainer = findViewById(R.id.students_marks_display_layout_field);
		subjectStatistics = new ArrayList<NoOpHolder>();
	}

	private void populateSubjectMarks() {
		// check all student marks list is not null and empty
		if(allStudentsMarks != null && !allStudentsMarks.isEmpty()) {
			// student marks list
			List<Object> marksList = new ArrayList<Object>();
			Collection<Object> studentList;

			// On API N and above the Guava Collections2.filter view is used, otherwise
			// AppUtils.filterByString. Either result is copied into an ArrayList because
			// Collections.sort needs a List.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				studentList = Collections2.filter(allStudentsMarks, AppUtils.createStringFilter(selectedStudent.getStudentName(), 1));
				if(!studentList.isEmpty())
					marksList.addAll(studentList);
			} else {
				studentList = AppUtils.filterByString(allStudentsMarks, selectedStudent.getStudentName(), 1);
				if(!studentList.isEmpty())
					marksList.addAll(studentList);
			}

			// Rows follow the order given by MultiKeyComparator(0), not the order of the source
			// list.
			if(!marksList.isEmpty()) {
				// sort marks list
				Collections.sort(marksList, new MultiKeyComparator(0));

				for(int i=0; i<marksList.size(); i++) {
					// create view and add to parent
					View marksView = View.inflate(this, R.layout.students_marks_list_items, null);
					NoOpHolder noOpHolder = new NoOpHolder();
					// subject
					TextView subjectNameField = marksView.findViewById(R.id.subject_name_field);
					// top marks
					TextView topMarksField = marksView.findViewById(R.id.top_marks_field);
					// least marks
					TextView leastMarksField = marksView.findViewById(R.id.least_marks_field);
					// average marks
					TextView averageMarksField = marksView.findViewById(R.id.average_marks_field);
					// student name
					TextView studentNameField = marksView.findViewById(R.id.student_name_field);
					// marks
					TextView marksField = marksView.findViewById(R.id.student_marks_field);
					// set tag
					marksView.setTag(i);
					// student subject marks
					final SubjectMarks subjectMarks = (SubjectMarks)marksList.get(i);
					String subjectName = subjectMarks.getSubjectName();
					subjectNameField.setText(subjectName);
					subjectNameField.setMovementMethod(LinkMovementMethod.getInstance());
					noOpHolder.ignoreText(subjectName);
					noOpHolder.ignoreString(subjectMarks.getStudentName());
					studentNameField.setText(String.format("%s Marks", subjectMarks.getStudentName()));
					// The comparison is exact. Only a value equal to 10000.0 shows "A"; anything
					// else prints through String.valueOf, so 72 shows as "72.0".
					double marksObtained = subjectMarks.getMarksObtained();
					noOpHolder.ignorePrimitiveInt((int) marksObtained);
					// 10000 marks absent students
					if(marksObtained == 10000.0) {
						marksField.setText("A");
					} else {
						marksField.setText(String.valueOf(subjectMarks.getMarksObtained()));
					}

					// get top marks, average marks, least marks
					List<Object> subjectsList = new ArrayList<Object>();
					Collection<Object> subWiseMarksList;

					// Same API-level split as above. It collects every student's entry for this
					// subject, the selected student's own included.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						subWiseMarksList = Collections2.filter(allStudentsMarks, AppUtils.createStringFilter(subjectName, 0));
						if(!subWiseMarksList.isEmpty())
							subjectsList.addAll(subWiseMarksList);
					} else {
						subWiseMarksList = AppUtils.filterByString(allStudentsMarks, subjectName, 0);
						if(!subWiseMarksList.isEmpty())
							subjectsList.addAll(subWiseMarksList);
					}

					if(!subjectsList.isEmpty()) {
						// sort the marks in descending order
						Collections.sort(subjectsList, new MultiKeyComparator(2));

						// remove absent students from present students
						Iterator<Object> it = subjectsList.iterator();
						while(it.hasNext()) {
							// The double is truncated to int before the comparison, so any value
							// from 10000.0 up to just below 10001.0 counts as absent. Removing
							// entries after sorting keeps the remaining order intact.
							int marks = (int) ((SubjectMarks)it.next()).getMarksObtained().doubleValue();
							if(marks == 10000) {
								it.remove();
							}
						}

						// calculate average marks
						if(!subjectsList.isEmpty()) {
							// populate marks data
							int totalSub = subjectsList.size();
							// The sum is a double, so fractional marks are kept. For example,
							// marks of 45.5 and 30.5 give 76.0, so the average is 76.0 / 2
							// = 38.0.
							double totalMarks = 0;
							for(Object obj : subjectsList) {
								if(obj instanceof SubjectMarks) {
									totalMarks = totalMarks + ((SubjectMarks) obj).getMarksObtained();
								}
							}
							// calculate average marks
							float averageMarks = (float)totalMarks / (float) totalSub;
							noOpHolder.ignoreFloat(averageMarks);
							averageMarksField.setText(String.valueOf(averageMarks));
							// get least marks
							double leastMarks = ((SubjectMarks) subjectsList.get(totalSub - 1)).getMarksObtained();
							leastMarksField.setText(String.valueOf(leastMarks));
							noOpHolder.ignoreBoxedInt((int) leastMarks);
							// get top marks
							double topMarks = ((SubjectMarks) subjectsList.get(0)).getMarksObtained();
							topMarksField.setText(String.valueOf(topMarks));
							noOpHolder.ignoreBoxedValue((int) topMarks);
							subjectStatistics.add(noOpHolder);
							// A row is added only when its subject has at least one present mark;
							// if every student was absent, that subject gets no row.
							marksContainer.addView(marksView);
						}
					}
				}
			}
		}
	}

	/**
	 * Invoked by the OK dialog from showInsufficientInfoMessage and closes this screen.
	 */
	@Override
	public void onOkClicked() {
		closeView();
	}

	/**
	 * This screen consumes no results, so the callback does nothing.
	 */
	@Override
	public void onResult(Object result) { }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_analytics_students_wise_display_view);
		DebugLog.logInfo("Activity", "SaAnalyticsStudentsWiseDisplayView");
		// bind views
		bindViews();

		// Views are bound before the extras are read, so populateSubjectMarks can add rows
		// straight away.
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			selectedStudent = (SubjectMarks) bundle.get("SelectedStudent");
			// all students exam marks list
			allStudentsMarks = (List<Object>) bundle.get("AllStudentsExamMarksList");
			String studentName = bundle.getString("StudentName");
			String className = bundle.getString("ClassName");
			String examName = bundle.getString("ExamName");
		}

		// Only selectedStudent is checked here. A null or empty marks list leaves the screen blank
		// without showing a dialog.
		if(selectedStudent != null) {
			// populate subject marks
			populateSubjectMarks();
		} else {
			showInsufficientInfoMessage();
		}
	}
}
