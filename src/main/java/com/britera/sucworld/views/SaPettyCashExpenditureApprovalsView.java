/*
 * Lists pending petty-cash expenditures that the caller passes in the serializable ApprovalsList
 * extra. Tapping a row opens PettyCashApprovalDialog for that row's id, with this activity as the
 * dialog's listener. When the dialog reports a NamedValue keyed "update" that carries an id,
 * onResult drops the matching entry and refreshes the adapter. The adapter and the click handler
 * share the expenditures list, so a row position is also the list index.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ExecutiveExpense;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;
import com.britera.sucworld.views.customui.adapters.PettyCashAdapter;
import com.britera.sucworld.views.customui.dialogs.PettyCashApprovalDialog;

import java.util.ArrayList;

public class SaPettyCashExpenditureApprovalsView extends Activity
        implements LoadListener {
    private RecyclerView recyclerView;
    private PettyCashAdapter adapter;
    /**
     * Null when the extra is missing; otherwise the adapter displays it and onResult edits it.
     */
    private ArrayList<ExecutiveExpense> expenditures;

    private void showApprovalDialog(int expenditureId) {
        android.app.FragmentManager fragManager = getFragmentManager();
        android.app.FragmentTransaction fragTransaction = fragManager
                .beginTransaction();
        PettyCashApprovalDialog expenditureApprovalDialog = PettyCashApprovalDialog
                .newInstance(expenditureId);
        expenditureApprovalDialog.setListener(this);
        // Shown through the framework fragment manager; show commits the transaction.
        expenditureApprovalDialog.show(fragTransaction, "Show Fragment");
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.custom_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Add the vertical divider decoration
        DividerItemDecoration decoration = new DividerItemDecoration(
                recyclerView.getContext(), 1);
        decoration.setDrawable(ContextCompat.getDrawable(this,
                R.drawable.recycler_decoration_divider));
        recyclerView.addItemDecoration(decoration);
        // Add the touch listener
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this,
                recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the same list the adapter draws, so the two stay aligned as
                // long as every removal is followed by a notify.
                ExecutiveExpense expenditure = expenditures.get(position);
                showApprovalDialog(expenditure.getId());
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    private void setupAdapter() {
        // With a null or empty list, no adapter is attached and the screen stays blank.
        if (expenditures != null && expenditures.size() > 0) {
            recyclerView.setHasFixedSize(true);
            adapter = new PettyCashAdapter(expenditures);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onResult(Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof NamedValue) {
            NamedValue item = (NamedValue) value;
            if (item.getKey().equalsIgnoreCase("update")) {
                // The value is unboxed from Integer, so the dialog has to put an Integer under
                // this key.
                int expenditureId = (Integer) item.getValue();
                for (ExecutiveExpense expenditure : expenditures) {
                    if (expenditure.getId() == expenditureId) {
                        // Returning right after the removal stops the for-each iterator from
                        // advancing over a changed list, which would throw
                        // ConcurrentModificationException. Only the first entry with a matching id
                        // is removed.
                        expenditures.remove(expenditure);
                        // Redraws every row, which keeps row positions matched to list indices
                        // after the removal.
                        adapter.notifyDataSetChanged();
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onOkClicked() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_recycler_view);
        DebugLog.logInfo("Activity", "SaPettyCashExpenditureApprovalsView");
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Unchecked cast of the serializable extra; a missing key leaves the list null.
            expenditures = (ArrayList<ExecutiveExpense>) extras
                    .getSerializable("ApprovalsList");
        }
        // recyclerView is assigned here and setupAdapter uses it, so this call must come first.
        initRecyclerView();
        setupAdapter();
    }
}
