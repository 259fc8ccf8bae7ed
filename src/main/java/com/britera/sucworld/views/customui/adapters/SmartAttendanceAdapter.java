/*
 * Shows AttendanceRecord entries in a RecyclerView as a date, an in time and an out time, each
 * text produced by a DateUtils formatter. A null list counts as empty, and an entry that is not an
 * AttendanceRecord leaves its row untouched. onCreateViewHolder inflates the row layout.
 * SmartAttendanceViewHolder resolves the three TextViews through ViewIds, and each is checked for
 * null before use.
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
import com.britera.sucworld.models.AttendanceRecord;
import com.britera.sucworld.utils.DateUtils;

import java.util.List;

public final class SmartAttendanceAdapter extends RecyclerView.Adapter<SmartAttendanceAdapter.SmartAttendanceViewHolder> {
    private final List<?> items;
    private final android.view.LayoutInflater inflater;

    public SmartAttendanceAdapter(Context context, List<?> data) {
        super();
        this.items = data;
        this.inflater = android.view.LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        List<?> data = this.items;
        // Null guard: a null list gives a count of 0, so no bind is requested.
        return data != null ? data.size() : 0;
    }

    @Override
    public void onBindViewHolder(SmartAttendanceAdapter.SmartAttendanceViewHolder viewHolder, int position) {
        List<?> data = this.items;
        Object item = data != null ? data.get(position) : null;
        // A null or foreign entry skips all three setText calls, so the recycled holder keeps its
        // earlier texts.
        if (item instanceof AttendanceRecord) {
            TextView dateView = viewHolder.getDateView();
            if (dateView != null) {
                // The date column uses formatMillisDmy, while both time columns below use
                // formatMillisTime24.
                dateView.setText(DateUtils.INSTANCE.formatMillisDmy(((AttendanceRecord) item).getAttendanceDate()));
            }

            TextView inTimeView = viewHolder.getInTimeView();
            if (inTimeView != null) {
                inTimeView.setText(DateUtils.INSTANCE.formatMillisTime24(((AttendanceRecord) item).getInTime()));
            }

            TextView outTimeView = viewHolder.getOutTimeView();
            if (outTimeView != null) {
                // The out time goes through the same formatter as the in time, so both columns
                // share one format.
                outTimeView.setText(DateUtils.INSTANCE.formatMillisTime24(((AttendanceRecord) item).getOutTime()));
            }
        }

    }

    @Override
    public SmartAttendanceAdapter.SmartAttendanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view to the parent itself.
        View view = this.inflater.inflate(R.layout.smart_attendance_list_items_view, parent, false);
        return new SmartAttendanceAdapter.SmartAttendanceViewHolder(view);
    }

    /**
     * Holds the three TextViews found once per created holder.
     */
    public final class SmartAttendanceViewHolder extends RecyclerView.ViewHolder {
        private final TextView dateView;
        private final TextView inTimeView;
        private final TextView outTimeView;

        public SmartAttendanceViewHolder(View view) {
            super(view);
            this.dateView = view.findViewById(ViewIds.date_field);
            this.inTimeView = view.findViewById(ViewIds.in_time_field);
            this.outTimeView = view.findViewById(ViewIds.out_time_field);
        }

        public final TextView getDateView() {
            return this.dateView;
        }

        public final TextView getInTimeView() {
            return this.inTimeView;
        }

        public final TextView getOutTimeView() {
            return this.outTimeView;
        }

    }

}
