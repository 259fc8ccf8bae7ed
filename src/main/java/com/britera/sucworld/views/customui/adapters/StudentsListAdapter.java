/*
 * Lists students, each row showing the student's unique code and the initial joined to the name.
 * getView reuses rows through a ViewHolder stored in the view tag, and each bind rewrites both
 * text fields from the student at that position.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

public class StudentsListAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private List<StudentInfo2> students;

    /**
     * Caches the code and name text views, so that recycled rows skip findViewById.
     */
    static class ViewHolder
    {
        TextView codeText;
        TextView nameText;
    }

    public StudentsListAdapter(Context context, List<StudentInfo2> students)
    {
        this.students = students;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return students.size();
    }

    @Override
    public Object getItem(int position)
    {
        return students.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Positions serve as ids, so an id belongs to a slot rather than to a student.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        StudentsListAdapter.ViewHolder viewHolder = null;

        if(view == null)
        {
            view = inflater.inflate(R.layout.sa_students_list_screen_items, viewGroup, false);

            viewHolder = new StudentsListAdapter.ViewHolder();
            viewHolder.codeText = (TextView) view.findViewById(R.id.student_unique_code_field);
            viewHolder.nameText = (TextView) view.findViewById(R.id.student_name_field);

            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (StudentsListAdapter.ViewHolder) view.getTag();
        }

        StudentInfo2 item = students.get(position);

        viewHolder.codeText.setText(item.getStudentCode());
        // The initial goes first and the name second; CommonUtils.joinWithDot produces the
        // displayed form.
        viewHolder.nameText.setText(CommonUtils.joinWithDot(item.getStudentInitial(), item.getStudentName()));

        return view;
    }
}
