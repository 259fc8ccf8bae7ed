/*
 * Lets the user pick a month and year from two spinners, then opens the holidays list for that
 * period and for the organization code this screen was started with. The spinner listeners keep
 * selectedMonth and selectedYear current, and the submit button copies them into the next
 * activity's extras. A second button opens the video player.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.britera.sucworld.R;
import com.britera.sucworld.models.IdNamePair;
import com.britera.sucworld.utils.AppUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.adapters.TextArrayAdapter;

import java.util.List;

public class SaSchoolCalendarView extends Activity {
    /**
     * The 1-based month and the year passed on. Both stay 0 until a spinner listener sees an item
     * of the expected type.
     */
    private int selectedMonth;
    private int selectedYear;
    private String organizationCode;

    private Spinner monthSpinner;
    private Spinner yearSpinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.sa_school_calendar_view);
        DebugLog.logInfo("Activity", "SaSchoolCalendarView");
        initViews();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.organizationCode = extras.getString("OrganizationCode");
        }
    }

    private void initViews() {
        monthSpinner = findViewById(R.id.selected_month_spinner_field);
        yearSpinner = findViewById(R.id.selected_year_spinner_field);
        View submitBtn = findViewById(R.id.submit_btn_field);
        submitBtn.setOnClickListener(v -> openHolidaysList());

        List<Object> monthItems = AppUtils.getMonthItems(SaSchoolCalendarView.this);
        // With no month items the spinner gets no adapter, yet setSelection below still runs.
        if (!monthItems.isEmpty()) {
            TextArrayAdapter mshadapter = new TextArrayAdapter(SaSchoolCalendarView.this,
                    R.layout.custom_spinner_view, monthItems);
            monthSpinner.setAdapter(mshadapter);
        }
        int currentMonth = AppUtils.getCurrentMonthIndex(SaSchoolCalendarView.this);
        // The listener is attached only after this selection is made, so selectedMonth changes
        // only when the spinner reports a selection to it.
        monthSpinner.setSelection(currentMonth);

        List<Object> yearItems = AppUtils.getYears();
        TextArrayAdapter yradapter = new TextArrayAdapter(SaSchoolCalendarView.this,
                R.layout.custom_spinner_view, yearItems);
        yearSpinner.setAdapter(yradapter);
        int currentYear = AppUtils.getCurrentYearIndex();
        yearSpinner.setSelection(currentYear);
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object selectedItem = monthSpinner.getAdapter().getItem(position);
                if (selectedItem instanceof IdNamePair) {
                    IdNamePair monthInfo = (IdNamePair) selectedItem;
                    // Ids are shifted by one: an item with id 0 gives month 1, and id 11 gives
                    // month 12.
                    selectedMonth = monthInfo.getId() + 1;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        View videoBtn = findViewById(R.id.video_icon_btn_field);
        videoBtn.setOnClickListener(view -> openVideo());
        yearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object selectedItem = yearSpinner.getAdapter().getItem(position);
                // Only Integer items change the year; any other item type leaves the previous
                // value.
                if (selectedItem instanceof Integer) {
                    selectedYear = (Integer) selectedItem;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void openHolidaysList() {
        // These extra keys match the ones SaSchoolCalendarHolidaysListView reads in onCreate.
        Intent intent = new Intent(SaSchoolCalendarView.this, SaSchoolCalendarHolidaysListView.class);
        intent.putExtra("OrganizationCode", this.organizationCode);
        intent.putExtra("SelectedMonth", this.selectedMonth);
        intent.putExtra("SelectedYear", this.selectedYear);
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(SaSchoolCalendarView.this);
        startActivity(intent, options.toBundle());
    }

    public void openVideo() {
        Intent intent = new Intent(SaSchoolCalendarView.this, VideoPlayingView.class);
        intent.putExtra("VideoMode", 19);
        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(SaSchoolCalendarView.this);
        startActivity(intent, options.toBundle());
    }
}
