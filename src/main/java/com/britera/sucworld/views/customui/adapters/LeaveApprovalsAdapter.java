/*
 * Shows leave applications in a list, one row per application with its description and status.
 * Rows are recycled through a ViewHolder stored in the view tag, and each bind overwrites both
 * texts from the item at that position.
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

public class LeaveApprovalsAdapter extends BaseAdapter
{
    private List<LeaveApplication> items;
    private LayoutInflater inflater;

    /**
     * Caches the description and status text views of one inflated row, so that reused rows skip
     * the id lookups.
     */
    static class ViewHolder
    {
        TextView descriptionText;
        TextView statusText;
    }

    public LeaveApprovalsAdapter(Context context, List<LeaveApplication> items)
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
        // The row id is simply the index in the list.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        ViewHolder viewHolder = null;

        if(view == null)
        {
            view = inflater.inflate(R.layout.leave_approvals_status_list_items, viewGroup, false);

            viewHolder = new ViewHolder();
            viewHolder.descriptionText = (TextView) view.findViewById(R.id.leave_description_field);
            viewHolder.statusText = (TextView) view.findViewById(R.id.leave_status_field);

            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) view.getTag();
        }

        LeaveApplication item = items.get(position);

        // Both fields are set on every bind, so a recycled row never keeps text from an earlier
        // application.
        viewHolder.statusText.setText(item.getStatus());
        viewHolder.descriptionText.setText(item.getDescription());

        return view;
    }
}
