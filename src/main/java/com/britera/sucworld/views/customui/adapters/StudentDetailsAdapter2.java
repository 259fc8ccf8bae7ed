/*
 * Lists students in a three-field row showing name, code and class. getView inflates a row only
 * when none is recycled, keeps its three text views in a holder in the view tag, and fills them
 * from the StudentInfo at that position.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.StudentInfo;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

public class StudentDetailsAdapter2 extends BaseAdapter {

    private LayoutInflater inflater;
    private List<StudentInfo> items;

    public StudentDetailsAdapter2(Context context, List<StudentInfo> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int id) {
        return items.get(id);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StudentDetailsViewHolder sdvHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.student_details_info_items, parent, false);
            sdvHolder = new StudentDetailsViewHolder();
            sdvHolder.nameView = convertView.findViewById(R.id.student_name_field);
            sdvHolder.codeView = convertView.findViewById(R.id.student_code_field);
            // All three lookups happen once for each inflated row; reused rows get them back from
            // the tag.
            sdvHolder.classNameView = convertView.findViewById(R.id.student_class_name_field);
            convertView.setTag(sdvHolder);
        } else {
            sdvHolder = (StudentDetailsViewHolder) convertView.getTag();
        }

        StudentInfo student = items.get(position);

        // The initial comes first and the name second, joined by CommonUtils.joinWithSpace; the
        // exam-marks list joins them the other way round.
        String studentName = CommonUtils.joinWithSpace(student.getStudentInitial(), student.getStudentName());
        sdvHolder.nameView.setText(studentName);
        // All three fields are set on every bind, so a recycled row never shows the previous
        // student's values.
        sdvHolder.codeView.setText(student.getStudentCode());
        sdvHolder.classNameView.setText(student.getClassName());

        return convertView;
    }

    static class StudentDetailsViewHolder {
        TextView nameView;
        TextView codeView;
        TextView classNameView;
    }
}
