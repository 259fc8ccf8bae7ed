/*
 * Lists the detail fee records handed over in the intent, sorted with PositionComparator, and
 * opens SaFeesCollectionReportsFiveView for a tapped row. initViews runs first: it wires the click
 * listener and sets an empty list. onCreate then replaces that list with the SelectedFeesList
 * extra before populateList. With nothing to show, an OK dialog is raised, and its onOkClicked
 * callback closes the screen.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.britera.sucworld.R;
import com.britera.sucworld.comparators.PositionComparator;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.FeeCollection;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.adapters.FeesReportAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SaFeesCollectionReportsFourView extends Activity implements LoadListener {


    private ListView listView;
    private List<FeeCollection> feesList;

    private void close() {
        finish();
    }

    private void onFeesSelected(FeeCollection fees) {
        startActivity(new Intent(this, SaFeesCollectionReportsFiveView.class).putExtra("SelectedFeesOrder", fees));
    }


    private void initViews() {
        listView = findViewById(R.id.list_view);
        feesList = new ArrayList<>();

        // The listener reads the feesList field at tap time, so it sees the list that onCreate
        // assigns after this line, already sorted in place by populateList.
        listView.setOnItemClickListener((parent, view, position, id) -> onFeesSelected(feesList.get(position)));
    }


    private void populateList() {
        if (!feesList.isEmpty()) {
            Collections.sort(feesList, new PositionComparator());
            // The adapter gets 1 here, whereas SaFeesCollectionReportsThreeView passes 0 to the
            // same adapter.
            FeesReportAdapter adapter = new FeesReportAdapter(this, feesList, 1);
            listView.setAdapter(adapter);
        } else {
            DialogUtils.showOkDialog(this, getString(R.string.no_information_available), this);
        }
    }


    @Override
    public void onOkClicked() {
        close();
    }

    @Override
    public void onResult(Object object) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sa_fees_collection_reports_four_view);

        DebugLog.logInfo("Activity","SaFeesCollectionReportsFourView");

        initViews();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            feesList = (List<FeeCollection>) extras.getSerializable("SelectedFeesList");
        }

        populateList();
    }

}
