/*
 * Lists FeeCollection entries in two columns. The first column is chosen by a display mode fixed
 * at construction, and the second is the school fees collection amount. getView recycles rows
 * through a FeesReportViewHolder stored in the row tag and rewrites both fields on each bind.
 * There is no click handling.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.FeeCollection;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

public class FeesReportAdapter extends BaseAdapter {

    private List<FeeCollection> items;

    private LayoutInflater inflater;

    /**
     * Fixed for the adapter's lifetime, since no setter exists. See the comment in getView for how
     * 0 and other values differ.
     */
    private int displayMode;

    public FeesReportAdapter(Context context, List<FeeCollection> feeCollectionList, int displayMode) {
        inflater = LayoutInflater.from(context);
        this.items = feeCollectionList;
        this.displayMode = displayMode;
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
        return position;
    }

    /**
     * Inflation happens only for a null convertView; otherwise the holder comes back from the row
     * tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeesReportViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fees_collection_reports_list_items,
                    parent, false);

            viewHolder = new FeesReportViewHolder();
            viewHolder.receiptIdView = convertView.findViewById(R.id.fees_report_receipt_id_field);
            viewHolder.receivedAmountView = convertView.findViewById(R.id.fees_report_received_amount_field);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FeesReportViewHolder) convertView.getTag();
        }

        FeeCollection feeCollection = items.get(position);

        /*
        * if displayMode equals zero, display the collection date,
        * else display the receipts value
        * */
        if (displayMode == 0) {
            // CommonUtils.formatJsonDateDmy turns the record's collection date into the displayed
            // text.
            viewHolder.receiptIdView.setText(CommonUtils.formatJsonDateDmy(feeCollection.getCollectionDate()));
        } else {
            // In this mode the same TextView shows the receipts value, converted with
            // String.valueOf.
            viewHolder.receiptIdView.setText(String.valueOf(feeCollection.getReceipts()));
        }

        // String.valueOf converts the amount to text before display, in both modes.
        viewHolder.receivedAmountView.setText(String.valueOf(feeCollection.getSchoolFeesCollection()));
        return convertView;
    }

    static class FeesReportViewHolder {
        TextView receiptIdView;
        TextView receivedAmountView;
    }

}
