/*
 * Shows a list of mixed items as single text rows in an AdapterView, with one text colour shared
 * by all rows. getView reuses the convert view when one is offered and writes a label derived from
 * the item's runtime type. It then colours the text black or the accent colour, depending on a
 * flag that enableHighlight turns on and nothing here turns off.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.IdNamePair;

import java.util.List;

public class ColoredTextAdapter extends BaseAdapter {

    /**
     * Elements are expected to be IdNamePair, Integer or String. An element of any other type
     * leaves the TextView's text unchanged.
     */
    private List<Object> items;
    private LayoutInflater inflater;
    private int normalColor, highlightColor;
    private boolean highlighted = false;

    public ColoredTextAdapter(Context context, List<Object> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        // Both colours are resolved once here, so getView does no resource lookup per row.
        this.normalColor = ContextCompat.getColor(context, R.color.black);
        this.highlightColor = ContextCompat.getColor(context, R.color.colorAccent);
    }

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
            view = inflater.inflate(R.layout.text_view, viewGroup, false);
        }
        TextView textView = view.findViewById(R.id.text_view);
        Object item = items.get(i);
        if (item instanceof IdNamePair) {
            String name = ((IdNamePair) item).getName();
            textView.setText(name);
        } else if (item instanceof Integer) {
            // An Integer such as 7 is unboxed and shown as "7".
            String name = String.valueOf((int) ((Integer) item));
            textView.setText(name);
        } else if (item instanceof String) {
            String name = ((String) item);
            textView.setText(name);
        }
        // The flag applies to every row. Rows already drawn before enableHighlight keep their old
        // colour until getView is called for them again.
        int textColor = highlighted ? highlightColor : normalColor;
        textView.setTextColor(textColor);
        return view;
    }
}
