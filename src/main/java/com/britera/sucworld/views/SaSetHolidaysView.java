/*
 * Lets the user pick a month and year, then opens the monthly holidays screen for the organization
 * passed in. initViews fills both spinners from AppUtils lists and preselects the current month
 * and year. It also registers listeners that store the picked month id and year. Submit forwards
 * the organization id, code, month and year when online; offline, an OK dialog closes the screen.
 * onCreate reads the organization extras after the views are set up; they are used only on submit.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.IdNamePair;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.NetworkUtils;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import java.util.List;

public class SaSetHolidaysView extends Activity implements LoadListener {

    private Spinner monthSpinner;
    private Spinner yearSpinner;
    private String organizationId, organizationCode;
    /**
     * Both stay 0 until a spinner listener reports a selection.
     */
    private int selectedMonth, selectedYear;


    private void closeScreen() {
        finish();
    }


    private void initViews() {
        monthSpinner = (Spinner) findViewById(R.id.selected_month_spinner_field);
        yearSpinner = (Spinner) findViewById(R.id.selected_year_spinner_field);
        findViewById(R.id.submit_btn_field).setOnClickListener(view -> openMonthlyHolidays());
        List<Object> monthsList = AppUtils.getMonthItems(this);
        // The month adapter is set only when the list has items; setSelection below is called
        // either way.
        if (!monthsList.isEmpty()) {
            TextArrayAdapter monthAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, monthsList);
            monthSpinner.setAdapter(monthAdapter);
        }
        int currentMonthIndex = AppUtils.getCurrentMonthIndex(this);
        monthSpinner.setSelection(currentMonthIndex);

        List<Object> yearsList = AppUtils.getYears();
        TextArrayAdapter yearAdapter = new TextArrayAdapter(this, R.layout.custom_spinner_view, yearsList);
        yearSpinner.setAdapter(yearAdapter);
        int currentYearIndex = AppUtils.getCurrentYearIndex();
        yearSpinner.setSelection(currentYearIndex);

        monthSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the adapter, so it matches whatever list the adapter
                // holds.
                Object monthObj = parent.getAdapter().getItem(position);
                if (monthObj instanceof IdNamePair) {
                    IdNamePair monthPair = (IdNamePair) monthObj;
                    // Stores the pair's id, not the spinner position.
                    selectedMonth = monthPair.getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        yearSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object yearObj = parent.getAdapter().getItem(position);
                // Year items are expected to be Integer; any other type leaves selectedYear
                // unchanged.
                if (yearObj instanceof Integer) {
                    selectedYear = (Integer) yearObj;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    private void openMonthlyHolidays() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            Intent intent = new Intent(this, SaHolidaysMonthlyView.class);
            intent.putExtra("OrganizationID", organizationId);
            intent.putExtra("OrganizationCode", organizationCode);
            intent.putExtra("SelectedMonth", selectedMonth);
            intent.putExtra("SelectedYear", selectedYear);
            startActivity(intent);
        } else {
            // The OK on this dialog closes the screen through onOkClicked.
            DialogUtils.showOkDialog(this, getString(R.string.internet_fail), this);
        }
    }


    @Override
    public void onOkClicked() {
        closeScreen();
    }


    @Override
    public void onResult(Object result) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_set_holidays_view);

        DebugLog.logInfo("Activity", "SaSetHolidaysView");

        initViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Read after initViews, which is fine because these values are needed only when submit
            // is pressed.
            organizationId = extras.getString("OrganizationID");
            organizationCode = extras.getString("OrganizationCode");
        }
    }
}
