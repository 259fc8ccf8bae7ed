/*
 * Lists TicketRecord tasks with a title, department, issuer, formatted dates and a status button,
 * and reports taps through a LoadListener. There is no holder, so each call looks up the row's six
 * views with findViewById. Both the row and the status button are tagged with the current
 * position, so the click handlers find the record at click time. Tapping the row sends a
 * NamedValue keyed "Completed" with the whole record, and tapping a status of "1" sends one keyed
 * "update" with the ticket id. setListener must be called before either tap, because both handlers
 * call the listener without a null check.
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

/****************************************************************************
 ***************************** TaskManagementAdapter *****************************
 ***************************************************************************
 * Description
 * This is Adapter Class which is extends to BaseAdapter class. This class is mainly used to display the
 * Tasks List Items. It will return the view for a specific position in the Tasks List.
 * It will create the Views and returns it.
 ***************************************************************************/
public class TaskManagementAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<TicketRecord> items;
    private LayoutInflater inflater;
    /**
     * Set only through setListener; the constructor leaves it null.
     */
    private LoadListener listener;

    public TaskManagementAdapter(Context context, ArrayList<TicketRecord> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View returnView = convertView;

        if (returnView == null) {
            returnView = inflater.inflate(R.layout.my_task_management_list_items, parent, false);
        }

        // The row's click handler reads this position from the tag, so it must be set on every
        // bind, including recycled rows.
        returnView.setTag(position);

        final TextView title = (TextView) returnView.findViewById(R.id.my_task_title_field);
        final TextView department = (TextView) returnView.findViewById(R.id.department_name_field);
        // The view is cast to Button but stored as a TextView, which is all the code needs for
        // text, color and clicks.
        final TextView statusView = (Button) returnView.findViewById(R.id.status_field);
        final TextView deadLine = (TextView) returnView.findViewById(R.id.dead_line_field);
        final TextView issuedBy = (TextView) returnView.findViewById(R.id.issued_by_field);
        final TextView date = (TextView) returnView.findViewById(R.id.date_field);

        TicketRecord table_content = items.get(position);

//       Date values being set
        date.setText(CommonUtils.parseMdyToDmy(table_content.getOwnerDateTime()));
        deadLine.setText(CommonUtils.formatTimestampDmyDateTime24h(table_content.getDeadLine()));
        title.setText(table_content.getTitle());
        // Concatenating with an empty string prints a null issuer or department as "null".
        issuedBy.setText("" + table_content.getSlaveName());
        department.setText("" + table_content.getSlaveDepartment());

        // Final so the anonymous click listener below can capture it; the listener compares this
        // captured value, while the ticket id is fetched from the position in the button's tag.
        final String status = table_content.getStatus();
        statusView.setTag(position);

        // Status "0" shows Pending in red, "1" shows Update in orange (#FF8C00), and any other
        // non-empty value shows Completed in green. An empty or null status clears the button's
        // text and click handler.
        if (!TextUtils.isEmpty(status)) {
            int color;

            if (status.equalsIgnoreCase("0")) {
                statusView.setText("Pending");
                color = Color.RED;
            } else if (status.equalsIgnoreCase("1")) {
                statusView.setText("Update");
                color = Color.parseColor("#FF8C00");
            } else {
                statusView.setText("Completed");
                color = Color.GREEN;
            }

            statusView.setTextColor(color);
            statusView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (status.equalsIgnoreCase("1")) {
                        NamedValue nv = new NamedValue();
                        nv.setKey("update");
                        int pos = (Integer) statusView.getTag();
                        nv.setValue(items.get(pos).getTicketId());
                        listener.onResult(nv);
                    }
                }
            });
        } else {
            statusView.setText("");
            statusView.setOnClickListener(null);
        }
        // A new listener is attached on each bind, replacing the one a recycled row had before.
        returnView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This local position shadows the getView parameter and is read from the tag, so
                // the record matches the row's latest bind.
                int position = (Integer) v.getTag();
                TicketRecord record = items.get(position);

                NamedValue nv = new NamedValue();
                nv.setKey("Completed");
                nv.setValue(record);
                listener.onResult(nv);
            }
        });

        return returnView;
    }

}
