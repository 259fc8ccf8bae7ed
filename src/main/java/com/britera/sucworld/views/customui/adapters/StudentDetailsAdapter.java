/*
 * Lists StudentDetails entries as a name line followed by four label-colon-value lines. The label
 * strings are read from resources once in the constructor, and getView combines them with each
 * record's values. Unlike the other BaseAdapter classes here, it keeps no view holder, so the five
 * TextViews are looked up on every bind.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.StudentDetails;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

public class StudentDetailsAdapter extends BaseAdapter {

    private List<StudentDetails> items;

    private LayoutInflater inflater;

    /**
     * Localised labels are fetched once so getView does no string resource lookups.
     */
    private String classNameLabel;
    private String fatherNameLabel;
    private String dateOfBirthLabel;
    private String addressLabel;
    private String colonLabel;

    public StudentDetailsAdapter(Context context, List<StudentDetails> studentDetails) {
        this.items = studentDetails;
        inflater = LayoutInflater.from(context);

        classNameLabel = context.getString(R.string.class_name);
        fatherNameLabel = context.getString(R.string.father_name);
        dateOfBirthLabel = context.getString(R.string.date_of_birth);
        addressLabel = context.getString(R.string.address);
        colonLabel = context.getString(R.string.colon);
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView is inflated; reused rows keep their layout, and all five texts
        // are overwritten below.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.login_student_details_list_items, parent, false);

        TextView studentNameView = convertView.findViewById(R.id.name_field);
        TextView studentClassNameView = convertView.findViewById(R.id.class_name_field);
        TextView parentNameView = convertView.findViewById(R.id.father_name_field);
        TextView dateOfBirthView = convertView.findViewById(R.id.date_of_birth_field);
        TextView addressView = convertView.findViewById(R.id.address_field);

        StudentDetails studentDetails = items.get(position);

        // The initial and name are joined by CommonUtils.joinWithSpace.
        String studentName = CommonUtils.joinWithSpace(studentDetails.getStudentInitial(),
                studentDetails.getStudentName());

        studentNameView.setText(studentName);
        // The format puts single spaces around the colon label. For example, labels "Class" and
        // ":" with class "VII" give "Class : VII". A null value prints as "null".
        studentClassNameView.setText(String.format("%s %s %s", classNameLabel , colonLabel , studentDetails.getClassName()));
        parentNameView.setText(String.format("%s %s %s", fatherNameLabel , colonLabel , studentDetails.getParentName()));
        dateOfBirthView.setText(String.format("%s %s %s", dateOfBirthLabel , colonLabel , studentDetails.getDob()));
        addressView.setText(String.format("%s %s %s", addressLabel , colonLabel , studentDetails.getParentAddress()));

        return convertView;
    }
}
