/*
 * Lists students' fee statements in a RecyclerView. Each row shows the name, total, paid, due and
 * concession amounts, plus an SMS button layout. The layout inflater is created once from the
 * constructor's context and reused for every row. Each bind stores the row position in the SMS
 * layout's tag. A tap reads the tag back, fetches that FeeStatement from the caller's list, and
 * hands it to the listener registered with setListener. If no listener is set, the tap is ignored.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.FeeStatement;

import java.util.List;

public class SaFeesDueSmsStudentDetailsAdapter extends RecyclerView.Adapter<SaFeesDueSmsStudentDetailsAdapter.ViewHolderItem> {
    /**
     * This holds the caller's list by reference; rows reflect its contents only when rebound.
     */
    private List<FeeStatement> items;
    /**
     * This is built once from the constructor's context rather than from each row's parent.
     */
    private LayoutInflater inflater;
    /**
     * The listener may stay null; the click lambda checks before calling it.
     */
    private LoadListener listener;

    public class ViewHolderItem extends RecyclerView.ViewHolder {
        @BindView(R.id.student_name_field)
        TextView mStudentNameField;
        @BindView(R.id.total_amount_field)
        TextView mTotalAmountField;
        @BindView(R.id.amount_paid_field)
        TextView mAmountPaidField;
        @BindView(R.id.due_amount_field)
        TextView mDueAmountField;
        @BindView(R.id.concession_amount_field)
        TextView mConcessionAmountField;
        @BindView(R.id.sms_btn_layout_field)
        LinearLayout mSmsBtnLayoutField;

        public ViewHolderItem(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    public SaFeesDueSmsStudentDetailsAdapter(Context context, List<FeeStatement> data) {
        inflater = LayoutInflater.from(context);
        items = data;
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View v = inflater.inflate(R.layout.sa_fees_dues_sms_students_details_list_items, parent, false);
        return new ViewHolderItem(v);
    }

    @Override
    public void onBindViewHolder(ViewHolderItem holder, int position) {
        FeeStatement item = items.get(position);
        holder.mStudentNameField.setText(item.getStudentName());
        holder.mTotalAmountField.setText(item.getTotalAmount());
        holder.mAmountPaidField.setText(item.getPaymentAmount());
        holder.mDueAmountField.setText(item.getDueAmount());
        holder.mConcessionAmountField.setText(item.getConcessionAmount());
        // The position is stored on the layout and overwritten on each bind, so a reused row
        // reports its current index.
        holder.mSmsBtnLayoutField.setTag(position);
        // Each bind installs a new lambda, which replaces the handler left from the holder's
        // previous row.
        holder.mSmsBtnLayoutField.setOnClickListener(view -> {
            int pos = (int) view.getTag();
            // The statement is looked up again at click time from the stored position, rather than
            // reusing the one bound above.
            FeeStatement feeStatement = items.get(pos);
            if (listener != null) {
                listener.onResult(feeStatement);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The item count is read from the list on every call, so a null list passed in fails here.
        return items.size();
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }
}
