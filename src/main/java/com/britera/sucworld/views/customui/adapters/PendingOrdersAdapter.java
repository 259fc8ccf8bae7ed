/*
 * Lists OrderRecord entries with order id, created date and an accept button. Each bind stores the
 * row position in the button's tag. On click the listener reads that position, wraps the order
 * found there in a NamedValue keyed "update", and passes it to the LoadListener set through
 * setCallback. The order is looked up at click time, so it comes from the current list at the
 * position stored by the last bind.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.OrderRecord;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

public class PendingOrdersAdapter extends BaseAdapter {

    private List<OrderRecord> orders;
    private LayoutInflater inflater;
    /**
     * Must be set through setCallback before any accept click, since onClick calls it directly.
     */
    private LoadListener listener;

    public PendingOrdersAdapter(Context context, List<OrderRecord> orders) {

        this.orders = orders;
        inflater = LayoutInflater.from(context);
    }

    public void setCallback(LoadListener l) {

        listener = l;
    }

    @Override
    public int getCount() {

        return orders.size();
    }

    @Override
    public Object getItem(int position) {

        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        OrderHolder holder;

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.fin_dept_pending_orders_list_items, parent, false);

            holder = new OrderHolder();
            holder.orderId = convertView.findViewById(R.id.order_id_view);
            holder.orderDate = convertView.findViewById(R.id.order_date_view);
            holder.acceptButton = convertView.findViewById(R.id.accept_btn_view);

            convertView.setTag(holder);

        } else {

            holder = (OrderHolder) convertView.getTag();
        }

        OrderRecord order = orders.get(position);

        // Appending "" turns the id into text rather than a resource id.
        holder.orderId.setText(order.getOrderId() + "");

        String createDate = order.getCreatedOn();
        // Made visible on every bind so a reused row always shows its date.
        holder.orderDate.setVisibility(View.VISIBLE);
        createDate = CommonUtils.formatJsonDateDmy(createDate);
        holder.orderDate.setText(createDate + "");

        // E.g. a row bound at position 3 stores 3, and a click then sends orders.get(3).
        holder.acceptButton.setTag(position);
        holder.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NamedValue namedValue = new NamedValue();
                namedValue.setKey("update");
                // Unboxes the Integer that the bind above always stores.
                int pos = (int) v.getTag();
                namedValue.setValue(orders.get(pos));
                // The receiver gets the key "update" together with the whole OrderRecord as the
                // value.
                listener.onResult(namedValue);
            }
        });

        return convertView;
    }

    public class OrderHolder {

        TextView orderId;
        TextView orderDate;
        Button acceptButton;
    }
}
