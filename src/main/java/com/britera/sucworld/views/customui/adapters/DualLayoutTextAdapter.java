/*
 * Shows a list of ClassDetails as one text row each, labelled with the class name. The darkText
 * flag picks both the row layout to inflate and the text-view id to read, so each layout is paired
 * with its own id.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ClassDetails;

import java.util.List;

public class DualLayoutTextAdapter extends BaseAdapter {
    private boolean darkText = false;
    private LayoutInflater inflater;
    private List<ClassDetails> items;

    public DualLayoutTextAdapter(Context context, List<ClassDetails> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }
    public void enableDarkText() { darkText = true; }
    @Override
    public ClassDetails getItem(int position) {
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
        if (convertView == null) {
            // The flag decides the layout only when a row is first inflated; a recycled row keeps
            // the layout it was built with.
            int layout = darkText ? R.layout.custom_text_view : R.layout.text_view;
            convertView = inflater.inflate(layout, parent, false);
        }
        // This reads the same flag as the inflate step, so that the id matches the layout:
        // custom_text_view with dark text, text_view otherwise.
        int layout = darkText ? R.id.custom_text_view : R.id.text_view;
        TextView tv = convertView.findViewById(layout);
        ClassDetails cd = items.get(position);
        tv.setText(cd.getClassName());
        return convertView;
    }
}
