/*
 * A RecyclerView adapter that lists ExecutiveExpense items as rows of executive name, item name
 * and amount. onCreateViewHolder inflates a row, and the holder looks up its three text views
 * once. onBindViewHolder then only sets text for the given position.
 */
package com.britera.sucworld.views.customui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ExecutiveExpense;

import java.util.List;

public class PettyCashApprovalsAdapter extends RecyclerView.Adapter<PettyCashApprovalsAdapter.PettyCashHolder> {

    private List<ExecutiveExpense> expenditures;

    public PettyCashApprovalsAdapter(List<ExecutiveExpense> expenditures) {

        this.expenditures = expenditures;
    }

    @Override
    public int getItemCount() {

        return expenditures.size();
    }

    @Override
    public void onBindViewHolder(PettyCashHolder holder, int position) {

        ExecutiveExpense expense = expenditures.get(position);

        holder.name.setText(expense.getExecutiveName());
        holder.expenditureFor.setText(expense.getItemName());
        // Concatenation gives text, e.g. amount 250 shows "250", and avoids setText reading an int
        // as a resource id.
        holder.amount.setText(expense.getExpenditureAmount() + "");
    }

    @Override
    public PettyCashHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the returned view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.petty_cash_expenditure_approvals_list_items,
                parent, false);

        return new PettyCashHolder(view);
    }

    /**
     * Static holder; its lookups run once in the constructor, not on every bind.
     */
    public static class PettyCashHolder extends RecyclerView.ViewHolder {

        TextView name, expenditureFor, amount;

        public PettyCashHolder(View itemView) {

            super(itemView);

            name = itemView.findViewById(R.id.name_field);
            expenditureFor = itemView.findViewById(R.id.expenditure_for_field);
            amount = itemView.findViewById(R.id.amount_field);
        }
    }
}
