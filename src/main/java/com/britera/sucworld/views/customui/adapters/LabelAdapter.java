/*
 * Shows each entry's absent students text in a single TextView per row, reusing rows through a
 * LabelViewHolder kept in the row tag. The list is typed List<Object>, but getView casts every
 * entry to AbsentClass, so the list may only hold that type.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.AbsentClass;

import java.util.List;

public class LabelAdapter extends BaseAdapter {

    /**
     * Every element must be an AbsentClass; any other type throws ClassCastException when its row
     * is bound.
     */
    private List<Object> items;

    private LayoutInflater inflater;

    public LabelAdapter(Context context, List<Object> absentStudents) {
        items = absentStudents;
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
        LabelViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_text_view, parent, false);
            viewHolder = new LabelViewHolder();
            viewHolder.textView = convertView.findViewById(R.id.custom_text_view);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LabelViewHolder) convertView.getTag();
        }

        // The compiler does not check this cast; it fails at runtime for a non-AbsentClass entry.
        AbsentClass absentClass = (AbsentClass) items.get(position);

        viewHolder.textView.setText(absentClass.getAbsentStudents());

        return convertView;
    }

    /**
     * Caches the row's one TextView so it is found only at inflation.
     */
    static class LabelViewHolder {
        TextView textView;
    }

}
