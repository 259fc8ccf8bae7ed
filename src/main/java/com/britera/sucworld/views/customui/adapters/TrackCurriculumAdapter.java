/*
 * Shows curriculum schedule items in a RecyclerView with their syllabus, start date, end date and
 * a colored status. onCreateViewHolder inflates the row and the holder binds four text views by
 * id. onBindViewHolder fills them from the CourseSchedule at the position. The status text picks
 * the color, with a fallback text when no status is present. The list is kept by reference and its
 * size is the row count.
 */
package com.britera.sucworld.views.customui.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.models.CourseSchedule;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

/**
 * <h>TrackCurriculumAdapter</h>
 * Adapter class to hold course syllabus heading tasks and their start and end dates with status
 */

public class TrackCurriculumAdapter extends RecyclerView.Adapter<TrackCurriculumAdapter.ViewHolderItem> {

    private List<CourseSchedule> curriculumItems;

    public TrackCurriculumAdapter(List<CourseSchedule> curriculums) {
        this.curriculumItems = curriculums;
    }

    public static class ViewHolderItem extends RecyclerView.ViewHolder {

        @BindView(R.id.curriculum_field)
        TextView mCurriculumField;
        @BindView(R.id.from_date_field)
        TextView mFromDateField;
        @BindView(R.id.to_date_field)
        TextView mToDateField;
        @BindView(R.id.status_field)
        TextView mStatusField;

        public ViewHolderItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.sa_track_curriculum_list_items, parent, false);
        return new ViewHolderItem(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolderItem holder, int position) {
        CourseSchedule currentCurriculumItem = this.curriculumItems.get(position);
        // The syllabus text goes into the curriculum field unchanged.
        holder.mCurriculumField.setText(currentCurriculumItem.getSyllabus());

        // Both dates go through CommonUtils.formatJsonDateDmy, so start and end are shown in the
        // same form.
        String formattedStartDate = CommonUtils.formatJsonDateDmy(currentCurriculumItem.getStartDate());
        String formattedEndDate = CommonUtils.formatJsonDateDmy(currentCurriculumItem.getEndDate());
        holder.mFromDateField.setText(formattedStartDate);
        holder.mToDateField.setText(formattedEndDate);

        String currentCurriculumItemStatus = currentCurriculumItem.getStatus();
        // Null and empty status both fall to the else branch. Every branch sets a color, because a
        // recycled holder would otherwise keep the previous row's color.
        if(!TextUtils.isEmpty(currentCurriculumItemStatus)){
            // Matching ignores case: "started" and "STARTED" both turn yellow, and the record's
            // own text is displayed as written.
            if(currentCurriculumItemStatus.equalsIgnoreCase("Started")){
                holder.mStatusField.setTextColor(Color.YELLOW);
            }else if(currentCurriculumItemStatus.equalsIgnoreCase("Completed")){
                holder.mStatusField.setTextColor(Color.GREEN);
            }else {
                holder.mStatusField.setTextColor(Color.RED);
            }
            holder.mStatusField.setText(currentCurriculumItemStatus);
        } else {
            holder.mStatusField.setTextColor(Color.RED);
            // A missing status is displayed as "Pending" in red, the same color as unknown
            // statuses.
            holder.mStatusField.setText("Pending");
        }
    }

    @Override
    public int getItemCount() {
        return curriculumItems.size();
    }
}
