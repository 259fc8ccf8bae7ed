/*
 * Shows call records passed in through the starting intent in a recycler view, sorted with
 * ReverseKeyComparator, and opens a detail screen for the tapped record. onCreate sets up the
 * recycler, which seeds history with an empty list, before replacing history with the intent's
 * list. showHistory then either binds the adapter or shows an OK dialog that closes the activity
 * through onOkClicked.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.comparators.ReverseKeyComparator;
import com.britera.sucworld.models.CallRecord;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;
import com.britera.sucworld.views.customui.adapters.ClientHistoryAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class ClientInfoFollowUpHistoryListView extends Activity implements LoadListener {
    private String organizationName;
    private List<CallRecord> history;
    private RecyclerView recyclerView;

    private void closeView() {
        finish();
    }

    private void openHistoryDetails(CallRecord callRecord) {
        Intent intent = new Intent(this, ClientInfoHistoryDetailsView.class);
        // Only the serial number, this screen's organization name and the record's call type are
        // passed on; the detail screen fetches the record itself using the serial number.
        intent.putExtra("SNo", callRecord.getSno());
        intent.putExtra("OrganizationName", organizationName);
        intent.putExtra("CallType", callRecord.getCallType());
        startActivity(intent);
    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.custom_recycler_view);
        history = new ArrayList<>();
        // The call near the end of setup overrides this one, so the recycler ends up treating its
        // size as fixed.
        recyclerView.setHasFixedSize(false);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        DividerItemDecoration decoration = new DividerItemDecoration(recyclerView.getContext(),
                llm.getOrientation());
        // requireNonNull makes a missing divider drawable fail here with an exception instead of
        // inside the decoration.
        decoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider)));


        recyclerView.addItemDecoration(decoration);

        recyclerView.setHasFixedSize(true);

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                // Positions index history directly because showHistory sorts that same list in
                // place before building the adapter from it.
                CallRecord record = history.get(position);
                openHistoryDetails(record);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    private void showHistory() {
        // Missing extras leave the empty seed list from initRecyclerView, and a missing
        // HistoryList entry makes history null; both lead to the error dialog.
        if (history != null && history.size() > 0) {
            Collections.sort(history, new ReverseKeyComparator());
            ClientHistoryAdapter adapter = new ClientHistoryAdapter(this, history);
            recyclerView.setAdapter(adapter);
        } else {
            showError(getString(R.string.webservice_error_found));
        }
    }

    private void showError(String error) {
        DialogUtils.showOkDialog(this, error, this);
    }


    @Override
    public void onOkClicked() {
        closeView();
    }

    @Override
    public void onResult(Object result) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_recycler_view);
        DebugLog.logInfo("Activity", "ClientInfoFollowUpHistoryListView");

        initRecyclerView();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            organizationName = extras.getString("OrganizationName");
            //noinspection unchecked
            history = (List<CallRecord>) extras.getSerializable("HistoryList");

        }
        showHistory();
    }

}
