/*
 * Shows the calendar events handed over by the launching screen under "EventsList", sorted with
 * MultiTypeComparator and displayed through EventListAdapter. onCreate sets the layout, hides the
 * add button, reads the extra and only then calls showEvents, so the list is in place before it is
 * shown. When the list is empty, the "no events found" view is shown instead of filling the list.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.comparators.MultiTypeComparator;
import com.britera.sucworld.models.LeaveRequest;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.adapters.EventListAdapter;

import java.util.Collections;
import java.util.List;

public class PsSchoolCalendarHolidaysListView extends Activity {

    /**
     * Filled from the intent extra in onCreate; showEvents reads it right after, so nothing
     * assigns it before that point.
     */
    private List<LeaveRequest> events;

    private ListView eventsListView;

    private void initViews() {
        eventsListView = findViewById(R.id.events_list);

        // Hide add button
        View addButtonLabelField = findViewById(R.id.add_events_btn_field);
        addButtonLabelField.setVisibility(View.GONE);
    }




    /**
     * Sorts the list in place, so the adapter receives the sorted order. An empty list leaves the
     * ListView without an adapter and only makes the no-events view visible.
     */
    private void showEvents() {
        if(!events.isEmpty()){
            Collections.sort(events, new MultiTypeComparator());
            EventListAdapter eventListAdapter = new EventListAdapter(this, events);
            eventsListView.setAdapter(eventListAdapter);
        }
        else{
            findViewById(R.id.no_events_found).setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_school_calendar_holidays_list_view);
        DebugLog.logInfo("Activity", "PsSchoolCalendarHolidaysListView");

        initViews();


        Bundle bundle = getIntent().getExtras();
        if(null != bundle) {
            events = (List<LeaveRequest>) bundle.getSerializable("EventsList");
        }

        showEvents();
    }

}
