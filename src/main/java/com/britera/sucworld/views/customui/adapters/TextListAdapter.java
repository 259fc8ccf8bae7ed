/*
 * Lists StaffProfile names as plain text rows in an AdapterView. getView inflates a row only when
 * none is offered for reuse and keeps its TextView in a holder stored as the view's tag. On every
 * call it writes the name of the profile at that position.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.StaffProfile;

import java.util.List;

public class TextListAdapter extends BaseAdapter {

    private List<StaffProfile> items;
    private LayoutInflater inflater;

    public TextListAdapter(Context context, List<StaffProfile> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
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

    /**
     * Kept in the row's tag so recycled rows skip findViewById.
     */
    public static class TextListViewHolder {
        TextView    textView;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextListViewHolder viewHolder;
        if (view == null) {
            viewHolder = new TextListViewHolder();
            view = inflater.inflate(R.layout.text_view, viewGroup, false);
            viewHolder.textView = view.findViewById(R.id.text_view);
            view.setTag(viewHolder);
        } else {
            // The cast holds because every view this adapter inflates gets a TextListViewHolder
            // tag before it is returned.
            viewHolder = (TextListViewHolder) view.getTag();
        }
        StaffProfile item = items.get(i);
        viewHolder.textView.setText(item.getName());
        return view;
    }
}
