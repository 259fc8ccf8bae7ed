/*
 * Shows a list of Integers as one text row each. A holder cached in the recycled row's tag spares
 * a repeated view lookup on every bind.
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

public class IntegerListAdapter extends BaseAdapter {

    /**
     * Kept by reference and must be non-null, since getCount and getView read it without a check.
     */
    private List<Integer> numbers;
    private LayoutInflater inflater;

    public IntegerListAdapter(Context context, List<Integer> numbers) {

        this.numbers = numbers;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        return numbers.size();
    }

    @Override
    public Object getItem(int position) {

        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        IntegerHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.custom_text_view, parent, false);

            holder = new IntegerHolder();
            holder.text = convertView.findViewById(R.id.custom_text_view);

            convertView.setTag(holder);

        } else {

            holder = (IntegerHolder) convertView.getTag();
        }

        Integer number = numbers.get(position);
        // Concatenation turns the value into text, so 42 shows "42" and a null entry shows "null";
        // a bare int would be read as a resource id.
        holder.text.setText(number + "");

        return convertView;
    }

    /**
     * Non-static inner class, so each holder keeps a reference to this adapter.
     */
    public class IntegerHolder {

        TextView text;
    }
}
