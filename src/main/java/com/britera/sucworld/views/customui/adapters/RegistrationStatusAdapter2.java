/*
 * Fills a list with one row per ClassAttendance, showing the class name, its total count as the
 * approximate count and its present count as registrations. The list given to the constructor is
 * kept by reference, and item ids equal positions.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ClassAttendance;

import java.util.List;

public class RegistrationStatusAdapter2 extends BaseAdapter {
    private List<ClassAttendance> items;
    private LayoutInflater inflater;


    public RegistrationStatusAdapter2(Context context, List<ClassAttendance> items) {
        this.items = items;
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as is, and the three fields are found again each time
        // because nothing is cached in its tag.
        View view;
        if(convertView == null){
            view = inflater.inflate(R.layout.sa_student_registratation_status_lists_items_view, parent, false);
        }else{
            view = convertView;
        }
        TextView classNameView = view.findViewById(R.id.class_name_field);
        TextView approximateCount = view.findViewById(R.id.approximate_count_field);
        TextView registrationsView = view.findViewById(R.id.student_registrations_field);

        // The position must be below getCount, which reports the size of this same list.
        ClassAttendance item = items.get(position);
        classNameView.setText(item.getClassName());
        approximateCount.setText(item.getTotalCount());
        registrationsView.setText(item.getPresentCount());
        return view;
    }
}
