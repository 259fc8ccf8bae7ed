/*
 * Lists SMS delivery reports in a RecyclerView, one row per SmsMessage. Each row's six text fields
 * get a bold label and a value built by CommonUtils.boldHtml. The last three labels come from
 * string resources through the constructor's context. The deducted total is computed per row from
 * two getters on the message. Rows read the caller's list directly, so they reflect it only when
 * rebound.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.models.SmsMessage;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

public class SaSmsDeliveryReportsAdapter extends RecyclerView.Adapter<SaSmsDeliveryReportsAdapter.DataObjectHolder> {
    private List<SmsMessage> items;
    /**
     * This is kept only for string-resource lookups in onBindViewHolder; inflation uses the
     * parent's context instead.
     */
    private Context context;

    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.sms_message_field)
        TextView mSmsMessageField;
        @BindView(R.id.sms_sent_field)
        TextView mSmsSentDateField;
        @BindView(R.id.sms_count_field)
        TextView mSmsCountField;
        @BindView(R.id.no_of_sms_charged_field)
        TextView mNoOfSMSChargedField;
        @BindView(R.id.no_of_students_field)
        TextView mNoOfStudentsField;
        @BindView(R.id.total_sms_deducted_field)
        TextView mTotalSMSDeductedField;

        public DataObjectHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    public SaSmsDeliveryReportsAdapter(Context context, List<SmsMessage> data) {
        this.context = context;
        items = data;
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sms_delivery_reports_list_items, parent, false);
        return new DataObjectHolder(v);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        SmsMessage item = items.get(position);
        // boldHtml takes a label and a value and returns a Spanned, which setText accepts
        // directly.
        Spanned smsMessageText = CommonUtils.boldHtml("Message : ", item.getSmsText());
        holder.mSmsMessageField.setText(smsMessageText);
        // The empty-string concatenation converts the count to text before styling.
        Spanned smsCountText = CommonUtils.boldHtml("SMS Count : ", item.getSmsCount() + "");
        holder.mSmsCountField.setText(smsCountText);
        // The raw created-on value is formatted by the CommonUtils helper before being styled like
        // the other fields.
        Spanned smsDateText = CommonUtils.boldHtml("Date : ", CommonUtils.formatTimestampMdyDateTime12h(item.getCreatedOn()));
        holder.mSmsSentDateField.setText(smsDateText);
        // The resource label gets " : " appended so that it matches the hard-coded labels above.
        Spanned noOfSMSChargedText = CommonUtils.boldHtml(context.getString(R.string.no_of_sms_charged) + " : ",
                String.valueOf(item.getSmsChar150()));
        holder.mNoOfSMSChargedField.setText(noOfSMSChargedText);
        Spanned noOfStudentsText = CommonUtils.boldHtml(context.getString(R.string.no_of_students) + " : ",
                String.valueOf(item.getSmsCount()));
        holder.mNoOfStudentsField.setText(noOfStudentsText);
        // The total is the count times the per-message charge. For example, a count of 40 and a
        // charge of 2 gives 80. Both are ints, so the product is computed in int arithmetic.
        int totalSMSDeducted = item.getSmsCount() * item.getSmsChar150();
        Spanned totalSMSDeductedText = CommonUtils.boldHtml(context.getString(R.string.total_sms_deducted) + " : ",
                String.valueOf(totalSMSDeducted));
        holder.mTotalSMSDeductedField.setText(totalSMSDeductedText);
    }

    @Override
    public int getItemCount() {
        // The count comes from the list on each call, so a null list from the constructor fails
        // here.
        return items.size();
    }
}
