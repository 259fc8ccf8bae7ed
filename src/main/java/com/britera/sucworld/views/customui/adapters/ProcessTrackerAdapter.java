/*
 * Lists ActivityInfo entries with a name and a coloured status. The status is compared, ignoring
 * case, with the completed and processing string resources. A completed status is green, a
 * processing status is yellow, and any other status is red. No holder is cached, so the two views
 * are looked up on every bind.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ActivityInfo;

import java.util.List;

public class ProcessTrackerAdapter extends BaseAdapter {

    private List<ActivityInfo> activities;
    private LayoutInflater inflater;
    /**
     * Kept so each bind can read the completed and processing strings from resources.
     */
    private Context context;

    public ProcessTrackerAdapter(Context context, List<ActivityInfo> activities) {

        this.context = context;
        this.activities = activities;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        return activities.size();
    }

    @Override
    public Object getItem(int position) {

        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row skips inflation but still runs the two lookups below.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.sa_process_tracker_list_items, parent, false);
        }

        TextView activityNameView = convertView.findViewById(R.id.activity_name_field);
        TextView activityStatusView = convertView.findViewById(R.id.activity_status_field);

        ActivityInfo activity = activities.get(position);
        activityNameView.setText(activity.getActivityName());

        int statusColor;
        // Any casing of the completed string matches; getActivityStatus must be non-null here.
        if (activity.getActivityStatus().equalsIgnoreCase(context.getString(R.string.completed))) {

            statusColor = Color.GREEN;

        } else if (activity.getActivityStatus().equalsIgnoreCase(context.getString(R.string.processing))) {

            statusColor = Color.YELLOW;

        } else {

            // Every other status, including an empty one, falls through to red.
            statusColor = Color.RED;
        }

        // Colour is set on every bind so a reused row never keeps an earlier colour.
        activityStatusView.setTextColor(statusColor);
        activityStatusView.setText(activity.getActivityStatus());

        return convertView;
    }
}
