/*
 * Lists Student records, each row showing a roll number and a name. Rows are recycled through a
 * ViewHolder kept in the view tag, and both fields are overwritten on each bind.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.Student;

import java.util.List;

public class StudentAbsentsReportAdapter extends BaseAdapter
{
    private List<Student> items;
    private LayoutInflater inflater;

    /**
     * Caches the roll number and name text views of one row.
     */
    static class ViewHolder
    {
        TextView rollNoText;
        TextView nameText;
    }

    public StudentAbsentsReportAdapter(Context context, List<Student> items)
    {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position is returned as the row id.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        ViewHolder viewHolder = null;

        if(view == null)
        {
            view = inflater.inflate(R.layout.sa_students_absents_reports_list_items, viewGroup, false);

            viewHolder = new ViewHolder();
            viewHolder.rollNoText = (TextView) view.findViewById(R.id.roll_no_text_field);
            viewHolder.nameText = (TextView) view.findViewById(R.id.name_text_field);

            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) view.getTag();
        }

        Student item = items.get(position);

        // String.valueOf turns the roll number into text, so setText never receives an int that it
        // would treat as a resource id.
        viewHolder.rollNoText.setText(String.valueOf(item.getRollNo()));
        // The name is reset on every bind, so a recycled row cannot keep a previous student's
        // name.
        viewHolder.nameText.setText(item.getStudentName());

        return view;
    }
}
