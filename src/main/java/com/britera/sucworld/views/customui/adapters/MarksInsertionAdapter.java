/*
 * Lists ExamSubjectMark entries with subject name, maximum marks, subject id and marks obtained.
 * getView recycles rows through a MarksViewHolder stored in the row tag. Before showing marks
 * obtained, it maps two fixed strings to other display text. The adapter only displays values and
 * holds no listener.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ExamSubjectMark;

import java.util.List;

public class MarksInsertionAdapter extends BaseAdapter {

    private List<ExamSubjectMark> items;

    private LayoutInflater inflater;

    public MarksInsertionAdapter(Context context, List<ExamSubjectMark> examSubjectList) {
        items = examSubjectList;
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
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only a null convertView is inflated; otherwise the cached holder is read from the row tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MarksViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.marks_insertion_items_view, parent, false);
            viewHolder = new MarksViewHolder();
            viewHolder.subjectNameView = convertView.findViewById(R.id.subject_name_field);
            viewHolder.maxMarksView  = convertView.findViewById(R.id.max_marks_field);
            viewHolder.subjectIdView = convertView.findViewById(R.id.subject_id_field);
            viewHolder.marksObtainedView = convertView.findViewById(R.id.marks_obtained_text_field);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MarksViewHolder) convertView.getTag();
        }

        ExamSubjectMark examSubjectMark = items.get(position);

        viewHolder.subjectNameView.setText(examSubjectMark.getSubjectName());
        // String.valueOf converts the numeric fields to text before display.
        viewHolder.maxMarksView.setText(String.valueOf(examSubjectMark.getTotalMarks()));
        viewHolder.subjectIdView.setText(String.valueOf(examSubjectMark.getSubjectId()));

        // Mapping: null or empty shows "", "10000" shows "A", "-1" shows "", and any other string
        // is shown as is, for example "45" displays "45".
        String marksObtained = examSubjectMark.getMarksObtained();
        // Every path calls setText, so a recycled row never keeps the previous subject's marks.
        if (!TextUtils.isEmpty(marksObtained)) {
            if (marksObtained.equalsIgnoreCase("10000")) {
                viewHolder.marksObtainedView.setText("A");
            } else if (!marksObtained.equalsIgnoreCase("-1")) {
                viewHolder.marksObtainedView.setText(marksObtained);
            } else {
                viewHolder.marksObtainedView.setText("");
            }
        } else
            viewHolder.marksObtainedView.setText("");

        return convertView;
    }

    /**
     * Caches the four TextViews of one row; it is non-static, so each instance is tied to the
     * adapter that creates it.
     */
    public class MarksViewHolder {
        TextView subjectNameView;
        TextView maxMarksView;
        TextView subjectIdView;
        TextView marksObtainedView;
    }
}
