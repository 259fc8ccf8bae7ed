/*
 * Lists TicketRecord tasks with dates, title, issuer, department and a coloured status button, and
 * reports taps through a LoadListener as NamedValue events. Each row and its status button carry
 * the row position as a tag, which the click handlers read back to find the ticket. Tapping a
 * status button whose status is "1" sends key "update" with the ticket id. Tapping elsewhere on
 * the row sends key "Completed" with the whole TicketRecord. Both handlers call the listener, so
 * setListener should be called before rows can be tapped.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.TicketRecord;
import com.britera.sucworld.utils.CommonUtils;

import java.util.ArrayList;

public class TaskListAdapter extends BaseAdapter {

    private ArrayList<TicketRecord> items;
    private LayoutInflater inflater;
    private LoadListener listener;

    public TaskListAdapter(Context context, ArrayList<TicketRecord> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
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
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // Child views are looked up on every bind rather than cached in a holder.
        if (view == null) {
            view = inflater.inflate(R.layout.my_task_management_list_items, viewGroup, false);
        }
        // Rewritten on every bind so a recycled row reports the position it currently shows, not
        // the one it was inflated for.
        view.setTag (i);
        TextView titleView = view.findViewById(R.id.my_task_title_field);
        TextView departmentView = view.findViewById(R.id.department_name_field);
        final Button statusButton = view.findViewById(R.id.status_field);
        TextView deadLineView = view.findViewById(R.id.dead_line_field);
        TextView issuedByView = view.findViewById(R.id.issued_by_field);
        TextView dateView = view.findViewById(R.id.date_field);

        final TicketRecord taskDetail = items.get(i);

        // Two different formatters are used. The owner date is converted from month-day-year to
        // day-month-year text, while the deadline is formatted as a 24-hour day-month-year
        // timestamp.
        dateView.setText(CommonUtils.parseMdyToDmy(taskDetail.getOwnerDateTime()));
        deadLineView.setText(CommonUtils.formatTimestampDmyDateTime24h(taskDetail.getDeadLine()));
        titleView.setText(taskDetail.getTitle());
        // Appending "" turns the values into Strings for setText.
        issuedByView.setText(taskDetail.getOwnerName() + "");
        departmentView.setText(taskDetail.getOwnerDepartment() + "");
        final String status = taskDetail.getStatus();

        // Paired with the row tag: the status handler reads this tag instead of the captured i.
        statusButton.setTag(i);
        // An empty or null status clears the text and click listener, so a recycled view keeps
        // nothing from the row it showed before.
        if (!TextUtils.isEmpty(status)) {
            int color;
            // "0" is shown as Pending in red and "1" as Update in the parsed colour. Any other
            // non-empty value, for example "2", is shown as Completed in green.
            if (status.equalsIgnoreCase("0")) {
                statusButton.setText("Pending");
                color = Color.RED;
            } else if (status.equalsIgnoreCase("1")) {
                statusButton.setText("Update");
                color = Color.parseColor("#FF8C00");
            } else {
                statusButton.setText("Completed");
                color = Color.GREEN;
            }
            statusButton.setTextColor(color);

            // The handler captures the status from this bind. A recycled row gets a new handler,
            // so a tap acts on the status currently shown.
            statusButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only status "1" reacts to a tap. Pending and Completed buttons hold a
                    // listener that does nothing.
                    if (status.equalsIgnoreCase("1")) {
                        NamedValue namedValue = new NamedValue();
                        namedValue.setKey("update");
                        int position = (int) statusButton.getTag();
                        namedValue.setValue(items.get(position).getTicketId());
                        listener.onResult(namedValue);
                    }
                }
            });
        } else {
            statusButton.setText("");
            statusButton.setOnClickListener(null);
        }
        // Replaced on every bind, like the status listener.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = (int) view.getTag();
                // Ignores a tag that points past the current list. For example, a tag of 5 after
                // the list has shrunk to 3 items sends nothing.
                if (items.size() > position) {
                    TicketRecord ticketRecord = items.get(position);
                    NamedValue namedValue = new NamedValue();
                    namedValue.setKey("Completed");
                    namedValue.setValue(ticketRecord);
                    listener.onResult(namedValue);
                }
            }
        });
        return view;
    }
}
