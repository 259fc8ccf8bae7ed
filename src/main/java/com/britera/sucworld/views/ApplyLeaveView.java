/*
 * Collects a leave application: start and end dates picked in date picker dialogs, a reason and a
 * drawn signature. Each date listener writes the picked day into its own calendar and keeps a
 * formatted string whose presence marks that date as chosen, while the signature arrives as bytes
 * through onResult. submitLeave checks these inputs in a fixed order and stops at the first
 * failure; when all pass it only shows a toast, and the half or full day spinner choice is never
 * read.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ApplyLeaveView extends Activity implements View.OnClickListener, LoadListener {

    private TextView startDateView, endDateView;
    private EditText reasonField;
    private ImageView signatureImage;
    private Button  submitButton;
    private String   fromDate, toDate;
    private byte[]      signatureBytes 	            = null;
    private Calendar fromCalendar, toCalendar;
    /**
     * Only the date fields change, so the calendar keeps the time of day it had when created;
     * fromDate stays null until a date is picked.
     */
    private DatePickerDialog.OnDateSetListener fromDateListener 	= new DatePickerDialog.OnDateSetListener(){
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            fromCalendar.set(Calendar.MONTH, monthOfYear);
            fromCalendar.set(Calendar.YEAR, year);
            fromCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            fromDate    = CommonUtils.formatDateDmySlashChecked(fromCalendar);
            startDateView.setText(fromDate);

        }};

    private DatePickerDialog.OnDateSetListener toDateListener 	= new DatePickerDialog.OnDateSetListener(){
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            toCalendar.set(Calendar.MONTH, monthOfYear);
            toCalendar.set(Calendar.YEAR, year);
            toCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            toDate      = CommonUtils.formatDateDmySlashChecked(toCalendar);
            endDateView.setText(toDate);

        }};

    @Override
    public void onOkClicked() {

    }

    @Override
    public void onResult(Object result) {
        if(result == null) return;

        // The bytes are stored before decoding, so they count as a signature in submitLeave even
        // when no bitmap can be made and the image stays as it was.
        if(result instanceof byte[]){
            signatureBytes	        = (byte[]) result;
            Bitmap signatureBitmap = CommonUtils.decodeBitmapBytes(signatureBytes);
            if(signatureBitmap == null) return;
            signatureImage.setImageBitmap(signatureBitmap);
        }
    }

    @Override
    public void onClick(View view) {
        // Each view registered in initViews routes here by id; any other id does nothing.
        switch (view.getId()){
            case R.id.leave_start_date_field:
                showStartDatePicker();
                break;
            case R.id.leave_end_date_field:
                showEndDatePicker();
                break;
            case R.id.apply_leave_submit_btn_field:
                submitLeave();
                break;
            case R.id.signature_image_field:
                openSignatureDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_leave_view);

        DebugLog.logInfo("Activity", "ApplyLeaveView");

        initViews();
    }

    private void initViews(){
        Spinner leaveTypeSpinner = findViewById(R.id.leave_type_spinner_field);
        startDateView           = findViewById(R.id.leave_start_date_field);
        endDateView             = findViewById(R.id.leave_end_date_field);
        reasonField             = findViewById(R.id.apply_leave_reasons_field);
        signatureImage          = findViewById(R.id.signature_image_field);
        submitButton            = findViewById(R.id.apply_leave_submit_btn_field);

        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        signatureImage.setOnClickListener(this);

        // Both calendars start at the current moment, so the pickers open on today, and
        // toCalendar, made second, has a time of day equal to or just after fromCalendar's.
        fromCalendar        = Calendar.getInstance();
        toCalendar          = Calendar.getInstance();

        List<String> categories = new ArrayList<>();
        categories.add(getString(R.string.half_day));
        categories.add(getString(R.string.full_day));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        leaveTypeSpinner.setAdapter(dataAdapter);
        // Selections are ignored, so the leave type has no effect on submission.
        leaveTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                // do nothing
            }
            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // do nothing
            }
        });
    }

    /**
     * show error
     */
    private void showError(String errorMessage){
        if (!isFinishing()) {
            DialogUtils.showAlert(this, errorMessage);
        }
    }

    /**
     * open upload signature dialog
     */
    private void openSignatureDialog(){
        // This activity is passed as the listener, which is how the drawn signature reaches
        // onResult.
        DialogUtils.showSignaturePad(this, false,  this);
    }

    private void showStartDatePicker(){

        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("year",  fromCalendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, the same base the date listener writes back into the
        // calendar.
        args.putInt("month", fromCalendar.get(Calendar.MONTH));
        args.putInt("day", fromCalendar.get(Calendar.DAY_OF_MONTH));
        args.putInt("calender_min_max_type", 0);
        datePickerDialogFragment.setArguments(args);
        datePickerDialogFragment.setOnDateSetListener(fromDateListener);
        datePickerDialogFragment.show(getFragmentManager(), "Date Picker");
    }

    private void showEndDatePicker(){
        DatePickerDialogFragment datePickerDialogFragment = new DatePickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("year",  toCalendar.get(Calendar.YEAR));
        args.putInt("month", toCalendar.get(Calendar.MONTH));
        args.putInt("day", toCalendar.get(Calendar.DAY_OF_MONTH));
        args.putInt("calender_min_max_type", 0);
        datePickerDialogFragment.setArguments(args);
        datePickerDialogFragment.setOnDateSetListener(toDateListener);
        datePickerDialogFragment.show(getFragmentManager(), "Date Picker");
    }

    /**
     * submit leave
     */
    private void submitLeave(){

        AppUtils.hideKeyboard(this, submitButton);

        if(TextUtils.isEmpty(fromDate)){
            showError("From Date Cannot be empty");
            return;
        }

        if(TextUtils.isEmpty(toDate)){
            showError("End Date Cannot be empty");
            return;
        }

        // Compares full timestamps: the same day picked for both passes because toCalendar's time
        // of day is not earlier, while an end date one day before the start fails.
        if(fromCalendar.compareTo(toCalendar)>0){
            showError("To Date should be greater than From Date");
            return;
        }

        // The reason error is set on the input itself, while the other checks use an alert dialog.
        if(TextUtils.isEmpty(reasonField.getText().toString().trim())){
            reasonField.setError("Reason Cannot be empty");
            return;
        }

        if(signatureBytes == null){
            showError("Please upload your Signature");
            return;
        }

        // When every check passes only this toast is shown; nothing is sent from here.
        Toast.makeText(this, "Apply leave Selected", Toast.LENGTH_SHORT).show();
    }
}
