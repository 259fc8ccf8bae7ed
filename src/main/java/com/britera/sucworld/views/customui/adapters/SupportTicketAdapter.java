/*
 * Lists SupportTicket entries by ticket number and status. getView inflates a row only when the
 * list offers none to reuse, and keeps the row's two text views in a ViewHolder set as its tag. On
 * each call it reads the ticket at the position and writes both strings into the holder's views.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.SupportTicket;

import java.util.ArrayList;

/****************************************************************************
 *************************** SupportTicketAdapter ****************************
 ***************************************************************************
 * Description
 * This is Adapter Class which is extends to BaseAdapter class. This class is mainly used to display the
 * SupportTicket List Items. It will return the view for a specific position in the SupportTicket List.
 * It will create the Views and returns it.
 ***************************************************************************/
public class SupportTicketAdapter extends BaseAdapter {
    /**
     * Held by reference and read on every getCount and getView, so the caller must call
     * notifyDataSetChanged after changing it.
     */
    private ArrayList<SupportTicket> tickets;
    private LayoutInflater inflater;

    public SupportTicketAdapter(Context context, ArrayList<SupportTicket> tickets) {
        this.inflater = LayoutInflater.from(context);
        this.tickets = tickets;
    }

    public int getCount() {
        return tickets.size();
    }

    @Override
    public Object getItem(int position) {
        return tickets.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids move when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        View returnView;

        if (convertView == null) {
            holder = new ViewHolder();
            returnView = inflater.inflate(R.layout.support_ticket_list_items, viewGroup, false);
            holder.ticketNo = (TextView) returnView.findViewById(R.id.ticket_no_field);
            holder.ticketStatus = (TextView) returnView.findViewById(R.id.ticket_status_field);
            returnView.setTag(holder);
        } else {
            returnView = convertView;
            holder = (ViewHolder) returnView.getTag();
        }

        SupportTicket ticket = tickets.get(position);

        // Both fields are written on every bind, so a recycled row never shows another ticket's
        // number or status.
        holder.ticketNo.setText(ticket.getTicketNo());
        holder.ticketStatus.setText(ticket.getStatus());


        return (returnView);
    }

    static class ViewHolder {
        TextView ticketNo;
        TextView ticketStatus;
    }
}
