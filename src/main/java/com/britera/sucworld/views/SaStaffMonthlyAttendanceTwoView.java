/*
 * Shows one staff member's month on a calendar, with holidays taken from the launching intent and
 * recorded absences fetched from a server. The user can mark new absent days to submit, or tap a
 * recorded one to delete it. onCreate reads the intent extras and setupCalendar draws the month
 * and holidays and loads apiConfig; only then is the fetch sent, and its response fills
 * absentRecords before markAbsentDays marks them and writes the summary counts. Taps toggle
 * entries in markedDays and refresh the counts, submitAttendance posts markedDays, and the delete
 * path posts the id held in selectedAbsent. Volley delivers responses on the main thread, so the
 * callbacks update views directly.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.customcalendar.CustomCalendarView;
import com.britera.customcalendar.DateListener;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.CalendarRecord;
import com.britera.sucworld.models.StaffProfile;
import com.britera.sucworld.models.AbsentRecord;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.ErrorMessages;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * displays a staff member's monthly holidays and absent days
 * allows user to mark days and delete recorded ones
 */
public class SaStaffMonthlyAttendanceTwoView extends Activity implements LoadListener {

	@BindView(R.id.staff_name_field)
	TextView mStaffNameField;

	@BindView(R.id.total_days_in_month_field)
	TextView mTotalDaysField;

	@BindView(R.id.calendar_view)
	CustomCalendarView mCalendarView;

	@BindView(R.id.submit_btn_field)
	Button mSubmitBtnField;

	@BindView(R.id.total_working_days_field)
	TextView mTotalWorkingDaysField;

	@BindView(R.id.total_present_days_field)
	TextView mTotalPresentDaysField;

	@BindView(R.id.total_holidays_field)
	TextView mTotalHolidaysField;

	@BindView(R.id.total_absent_days_field)
	TextView mAbsentDaysField;

	private String organisationCode;
	/**
	 * Day numbers of the month's holidays, from the HolidaysList extra. Its size drives the
	 * holiday, working-day and present-day counts.
	 */
	private List<Integer> holidayDays;
	/**
	 * Days the user has tapped but not yet submitted, each keyed by its formatted date so that a
	 * second tap on the same day finds and removes it.
	 */
	private List<CalendarRecord> markedDays;
	/**
	 * Absences already stored on the server for this month. fetchAbsentDays fills it, and it
	 * shrinks after a successful delete.
	 */
	private List<AbsentRecord> absentRecords;
	private StaffProfile selectedStaff;
	/**
	 * Actual length of the selected month, set in setupCalendar; for example, selectedMonth 2
	 * gives 28, or 29 in a leap year.
	 */
	private int daysInMonth;
	private int selectedYear;
	/**
	 * 1-based month as received in the extras. Every Calendar.MONTH set subtracts one because
	 * Calendar months start at 0.
	 */
	private int selectedMonth;

	/**
	 * Scratch flag for the date listener, true when a tap removed an existing mark rather than
	 * adding one.
	 */
	private boolean dayRemoved = false;

	/**
	 * Set on each tap when the date equals a recorded absence. It decides between toggling a mark
	 * and offering deletion.
	 */
	private boolean matchedAbsent = false;

	/**
	 * The recorded absence last tapped. The delete request, its failure re-mark and the success
	 * callback all read it, so it must stay set until the delete finishes.
	 */
	private AbsentRecord selectedAbsent;

	private ApiEndpoints apiConfig;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sa_staff_monthly_attendance_two_view);
		// Views must be bound before setupCalendar writes to them.
		ButterKnife.bind(this);

		DebugLog.logInfo("Activity","SaStaffMonthlyAttendanceTwoView");
		Bundle extras = getIntent().getExtras();
		// Without extras, selectedStaff stays null and the year and month stay 0.
		if (extras != null) {
			selectedStaff = (StaffProfile) extras.getSerializable("SelectedStaff");
			organisationCode = extras.getString("OrganizationCode");
			selectedYear = extras.getInt("SelectedYear");
			selectedMonth = extras.getInt("SelectedMonth");
			holidayDays=extras.getIntegerArrayList("HolidaysList");
		}

		// setupCalendar must run before the fetch because it creates the lists the response fills
		// and assigns apiConfig, which fetchAbsentDays reads for its URL.
		setupCalendar();

		if (NetworkUtils.isNetworkAvailable(this)) {
			try {
				// The query is one object wrapped in a single-element array and sent under the
				// Attendence key.
				JSONArray requestArray = new JSONArray();
				JSONObject mainObj = new JSONObject();
				mainObj.put("OrganisationCode", organisationCode);
				mainObj.put("AttMonth", selectedMonth);
				mainObj.put("AttYear", selectedYear);
				mainObj.put("StaffCode", selectedStaff.getUcode());
				requestArray.put(mainObj);
				Map<String, String> params = new HashMap<String, String>();
				params.put("Attendence", requestArray.toString());
				// HashMap.toString renders the single entry as {Attendence=[...]}, and org.json's
				// parser accepts = as a key separator, so this yields an object whose one key
				// holds the array.
				JSONObject dataObj = new JSONObject(params.toString());
				fetchAbsentDays(dataObj);
			} catch (Exception exception) {
				// Any exception while building the body is shown as an alert, and no fetch is
				// sent.
				showMessage(exception.getMessage());
			}
		} else {
			showMessage(getString(R.string.internet_fail));
		}
	}

	private void setupCalendar() {
		markedDays = new ArrayList<>();
		absentRecords = new ArrayList<>();
		Calendar calendar = Calendar.getInstance(Locale.getDefault());
		// Day is set to 1 before the year and month so today's date cannot distort the month. For
		// example, the 31st moved into a 30-day month would otherwise roll forward into the next
		// month.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.YEAR, selectedYear);
		calendar.set(Calendar.MONTH, selectedMonth - 1);
		daysInMonth=calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		mTotalDaysField.setText(String.valueOf(daysInMonth));
		mStaffNameField.setText(selectedStaff.getName());
		mSubmitBtnField.setOnClickListener(view -> submitAttendance());
		mCalendarView.setFirstDayOfWeek(Calendar.MONDAY);
		mCalendarView.setShowOverflowDate(false);
		mCalendarView.refreshCalendar(calendar);

		Collections.sort(holidayDays);

		// Each holiday is marked as a one-day range in mark mode 2. setupCalendarListener then
		// switches the calendar to mode 1 for user taps, so the holidays must be marked first.
		if(holidayDays!=null && holidayDays.size()>0){
			mCalendarView.setMarkMode(2);
			for(int i=0;i<holidayDays.size();i++) {
				int holidayAbsentDay=holidayDays.get(i);
				Calendar absentCalendar = Calendar.getInstance();
				absentCalendar.set(Calendar.YEAR, selectedYear);
				absentCalendar.set(Calendar.MONTH, selectedMonth - 1);
				absentCalendar.set(Calendar.DATE, holidayAbsentDay);
				CalendarRecord markedRecord = new CalendarRecord();
				markedRecord.setKey(CommonUtils.formatDateMdySlash(absentCalendar));
				markedRecord.setCalendar(absentCalendar);
				mCalendarView.markDateRange(absentCalendar.getTime(), absentCalendar.getTime());
			}
		}
		setupCalendarListener();
		apiConfig = ApiEndpoints.getInstance(this);
	}

	private void setupCalendarListener(){
		mCalendarView.setMarkMode(1);
		mCalendarView.setCalendarListener(new DateListener() {
			@Override
			public void onDateSelected(Date date) {
				matchedAbsent = false;
				if (!absentRecords.isEmpty()){
					for(AbsentRecord absentRecord:absentRecords){
						Calendar calendar=absentRecord.getDate();
						if(calendar!=null){
							matchedAbsent=org.apache.commons.lang3.time.DateUtils.isSameDay(calendar.getTime(),date);
							if(matchedAbsent){
								// Remembered for deleteAbsent and the callbacks that follow the
								// confirmation.
								selectedAbsent=absentRecord;
								break;
							}
						}
					}
				}
				if(!matchedAbsent){
					dayRemoved = false;
					if (!markedDays.isEmpty()) {
						// The tapped date's formatted text is compared, ignoring case, with each
						// stored key to find an existing mark.
						String formattedDate = CommonUtils.formatDateMdySafe(date);
						for (CalendarRecord markedRecord: markedDays) {
							if (formattedDate.equalsIgnoreCase(markedRecord.getKey())) {
								// The removal inside the for-each is followed at once by break, so
								// the iterator never advances after the change and no
								// ConcurrentModificationException arises.
								markedDays.remove(markedRecord);
								dayRemoved = true;
								break;
							}
						}
						if (dayRemoved) {
							// A second tap on a marked day unmarks it in both the list and the
							// calendar.
							mCalendarView.clearDate(date);
						} else {
							// A new mark keeps its calendar for the submit payload and a
							// slash-formatted key for later matching.
							CalendarRecord record = new CalendarRecord();
							Calendar selectedCalendar = CommonUtils.calendarFromDate(date);
							record.setCalendar(selectedCalendar);
							record.setKey(CommonUtils.formatDateMdySlash(selectedCalendar));
							markedDays.add(record);
						}
					} else {
						// With no marks yet there is nothing to match, so the day is simply added.
						CalendarRecord record = new CalendarRecord();
						Calendar selectedCalendar = CommonUtils.calendarFromDate(date);
						record.setCalendar(selectedCalendar);
						record.setKey(CommonUtils.formatDateMdySlash(selectedCalendar));
						markedDays.add(record);
					}
					// Only toggles refresh the counts here; the delete path updates them after the
					// server confirms.
					refreshSummary();
				}
				else{
					confirmDeleteAbsent();
				}
			}
		});
	}

	private void fetchAbsentDays(JSONObject dataObj) {
		DebugLog.logInfo( "get Staff holidays request : ", dataObj.toString());
		DebugLog.logInfo( "get Staff holidays request URL : ", apiConfig.attendenceStaffMonthUrl);
		AppUtils.showLoadingDialog(this);

		JsonObjectRequest fetchRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.attendenceStaffMonthUrl, dataObj, response -> {
			AppUtils.dismissLoadingDialog();
			try {
				DebugLog.logInfo("get Staff holidays response", response.toString());
				// The result field holds a JSON array as a string. An empty string leaves
				// absentRecords empty, and markAbsentDays still runs to fill the counts.
				String stringResponse = response.getString("GetAttendenceStaffIDMonthResult");
				if (!TextUtils.isEmpty(stringResponse)) {
					JSONArray absentDaysArray = new JSONArray(stringResponse);
					if (absentDaysArray.length() > 0) {
						int absentDay;
						int absentId;
						for (int i = 0; i < absentDaysArray.length(); i++) {
							JSONObject absentDayObj = absentDaysArray.getJSONObject(i);
							absentDay = absentDayObj.getInt("AbsentDay");
							absentId = absentDayObj.getInt("Id");
							// An AbsentDay of 0 ends reading, so entries after it in the array are
							// not added.
							if (absentDay != 0) {
								Calendar absentCalendar = Calendar.getInstance();
								absentCalendar.set(Calendar.YEAR, selectedYear);
								absentCalendar.set(Calendar.MONTH, selectedMonth - 1);
								absentCalendar.set(Calendar.DATE, absentDay);
								AbsentRecord absentRecord = new AbsentRecord();
								absentRecord.setStudentCodeNoOp(CommonUtils.formatDateMdySlash(absentCalendar));
								absentRecord.setDate(absentCalendar);
								absentRecord.setId(absentId);
								absentRecord.setAbsentDay(absentDay);
								absentRecords.add(absentRecord);
							} else {
								break;
							}
						}
					}
				}
				markAbsentDays();
			} catch (Exception exception) {
				showMessage(exception.getMessage());
			}
		}, error -> {
			AppUtils.dismissLoadingDialog();
			// On a network or server error, no counts are written beyond the total days and name
			// that setupCalendar set.
			showMessage(getString(R.string.webservice_error_found));
		}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};
		SucApplicationController.getInstance().addToRequestQueue(fetchRequest);
	}

	private void markAbsentDays() {
		if (!absentRecords.isEmpty()) {
			// Records are sorted with MultiTypeComparator before marking, and each one is drawn as
			// a one-day range in mark mode 4.
			Collections.sort(absentRecords, new MultiTypeComparator());
			mCalendarView.setMarkMode(4);
			int absentDay;
			for (AbsentRecord absentRecord: absentRecords) {
				if (absentRecord != null) {
					absentDay = absentRecord.getAbsentDay();
					Calendar absentCalendar = Calendar.getInstance();
					absentCalendar.set(Calendar.YEAR, selectedYear);
					absentCalendar.set(Calendar.MONTH, selectedMonth - 1);
					absentCalendar.set(Calendar.DATE, absentDay);
					CalendarRecord markedRecord = new CalendarRecord();
					markedRecord.setKey(CommonUtils.formatDateMdySlash(absentCalendar));
					markedRecord.setCalendar(absentCalendar);
					mCalendarView.markDateRange(absentCalendar.getTime(), absentCalendar.getTime());
				}
			}
		} else {
			// With no recorded absences, the submit button stays disabled until a tap marks a day.
			AppUtils.disableView(mSubmitBtnField);
		}
		// These counts use recorded absences only. For example, 30 days with 4 holidays gives 26
		// working days, and 3 absences leave 23 present.
		mTotalHolidaysField.setText(String.valueOf(holidayDays.size()));
		int totalWorkingDays = daysInMonth - holidayDays.size();
		mTotalWorkingDaysField.setText(String.valueOf(totalWorkingDays));
		mAbsentDaysField.setText(String.valueOf(absentRecords.size()));
		int presentDays = totalWorkingDays - absentRecords.size();
		mTotalPresentDaysField.setText(String.valueOf(presentDays));
	}

	private void refreshSummary() {
		int totalWorkingDays = daysInMonth - holidayDays.size();
		// Pending marks count as absent alongside recorded ones: with 26 working days, 3 recorded
		// and 2 marked give 5 absent and 21 present.
		int absentDays = (absentRecords.size()+markedDays.size());
		mAbsentDaysField.setText(String.valueOf(absentDays));
		mTotalPresentDaysField.setText(String.valueOf(totalWorkingDays - absentDays));
		// The submit button is enabled only while at least one unsent mark exists.
		if (markedDays.isEmpty()) {
			hideSubmitButton();
		} else {
			showSubmitButton();
		}
	}

	private void hideSubmitButton() {
		AppUtils.disableView(mSubmitBtnField);
	}

	private void showSubmitButton() {
		AppUtils.enableView(mSubmitBtnField);
	}

	/**
	 * Builds one attendance object per marked day and posts them all in a single request. With no
	 * marks the array is empty and is still posted.
	 */
	private void submitAttendance() {
		String message;
		if (NetworkUtils.isNetworkAvailable(this)) {
			JSONArray requestArray = new JSONArray();
			try {
				if (!markedDays.isEmpty()) {
					for (CalendarRecord markedDay: markedDays) {
						Calendar markedCalendar = markedDay.getCalendar();
						String mAttDate=CommonUtils.formatDateMdySlash(markedCalendar);
						// Day and year come from the stored calendar, while the month comes from
						// selectedMonth, which keeps the same 1-based month the fetch query uses.
						int dayOfMonth = markedCalendar.get(Calendar.DAY_OF_MONTH);
						int monthOfYear = selectedMonth;
						int year = markedCalendar.get(Calendar.YEAR);
						JSONObject dataObj = new JSONObject();
						dataObj.put("OrganisationCode", organisationCode);
						dataObj.put("StaffCode", selectedStaff.getUcode());
						dataObj.put("IDCARD", "");
						dataObj.put("ClassName", "");
						dataObj.put("ClassId", 0);
						dataObj.put("AttDay", dayOfMonth);
						dataObj.put("AttMonth", monthOfYear);
						dataObj.put("IsDeleted", 1);
						dataObj.put("AttYear", year);
						dataObj.put("AttDate", mAttDate);
						dataObj.put("CreatedBy", organisationCode);
						dataObj.put("CreatedOn", mAttDate);
						dataObj.put("ModifiedBy", organisationCode);
						dataObj.put("ModifiedOn", mAttDate);
						dataObj.put("RollNo", 0);
						dataObj.put("AttedUser", "");
						dataObj.put("UCODE", organisationCode);
						requestArray.put(dataObj);
					}
				}
				Map<String, String> params = new HashMap<>();
				params.put("Attendence", requestArray.toString());
				JSONObject dataObj = new JSONObject(params.toString());
				postAttendance(dataObj);
				// Returning here skips the alert below, which runs only after an exception or when
				// offline.
				return;
			} catch (Exception exception) {
				message = exception.getMessage();
			}
		} else {
			message = getString(R.string.internet_fail);
		}
		showMessage(message);
	}

	private void postAttendance(JSONObject dataObj) {
		DebugLog.logInfo( "send staff absent holidays request : ", dataObj.toString());
		DebugLog.logInfo( "send staff absent holidays request URL : ", apiConfig.attendenceTeacherUrl);
		AppUtils.showLoadingDialog(this);

		JsonObjectRequest postRequest = new JsonObjectRequest(Request.Method.POST, apiConfig.attendenceTeacherUrl, dataObj, response -> {
			AppUtils.dismissLoadingDialog();
			try {
				DebugLog.logInfo("send staff absent holidays response", response.toString());
				String statusString = response.getString("AttendenceSenapathiTResult");
				// Only a non-empty result equal to success, ignoring case, counts. Anything else
				// shows a retry message and keeps the marks.
				if (!TextUtils.isEmpty(statusString) && statusString.equalsIgnoreCase("success")) {
					// This activity is the dialog listener; its onOkClicked finishes the activity.
					showSubmitSuccess();
				} else {
					showMessage(getString(R.string.please_try_after_some_time));
				}
			} catch (Exception exception) {
				showMessage(exception.getMessage());
			}
		}, error -> {
			AppUtils.dismissLoadingDialog();
			showMessage(getString(R.string.webservice_error_found));
		}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};
		SucApplicationController.getInstance().addToRequestQueue(postRequest);
	}

	/**
	 * Asks before deleting selectedAbsent. Cancel only closes the dialog and leaves the calendar
	 * and lists as they were.
	 */
	private void confirmDeleteAbsent() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(getString(R.string.dialog_message));
		alertDialogBuilder.setMessage("Are you sure wants to delete the Holiday?");
		alertDialogBuilder.setPositiveButton(getString(R.string.dialog_ok), (dialog, id) -> {
			deleteAbsent();
			dialog.dismiss();
		});
		alertDialogBuilder.setNegativeButton(getString(R.string.dialog_cancel), (dialog, id) -> dialog.dismiss());
		alertDialogBuilder.show();
	}

	private void deleteAbsent(){
		String message;
		if (NetworkUtils.isNetworkAvailable(this)) {
			JSONObject requestObject = new JSONObject();
			JSONArray requestArray = new JSONArray();
			try {
				// The body carries only the record's server id, wrapped like the other bodies in a
				// one-element array under a single key.
				requestObject.put("ID", selectedAbsent.getId());
				requestArray.put(requestObject);
				Map<String, String> params = new HashMap<>();
				params.put("DeleteAttendenceSenapathiT", requestArray.toString());
				JSONObject dataObj = new JSONObject(params.toString());
				sendDeleteRequest(dataObj);
				return;
			}
			catch(Exception exception){
				message = exception.getMessage();
			}
		}
		else {
			message=getString(R.string.internet_fail);
		}
		showMessage(message);
	}

	private void sendDeleteRequest(JSONObject dataObject){
		String requestUrl=apiConfig.deleteAttendenceTeacherUrl;
		DebugLog.logInfo("delete staff attendance URL ",requestUrl);
		DebugLog.logInfo("delete staff attendance holiday request ",dataObject.toString());
		AppUtils.showLoadingDialog(this);
		JsonObjectRequest deleteRequest=new JsonObjectRequest(Request.Method.POST, requestUrl, dataObject, response -> {
			AppUtils.dismissLoadingDialog();
			try {
				DebugLog.logInfo("delete staff attendance holiday Response ",response.toString());
				String statusCode = response.getString("DeleteAttendenceSenapathiTResult");
				// The status text goes through CommonUtils.parseStatusResponse, and only a key
				// equal to success, ignoring case, counts as deleted.
				String result=CommonUtils.parseStatusResponse(SaStaffMonthlyAttendanceTwoView.this, statusCode).getKey();
				if(result.equalsIgnoreCase("success")){
					onAbsentDeleted();
				}
				else{
					Calendar markedCalendar=selectedAbsent.getDate();
					if(markedCalendar!=null) {
						// On any other status, the tapped day is re-marked in mark mode 0 and the
						// record stays in absentRecords.
						mCalendarView.setMarkMode(0);
						mCalendarView.markDateRange(markedCalendar.getTime(), markedCalendar.getTime());
					}
				}
			} catch (Exception exception) {
				DebugLog.logInfo("delete staff attendance holiday response Exception",""+exception.getMessage());
				showMessage(exception.getMessage());
			}
		}, error -> {
			// The error text here comes from ErrorMessages for the specific Volley error, unlike
			// the fixed message the other requests show.
			String errorMessage=ErrorMessages.getErrorMessage(error,this);
			DebugLog.logInfo("delete staff attendance holiday response error",errorMessage);
			AppUtils.dismissLoadingDialog();
			showMessage(errorMessage);
		}) {
			@Override
			public Map<String, String> getHeaders() {
				HashMap<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/json; charset=utf-8");
				return headers;
			}
		};
		SucApplicationController.getInstance().addToRequestQueue(deleteRequest);
	}

	private void onAbsentDeleted(){
		// No dialog is shown once the activity is finishing, and then the list and calendar are
		// left untouched.
		if(!isFinishing()){
			DialogUtils.showSuccessDialog(this, getString(R.string.staff_attendance_deleted_successfully), new LoadListener() {
				@Override
				public void onOkClicked() {
				}

				@Override
				public void onResult(Object object) {
					// The record is removed and the counts rebuilt only in onResult, so they
					// depend on the dialog invoking it; onOkClicked here does nothing.
					Calendar markedCalendar = selectedAbsent.getDate();
					if (markedCalendar != null) {
						mCalendarView.setMarkMode(5);
						mCalendarView.markDateRange(markedCalendar.getTime(), markedCalendar.getTime());
						absentRecords.remove(selectedAbsent);
						markAbsentDays();//refresh view after deleting the selected day
					}
				}
			});
		}
	}
	private void showSubmitSuccess() {
		DialogUtils.showOkDialog(this, "Monthly Attendance Submitted Successfully.", this);
	}

	private void closeView() {
		finish();
	}

	/**
	 * Left empty, so only onOkClicked reacts when this activity is the dialog listener.
	 */
	@Override
	public void onResult(Object o) {
	}

	/**
	 * Reached through showSubmitSuccess. The delete success dialog uses its own listener, so a
	 * delete never closes the screen.
	 */
	@Override
	public void onOkClicked() {
		closeView();
	}

	/**
	 * All errors and notices in this class go through this one alert helper.
	 */
	private void showMessage(String message) {
		DialogUtils.showAlert(this, message);
	}
}
