/*
 * Shows a RecyclerView list of NamedCount entries, each row pairing a module name with a record
 * count taken from the entry's position value. onCreateViewHolder inflates a row and its
 * ViewHolder caches both TextViews. onBindViewHolder fills them from the current list, and setData
 * swaps that list.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.NamedCount;

import java.util.List;

public final class DigitalizationStatusAdapter extends RecyclerView.Adapter<DigitalizationStatusAdapter.ViewHolder> {
    private List<NamedCount> items;
    private final LayoutInflater inflater;

    public DigitalizationStatusAdapter(Context context, List<NamedCount> dataList) {
        super();
        this.items = dataList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Both views are null-checked, so a row layout that lacks either id leaves that part blank
        // instead of throwing.
        NamedCount item = items.get(position);
        TextView moduleName = holder.getModuleNameView();
        if (moduleName != null)
            moduleName.setText(item.getName());
        TextView records = holder.getRecordsView();
        // String.valueOf turns the value into its text form, so 42 becomes "42".
        if (records != null)
            records.setText(String.valueOf(item.getPosition()));


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cc_digitalization_status_list_items_view, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Only the list reference is replaced and no notify call is made, so rows already bound keep
     * their old text until the adapter is told the data changed.
     */
    public final void setData(List<NamedCount> dataList) {
        this.items = dataList;
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView moduleNameView;
        private final TextView recordsView;

        public ViewHolder(View itemView) {
            super(itemView);
            moduleNameView = itemView.findViewById(ViewIds.module_name_field);
            recordsView = itemView.findViewById(ViewIds.no_of_records_field);
        }

        public final TextView getModuleNameView() {
            return moduleNameView;
        }

        public final TextView getRecordsView() {
            return recordsView;
        }
    }
}
