/*
 * Shows each Category's category text in a RecyclerView row built from the custom_text_view
 * layout. onCreateViewHolder inflates with the parent's own context, so the constructor needs no
 * Context.
 */
package com.britera.sucworld.views.customui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.Category;

import java.util.List;

public class TextRecyclerAdapter extends RecyclerView.Adapter<TextRecyclerAdapter.TextViewHolder> {

    private List<Category> items;

    /**
     * A static holder that finds its one TextView once per created row.
     */
    public static class TextViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public TextViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.custom_text_view);
        }
    }

    public TextRecyclerAdapter(List<Category> data) {
        items = data;
    }

    @Override
    public int getItemCount() {
        // There is no null guard, so the list passed to the constructor must not be null.
        return items.size();
    }

    /**
     * Only delegates to super and adds no behaviour.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(TextViewHolder textViewHolder, int i) {
        Category category = items.get(i);
        textViewHolder.textView.setText(category.getCategory());
    }

    @Override
    public TextViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row itself.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_text_view, viewGroup, false);
        return new TextViewHolder(v);
    }
}
