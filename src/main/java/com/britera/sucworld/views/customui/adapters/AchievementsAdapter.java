/*
 * Feeds an adapter-backed list with one row per Reply, showing its aid, description and sender in
 * the three text fields of the achievements row layout. The list passed to the constructor is kept
 * by reference, so the count, the item lookup and each row all read that same list, and an item id
 * is simply its position.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.Reply;

import java.util.List;

public class AchievementsAdapter extends BaseAdapter {

    private List<Reply> items;
    private LayoutInflater inflater;


    public AchievementsAdapter(Context context, List<Reply> items) {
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
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A convertView handed back by the widget is reused, but the three fields are looked up
        // again on every call because no holder is cached in the row's tag.
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.achievements_list_items, parent, false);
        }else{
            view = convertView;
        }
        TextView nameView = view.findViewById(R.id.achievement_name_field);
        TextView detailsView =  view.findViewById(R.id.achievement_details_field);
        TextView addedByView = view.findViewById(R.id.added_by_field);

        Reply item = items.get(position);
        nameView.setText(item.getAid());
        detailsView.setText(item.getDescription());
        addedByView.setText(item.getSender());
        return view;
    }
}
