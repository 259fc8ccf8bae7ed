/*
 * Shows a list of PaymentRecord rows, each with a transaction line, an amount, a payment mode and
 * an optional date. The first getView for a fresh row inflates it and caches its four text views
 * in a ViewHolder stored as the view tag. Later calls on recycled rows read the holder back
 * instead of searching again. The date line is hidden when the record has no date string.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.PaymentRecord;

import java.util.List;
import java.util.Locale;

/****************************************************************************
 ******************************** PaymentDetailsAdapter ****************************
 ***************************************************************************
 * Description
 * This is Adapter Class which is extends to BaseAdapter class. This class is mainly used to display the
 * Payments List Items. It will return the view for a specific position in the Payment List.
 * It will create the Views and returns it.
 ***************************************************************************/
public class PaymentDetailsAdapter extends BaseAdapter {
    private List<PaymentRecord> items;
    private LayoutInflater inflater;

    public PaymentDetailsAdapter(Context context, List<PaymentRecord> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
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

/**
 * The convertView parameter itself is reassigned to the newly inflated row, so the same variable
 * is returned in both cases.
 */
public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.payments_list_details_list_items, parent, false);
            holder = new ViewHolder();
            holder.billNo = (TextView) convertView.findViewById(R.id.bill_no_field);
            holder.amount = (TextView) convertView.findViewById(R.id.amount_field);
            holder.paymentMode = (TextView) convertView.findViewById(R.id.payment_mode_field);
            holder.date = (TextView) convertView.findViewById(R.id.date_field);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PaymentRecord payment = items.get(position);

        // The bill number is displayed after the caption "Transaction ID".
        String s = String.format("Transaction ID : %s", payment.getBillNo());
        holder.billNo.setText(s);
        // %d only accepts integral values, so getAmount must return an integer type, or
        // String.format throws an IllegalFormatConversionException when the row is bound.
        s = String.format(Locale.getDefault(), "Amount : %d", payment.getAmount());
        holder.amount.setText(s);

        String dateTime = payment.getDateTime();
        // The text is built before the emptiness check; when the date is empty or null it goes
        // unused and the view is set to GONE, and setting VISIBLE in the other branch undoes that
        // on a recycled row.
        s = String.format(Locale.getDefault(), "Date : %s", dateTime);

        if (!TextUtils.isEmpty(dateTime)) {
            holder.date.setVisibility(View.VISIBLE);
            holder.date.setText(s);
        } else {
            holder.date.setVisibility(View.GONE);
        }
        
        s = String.format("Transaction Mode : %s", payment.getPaymentMode());
        holder.paymentMode.setText(s);
        
        return (convertView);
    }

    public static class ViewHolder {
        TextView billNo;
        TextView amount;
        TextView paymentMode;
        TextView date;
    }
}
