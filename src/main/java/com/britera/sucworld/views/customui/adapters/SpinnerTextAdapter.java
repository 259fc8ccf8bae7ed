/*
 * Feeds District names to a spinner-style AdapterView, one text row per district, built from the
 * spinner text layout.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.District;

import java.util.List;

public class SpinnerTextAdapter extends BaseAdapter {

    private List<District> items;
    private LayoutInflater inflater;

    public SpinnerTextAdapter(Context context, List<District> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The return type is narrowed to District, so callers get the selected district without a
     * cast.
     */
    @Override
    public District getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Inflated only when no view is offered for reuse. Recycled rows just have their text
            // replaced.
            view = inflater.inflate(R.layout.spinner_text_view, viewGroup, false);
        }
        TextView textView = view.findViewById(R.id.spinner_text_view);

        District item = items.get(i);
        textView.setText(item.getDistrict());
        return view;
    }
}
