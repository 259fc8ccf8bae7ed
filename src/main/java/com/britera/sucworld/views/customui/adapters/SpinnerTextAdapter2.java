/*
 * Backs a spinner that lists states by name, one StateInfo per spinner_text_view row.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.StateInfo;

import java.util.List;

public class SpinnerTextAdapter2 extends BaseAdapter {

    private LayoutInflater inflater;
    private List<StateInfo> items;

    public SpinnerTextAdapter2(Context context, List<StateInfo> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public StateInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when none is recycled; because no holder is kept, the text view
        // is looked up again on every call.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_text_view, parent, false);
        }
        TextView tv = convertView.findViewById(R.id.spinner_text_view);
        tv.setText(items.get(position).getStateName());
        return convertView;
    }
}
