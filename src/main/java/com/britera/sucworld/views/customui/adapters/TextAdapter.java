/*
 * Adapts a list of Role entries into single-line rows that show each role's name in the one
 * TextView of the text_view layout. The TextView is looked up once per inflated row and kept in a
 * ViewHolder stored as the row's tag, which later calls read back. Item ids equal positions.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.Role;

import java.util.List;

public class TextAdapter extends BaseAdapter {

    private  List<Role> items;
    private  LayoutInflater inflater;

    public TextAdapter(Context context, List<Role> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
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
        // A recycled row always carries a ViewHolder, because every row is tagged right after it
        // is inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.text_view, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.text_view);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Role item = items.get(position);
        holder.textView.setText(item.getRoleName());
        return convertView;
    }

    public class ViewHolder {
        TextView textView;
    }
}
