/*
 * Shows one fee summary row per FeeReceipt: student name, total fees, amount paid, concession and
 * amount still to collect. getView inflates a row only when no view is offered for reuse and
 * caches its five TextViews in a holder kept as the view's tag. It rebinds all five on every call.
 * The outstanding amount is the only derived value: total minus paid minus concession, computed
 * from the amounts parsed as ints.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.FeeReceipt;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

public class FeesReportAdapter2 extends BaseAdapter {

    private List<FeeReceipt> items;
    private LayoutInflater inflater;

    public FeesReportAdapter2(Context context, List<FeeReceipt> items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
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
    public long getItemId(int position) {
        return position;
    }

    /**
     * Held in the row's tag so findViewById runs once per inflated row, not on every bind.
     */
    static class FeesReportViewHolder {
        TextView                    studentName, totalFees, feesCollected, feesToBeCollected, concessionAmount;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FeesReportViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.sa_fees_class_students_wise_reports_list_items_view, viewGroup, false);
            viewHolder = new FeesReportViewHolder();
            viewHolder.studentName = (TextView) view.findViewById(R.id.student_name_field);
            viewHolder.totalFees = (TextView) view.findViewById(R.id.total_fees_amount_field);
            viewHolder.feesCollected = (TextView) view.findViewById(R.id.fees_collected_field);
            viewHolder.feesToBeCollected = (TextView) view.findViewById(R.id.fees_to_be_collected_field);
            viewHolder.concessionAmount = (TextView) view.findViewById(R.id.concession_amount_field);
            view.setTag(viewHolder);
        } else {
            viewHolder = (FeesReportViewHolder) view.getTag();
        }

        FeeReceipt report = items.get(i);
        viewHolder.studentName.setText(report.getStudentName());
        // Total and paid are shown as the receipt gives them. Appending "" turns each value into a
        // String for setText.
        viewHolder.totalFees.setText(report.getTotalAmount() + "");
        viewHolder.feesCollected.setText(report.getPayedAmount() + "");

        // Example: with total "5000", paid "3000" and concession "500", totalCollection is 3500
        // and 1500 remains. If payments exceed the total the figure goes negative; 4800 paid and
        // 500 concession leave -300.
        int feesCollected = CommonUtils.parseIntOrZero(report.getPayedAmount());
        int concessionAmount = CommonUtils.parseIntOrZero(report.getDiscountAmount());
        int totalCollection = feesCollected + concessionAmount;

        int totalAmount = CommonUtils.parseIntOrZero(report.getTotalAmount());
        int feeToBeCollection = totalAmount - totalCollection;

        viewHolder.feesToBeCollected.setText(feeToBeCollection + "");
        viewHolder.concessionAmount.setText(report.getDiscountAmount() + "");
        return view;
    }
}
