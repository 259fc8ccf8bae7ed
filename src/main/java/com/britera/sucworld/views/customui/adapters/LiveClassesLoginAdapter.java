/*
 * RecyclerView adapter that shows each TeacherMeeting as a row with the teacher's name, the
 * teacher id in brackets and the meeting's unique id. onCreateViewHolder inflates a row, and the
 * holder looks up its two text views once. onBindViewHolder then fills them for each position from
 * the current list, which setDataList can replace as a whole.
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
import com.britera.sucworld.models.TeacherMeeting;

import java.util.List;

public final class LiveClassesLoginAdapter extends RecyclerView.Adapter<LiveClassesLoginAdapter.LoginItemViewHolder> {
    private final LayoutInflater inflater;
    private List<TeacherMeeting> dataList;

    public LiveClassesLoginAdapter(Context context, List<TeacherMeeting> dataList) {
        this.dataList = dataList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public LiveClassesLoginAdapter.LoginItemViewHolder onCreateViewHolder(ViewGroup p0, int p1) {
        final View view = inflater.inflate(
                R.layout.live_classes_login_items_view, p0, false
        );
        return new LoginItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LoginItemViewHolder holder, int position) {
        TeacherMeeting meetingItem = dataList.get(position);
        // For example, a teacher name X with id 12 is shown as "X (12)".
        String teacherNameDesc = meetingItem.getTeacherName() + " (" + meetingItem.getTeacherId() + ")";
        TextView teacherView = holder.getTeacherName();
        // The holder's views come from ViewIds ids, and findViewById returns null when the layout
        // has no such id, so each view is checked before its text is set.
        if (teacherView != null) {
            teacherView.setText(teacherNameDesc);
        }

        TextView meetingIdView = holder.getMeetingId();
        if (meetingIdView != null) {
            meetingIdView.setText(meetingItem.getUniqueMeetingId());
        }

    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Only the list reference is swapped; from then on getItemCount and binding read the new list.
     */
    public final void setDataList(List<TeacherMeeting> newDataList) {
        this.dataList = newDataList;
    }

    public final class LoginItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView teacherNameField;
        private final TextView meetingIdField;

        public LoginItemViewHolder(View view) {
            super(view);
            this.teacherNameField = view.findViewById(ViewIds.teacher_name_field);
            this.meetingIdField = view.findViewById(ViewIds.unique_meeting_id_field);
        }

        public final TextView getTeacherName() {
            return teacherNameField;
        }

        public final TextView getMeetingId() {
            return meetingIdField;
        }
    }
}
