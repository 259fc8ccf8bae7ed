/*
 * Shows ItemDetails names in a RecyclerView using the custom text row, one row per item. The view
 * holder caches the row's TextView, and onBindViewHolder writes the item name into it.
 * onAttachedToRecyclerView only defers to the base class.
 */
package com.britera.sucworld.views.customui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ItemDetails;

import java.util.List;

public class TextItemAdapter extends RecyclerView.Adapter<TextItemAdapter.TextItemViewHolder> {

    private List<ItemDetails> items;

    public TextItemAdapter(List<ItemDetails> items) {
        this.items = items;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public TextItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the parent's context and does not attach the row, since RecyclerView
        // attaches it.
        View view = LayoutInflater.from(viewGroup.getContext())
                                  .inflate(R.layout.custom_text_view, viewGroup, false);
        return new TextItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TextItemViewHolder viewHolder, final int i) {
        ItemDetails item = items.get(i);
        viewHolder.textView.setText(item.getItemName());
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Public and static, so it can be named outside the adapter without an adapter instance.
     */
    public static class TextItemViewHolder extends RecyclerView.ViewHolder {
        TextView    textView;

        public TextItemViewHolder(View itemView) {
            super(itemView);
            // The custom_text_view layout must contain this id; otherwise textView stays null and
            // the first bind fails.
            textView = (TextView) itemView.findViewById(R.id.custom_text_view);
        }
    }
}
