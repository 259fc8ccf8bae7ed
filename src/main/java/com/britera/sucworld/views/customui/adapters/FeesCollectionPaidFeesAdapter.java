/*
 * Lists fee receipts, each row showing the receipt date in day-month-year form via CommonUtils,
 * the receipt number and a total paid.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.models.FeeReceipt;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

public class FeesCollectionPaidFeesAdapter extends RecyclerView.Adapter<FeesCollectionPaidFeesAdapter
        .ViewHolderItem> {
    private List<FeeReceipt> fees;
    private LayoutInflater inflater;

    /**
     * The inflater is built once from the context and reused in onCreateViewHolder.
     */
    public FeesCollectionPaidFeesAdapter(Context context, List<FeeReceipt> fees) {
        this.fees = fees;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return fees.size();
    }

    @Override
    public void onBindViewHolder(ViewHolderItem holder, int position) {
        FeeReceipt fee = fees.get(position);
        String datetime = CommonUtils.formatJsonDateDmy(fee.getDateTime());
        holder.mDateField.setText(datetime);

        holder.mReceiptNoField.setText(String.valueOf(fee.getFeesReceiptNo()));
        // The total is summed over the receipt's own items rather than read from the receipt
        // itself. For example, items paying 500 and 250 show 750. A receipt whose items list is
        // empty skips the loop and shows 0.
        int amount = 0;
        for (FeeReceipt item : fee.getItems()) {
            amount += item.getTotalAmountPaid();
        }
        holder.mAmountField.setText(String.valueOf(amount));
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.fees_collection_paid_fees_items, parent, false);
        return new ViewHolderItem(rootView);
    }

    public class ViewHolderItem extends RecyclerView.ViewHolder {
        @BindView(R.id.date_field)
        TextView mDateField;
        @BindView(R.id.receipt_no_field)
        TextView mReceiptNoField;
        @BindView(R.id.amount_field)
        TextView mAmountField;

        public ViewHolderItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
