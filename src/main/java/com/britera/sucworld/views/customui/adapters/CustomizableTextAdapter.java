/*
 * Lists ExamType names as text rows, using either the plain or the custom text layout. The
 * customLayout flag picks both the layout inflated for new rows and the id looked up in every row.
 * enableCustomLayout should therefore be called before the first row is created, so each row is
 * inflated and bound under the same setting.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ExamType;

import java.util.ArrayList;

public class CustomizableTextAdapter extends BaseAdapter {

    private ArrayList<ExamType> items;
    private LayoutInflater inflater;
    private boolean customLayout = false;

    public CustomizableTextAdapter(Context context, ArrayList<ExamType> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    public void enableCustomLayout() {
        this.customLayout = true;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // Only a null convert view leads to inflation. Recycled views keep the layout chosen
            // when they were created.
            view = customLayout ? inflater.inflate(R.layout.custom_text_view, viewGroup, false)
                                : inflater.inflate(R.layout.text_view, viewGroup, false);
        }
        // The id must match the layout chosen above, which is why the same flag picks both.
        TextView textView = view.findViewById(customLayout ? R.id.custom_text_view : R.id.text_view);
        textView.setText(items.get(i).getExamTypeName());
        return view;
    }
}
