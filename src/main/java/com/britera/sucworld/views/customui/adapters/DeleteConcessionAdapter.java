/*
 * Lists Discount entries as rows showing the name, the fee category and the discount amount. The
 * constructor builds an inflater from the given Context and keeps the caller's list.
 * onCreateViewHolder inflates the row layout. onBindViewHolder writes the three values of the item
 * at that position into the holder's text views.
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
import com.britera.sucworld.models.Discount;

import java.util.List;

public class DeleteConcessionAdapter extends RecyclerView.Adapter<DeleteConcessionAdapter.ViewHolderItem> {

    /**
     * This is the caller's list, held by reference. getItemCount and onBindViewHolder both read
     * it, so it must not be null.
     */
    private List<Discount> items;
    private LayoutInflater inflater;

    public class ViewHolderItem extends RecyclerView.ViewHolder {

        @BindView(R.id.name_field)
        TextView mNameField;

        @BindView(R.id.fees_type_field)
        TextView mFeesTypeField;

        @BindView(R.id.amount_field)
        TextView mAmountField;

        public ViewHolderItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public DeleteConcessionAdapter(Context context, List<Discount> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View deleteConcessionListItem = inflater.inflate(R.layout.delete_concession_list_items, parent, false);
        return new ViewHolderItem(deleteConcessionListItem);
    }

    @Override
    public void onBindViewHolder(final DeleteConcessionAdapter.ViewHolderItem holder, int position) {

        Discount item = items.get(position);

        holder.mNameField.setText(item.getName());
        // The amount gets an "Rs " prefix. For example, a discount amount of 500 displays as "Rs
        // 500".
        String amount = "Rs " + item.getDiscountAmount();
        holder.mAmountField.setText(amount);
        // All three fields are rewritten on every bind, so recycled rows carry nothing over from
        // an earlier discount.
        holder.mFeesTypeField.setText(item.getCategory());

    }
}
