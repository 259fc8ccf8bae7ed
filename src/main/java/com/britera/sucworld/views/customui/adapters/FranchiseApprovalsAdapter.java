/*
 * Shows franchise approval entries in a RecyclerView, each row with the franchiser name, location
 * name and creation date reformatted to day-month-year by CommonUtils. The list is held by
 * reference, so the caller's changes appear only after the adapter is notified.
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
import com.britera.sucworld.models.Franchiser;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

public class FranchiseApprovalsAdapter extends RecyclerView
        .Adapter<FranchiseApprovalsAdapter.ViewHolderItem> {

    private List<Franchiser> approvals;

    public FranchiseApprovalsAdapter(List<Franchiser> approvals) {
        this.approvals = approvals;
    }

    @Override
    public int getItemCount() {
        return approvals.size();
    }

    @Override
    public void onBindViewHolder(ViewHolderItem holder, int position) {
        Franchiser franchiser = approvals.get(position);
        holder.mFranchiserNameField.setText(franchiser.getFranchiserName());

        holder.mFranchiserLocationField.setText(franchiser.getLocationName());

        // The raw created-on value goes through CommonUtils.formatJsonDateDmy before display
        // rather than being shown as received.
        String formatedDate = CommonUtils.formatJsonDateDmy(franchiser.getCreatedOn());
        holder.mFranchiserDateField.setText(formatedDate);
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the parent's context on each call, so the adapter keeps no
        // Context of its own.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(R.layout.franchise_approvals_list_items, parent, false);
        return new ViewHolderItem(rootView);
    }

    public class ViewHolderItem extends RecyclerView.ViewHolder {
        @BindView(R.id.franchiser_name_field)
        TextView mFranchiserNameField;
        @BindView(R.id.franchiser_location_field)
        TextView mFranchiserLocationField;
        @BindView(R.id.franchiser_created_on_date_field)
        TextView mFranchiserDateField;

        public ViewHolderItem(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }
    }
}
