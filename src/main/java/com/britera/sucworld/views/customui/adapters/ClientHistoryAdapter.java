/*
 * Binds a list of CallRecord entries to RecyclerView rows, each showing a date, a label and a
 * code. onCreateViewHolder inflates the row layout, and the view holder looks up its three
 * TextViews once. onBindViewHolder then fills them from the record at the given position. The
 * private mode field picks between two presentations: mode 1 shows a day-month-year date with the
 * call type and e-code, and any other value shows a 12-hour month-day-year timestamp with the
 * organisation name and o-code.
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
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

public final class ClientHistoryAdapter extends RecyclerView.Adapter<ClientHistoryAdapter.ClientHistoryViewHolder>  {

    /**
     * Built once from the constructor's context and reused for every row inflation.
     */
    private final LayoutInflater        inflater;
    private List<CallRecord> dataList;

    public ClientHistoryAdapter(Context context, List<CallRecord> dataList) {
        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public ClientHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself. The parent
        // is still passed so the row's layout parameters resolve against it.
        View view = inflater.inflate(R.layout.client_info_history_list_items, parent, false);
        return new ClientHistoryViewHolder(view);
    }

    public final class ClientHistoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView      callTypeView;
        private final TextView      dateView;
        private final TextView      codeView;

        /**
         * The ids come from ViewIds. findViewById returns null when the inflated layout lacks an
         * id, which is why onBindViewHolder null-checks each getter's result before writing.
         */
        public ClientHistoryViewHolder(View itemView) {
            super(itemView);
            this.codeView = itemView.findViewById(ViewIds.e_code_view);
            callTypeView = itemView.findViewById(ViewIds.call_type_view);
            dateView = itemView.findViewById(ViewIds.history_date_field);
        }

        public final TextView getCallTypeView() {
            return callTypeView;
        }

        public final TextView getDateView() {
            return dateView;
        }

        public final TextView getCodeView() {
            return codeView;
        }
    }

    @Override
    public void onBindViewHolder(ClientHistoryViewHolder viewHolder, int position) {
        // RecyclerView passes a position in 0..getItemCount()-1, so it indexes dataList directly.
        CallRecord callRecord = dataList.get(position);
        // Only the value 1 selects the call-history presentation. Every other value falls through
        // to the organisation presentation below.
        if (mode == 1) {
            String dateString = CommonUtils.formatJsonDateDmy(callRecord.getDateTime());
            TextView dateView = viewHolder.getDateView();
            if (dateView != null) dateView.setText(dateString);

            TextView callTypeViewID = viewHolder.getCallTypeView();
            if (callTypeViewID != null) {
                callTypeViewID.setText(callRecord.getCallType());
            }
            TextView codeView = viewHolder.getCodeView();
            if (codeView != null) {
                codeView.setText(callRecord.getEcode());
            }
        } else {
            // The same three views are reused here for a different meaning: the call type view
            // carries the organisation name, and the code view carries the o-code instead of the
            // e-code.
            String dateString = CommonUtils.formatTimestampMdyDateTime12h(callRecord.getDateTime());
            TextView dateView = viewHolder.getDateView();
            if (dateView != null) dateView.setText(dateString);

            TextView callTypeViewID = viewHolder.getCallTypeView();
            if (callTypeViewID != null) {
                callTypeViewID.setText(callRecord.getOrganizationName());
            }
            TextView codeView = viewHolder.getCodeView();
            if (codeView != null) {
                codeView.setText(callRecord.getOcode());
            }
        }
    }

    /**
     * Read only in onBindViewHolder, where it is compared against 1.
     */
    private int mode;
    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
