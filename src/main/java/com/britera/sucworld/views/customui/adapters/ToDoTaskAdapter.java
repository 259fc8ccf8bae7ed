/*
 * Shows to-do task items in a RecyclerView, one row per TaskItem. onCreateViewHolder inflates the
 * row layout and the holder binds its three text views by id. onBindViewHolder writes the task
 * text, the description and a formatted date. The task list is kept by reference and its size
 * gives the row count.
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
import com.britera.sucworld.models.TaskItem;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

/**
 * <h>ToDoTaskAdapter</h>
 * <p>Adapter class for To-Do list - lists out task items with their description and date</p>
 */

public class ToDoTaskAdapter extends RecyclerView.Adapter<ToDoTaskAdapter.ViewHolderItem>{

    /**
     * The caller's list, not a copy. Later changes to it show only once the adapter is notified.
     */
    private List<TaskItem> tasks;

    public ToDoTaskAdapter(List<TaskItem> list) {
        this.tasks = list;
    }

    static class ViewHolderItem extends RecyclerView.ViewHolder {

        @BindView(R.id.task_title_field)
        TextView mTaskTitleField;

        @BindView(R.id.task_description_field)
        TextView mTaskDescField;

        @BindView(R.id.date_time_field)
        TextView mTaskCreatedDateField;


        public ViewHolderItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.to_do_task_items, parent, false);
        return new ViewHolderItem(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderItem holder, final int position) {
        // The position indexes the list directly, so it must be below getItemCount.
        final TaskItem item = tasks.get(position);
        holder.mTaskTitleField.setText(item.getTask());
        holder.mTaskDescField.setText(item.getDescription());

        // The date shown comes from getScheduledDate, passed through
        // CommonUtils.formatTimestampDmyDateTime12h.
        String createdDateFormatted = CommonUtils.formatTimestampDmyDateTime12h(item.getScheduledDate());
        holder.mTaskCreatedDateField.setText(createdDateFormatted);
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }

    /**
     * Only calls the superclass, so attaching the adapter adds no behavior beyond RecyclerView's
     * own.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
