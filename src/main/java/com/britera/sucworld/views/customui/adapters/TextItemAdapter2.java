/*
 * Backs a list of examinations, one ExaminationDetails per row, showing each examination's name in
 * a custom_text_view row.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ExaminationDetails;

import java.util.List;

public class TextItemAdapter2 extends BaseAdapter {
    private List<ExaminationDetails> items;
    private LayoutInflater inflater;

    public TextItemAdapter2(Context context, List<ExaminationDetails> items) {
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
    public long getItemId(int i) {
        // The row id is just the position in the list.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A row is inflated only when none is recycled; because there is no holder, the text view
        // is found again on every call.
        if(view == null) {
            view = inflater.inflate(R.layout.custom_text_view, viewGroup, false);
        }
        TextView tv = view.findViewById(R.id.custom_text_view);

        ExaminationDetails ed = items.get(i);
        tv.setText(ed.getExaminationName());

        return view;
    }
}
