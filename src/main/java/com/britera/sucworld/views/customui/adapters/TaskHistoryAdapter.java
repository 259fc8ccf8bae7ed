/*
 * RecyclerView adapter for a task's history. Each record appears in either the owner layout or the
 * slave layout of the same row, chosen by its convener field. onCreateViewHolder inflates a row
 * containing both layouts and the holder finds all eight views once; onBindViewHolder shows one
 * layout, hides the other and fills the visible one.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.TaskRecord;

import java.util.ArrayList;

public class TaskHistoryAdapter extends RecyclerView.Adapter<TaskHistoryAdapter.TaskHistoryViewHolder> {
    private ArrayList<TaskRecord> items;
    /**
     * Used only to resolve the accent colour for owner rows.
     */
    private Context context;

    public TaskHistoryAdapter(Context context, ArrayList<TaskRecord> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(TaskHistoryViewHolder holder, int position) {
        TaskRecord tr = items.get(position);
        String conv = tr.getConvener();

        // TextUtils.isEmpty is true for both null and "", so the equalsIgnoreCase call below never
        // runs on null. Such records hide both layouts and return.
        if (TextUtils.isEmpty(conv)) {
            holder.slaveLayout.setVisibility(View.GONE);
            holder.ownerLayout.setVisibility(View.GONE);
            return;
        }

        // The match ignores case, so "owner", "Owner" and "OWNER" all pick the owner layout; any
        // other non-empty value, such as "member", picks the slave layout.
        if (conv.equalsIgnoreCase("owner")) {
            holder.slaveLayout.setVisibility(View.GONE);
            holder.ownerLayout.setVisibility(View.VISIBLE);
            // Owner rows take their text colour from colorAccent; the slave fields are not
            // recoloured here and keep the colours from the layout.
            holder.ownerDateTimeView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            holder.ownerNameView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
            holder.ownerMsgDescView.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));

            holder.ownerDateTimeView.setText(tr.getDateTime());
            holder.ownerNameView.setText(tr.getName());
            holder.ownerMsgDescView.setText(tr.getTaskDescription());
        } else {
            // Each branch sets both visibilities because the holder may be recycled from a row of
            // the other kind, or from one with both layouts hidden.
            holder.slaveLayout.setVisibility(View.VISIBLE);
            holder.ownerLayout.setVisibility(View.GONE);
            holder.slaveDateTimeView.setText(tr.getDateTime());
            holder.slaveNameView.setText(tr.getName());
            holder.slaveMsgDescView.setText(tr.getTaskDescription());
        }
    }

    @Override
    public TaskHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the parent's context, not from the context stored in the
        // constructor.
        LayoutInflater liHistoryList = LayoutInflater.from(parent.getContext());
        View vListItem = liHistoryList.inflate(R.layout.my_task_management_history_list_items, parent, false);
        return new TaskHistoryViewHolder(vListItem);
    }

    /**
     * Holds both halves of a row; the bind method shows one half and hides the other.
     */
    public static class TaskHistoryViewHolder extends RecyclerView.ViewHolder {
        LinearLayout slaveLayout;
        LinearLayout ownerLayout;
        TextView slaveDateTimeView;
        TextView slaveNameView;
        TextView slaveMsgDescView;
        TextView ownerDateTimeView;
        TextView ownerNameView;
        TextView ownerMsgDescView;

        public TaskHistoryViewHolder(View view) {
            super(view);
            slaveLayout = view.findViewById(R.id.slave_layout_field);
            ownerLayout = view.findViewById(R.id.owner_layout_field);
            slaveDateTimeView = view.findViewById(R.id.slave_date_time_field);
            slaveNameView = view.findViewById(R.id.slave_name_field);
            slaveMsgDescView = view.findViewById(R.id.slave_msg_desc_field);
            ownerDateTimeView = view.findViewById(R.id.owner_date_time_field);
            ownerNameView = view.findViewById(R.id.owner_name_field);
            ownerMsgDescView = view.findViewById(R.id.owner_msg_desc_field);
        }
    }
}
