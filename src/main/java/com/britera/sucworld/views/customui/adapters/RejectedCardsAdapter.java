/*
 * Shows IssueItem records as rows of issue name, amount and quantity. A row is inflated only when
 * no recycled view is offered, and its three text views are kept in a holder in the view's tag.
 * Every call refills them from the item at the given position.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.IssueItem;

import java.util.List;

public class RejectedCardsAdapter extends BaseAdapter {
    private List<IssueItem> items;
    private LayoutInflater li;

    public RejectedCardsAdapter(Context context, List<IssueItem> val) {
        super();
        this.items = val;
        li = LayoutInflater.from(context);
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
        // The position doubles as the id, so an id does not follow its item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        RejectedCardViewHolder holder;
        if (view == null) {
            view = li.inflate(R.layout.rejected_cards_details_list_items, parent, false);
            holder = new RejectedCardViewHolder();
            holder.issueNameField = view.findViewById(R.id.issue_name_field);
            holder.amountField = view.findViewById(R.id.amount_field);
            holder.quantityField = view.findViewById(R.id.quantity_field);
            view.setTag(holder);
        } else {
            holder = (RejectedCardViewHolder) view.getTag();
        }

        IssueItem item = items.get(position);

        holder.issueNameField.setText(item.getIssueName());
        // String.valueOf turns amount and quantity into text, so setText shows the numbers as they
        // are.
        holder.amountField.setText(String.valueOf(item.getAmount()));
        holder.quantityField.setText(String.valueOf(item.getQuantity()));

        return view;
    }

    public static class RejectedCardViewHolder {
        TextView issueNameField;
        TextView amountField;
        TextView quantityField;
    }
}
