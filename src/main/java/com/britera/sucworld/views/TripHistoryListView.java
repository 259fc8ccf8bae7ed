/*
 * Receives a list of trip records through the intent and binds a recycler view. onCreate binds
 * views, starts with an empty list, swaps in the "TripHistoryList" extra when extras exist, then
 * has processTripHistory read the list size.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.models.TravelLog;

import java.util.ArrayList;

public class TripHistoryListView extends AppCompatActivity {

    @BindView(R.id.custom_recycler_view)
    RecyclerView mRecyclerView;

    private ArrayList<TravelLog> tripHistory;

    private void initTripHistory() {

        tripHistory = new ArrayList<>();
    }

    private void processTripHistory() {

        if (tripHistory != null) {

            int length = tripHistory.size();

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_recycler_view);

        ButterKnife.bind(this);

        initTripHistory();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String organizationCode = extras.getString("OrganizationCode");
            // getSerializable returns null when the key is absent, which replaces the empty list;
            // processTripHistory checks for that null.
            tripHistory = (ArrayList<TravelLog>) extras.getSerializable("TripHistoryList");
        }

        processTripHistory();

    }
}
