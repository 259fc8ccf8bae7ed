/*
 * Shows each SchoolInfo4 as one RecyclerView row with the organization's name and address.
 * onCreateViewHolder inflates the same layout for every row, the holder finds the two text views
 * once, and onBindViewHolder copies the two fields in by position.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.SchoolInfo4;

import java.util.List;

public final class OrganizationHeadAdapter extends RecyclerView.Adapter<OrganizationHeadAdapter.OrganizationHeadHolder> {

    /**
     * Kept as given and must not be null, since getItemCount reads its size directly.
     */
    private final List<SchoolInfo4> items;
    private final LayoutInflater inflater;

    public OrganizationHeadAdapter(Context context, List<SchoolInfo4> dataList) {
        items = dataList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(OrganizationHeadHolder organizationHeadHolder, int i) {
        SchoolInfo4 schoolInfo4 = items.get(i);
        TextView nameView = organizationHeadHolder.getNameView();
        // A view missing from the layout is skipped, so the other field still binds.
        if (nameView != null) {
            nameView.setText(schoolInfo4.getOrganizationName());
        }

        TextView addressView = organizationHeadHolder.getAddressView();
        if (addressView != null) {
            addressView.setText(schoolInfo4.getOrganizationAddress());
        }

    }

    @Override
    public OrganizationHeadHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflateView = inflater.inflate(R.layout.organization_super_head_list_items, viewGroup, false);
        return new OrganizationHeadHolder(inflateView);
    }

    public final class OrganizationHeadHolder extends RecyclerView.ViewHolder {

        private final TextView nameView;
        private final TextView addressView;

        public OrganizationHeadHolder(View view) {
            super(view);
            // Ids come from ViewIds rather than R.id; if either is absent from the inflated layout
            // the field stays null and binding skips it.
            nameView = (TextView) view.findViewById(ViewIds.organization_name_field);
            addressView = (TextView) view.findViewById(ViewIds.organization_address_field);
        }

        public final TextView getAddressView() {
            return addressView;
        }

        public final TextView getNameView() {
            return nameView;
        }
    }
}
