/*
 * Shows pending orders read-only, with order id and formatted created date per row. It reuses the
 * same row layout and ids as the accepting adapter but hides the accept button. Rows are inflated
 * once, cached through a holder in the view tag, and rebound by position.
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
import com.britera.sucworld.models.OrderRecord;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

public class PendingOrdersViewAdapter extends BaseAdapter {

    private List<OrderRecord> orders;
    private LayoutInflater inflater;

    public PendingOrdersViewAdapter(Context context, List<OrderRecord> orders) {

        this.orders = orders;
        inflater = LayoutInflater.from(context);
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

        OrderViewHolder holder;

        if (convertView == null) {

            // Shares its layout with PendingOrdersAdapter, so every row still contains an accept
            // button.
            convertView = inflater.inflate(R.layout.fin_dept_pending_orders_list_items, parent, false);

            holder = new OrderViewHolder();
            holder.orderId = convertView.findViewById(R.id.order_id_view);
            holder.orderDate = convertView.findViewById(R.id.order_date_view);
            holder.acceptButton = convertView.findViewById(R.id.accept_btn_view);

            convertView.setTag(holder);

        } else {

            holder = (OrderViewHolder) convertView.getTag();
        }

        // Hidden on every bind, so no reused row can show the button.
        holder.acceptButton.setVisibility(View.GONE);

        OrderRecord order = orders.get(position);

        holder.orderId.setText(order.getOrderId() + "");

        String createDate = order.getCreatedOn();
        // Forced visible each time so a reused row never keeps a hidden date.
        holder.orderDate.setVisibility(View.VISIBLE);
        createDate = CommonUtils.formatJsonDateDmy(createDate);
        // Appending "" makes a null result display as "null" instead of failing.
        holder.orderDate.setText(createDate + "");

        return convertView;
    }

    public class OrderViewHolder {

        TextView orderId;
        TextView orderDate;
        /**
         * Cached only so the bind can hide it.
         */
        Button acceptButton;
    }
}
