/*
 * Lists school sales targets. Each row shows the school name, the student count, the status, and
 * an address built from getMandels and getDistrict. Rows are recycled through a ViewHolder in the
 * view tag, and every field is rewritten on each bind so no text carries over from a previous
 * school.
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
import com.britera.sucworld.models.SchoolInfo3;

import java.util.List;

public class SalesTargetsAdapter extends BaseAdapter
{
    private List<SchoolInfo3> items;
    private LayoutInflater inflater;

    /**
     * Caches the four text views of one inflated row.
     */
    static class ViewHolder
    {
        TextView schoolNameText;
        TextView studentCountText;
        TextView statusText;
        TextView addressText;
    }

    public SalesTargetsAdapter(Context context, List<SchoolInfo3> items)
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
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        ViewHolder viewHolder = null;

        if(view == null)
        {
            view = inflater.inflate(R.layout.sales_exe_targets_list_items, viewGroup, false);

            viewHolder = new ViewHolder();
            viewHolder.schoolNameText = (TextView) view.findViewById(R.id.school_name_field);
            viewHolder.studentCountText = (TextView) view.findViewById(R.id.student_count_field);
            viewHolder.statusText = (TextView) view.findViewById(R.id.status_field);
            viewHolder.addressText = (TextView) view.findViewById(R.id.address_field);

            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ViewHolder) view.getTag();
        }

        SchoolInfo3 item = items.get(position);

        viewHolder.schoolNameText.setText(item.getSchoolName());
        // Concatenation turns the count into text. A raw int passed to setText would instead be
        // looked up as a string resource id.
        viewHolder.studentCountText.setText(item.getStudentCount() + "");
        viewHolder.statusText.setText(item.getStatus());

        // Starts from the getMandels value, or from an empty base when that value is null or
        // empty.
        String address = TextUtils.isEmpty(item.getMandels()) ? "" : item.getMandels();

        // When a district is present, it is appended after a comma, so "North" and "East" give
        // "North, East". Without a district, the getMandels value is used exactly as returned.
        address = TextUtils.isEmpty(item.getDistrict()) ? item.getMandels() : address + ", " + item.getDistrict();
        viewHolder.addressText.setText(address);

        return view;
    }
}
