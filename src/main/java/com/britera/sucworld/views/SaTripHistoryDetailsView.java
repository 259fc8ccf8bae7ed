/*
 * Lists the trip history records passed in the intent in a vertical RecyclerView with dividers,
 * one row per record through TripHistoryAdapter. When the extra is missing or empty, it shows a
 * dialog whose OK closes the screen instead.
 */
package com.britera.sucworld.views;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.TravelLog;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.adapters.TripHistoryAdapter;

import java.util.ArrayList;
import java.util.List;

public class SaTripHistoryDetailsView extends android.support.v7.app.AppCompatActivity implements LoadListener {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    private List<TravelLog> tripHistoryList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_trip_history_details_view);
        // Binding must come before setupRecyclerView, which uses mRecyclerView.
        ButterKnife.bind(this);

        DebugLog.logInfo("Activity", SaTripHistoryDetailsView.class.getSimpleName());

        setupRecyclerView();

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // This replaces the empty list from setupRecyclerView; a missing extra makes it null,
            // which leads to the no-data dialog.
            tripHistoryList = (List<TravelLog>) bundle.getSerializable("TripHistoryList");
        }

        // An empty or missing list leaves the RecyclerView without an adapter.
        if (tripHistoryList != null && !tripHistoryList.isEmpty()) {
            populateAdapter();
        } else {
            showNoData();
        }
    }

    private void setupRecyclerView() {
        // Starts as an empty list so the field is not null before the intent extras are read.
        tripHistoryList = new ArrayList<>();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(mRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        // The divider drawable replaces the default divider between rows.
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
    }

    private void populateAdapter() {
        // The adapter gets the list itself, and each record becomes one row.
        TripHistoryAdapter adapter = new TripHistoryAdapter(this, tripHistoryList);
        mRecyclerView.setAdapter(adapter);
    }

    private void showNoData() {
        // Skips the dialog when the activity is already finishing.
        if (!this.isFinishing()) {
            DialogUtils.showOkDialog(this, getString(R.string.no_information_available), this);
        }
    }

    @Override
    public void onResult(Object result) {

    }

    /**
     * The dialog's OK comes back here through LoadListener and closes the screen.
     */
    @Override
    public void onOkClicked() {
        finish();
    }
}
