/*
 * Displays BillRecord entries as rows of invoice number, amount and approval status, caching the
 * four row views in a ViewHolder tagged on each newly inflated row. The transaction number view is
 * hidden once at inflation and getView never sets it, so it stays hidden in recycled rows too.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.BillRecord;

import java.util.List;

/****************************************************************************
*************************** SaPaymentDetailsAdapter ****************************
***************************************************************************
* Description
* This is Adapter Class which is extends to BaseAdapter class. This class is mainly used to display the
* sa Paid Details List. It will return the view for a specific position in the sa Paid Details List.
* It will create the Views and returns it.
***************************************************************************/
public class SaPaymentDetailsAdapter extends BaseAdapter {
    private List<BillRecord> items;
    private LayoutInflater inflater;

    public SaPaymentDetailsAdapter(Context context, List<BillRecord> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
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
        ViewHolder holder;

        // Only a null convertView leads to inflation; a recycled row already carries its holder as
        // the tag.
        if (convertView == null) {
        convertView = inflater.inflate(R.layout.sa_payment_details_list_items, parent, false);

        holder = new ViewHolder();
        holder.billNo = (TextView) convertView.findViewById(R.id.bill_no_field);
        holder.amountPaid = (TextView) convertView.findViewById(R.id.amount_paid_field);
        holder.paymentMode = (TextView) convertView.findViewById(R.id.payment_mode_field);
        holder.transactionNo = (TextView) convertView.findViewById(R.id.transaction_no_field);
        holder.transactionNo.setVisibility(View.GONE);

        convertView.setTag(holder);
        } else {
        holder = (ViewHolder) convertView.getTag();
        }

        BillRecord pr = items.get(position);
        // Captions are joined with +, so a null bill number or amount prints as "null".
        holder.billNo.setText("Invoice No : "+pr.getBillNo());
        holder.amountPaid.setText("Amount : "+pr.getAmount());
        // The view named for payment mode receives the approval status string.
        holder.paymentMode.setText(pr.getApprovalStatus());


        return (convertView);
        }

/**
 * Static, so a holder keeps no reference to the adapter; one is created per inflated row.
 */
static class ViewHolder {
    TextView billNo;
    TextView amountPaid;
    TextView paymentMode;
    TextView transactionNo;
}
}
