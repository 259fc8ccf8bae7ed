/*
 * Shows the entry/exit records handed over by SmExecutiveEntryExitDatesSelectionView in a
 * RecyclerView with dividers. onCreate prepares the recycler, reads the list from the
 * ExecutiveLogoutList extra and attaches the adapter only when the list has entries; otherwise an
 * OK dialog closes the screen. Tapping a row opens a details dialog for records with a school
 * photo, and the dialog's result replaces the matching entry in place.
 */
package com.britera.sucworld.views;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.OrganizationRecord;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;
import com.britera.sucworld.views.customui.adapters.SmExecutiveEntryExitReportsAdapter;
import com.britera.sucworld.views.customui.dialogs.ExecutiveEntryExitOrganizationReportDialogView;

import java.util.List;
import java.util.Objects;

public class SmExecutiveEntryExitReportsView extends AppCompatActivity implements LoadListener {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * The same list is handed to the adapter, so a tap's position indexes the rows the adapter
     * shows.
     */
    private List<OrganizationRecord> executiveLogouts;
    private SmExecutiveEntryExitReportsAdapter adapter;

    private void setupRecycler() {
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(false);
        DividerItemDecoration divider = new DividerItemDecoration(mRecyclerView.getContext(),
                DividerItemDecoration.VERTICAL);
        // requireNonNull turns a missing divider drawable into an immediate exception here rather
        // than a later failure inside the decoration.
        Drawable dividerDrawable = Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider));
        divider.setDrawable(dividerDrawable);
        mRecyclerView.addItemDecoration(divider);
        // The listener is attached before onCreate reads the list; it only touches
        // executiveLogouts on a tap, after showList has run.
        mRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                OrganizationRecord organizationRecord = executiveLogouts.get(position);
                showOrganizationDetails(organizationRecord);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
    }

    private void showOrganizationDetails(OrganizationRecord organizationRecord) {
        // Tapping a record without a photo does nothing.
        if (!TextUtils.isEmpty(organizationRecord.getSchoolPhoto())) {
            ExecutiveEntryExitOrganizationReportDialogView dialog = ExecutiveEntryExitOrganizationReportDialogView.newInstance(organizationRecord);
            dialog.setListener(this);
            dialog.show(getSupportFragmentManager(), "Show Organization Details");
        }
    }

    private void showList() {
        adapter = new SmExecutiveEntryExitReportsAdapter(this, executiveLogouts);
        mRecyclerView.setAdapter(adapter);
    }

    private void showError(String errorMessage) {
        if (!isFinishing()) {
            DialogUtils.showOkDialog(this, errorMessage, this);
        }
    }

    @Override
    public void onOkClicked() {
        finish();
    }

    @Override
    public void onResult(Object data) {
        if (data instanceof OrganizationRecord) {
            OrganizationRecord organizationRecord = (OrganizationRecord) data;
            // indexOf matches by equals, so the returned record replaces the entry it equals; when
            // nothing matches, -1 leaves the list and rows unchanged.
            int index = executiveLogouts.indexOf(data);
            if (index > -1) {
                executiveLogouts.set(index, organizationRecord);
                adapter.notifyItemChanged(index);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sm_executive_entry_exit_reports_view);
        ButterKnife.bind(this);
        DebugLog.logInfo("Activity", "SmExecutiveEntryExitReportsView");
        setupRecycler();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            executiveLogouts = (List<OrganizationRecord>) bundle.getSerializable("ExecutiveLogoutList");
        }
        // A missing extra or an empty list leaves adapter unset and ends in the OK dialog, whose
        // onOkClicked finishes the screen.
        if (executiveLogouts != null && !executiveLogouts.isEmpty()) {
            showList();
        } else {
            showError(getString(R.string.no_information_available));
        }
    }

}
