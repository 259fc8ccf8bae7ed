/*
 * Shows students in a ListView-style adapter as one bold text line each, coloured green when the
 * student is checked and red otherwise. getView reuses recycled rows through a ViewHolder kept in
 * the view's tag. Every bind resets the text, typeface and colour, so a reused row keeps no state
 * from the student it showed before.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.StudentInfo2;

import java.util.List;

public class ColoredTextAdapter2 extends BaseAdapter
{
    private LayoutInflater inflater;
    private List<StudentInfo2> students;

    /**
     * Holds the row's text view so that recycled rows skip findViewById. It is stored as the row's
     * tag.
     */
    static class ViewHolder
    {
        TextView nameText;
    }

    public ColoredTextAdapter2(Context context, List<StudentInfo2> students)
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
        // The position doubles as the id, so an id follows the slot in the list, not the student.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        ColoredTextAdapter2.ViewHolder viewHolder = null;

        if(view == null)
        {
            view = inflater.inflate(R.layout.custom_text_view, viewGroup, false);

            viewHolder = new ColoredTextAdapter2.ViewHolder();
            viewHolder.nameText = (TextView) view.findViewById(R.id.custom_text_view);

            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ColoredTextAdapter2.ViewHolder) view.getTag();
        }

        StudentInfo2 item = students.get(position);

        // The name comes first, then one space, then the initial. For example, name "Sam" with
        // initial "T" shows "Sam T".
        String text = item.getStudentName() + " " + item.getStudentInitial();

        viewHolder.nameText.setText(text);
        viewHolder.nameText.setTypeface(null, Typeface.BOLD);
        // The colour is set on every bind, not only when the row is created, because a recycled
        // row may still carry the other colour.
        viewHolder.nameText.setTextColor(item.getChecked() ? Color.GREEN : Color.RED);

        return view;
    }
}
