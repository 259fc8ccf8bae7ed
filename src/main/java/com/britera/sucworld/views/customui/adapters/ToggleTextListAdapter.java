/*
 * Lists FeesModule names as text rows, using the plain text layout until enableHighlight switches
 * to the custom text layout. The same flag picks both the layout and the id looked up in each row,
 * so both must agree for every row.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.FeesModule;

import java.util.List;

public class ToggleTextListAdapter extends BaseAdapter {

    private List<FeesModule> items;
    private LayoutInflater inflater;
    private boolean highlighted = false;

    public ToggleTextListAdapter(Context context, List<FeesModule> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    /**
     * The flag should be set before the first row is inflated. Otherwise a recycled plain row
     * would be searched for the custom id.
     */
    public void enableHighlight() {
        this.highlighted = true;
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
            view = highlighted ? inflater.inflate(R.layout.custom_text_view, viewGroup, false)
                               : inflater.inflate(R.layout.text_view, viewGroup, false);
        }
        // The id follows the same flag as the layout. For example, with highlighted true the row
        // is custom_text_view and the text is found at R.id.custom_text_view.
        TextView textView = view.findViewById(highlighted ? R.id.custom_text_view : R.id.text_view);
        textView.setText(items.get(i).getModuleName());
        return view;
    }
}
