/*
 * Backs a grid with a list of marks of any element type. It reuses recycled cells and writes each
 * mark's string form into the cell's text field. The position serves as the item id, so an id
 * follows the slot rather than the mark.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;

import java.util.List;

/**
 * Grid of marks to pick from. Each value shows as its number; 10000, the value the app stores for
 * an absent student, shows as "A".
 */
public class MarksAdapter extends BaseAdapter {

    static final int ABSENT = 10000;

    private final List<?> marks;
    private final LayoutInflater inflater;

    public MarksAdapter(Context context, List<?> marks) {
        this.marks = marks;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return marks.size();
    }

    @Override
    public Object getItem(int position) {
        return marks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A cell is inflated only when no recycled one is offered; a recycled cell is overwritten
        // with this position's mark.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.marks_grid_items, parent, false);
        }
        TextView markView = convertView.findViewById(R.id.mark_field);
        Object mark = marks.get(position);
        // Integer.equals matches only an Integer 10000, so the same number held as a String or a
        // Long shows as its digits.
        markView.setText(Integer.valueOf(ABSENT).equals(mark) ? "A" : String.valueOf(mark));
        return convertView;
    }
}
