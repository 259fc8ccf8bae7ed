/*
 * Shows leave applications as rows holding the student's name and class name. Unlike the
 * holder-based adapters, getView reuses only the inflated row and looks up both text views on
 * every call.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.LeaveApplication;

import java.util.List;

public class LeaveRequestAdapter extends BaseAdapter
{
    private List<LeaveApplication> items;
    private LayoutInflater inflater;

    public LeaveRequestAdapter(Context context, List<LeaveApplication> items)
    {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int i)
    {
        return items.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // The index serves as the row id.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        if(view == null)
        {
            view = inflater.inflate(R.layout.leave_request_list_items, viewGroup, false);
        }

        // These lookups run on every bind, recycled views included, because no holder is cached in
        // the tag.
        TextView nameText = (TextView) view.findViewById(R.id.name_field);
        TextView classNameText = (TextView) view.findViewById(R.id.class_name_field);

        LeaveApplication item = items.get(position);

        // Both texts are rewritten each time, so a recycled row shows only the current
        // application's values.
        nameText.setText(item.getStudentName());
        classNameText.setText(item.getClassName());

        return view;
    }
}
