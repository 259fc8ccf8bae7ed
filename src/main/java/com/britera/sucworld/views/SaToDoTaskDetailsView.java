package com.britera.sucworld.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.britera.sucworld.R;
import com.britera.sucworld.SucApplicationController;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.TaskItem;
import com.britera.sucworld.utils.ApiEndpoints;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;
import com.britera.sucworld.views.customui.dialogs.TimePickerDialogFragment;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaToDoTaskDetailsView extends Activity implements View.OnClickListener, LoadListener {

    @BindView(R.id.task_title_edit_field)
    EditText mTaskTitleEditField;
    @BindView(R.id.date_field)
    TextView mDateField;
    @BindView(R.id.time_field)
    TextView mTimeField;
    @BindView(R.id.comments_edit_field)
    EditText mCommentsEditField;
    @BindView(R.id.submit_btn_field)
    Button mSubmitBtnField;
    @BindView(R.id.task_title_field)
    TextView mTaskTitleField;
    @BindView(R.id.comments_field)
    TextView mCommentsField;
    @BindView(R.id.date_layout_field)
    LinearLayout mDateLayoutField;
    @BindView(R.id.time_layout_field)
    LinearLayout mTimeLayoutField;
    @BindView(R.id.buttons_layout_field)
    LinearLayout mButtonsLayoutField;
    private ApiEndpoints serverConfig;
    /**
     * Set only from the SelectedToDoTask extra. initViews, sendTaskAction and the editable branch
     * of submitTask all dereference it, so those paths need the list screen to have passed a task.
     */
    private TaskItem task;
    /**
     * Holds the schedule being edited: the current time for a new task, otherwise the task's
     * scheduled date. The pickers change it, and submitTask formats it into the request.
     */
    private Calendar calendar;
    /**
     * submitTask tests formattedDate and formattedTime only for emptiness. For a new task both
     * start null, so submit is refused until the user has picked a date and a time, even though
     * calendar already holds the current time.
     */
    private String formattedDate, formattedTime, organizationCode;
    /**
     * true shows an existing task with action buttons; false, the default, shows the entry form
     * for a new task.
     */
    private boolean editable = false;

    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

        // DatePicker and Calendar both count months from zero, so selectedMonth is stored as
        // given. formattedDate and the shown text come from different formatters; formattedDate
        // only needs to be non-empty for submitTask.
        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
            calendar.set(Calendar.MONTH, selectedMonth);
            calendar.set(Calendar.YEAR, selectedYear);
            calendar.set(Calendar.DAY_OF_MONTH, selectedDay);
            formattedDate = CommonUtils.formatDateMdySlash(calendar);
            mDateField.setText(CommonUtils.formatDateDmySlash(calendar));
        }
    };
    private TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {

        public void onTimeSet(TimePicker view, int selectedHour, int selectedMinute) {
            calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
            // Seconds and milliseconds are reset, so picking 14:30 leaves the calendar at
            // 14:30:00.
            calendar.set(Calendar.MINUTE, selectedMinute);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // formattedTime is both the text shown and the non-empty flag that submitTask checks.
            formattedTime = CommonUtils.formatTimeWithAmPm(calendar);
            mTimeField.setText(formattedTime);
        }
    };

    private void closeScreen() {
        finish();
    }

    @Override
    public void onOkClicked() {
        closeScreen();
    }

    @Override
    public void onResult(Object obj) {
    }

    @Override
    public void onClick(View v) {
        // The last three ids get this listener only in the editable layout. The date and time
        // layouts are disabled there until rescheduleTask enables them, so taps on them have no
        // effect before that.
        switch (v.getId()) {
            case R.id.date_layout_field:
                AppUtils.hideKeyboard(this, mSubmitBtnField);
                showDatePicker();
                break;
            case R.id.time_layout_field:
                AppUtils.hideKeyboard(this, mSubmitBtnField);
                showTimePicker();
                break;
            case R.id.submit_btn_field:
                submitTask();
                break;
            case R.id.delete_btn_field:
                deleteTask();
                break;
            case R.id.rescheduled_btn_field:
                rescheduleTask();
                break;
            case R.id.completed_btn_field:
                markCompleted();
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_to_do_task_details_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SaToDoTaskDetailsView");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            organizationCode = bundle.getString("OrganizationCode");
            // getBoolean returns false when IsEditable is absent, so a launch without it opens the
            // new-task form.
            editable = bundle.getBoolean("IsEditable");
            // Stays null when the extra is absent, which is harmless only in the non-editable
            // layout.
            task = (TaskItem) bundle.getSerializable("SelectedToDoTask");
        }
        initViews();
    }

    /*
     * Setup elements on layouts
     */
    private void initViews() {
        serverConfig = ApiEndpoints.getInstance(this);
        // Listeners are attached before the mode branch. The editable branch then disables the
        // date and time layouts.
        mDateLayoutField.setOnClickListener(this);
        mTimeLayoutField.setOnClickListener(this);
        mSubmitBtnField.setOnClickListener(this);
        if (editable) {
            // The pickers open on the task's scheduled date instead of today.
            calendar = CommonUtils.calendarFromDigitMillis(task.getScheduledDate());
            mSubmitBtnField.setVisibility(View.GONE);
            mCommentsEditField.setVisibility(View.GONE);
            mTaskTitleEditField.setVisibility(View.GONE);
            mDateLayoutField.setEnabled(false);
            mTimeLayoutField.setEnabled(false);
            mDateLayoutField.setClickable(false);
            mTimeLayoutField.setClickable(false);
            mButtonsLayoutField.setVisibility(View.VISIBLE);
            mCommentsField.setVisibility(View.VISIBLE);
            mTaskTitleField.setVisibility(View.VISIBLE);
            findViewById(R.id.delete_btn_field).setOnClickListener(this);
            findViewById(R.id.rescheduled_btn_field).setOnClickListener(this);
            findViewById(R.id.completed_btn_field).setOnClickListener(this);
            mCommentsField.setText(task.getDescription());
            // The hidden edit fields are filled as well. After rescheduleTask, the title and
            // comment checks in submitTask therefore pass without the user seeing those fields.
            mCommentsEditField.setText(task.getDescription());
            mTaskTitleField.setText(task.getTask());
            mTaskTitleEditField.setText(task.getTask());
            // Date and time text come from the task's scheduled Calendar, which the list screen
            // attached before passing the task.
            formattedDate = CommonUtils.formatDateDmySlashChecked(task.getScheduledCalendar());
            mDateField.setText(formattedDate);
            formattedTime = CommonUtils.formatTimeWithAmPm(task.getScheduledCalendar());
            mTimeField.setText(formattedTime);
        } else {
            // A new task starts at the current time, but formattedDate and formattedTime stay null
            // until both pickers are used.
            calendar = Calendar.getInstance();
            mSubmitBtnField.setVisibility(View.VISIBLE);
            mCommentsEditField.setVisibility(View.VISIBLE);
            mTaskTitleEditField.setVisibility(View.VISIBLE);
            mDateLayoutField.setEnabled(true);
            mTimeLayoutField.setEnabled(true);
            mDateLayoutField.setClickable(true);
            mTimeLayoutField.setClickable(true);
            mButtonsLayoutField.setVisibility(View.GONE);
            mCommentsField.setVisibility(View.GONE);
            mTaskTitleField.setVisibility(View.GONE);
        }
    }

    private void markCompleted() {
        sendTaskAction(11);
    }

    /**
     * DatePicker dialog for the scheduled date
     */
    private void showDatePicker() {
        DatePickerDialogFragment date = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        // The dialog opens on calendar's current fields, so opening it again shows the previous
        // choice.
        args.putInt("year", calendar.get(Calendar.YEAR));
        args.putInt("month", calendar.get(Calendar.MONTH));
        args.putInt("day", calendar.get(Calendar.DAY_OF_MONTH));
        args.putInt("calender_min_max_type", 0);
        date.setArguments(args);
        date.setOnDateSetListener(dateSetListener);
        date.show(getFragmentManager().beginTransaction(), "Date Picker");
    }

    /**
     * Posts an object holding only Mode and the task ID, wrapped the same way as every request
     * here; markCompleted passes 11 and deleteTask 13. Offline, it shows the plain alert and
     * leaves the screen open.
     */
    private void sendTaskAction(int type) {
        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jObj = new JSONObject();
            JSONArray jdata_array = new JSONArray();
            try {
                /*
                 * create json request string
                 */
                jObj.put("Mode", type);
                jObj.put("ID", task.getId());
                jdata_array.put(jObj);

                Map<String, String> params = new HashMap<>();
                params.put("ToDoList", jdata_array.toString());
                sendToDoRequest(new JSONObject(params.toString()));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showErrorMessage(getString(R.string.internet_fail));
        }
    }

    private void deleteTask() {
        sendTaskAction(13);
    }

    /**
     * editable stays true, so the next submitTask takes the branch that sends Mode 12 with the ID
     * and the new date time; title and comments are not sent.
     */
    private void rescheduleTask() {
        mButtonsLayoutField.setVisibility(View.GONE);
        mSubmitBtnField.setVisibility(View.VISIBLE);
        mSubmitBtnField.setText(getString(R.string.update));
        mDateLayoutField.setEnabled(true);
        mTimeLayoutField.setEnabled(true);
        mDateLayoutField.setClickable(true);
        mTimeLayoutField.setClickable(true);
    }

    private void showSuccessMessage(String message) {
        // Passing this activity as listener makes OK call onOkClicked and close the screen.
        // showErrorMessage's alert keeps the user here to retry.
        DialogUtils.showOkDialog(this, message, this);
    }

    private void showErrorMessage(String message) {
        DialogUtils.showAlert(this, message);
    }

    /**
     * Checks run in the order title, date, time, comments and stop at the first failure. Title and
     * comments show their error on the field; date and time use the alert.
     */
    private void submitTask() {
        AppUtils.hideKeyboard(this, mSubmitBtnField);
        String title_string = mTaskTitleEditField.getText().toString().trim();
        if (TextUtils.isEmpty(title_string)) {
            mTaskTitleEditField.setError("Task title Cannot be empty");
            return;
        }
        if (TextUtils.isEmpty(formattedDate)) {
            showErrorMessage("Date Cannot be empty");
            return;
        }
        if (TextUtils.isEmpty(formattedTime)) {
            showErrorMessage("Time Cannot be empty");
            return;
        }
        String message = mCommentsEditField.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            mCommentsEditField.setError("Comments Cannot be empty");
            return;
        }

        // The request's date time comes from calendar, not from formattedDate or formattedTime.
        String date_time = CommonUtils.formatDateTimeMdyHmsAlt(calendar);

        if (NetworkUtils.isNetworkAvailable(this)) {
            JSONObject jObj = new JSONObject();
            JSONArray jdata_array = new JSONArray();
            try {
                /*
                 * create json request string
                 */
                if (editable) {
                    jObj.put("Mode", 12);
                    jObj.put("ID", task.getId());
                    jObj.put("DateTime", date_time);
                } else {
                    jObj.put("Mode", 1);
                    jObj.put("UCODE", organizationCode);
                    jObj.put("Task", title_string);
                    jObj.put("Description", message);
                    // For a new task, organizationCode fills both UCODE and CreatedBy, and CmpBit
                    // is sent as the string "0".
                    jObj.put("CmpBit", "0");
                    jObj.put("ScheduledDate", date_time);
                    jObj.put("CreatedBy", organizationCode);
                }
                jdata_array.put(jObj);

                Map<String, String> params = new HashMap<>();
                params.put("ToDoList", jdata_array.toString());
                sendToDoRequest(new JSONObject(params.toString()));

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            showErrorMessage(getString(R.string.internet_fail));
        }
    }

    private void showTimePicker() {
        TimePickerDialogFragment newFragment = new TimePickerDialogFragment();
        Bundle bundle = new Bundle();
        // Seeded from calendar, so the dialog shows the hour and minute currently chosen.
        bundle.putInt("hour", calendar.get(Calendar.HOUR_OF_DAY));
        bundle.putInt("minute", calendar.get(Calendar.MINUTE));
        newFragment.setArguments(bundle);
        newFragment.setTimeSetListener(timeSetListener);
        newFragment.show(getFragmentManager().beginTransaction(), "Time Picker");
    }

    /*
     * Webservice Request and Response code
     */
    private void sendToDoRequest(JSONObject obj) {
        DebugLog.logInfo("submit or reschedule or delete or completed todo task URL ", serverConfig.toDoListUrl);
        DebugLog.logInfo("submit or reschedule or delete or completed  todo task request ", obj.toString());
        AppUtils.showLoadingDialog(this);
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                serverConfig.toDoListUrl, obj, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The dialog is dismissed before parsing, so every outcome below ends with no
                // loading dialog showing.
                AppUtils.dismissLoadingDialog();
                try {
                    DebugLog.logInfo("submit or reschedule or delete or completed todo task Response ", response.toString());
                    String tempJSONString = response.getString("ToDoListResult");
                    if (!TextUtils.isEmpty(tempJSONString)) {
                        NamedValue parsedResponse = CommonUtils.parseStatusResponse(SaToDoTaskDetailsView.this, tempJSONString);
                        // Only a key equal to "success", ignoring case, counts as success, and its
                        // value is the message shown. The OK dialog gets this activity as
                        // listener, and its onOkClicked closes the screen.
                        if (parsedResponse.getKey().equalsIgnoreCase("success")) {
                            showSuccessMessage(parsedResponse.getValue().toString());
                        } else {
                            showErrorMessage(getString(R.string.please_try_after_some_time));
                        }
                    } else {
                        showErrorMessage(getString(R.string.please_try_after_some_time));
                    }

                } catch (Exception e) {
                    DebugLog.logInfo("submit or reschedule or delete or completed todo task Response exception", e.getMessage());
                    showErrorMessage(e.getMessage());
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.logInfo("submit or reschedule or delete or completed todo task Response error", error + "");
                AppUtils.dismissLoadingDialog();
                // A network or HTTP failure only shows the alert; the screen stays open with its
                // inputs intact.
                showErrorMessage(getString(R.string.webservice_error_found));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        SucApplicationController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
