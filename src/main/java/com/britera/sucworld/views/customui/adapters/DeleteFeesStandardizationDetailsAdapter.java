/*
 * Lists fee items, each with its module name, its amount and a delete control, and reports delete
 * taps to a LoadListener. The constructor receives the list and the listener. onCreateViewHolder
 * inflates rows using the parent's context. onBindViewHolder fills the text and wires the delete
 * control. A tap wraps the tapped FeesItem in a NamedValue keyed "delete" and hands it to
 * listener.onResult.
 */
package com.britera.sucworld.views.customui.adapters;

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
import com.britera.sucworld.models.FeesItem;
import com.britera.sucworld.models.NamedValue;

import java.util.List;

public class DeleteFeesStandardizationDetailsAdapter extends RecyclerView.Adapter<DeleteFeesStandardizationDetailsAdapter.DataObjectHolder> {

    private List<FeesItem> items;
    private LoadListener listener;

    /**
     * This holder is a static nested class, so it holds no reference to the adapter instance. Its
     * views are bound by ButterKnife.bind in the constructor.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.fees_module_name_field)
        TextView mFeesModuleNameField;

        @BindView(R.id.fees_amount_field)
        TextView mFeesAmountField;

        @BindView(R.id.delete_fees_standardization_btn_field)
        LinearLayout mDeleteLayoutField;

        public DataObjectHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * The listener may be null. The click handler checks for that, and a tap then does nothing.
     */
    public DeleteFeesStandardizationDetailsAdapter(List<FeesItem> items, LoadListener listener) {
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public DeleteFeesStandardizationDetailsAdapter.DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // No Context is passed to the constructor, so the inflater is obtained from the parent
        // each time a row is created.
        View feesItemDetailView = LayoutInflater.from(parent.getContext()).inflate(R.layout.delete_fees_standardization_details_list_items, parent, false);
        return new DeleteFeesStandardizationDetailsAdapter.DataObjectHolder(feesItemDetailView);
    }

    @Override
    public void onBindViewHolder(final DeleteFeesStandardizationDetailsAdapter.DataObjectHolder holder, final int position) {

        FeesItem item = items.get(position);

        holder.mFeesModuleNameField.setText(item.getFeesModuleName());
        // For example, an amount of 1200 displays as "Amount : 1200".
        String amount = "Amount : " + item.getAmount();
        holder.mFeesAmountField.setText(amount);

        // The click handler reads the position from this tag rather than the bind argument. Each
        // rebind updates the tag to the row's current position.
        holder.mDeleteLayoutField.setTag(position);
        holder.mDeleteLayoutField.setOnClickListener(v -> {
            if (listener != null) {
                int tappedPosition = (int) v.getTag();
                NamedValue namedValue = new NamedValue();
                // The listener gets a NamedValue with the key "delete" and, as its value, the
                // FeesItem from the list at the tagged position.
                namedValue.setKey("delete");
                namedValue.setValue(items.get(tappedPosition));
                listener.onResult(namedValue);
            }
        });
    }
}
