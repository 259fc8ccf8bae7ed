/*
 * Lists a client's call records in a RecyclerView, each row showing date and time, action, call
 * mode, person name and creator. onCreateViewHolder inflates the row, and the holder resolves its
 * five text views once. onBindViewHolder reads the CallRecord at the position and copies its
 * values into whichever of those views exist. The list is stored as passed and must be non-null,
 * because getItemCount and onBindViewHolder read it directly.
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

public final class ClientInfoHistoryAdapter extends RecyclerView.Adapter<ClientInfoHistoryAdapter.ClientInfoViewHolder> {
    /**
     * Owned by the caller and neither copied nor modified here, so a change by the caller needs a
     * notify call before the RecyclerView shows it.
     */
    private List<CallRecord> items;
    private final LayoutInflater inflater;

    @Override
    public int getItemCount() {
        // The list must be non-null; an empty list gives zero rows.
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(ClientInfoViewHolder viewHolder, int position) {
        CallRecord record = this.items.get(position);

        // The same local is reused for each field. Every setText is guarded because a layout
        // without one of the ids yields a null view.
        TextView field = viewHolder.getHistoryDateTimeField();
        if (field != null) {
            field.setText(DateUtils.INSTANCE.formatMillisDmyDateTime(record.getCreatedOn()));
        }

        field = viewHolder.getActionTypeField();
        if (field != null) {
            field.setText(record.getAction());
        }

        field = viewHolder.getCallTypeField();
        if (field != null) {
            // The call type column shows the record's mode name.
            field.setText(record.getModeName());
        }

        field = viewHolder.getPersonNameField();
        if (field != null) {
            field.setText(record.getPersonName());
        }

        field = viewHolder.getExecutiveCodeField();
        if (field != null) {
            // The executive code column is filled from createdBy, not from a code getter.
            field.setText(record.getCreatedBy());
        }
    }

    @Override
    public ClientInfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Not attached to parent; RecyclerView attaches the row when it places it.
        View itemView = this.inflater.inflate(R.layout.cc_client_info_history_list_items, parent, false);

        return new ClientInfoHistoryAdapter.ClientInfoViewHolder(itemView);
    }

    public ClientInfoHistoryAdapter(Context context, List<CallRecord> dataList) {
        super();
        items = dataList;
        inflater = LayoutInflater.from(context);
    }

    public final class ClientInfoViewHolder extends RecyclerView.ViewHolder {

        private final TextView actionTypeField;

        private final TextView callTypeField;

        private final TextView historyDateTimeField;

        private final TextView personNameField;

        private final TextView executiveCodeField;

        public final TextView getActionTypeField() {
            return this.actionTypeField;
        }

        public final TextView getCallTypeField() {
            return this.callTypeField;
        }

        public final TextView getPersonNameField() {
            return this.personNameField;
        }

        public final TextView getHistoryDateTimeField() {
            return this.historyDateTimeField;
        }

        public final TextView getExecutiveCodeField() {
            return this.executiveCodeField;
        }

        public ClientInfoViewHolder(View itemView) {
            super(itemView);

            // executive_code_field is the same ViewIds constant the call history adapter uses, so
            // both row layouts rely on that shared id.
            this.actionTypeField = itemView.findViewById(ViewIds.action_type_field);
            this.callTypeField = itemView.findViewById(ViewIds.call_type_field);
            this.historyDateTimeField = itemView.findViewById(ViewIds.history_date_time_field);
            this.personNameField = itemView.findViewById(ViewIds.person_name_field);
            this.executiveCodeField = itemView.findViewById(ViewIds.executive_code_field);
        }
    }


}
