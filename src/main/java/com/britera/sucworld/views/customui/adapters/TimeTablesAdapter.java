/*
 * Shows timetable slots in a RecyclerView, one row per TimetableSlot. onCreateViewHolder inflates
 * the row and the holder binds five text views by id. onBindViewHolder then fills subject and
 * times for every row, and shows the staff name and class name only under their conditions. The
 * show-class flag is fixed by the constructor for the whole adapter. The slot list is kept by
 * reference, and its size is the row count.
 */
package com.britera.sucworld.views.customui.adapters;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.models.TimetableSlot;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

/**
 * <h>TimeTablesAdapter</h>
 * <p>Adapter to show list of timetable slots</p>
 */

public class TimeTablesAdapter extends RecyclerView.Adapter<TimeTablesAdapter.ViewHolderItem> {

    private List<TimetableSlot> timeTables;
    /**
     * Fixed at construction: true shows the class name on every row, false hides it on every row.
     */
    private boolean showClassName;

    public TimeTablesAdapter(boolean showClassName, List<TimetableSlot> timetables) {
        this.timeTables = timetables;
        this.showClassName = showClassName;
    }

    /**
     * Static nested holder; its fields are bound from the row view as soon as it is constructed.
     */
    static class ViewHolderItem extends RecyclerView.ViewHolder {

        @BindView(R.id.subject_name_field)
        TextView mSubjectNameField;
        @BindView(R.id.staff_name_field)
        TextView mStaffNameField;
        @BindView(R.id.from_time_field)
        TextView mFromTimeField;
        @BindView(R.id.to_time_field)
        TextView mToTimeField;
        @BindView(R.id.class_name_field)
        TextView mClassNameField;

        public ViewHolderItem(View view){
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.time_tables_list_items, parent, false);
        return new ViewHolderItem(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderItem holder, final int index) {
        final TimetableSlot timetable = timeTables.get(index);
        // TextUtils.isEmpty treats null and "" alike, so a slot without a name hides the staff
        // field. Visibility is set in both branches because a recycled holder may still carry the
        // other state.
        if (!TextUtils.isEmpty(timetable.getName())) {
            holder.mStaffNameField.setVisibility(View.VISIBLE);
            holder.mStaffNameField.setText(timetable.getName());
        } else
            holder.mStaffNameField.setVisibility(View.GONE);

        holder.mSubjectNameField.setText(timetable.getSubjectName());

        // GONE rather than INVISIBLE, so hidden class names take no space in the row.
        if (showClassName) {
            holder.mClassNameField.setVisibility(View.VISIBLE);
            holder.mClassNameField.setText(timetable.getClassName());
        } else {
            holder.mClassNameField.setVisibility(View.GONE);
        }

        // Start and end pass through the same CommonUtils formatter, so the two times read in the
        // same form.
        holder.mFromTimeField.setText(CommonUtils.formatTimeOfDay(timetable.getStartDate()));
        holder.mToTimeField.setText(CommonUtils.formatTimeOfDay(timetable.getEndDate()));
    }

    @Override
    public int getItemCount() {
        return timeTables.size();
    }

}
