/*
 * Renders a list of LeaveRequest records as rows of three labelled text lines: description, from
 * date and to date. The caller hands over the list and context once. The list view then calls
 * getCount and getView, and getView inflates a row only when no recycled view is passed in,
 * keeping the row's three text views in a holder stored in the view's tag.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.LeaveRequest;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

public class EventListAdapter extends BaseAdapter {
    private List<LeaveRequest> items;
    private LayoutInflater li;

    public EventListAdapter(Context context, List<LeaveRequest> val) {
        super();
        this.items = val;
        li = LayoutInflater.from(context);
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
        // Ids are just positions, so an id changes when items are inserted or reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        EventViewHolder holder;
        if (view == null) {
            view = li.inflate(R.layout.events_list_items, parent, false);
            holder = new EventViewHolder();
            holder.eventDescField = view.findViewById(R.id.event_desc_field);
            holder.fromDateField = view.findViewById(R.id.from_date_field);
            holder.toDateField = view.findViewById(R.id.to_date_field);
            view.setTag(holder);
        } else {
            // A recycled row already carries its holder, so its text views are not looked up
            // again.
            holder = (EventViewHolder) view.getTag();
        }

        LeaveRequest item = items.get(position);

        // Every text is rewritten on each call, so a recycled row never keeps the values of the
        // item it showed before. The dates go through CommonUtils.formatJsonDateDmy before the
        // label is put in front.
        String eventDesc = "Event Name : " + item.getDescription();
        String fromDate = "From Date : " + CommonUtils.formatJsonDateDmy(item.getFromDate());
        String toDate = "To Date : " + CommonUtils.formatJsonDateDmy(item.getToDate());
        holder.eventDescField.setText(eventDesc);
        holder.fromDateField.setText(fromDate);
        holder.toDateField.setText(toDate);

        return view;
    }

    static class EventViewHolder {
        TextView eventDescField;
        TextView fromDateField;
        TextView toDateField;
    }
}
