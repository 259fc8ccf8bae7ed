/*
 * Lists FeePayment rows per class with total, collected, concession and outstanding amounts. A tap
 * on a class name reports that class's id to a LoadListener. getView recycles rows through a
 * FeesViewHolder in the row tag, fills four fields from the record, and derives the outstanding
 * amount from three of them. The class id is stored in the class name view's tag and read back by
 * the click handler, so setListener must be called before a class name is tapped.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.FeePayment;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

public class FeesDetailsAdapter extends BaseAdapter {

    private List<FeePayment> items;

    private LayoutInflater inflater;

    /**
     * Receives the class id String on a class name tap; it is null until setListener is called.
     */
    private LoadListener listener;

    public FeesDetailsAdapter(Context context, List<FeePayment> feePaymentList) {
        this.items = feePaymentList;
        inflater = LayoutInflater.from(context);
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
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
     * Reused rows skip inflation, and all five fields are rewritten on every bind so no value from
     * an earlier row survives.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeesViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fees_details_list_items, parent, false);

            viewHolder = new FeesViewHolder();

            viewHolder.classNameView = convertView.findViewById(R.id.class_name_field);
            viewHolder.totalFeesView = convertView.findViewById(R.id.total_fees_amount_field);
            viewHolder.feesCollectedView = convertView.findViewById(R.id.fees_collected_field);
            viewHolder.feesToBeCollectedView = convertView.findViewById(R.id.fees_to_be_collected_field);
            viewHolder.concessionView = convertView.findViewById(R.id.concession_amount_field);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FeesViewHolder) convertView.getTag();
        }

        FeePayment fees = items.get(position);

        // making a underlined string
        String className = "<u>" + fees.getClassName() + "</u>";

        // class id handed to the listener on click
        viewHolder.classNameView.setTag(fees.getClassId());

        // The name, already wrapped in u tags, is the input handed to CommonUtils.underlinedHtml.
        viewHolder.classNameView.setText(CommonUtils.underlinedHtml(className));
        viewHolder.totalFeesView.setText(fees.getTotalAmount() + "");
        viewHolder.feesCollectedView.setText(fees.getPayedAmount() + "");
        viewHolder.concessionView.setText(fees.getDiscountAmount() + "");

        // The settled amount is payment plus discount, each parsed with
        // CommonUtils.parseIntOrZero.
        int payedAmount = CommonUtils.parseIntOrZero(fees.getPayedAmount()) +
                CommonUtils.parseIntOrZero(fees.getDiscountAmount());

        // calculating fees to be collected
        int feesToBeCollected = CommonUtils.parseIntOrZero(fees.getTotalAmount()) - payedAmount;

        // For example, total "5000", paid "3000" and discount "500" give 5000 − 3500 = 1500. No
        // lower bound is applied, so payments above the total show a negative figure.
        viewHolder.feesToBeCollectedView.setText(feesToBeCollected + "");

        // The handler is replaced on each bind and reads the id from the tag, so a recycled row
        // reports the class it currently shows.
        viewHolder.classNameView.setOnClickListener(view -> {
            String classId = (String) view.getTag();
            listener.onResult(classId);
        });

        return convertView;
    }


    /**
     * Caches the five TextViews of one row.
     */
    static class FeesViewHolder {
        TextView classNameView;
        TextView totalFeesView;
        TextView feesCollectedView;
        TextView concessionView;
        TextView feesToBeCollectedView;
    }

}
