/*
 * Lists per-person transfer totals in a RecyclerView: name, number of schools, an eligibility
 * amount derived from that number, the amount transferred and what remains. Rows are read straight
 * from the list passed in, with no click handling.
 */
package com.britera.sucworld.views.customui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.models.TransferRecord2;

import java.util.List;

public class ExecutiveMoneyTransferAdapter extends RecyclerView.Adapter<ExecutiveMoneyTransferAdapter.ViewHolderItem> {

    private List<TransferRecord2> transfers;

    public ExecutiveMoneyTransferAdapter(List<TransferRecord2> transfers) {
        this.transfers = transfers;
    }

    @Override
    public int getItemCount() {
        return transfers.size();
    }

    @Override
    public void onBindViewHolder(ViewHolderItem holder, int position) {
        TransferRecord2 tr = transfers.get(position);
        holder.mExecutiveName.setText(tr.getName());
        int totalSchool = tr.getCount();

        holder.mTotalSchoolsRegisteredField.setText(String.valueOf(totalSchool));
        // Eligibility is a flat 1000 per school, and the remaining limit is eligibility minus the
        // amount transferred. For example, 3 schools with 1800 transferred shows 3000 eligible and
        // 1200 remaining. A transfer above eligibility gives a negative limit, which is shown as
        // is.
        int value = totalSchool * 1000;
        int collectedValue = tr.getAmtTransfered();

        holder.mWithDrawlEligibilityField.setText(String.valueOf(value));
        holder.mWithDrawlAmountField.setText(String.valueOf(tr.getAmtTransfered()));
        holder.mWithDrawlLimitField.setText(String.valueOf(value - collectedValue));
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(R.layout.admin_transfer_money_list_items, parent, false);
        return new ViewHolderItem(rootView);
    }

    /**
     * Static nested holder; ButterKnife.bind fills its five fields from the inflated row.
     */
    static class ViewHolderItem extends RecyclerView.ViewHolder {
        @BindView(R.id.executive_name_field)
        TextView mExecutiveName;
        @BindView(R.id.total_schools_registered_field)
        TextView mTotalSchoolsRegisteredField;
        @BindView(R.id.with_drawal_eligibility_field)
        TextView mWithDrawlEligibilityField;
        @BindView(R.id.with_drawal_amount_field)
        TextView mWithDrawlAmountField;
        @BindView(R.id.with_drawal_limit_field)
        TextView mWithDrawlLimitField;


        public ViewHolderItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
