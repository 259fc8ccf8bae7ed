/*
 * Binds ExecutiveExpense entries to RecyclerView rows showing the name, item and amount, using the
 * holder type declared by PettyCashApprovalsAdapter.
 */
package com.britera.sucworld.views.customui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ExecutiveExpense;

import java.util.List;

/**
 * This reuses PettyCashApprovalsAdapter's holder, so the layout inflated here must contain the
 * views that holder looks up.
 */
public class PettyCashAdapter extends RecyclerView.Adapter<PettyCashApprovalsAdapter.PettyCashHolder> {
    private List<ExecutiveExpense> items;

    public PettyCashAdapter(List<ExecutiveExpense> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PettyCashApprovalsAdapter.PettyCashHolder holder, int position) {
        ExecutiveExpense eo = items.get(position);
        String msg = eo.getName();

        // A name equal to "school" in any letter case hides the name view, and both branches set
        // visibility so a recycled holder does not carry over the previous row's state. getName
        // must not return null, since toString is called on it.
        if (msg.toString().equalsIgnoreCase("school")) {
            holder.name.setVisibility(View.GONE);
        } else {
            holder.name.setVisibility(View.VISIBLE);
        }

        holder.name.setText(msg);
        holder.expenditureFor.setText(eo.getItemName());
        // Concatenating with an empty string turns the amount into text for setText.
        holder.amount.setText("" + eo.getExpenditureAmount());

    }

    @Override
    public PettyCashApprovalsAdapter.PettyCashHolder onCreateViewHolder(ViewGroup parent, int pos) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.petty_cash_expenditure_approvals_list_items, parent, false);
        return new PettyCashApprovalsAdapter.PettyCashHolder(v);
    }
}
