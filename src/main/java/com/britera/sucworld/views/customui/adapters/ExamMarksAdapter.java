/*
 * Lists students' exam-mark records, each row showing the student's name and an approval status
 * coloured by its state. getView builds or reuses a row through a holder kept in the view tag,
 * then fills the name and status from the record at that position.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.StudentRecord2;
import com.britera.sucworld.utils.CommonUtils;

import java.util.ArrayList;

public class ExamMarksAdapter extends BaseAdapter {
    ArrayList<StudentRecord2> items;
    private LayoutInflater inflater;
    /**
     * Kept so that getView can read the status strings from resources.
     */
    private Context context;

    public ExamMarksAdapter(Context context, ArrayList<StudentRecord2> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ExamMarksAdapter.ExamMarksViewHolder mvhHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.delete_exam_marks_list_items, viewGroup, false);
            mvhHolder = new ExamMarksAdapter.ExamMarksViewHolder();
            mvhHolder.studentNameView = view.findViewById(R.id.subject_name_field);
            // In this layout the student name goes into subject_name_field and the approval status
            // into max_marks_text_field.
            mvhHolder.approvalStatusView = view.findViewById(R.id.max_marks_text_field);
            view.setTag(mvhHolder);
        } else {
            mvhHolder = (ExamMarksAdapter.ExamMarksViewHolder) view.getTag();
        }

        StudentRecord2 record = items.get(i);
        // The name comes first and the initial second, joined by CommonUtils.joinWithDot.
        String nameWithInitial = CommonUtils.joinWithDot(record.getStudentName(), record.getStudentInitial());
        mvhHolder.studentNameView.setText(nameWithInitial);

        int approveState = record.getIsApproved();
        // A value of 0 shows pending in yellow and 1 shows approved in white; every other value,
        // such as 2 or -1, falls to the last branch and shows rejected in red.
        if (approveState == 0) {
            mvhHolder.approvalStatusView.setTextColor(Color.YELLOW);
            mvhHolder.approvalStatusView.setText(context.getString(R.string.pending));
        } else if (approveState == 1) {
            mvhHolder.approvalStatusView.setTextColor(Color.WHITE);
            mvhHolder.approvalStatusView.setText(context.getString(R.string.approved_text));
        } else {
            mvhHolder.approvalStatusView.setTextColor(Color.RED);
            mvhHolder.approvalStatusView.setText(context.getString(R.string.rejected));
        }
        return view;
    }

    static class ExamMarksViewHolder {
        TextView studentNameView;
        TextView approvalStatusView;
    }

}
