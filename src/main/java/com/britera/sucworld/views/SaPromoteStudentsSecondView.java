/*
 * Loads the students of the class passed in the intent from studentsForPromotionUrl and shows them
 * in a RecyclerView with checkboxes. The chosen students go, with the class and organization code,
 * to SaPromoteStudentsThirdView. Selection state lives in three places kept in step: each
 * student's checked flag, selectedStudents, and allSelected with the header checkbox image. The
 * header toggle sets all flags at once, while single changes arrive in onResult and rebuild
 * selectedStudents. The promote button is enabled or disabled as selectedStudents fills or
 * empties, and openPromotion also refuses an empty selection.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.StudentSortComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ClassDetails;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.StudentSelectionAdapter;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaPromoteStudentsSecondView extends Activity implements LoadListener {

	private ArrayList<StudentInfo2> students;
	/**
	 * Rebuilt from the checked flags on each onResult and filled or cleared by the header toggle;
	 * this is the list sent to the next screen.
	 */
	private ArrayList<StudentInfo2> selectedStudents;

	private Button promoteButton;
	private ApiEndpoints config;
	private RecyclerView studentsList;
	private TextView noStudentsText;
	private StudentSelectionAdapter adapter;
	private String organizationCode;
	private ClassDetails selectedClass;
	private ImageView selectAllCheckbox;

	/**
	 * Mirrors the header checkbox image; onResult clears it when a student is unchecked and sets
	 * it when every student is checked.
	 */
	boolean allSelected = false;

	private void closeScreen() {
		finish();
	}

	private void fetchStudents(JSONObject request) {
		DebugLog.logInfo("Student classes list URL ", config.studentsForPromotionUrl);
		DebugLog.logInfo("Student classes list request ", request.toString());
		AppUtils.showLoadingDialog(this);
		JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, config.studentsForPromotionUrl, request, jsonObject -> {
			AppUtils.dismissLoadingDialog();
			try {
				DebugLog.logInfo("Student classes list Response ", jsonObject.toString());
				// getString throws when the key is missing, sending the exception text to
				// showMessage, whose OK closes the screen.
				String itemsString = jsonObject.getString("GetStudentsForPromotionResult");
				if (!TextUtils.isEmpty(itemsString)) {
					StudentInfo2[] students2 = new Gson().fromJson(itemsString, StudentInfo2[].class);
					if (students2 != null && students2.length > 0) {
						for (StudentInfo2 student : students2) {
							// Every loaded student starts unchecked with qcRejected 0, whatever
							// the server sent, so selection begins empty.
							student.setChecked(false);
							student.setQcRejected(0);
							students.add(student);
						}
					}
				}
				// An empty result shows no dialog: showEmptyState hides the list, header, divider
				// and button, and the screen stays open.
				populateList();

			} catch (Exception ex) {
				showMessage(ex.getMessage());
			}
		}, volleyError -> {
			String message = ErrorMessages.getErrorMessage(volleyError, SaPromoteStudentsSecondView.this);
			DebugLog.logInfo("Student classes list error", message);
			AppUtils.dismissLoadingDialog();
			showMessage(message);
		}) {

			/**
			 * Passing some request headers
			 */
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};

		// Adding request to request queue
		SucApplicationController.getInstance().addToRequestQueue(jsObjRequest);
	}

	private void showEmptyState() {
		studentsList.setVisibility(View.GONE);
		noStudentsText.setVisibility(View.VISIBLE);
		findViewById(R.id.top_header_field).setVisibility(View.GONE);
		findViewById(R.id.line).setVisibility(View.GONE);
		promoteButton.setVisibility(View.GONE);
	}

	private void bindViews() {
		selectAllCheckbox = (ImageView) findViewById(R.id.select_all_checkbox_field);
		studentsList = (RecyclerView) findViewById(R.id.students_list_view);
		noStudentsText = (TextView) findViewById(R.id.no_students_available_field);
		selectedStudents = new ArrayList<>();
		promoteButton = (Button) findViewById(R.id.promote_to_btn_field);
		students = new ArrayList<>();

		selectAllCheckbox.setOnClickListener(view -> {
			// The state flips before anything else, so the first tap selects everyone.
			allSelected = !allSelected;
			if (allSelected) {
				AppUtils.enableView(promoteButton);
				selectAllCheckbox.setImageResource(R.drawable.checkbox_on_background);
				// Cleared first so repeated taps never add a student twice.
				selectedStudents.clear();
				for (StudentInfo2 student : students) {
					student.setChecked(true);
					selectedStudents.add(student);
				}
			} else {
				selectedStudents.clear();
				AppUtils.disableView(promoteButton);
				selectAllCheckbox.setImageResource(R.drawable.checkbox_off_background);
			}
			// Applies the new flag to every student and redraws; on deselect this unchecks all
			// rows.
			setAllSelected(allSelected);
		});

		promoteButton.setOnClickListener(view -> openPromotion());

		studentsList.setItemAnimator(new DefaultItemAnimator());
		DividerItemDecoration itemDecorator = new DividerItemDecoration(studentsList.getContext(), DividerItemDecoration.VERTICAL);
		itemDecorator.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)));
		studentsList.addItemDecoration(itemDecorator);

		// Replaces the list made above; the toggle lambda reads the field, so it sees this list,
		// the one the adapter holds.
		students = new ArrayList<>();
		// This activity is passed as the adapter's listener; onResult is where StudentInfo2 row
		// updates are handled.
		adapter = new StudentSelectionAdapter(this, students, this);
		studentsList.setAdapter(adapter);
		config = ApiEndpoints.getInstance(this);
	}

	private void openPromotion() {
		if (!selectedStudents.isEmpty()) {
			Intent intent = new Intent(this, SaPromoteStudentsThirdView.class);
			intent.putExtra("OrganizationCode", organizationCode);
			intent.putExtra("SelectedStudents", selectedStudents);
			intent.putExtra("SelectedClass", selectedClass);
			startActivity(intent);
		} else {
			DialogUtils.showAlert(this, "Please Select Students to promote the class");
		}
	}


	private void setAllSelected(boolean allSelected) {
		for (int i = 0; i < students.size(); i++) {
			StudentInfo2 item = students.get(i);
			item.setChecked(allSelected);
			students.set(i, item);
		}
		adapter.notifyDataSetChanged();
	}

	private void populateList() {
		if (!students.isEmpty()) {
			// Sorted in place, and updateData then hands that same list to the adapter.
			Collections.sort(students, new StudentSortComparator(1));
			adapter.updateData(students);
			adapter.notifyDataSetChanged();
		} else {
			showEmptyState();
		}
	}

	private void showMessage(String message) {
		// No dialog is opened on a screen that is already finishing.
		if (!isFinishing()) {
			DialogUtils.showOkDialog(this, message, this);
		}
	}

	@Override
	public void onOkClicked() {
		closeScreen();
	}

	@Override
	public void onResult(Object data) {
		if (data == null) {
			return;
		}
		// Example with three students: unchecking one clears allSelected and the header image, the
		// row with that code is replaced, selectedStudents is rebuilt to two, and the button stays
		// enabled; unchecking the remaining two leaves zero and disables it.
		if (data instanceof StudentInfo2) {
			StudentInfo2 studentInfo2 = (StudentInfo2) data;
			if (!studentInfo2.getChecked()) {
				allSelected = false;
				selectAllCheckbox.setImageResource(R.drawable.checkbox_off_background);
			}
			for (int i = 0; i < students.size(); i++) {
				StudentInfo2 student = students.get(i);
				// Codes are matched ignoring case, and every matching row is replaced by the
				// incoming object.
				if (student.getStudentCode().equalsIgnoreCase(studentInfo2.getStudentCode())) {
					students.set(i, studentInfo2);
				}
			}
			selectedStudents.clear();
			for (int i = 0; i < students.size(); i++) {
				StudentInfo2 student = students.get(i);
				if (student.getChecked()) {
					selectedStudents.add(student);
				}
			}

			// Re-checking the last unchecked student makes the counts equal, which turns the
			// header back on.
			if (selectedStudents.size() == students.size()) {
				allSelected = true;
				selectAllCheckbox.setImageResource(R.drawable.checkbox_on_background);
			}

			if (!selectedStudents.isEmpty()) {
				AppUtils.enableView(promoteButton);
			} else {
				AppUtils.disableView(promoteButton);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_promoto_students_second_view);

		DebugLog.logInfo("Activity", "SaPromoteStudentsSecondView");

		//Get data from extras
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			organizationCode = extras.getString("OrganizationCode");
			selectedClass = (ClassDetails) extras.get("SelectedClass");
		}

		// Without a class, onCreate stops after setting the layout: bindViews never runs, so no
		// listener, adapter or request is set up.
		if (selectedClass == null) {
			return;
		}

		bindViews();

		String message;
		if (NetworkUtils.isNetworkAvailable(this)) {
			//Get data from server
			JSONObject jObject = new JSONObject();
			JSONArray jrArray = new JSONArray();

			try {
				// MODE is sent as the string "1" and ID as the class id, wrapped in a one-element
				// array under Promotion.
				jObject.put("MODE", "1");
				jObject.put("ID", selectedClass.getId());

				jrArray.put(jObject);
				Map<String, String> params = new HashMap<>();
				params.put("Promotion", jrArray.toString());

				fetchStudents(new JSONObject(params.toString()));
				return;

			} catch (Exception ex) {
				message = ex.getMessage();
			}
		} else {
			message = getString(R.string.internet_fail);
		}
		showMessage(message);
	}
}
