/*
 * Fills one list row per BillRecord with the organisation name and code, invoice number, formatted
 * date, amount, approval status and transaction id. Rows are reused when the list passes back a
 * convertView. There is no holder, so every call looks up all seven text views again with
 * findViewById before setting their text.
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
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

/****************************************************************************
 ******************************** PaymentApprovalAdapter ****************************
 ***************************************************************************
 * Description
 * This is Adapter Class which is extends to BaseAdapter class. This class is mainly used to display the
 * Payments List Items. It will return the view for a specific position in the Payment List.
 * It will create the Views and returns it.
 ***************************************************************************/
public class PaymentApprovalAdapter extends BaseAdapter {
    /**
     * The list is held by reference, so the adapter shows whatever the caller's list contains the
     * next time the view asks; changes need notifyDataSetChanged to redraw.
     */
    private List<BillRecord> items;
    private LayoutInflater inflater;

    public PaymentApprovalAdapter(Context context, List<BillRecord> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return items.size();
    }

public Object getItem(int position) {
        return items.get(position);
        }

/**
 * The position doubles as the row id, so ids shift when items are inserted or removed.
 */
public long getItemId(int position) {
        return position;
        }

public View getView(int position, View convertView, ViewGroup parent) {
    View returnView = convertView;

        // A null convertView means no row is available to reuse, so a new one is inflated;
        // otherwise the recycled row is rebound below.
        if (returnView == null) {
            returnView = inflater.inflate(R.layout.payment_approvals_list_items, parent, false);
        }

    TextView organizationName = (TextView) returnView.findViewById(R.id.organization_name_field);
    TextView payInvoice = (TextView) returnView.findViewById(R.id.payment_invoice_field);
    TextView payOnDate = (TextView) returnView.findViewById(R.id.payment_on_date_field);
    TextView payAmount = (TextView) returnView.findViewById(R.id.payment_amount_field);
    TextView payStatus = (TextView) returnView.findViewById(R.id.payment_status_field);
    TextView orgCode = (TextView) returnView.findViewById(R.id.organization_code_field);
    TextView transactionId = (TextView) returnView.findViewById(R.id.transaction_id_field);

        BillRecord pr = items.get(position);
        organizationName.setText(pr.getOpName());
        // Each labelled field puts a fixed caption before the value, so a null value shows as the
        // word "null" after the caption.
        orgCode.setText("Organization Code : "+pr.getOpCode());
        payInvoice.setText("InVoice No : "+pr.getBillNo());
        // The raw date-time goes through CommonUtils.formatTimestampDmyDateTime24h before it is shown.
        payOnDate.setText("Date : " + CommonUtils.formatTimestampDmyDateTime24h(pr.getDateTime()));
        payAmount.setText("Amount : "+pr.getAmount());
        payStatus.setText(pr.getApprovalStatus());
        transactionId.setText("Transaction ID : "+pr.getTransactionId());

        return returnView;
        }
        }
