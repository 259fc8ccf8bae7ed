/*
 * Lists an SM executive's organization entries in a RecyclerView, one row per OrganizationRecord.
 * The constructor resolves a LayoutInflater and three colors from the context once.
 * onCreateViewHolder reuses that inflater for each row. onBindViewHolder fills the organization
 * name, the visit text and the formatted creation time, then colors the name by the record's photo
 * verification value. getItemCount follows the size of the list held by reference.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.models.OrganizationRecord;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

/**
 * <h>SmExecutiveEntryExitReportsAdapter</h>
 * Adapter to populate list of organization entries and exits of an SM Executive
 */

public class SmExecutiveEntryExitReportsAdapter extends RecyclerView.Adapter<SmExecutiveEntryExitReportsAdapter.ViewHolderItem>{

    private List<OrganizationRecord> entries;
    private LayoutInflater inflater;
    /**
     * These hold resolved color values, not resource ids, so they can go straight to setTextColor
     * without a context at bind time.
     */
    private int themeColor, redColor, whiteColor;

    public SmExecutiveEntryExitReportsAdapter(Context context, List<OrganizationRecord> list) {
        this.entries = list;
        inflater = LayoutInflater.from(context);
        whiteColor = ContextCompat.getColor(context, R.color.white);
        redColor = ContextCompat.getColor(context, R.color.red);
        themeColor = ContextCompat.getColor(context, R.color.theme_color);
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout parameters only; attachment is left to RecyclerView,
        // which is why the last argument is false.
        View view = inflater.inflate(R.layout.sm_executive_entry_exit_reports_list_items, parent, false);
        return new ViewHolderItem(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderItem holder, final int position) {
        final OrganizationRecord record = entries.get(position);
        holder.mOrganizationNameField.setText(record.getOrganizationName());
        // The entry field shows the record's getVisit text.
        holder.mEntryField.setText(record.getVisit());

        // The creation timestamp is turned into display text by CommonUtils before it reaches the
        // view.
        String date = CommonUtils.formatTimestampDmyDateTime24h(record.getCreatedDate());
        holder.mEntryDateTimeField.setText(date);

        //Change color based on photo verification bit
        if (record.getPhotoVerificationBit() == 2)
            holder.mOrganizationNameField.setTextColor(themeColor);
        else
            holder.mOrganizationNameField.setTextColor(record.getPhotoVerificationBit() == 3 ? redColor : whiteColor);
    }

    @Override
    public int getItemCount() {
        return entries.size();
    }


    /**
     * An inner (non-static) class whose three fields are bound from the row view in its
     * constructor.
     */
    public class ViewHolderItem extends RecyclerView.ViewHolder{

        @BindView(R.id.organization_name_field)
        TextView mOrganizationNameField;
        @BindView(R.id.entry_field)
        TextView mEntryField;
        @BindView(R.id.entry_date_time_field)
        TextView mEntryDateTimeField;

        public ViewHolderItem(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
