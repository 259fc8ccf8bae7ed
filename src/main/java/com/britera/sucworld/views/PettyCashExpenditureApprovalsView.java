/*
 * Shows a list of executive expenses passed in through the launching intent and lets the user
 * handle them one at a time. onCreate reads the list, then initRecyclerView sets up the list view
 * and setupAdapter attaches an adapter only when there is something to show. Tapping a row opens
 * an approval dialog for that expense's id. The dialog reports back through onResult, which
 * removes the handled expense from the shared list and refreshes the adapter.
 */
package com.britera.sucworld.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ExecutiveExpense;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.DebugLog;
import com.britera.sucworld.views.customui.RecyclerItemClickListener;
import com.britera.sucworld.views.customui.adapters.PettyCashApprovalsAdapter;
import com.britera.sucworld.views.customui.dialogs.PettyCashApprovalDialog;

import java.util.ArrayList;

public class PettyCashExpenditureApprovalsView extends Activity  implements LoadListener {
  /**
   * Holds the expenses read from the intent. The click handler indexes into it by row position,
   * and onResult removes handled entries from it.
   */
  private ArrayList<ExecutiveExpense> approvals;
  private PettyCashApprovalsAdapter adapter;
  private RecyclerView.LayoutManager layoutManager;
  private RecyclerView recyclerView;
  
  private void showApprovalDialog(int id) {
    // The activity registers itself as the dialog's listener, so the dialog's result comes back to
    // onResult below.
    PettyCashApprovalDialog dialog = PettyCashApprovalDialog.newInstance(id);
    dialog.setListener(this);
    dialog.show(getFragmentManager().beginTransaction(), "Show Fragment");
  }
  
  private void initRecyclerView() {
    recyclerView = (RecyclerView) findViewById(R.id.custom_recycler_view);
    layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setItemAnimator(new DefaultItemAnimator());
    DividerItemDecoration divider = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
    divider.setDrawable(ContextCompat.getDrawable(this, R.drawable.recycler_decoration_divider));
    recyclerView.addItemDecoration(divider);
    recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                  @Override public void onItemClick(View view, int position) {
                    // The row position is used directly as an index, so this list's order must
                    // match the order of the adapter's rows.
                    ExecutiveExpense approval = approvals.get(position);
                    showApprovalDialog(approval.getId());
                  }
                  
                  @Override public void onItemLongClick(View view, int position) {
          
                  }
                }));
  }
  
  private void setupAdapter() {
    // With a null or empty list no adapter is created, adapter stays null and the screen shows no
    // rows.
    if (approvals == null || approvals.size() <= 0) {
      return;
    }
    recyclerView.setHasFixedSize(true);
    adapter = new PettyCashApprovalsAdapter(approvals);
    recyclerView.setAdapter(adapter);
  }
  
  @Override
  public void onOkClicked() {
  
  }
  
  @Override
  public void onResult(Object o) {
    if (o == null) {
      return;
    }
    if (o instanceof NamedValue) {
      NamedValue v = (NamedValue) o;
      // Only an "update" result, compared without case, removes an entry. Its value must then be
      // the Integer id of the handled expense.
      if (v.getKey().equalsIgnoreCase("update")) {
        int id = (Integer) v.getValue();
        
        for (ExecutiveExpense approval : this.approvals) {
          if (approval.getId().intValue() == id) {
            this.approvals.remove(approval);
            adapter.notifyDataSetChanged();
            // Leaving the loop right after the removal is required, because continuing a for-each
            // over a list that was just modified would throw ConcurrentModificationException. Only
            // the first expense with a matching id is removed.
            break;
            
          }
        }
      }
    }
  }
  
  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.custom_recycler_view);
    DebugLog.logInfo("Activity", "PettyCashExpenditureApprovalsView");
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
      // If the bundle lacks this key, approvals stays null and setupAdapter returns early.
      approvals = (ArrayList<ExecutiveExpense>) extras.getSerializable("ApprovalsList");
    }
    initRecyclerView();
    setupAdapter();
  }
}
