/*
 * Binds each OrganisationSummary to a RecyclerView row showing its organisation code and
 * registered student count. onCreateViewHolder inflates the row, and the ViewHolder looks up both
 * text views once, so onBindViewHolder only sets text.
 */
package com.britera.sucworld.views.customui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.OrganisationSummary;

import java.util.ArrayList;

public class NewPhotosAdapter extends RecyclerView.Adapter<NewPhotosAdapter.ViewHolder> {

    private ArrayList<OrganisationSummary> items;

    public NewPhotosAdapter(ArrayList<OrganisationSummary> items){
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        OrganisationSummary os = items.get(position);
        holder.organizationCode.setText(os.getOrganisationCode());
        // Concatenating with an empty string turns the count into text, because an int given to
        // setText directly would be taken as a string resource id.
        holder.organizationCount.setText(""+os.getRegisteredStudentsCount());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_photos_list_items, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Holds the two text views found in the inflated row, so binding avoids repeated lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView organizationCode;
        TextView organizationCount;

        public ViewHolder(View v) {
            super(v);
            organizationCode = (TextView) v.findViewById(R.id.organization_code_field);
            organizationCount = (TextView) v.findViewById(R.id.organization_count_field);
        }
    }
}
