/*
 * Shows a list of call records in a RecyclerView, one row per item, each with a formatted date and
 * time, an action and an executive code. onCreateViewHolder inflates the row layout, and the
 * holder looks up its three text views once. onBindViewHolder then fills them from the item at the
 * given position. The list is kept as passed, may be null, and may hold objects of any type.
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
import com.britera.sucworld.models.CallRecord;
import com.britera.sucworld.utils.DateUtils;

import java.util.List;

public final class CcClientHistoryAdapter extends RecyclerView.Adapter<CcClientHistoryAdapter.CcClientHistoryViewHolder> {
    /**
     * May be null, which the adapter treats as an empty list. It is stored without copying, so the
     * owner's later changes reach the adapter directly.
     */
    private final List<?> items;
    private final LayoutInflater inflater;

    @Override
    public int getItemCount() {
        List<?> list = this.items;
        // A null list reports zero rows, so RecyclerView never asks to bind a position.
        return list != null ? list.size() : 0;
    }

    @Override
    public void onBindViewHolder(CcClientHistoryViewHolder holder, int position) {
        List<?> list = this.items;
        Object dataItem = list != null?list.get(position):null;
        // Only CallRecord items are written; any other item leaves the recycled row showing
        // whatever it last held.
        if (dataItem instanceof CallRecord) {
            // Each field is null-checked because findViewById returns null when the inflated
            // layout lacks that id.
            TextView field = holder.getDateTimeField();
            if (field != null) {
                // The createdOn value goes through DateUtils.formatMillisDmyDateTime, and the
                // returned text is shown unchanged.
                field.setText(DateUtils.INSTANCE.formatMillisDmyDateTime(((CallRecord)dataItem).getCreatedOn()));
            }

            field = holder.getActionField();
            if (field != null) {
                field.setText(((CallRecord)dataItem).getAction());
            }

            field = holder.getExecutiveCodeField();
            if (field != null) {
                field.setText(((CallRecord)dataItem).getExecutiveCode());
            }
        }

    }

    @Override
    public CcClientHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row gets proper layout params.
        View itemView = this.inflater.inflate(R.layout.cc_client_history_list_items_view, parent, false);
        return new CcClientHistoryViewHolder(itemView);
    }

    public CcClientHistoryAdapter(Context context, List<?> items) {
        super();
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    public final class CcClientHistoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView dateTimeField;
        private final TextView actionField;
        private final TextView executiveCodeField;

        public final TextView getActionField() {
            return this.actionField;
        }

        public final TextView getDateTimeField() {
            return this.dateTimeField;
        }

        public final TextView getExecutiveCodeField() {
            return this.executiveCodeField;
        }

        public CcClientHistoryViewHolder(View itemView) {
            super(itemView);
            // Ids come from ViewIds rather than R.id; a null lookup result is kept and guarded in
            // onBindViewHolder.
            this.dateTimeField = itemView.findViewById(ViewIds.date_time_field);
            this.actionField = itemView.findViewById(ViewIds.action_field);
            this.executiveCodeField = itemView.findViewById(ViewIds.executive_code_field);
        }
    }
}
