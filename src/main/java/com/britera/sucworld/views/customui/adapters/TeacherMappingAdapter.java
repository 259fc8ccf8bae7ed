/*
 * Lists class-to-teacher mappings from RecordHolder entries, showing each entry's value as the
 * class name and its label as the teacher name. A tap on a teacher name writes the row index into
 * the entry and hands the entry to the listener, wrapped in a NamedValue keyed refresh. Row views
 * are cached in a ViewHolder kept in each row's tag.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.RecordHolder;

import java.util.List;

public class TeacherMappingAdapter extends BaseAdapter {
    private List<RecordHolder> items;
    private LayoutInflater inflater;
    private LoadListener itemClickListener;

    public TeacherMappingAdapter(Context context, List<RecordHolder> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void setItemClickListener(LoadListener listener) {
        this.itemClickListener = listener;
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
        ViewHolder holder;
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.add_teacher_classes_mapping_list_items, parent, false);
            holder.classNameView = view.findViewById(R.id.class_name_field);
            holder.teacherNameView = view.findViewById(R.id.teacher_name_field);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        RecordHolder item = items.get(position);
        // The entry's count is attached to the class name view as its tag.
        holder.classNameView.setTag(item.getCount());
        holder.classNameView.setText(item.getValue());
        String label = item.getLabel();
        // A null label shows as empty text.
        holder.teacherNameView.setText(label);

        // The position tag lets the click handler find the entry that this recycled view now
        // shows.
        holder.teacherNameView.setTag(position);
        // A fresh listener is set on every getView call, and a tap is ignored when no listener is
        // registered.
        holder.teacherNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    int index = (int) v.getTag();
                    RecordHolder obj = items.get(index);
                    // The entry carries its own row index out, so a tap on the fourth row sends
                    // the entry with index 3.
                    obj.setIndex(index);
                    NamedValue pair = new NamedValue();
                    pair.setKey("refresh");
                    pair.setValue(obj);
                    itemClickListener.onResult(pair);
                }
            }
        });
        return view;
    }

    static class ViewHolder {
        TextView classNameView;
        TextView teacherNameView;
    }
}
