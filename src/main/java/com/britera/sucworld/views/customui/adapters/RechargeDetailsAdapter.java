/*
 * Shows RechargeInfo entries in a RecyclerView as a formatted recharge date and a quantity. The
 * list is untyped and may be null or hold other objects. A null list counts as empty, and a
 * non-RechargeInfo entry is bound without touching its row. onCreateViewHolder inflates the row
 * layout, and RechargeViewHolder looks up its two TextViews through ViewIds.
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
import com.britera.sucworld.models.RechargeInfo;
import com.britera.sucworld.utils.DateUtils;

import java.util.List;

public final class RechargeDetailsAdapter extends RecyclerView.Adapter<RechargeDetailsAdapter.RechargeViewHolder> {
    /**
     * Wildcard-typed, so each element's type is checked at bind time rather than at compile time.
     */
    private final List<?> items;
    private final android.view.LayoutInflater inflater;

    public RechargeDetailsAdapter(Context context, List<?> data) {
        super();
        this.items = data;
        this.inflater = android.view.LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        List<?> data = this.items;
        // A null list reports zero items, so RecyclerView never asks to bind a position from it.
        return data != null ? data.size() : 0;
    }

    @Override
    public void onBindViewHolder(RechargeDetailsAdapter.RechargeViewHolder holder, int position) {
        List<?> data = this.items;
        Object item = data != null ? data.get(position) : null;
        // instanceof is false for null and for other types, so such a position leaves whatever
        // text the recycled holder showed before.
        if (item instanceof RechargeInfo) {
            TextView rechargedDateView = holder.getRechargedDateView();
            if (rechargedDateView != null) {
                // The date is formatted by DateUtils.INSTANCE.formatMillisMdyDateTime from the
                // record's getRechargeDate value.
                rechargedDateView.setText(DateUtils.INSTANCE.formatMillisMdyDateTime(((RechargeInfo) item).getRechargeDate()));
            }

            TextView rechargedQuantityView = holder.getRechargedQuantityView();
            if (rechargedQuantityView != null) {
                // String.valueOf converts the quantity to text.
                rechargedQuantityView.setText(String.valueOf(((RechargeInfo) item).getRechargeQty()));
            }
        }

    }

    @Override
    public RechargeDetailsAdapter.RechargeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = this.inflater.inflate(R.layout.sms_recharge_details_list_items, parent, false);
        return new RechargeDetailsAdapter.RechargeViewHolder(view);
    }

    /**
     * Inner class holding the two TextViews; either may be null if the layout lacks the id, which
     * is why onBindViewHolder checks each getter's result.
     */
    public final class RechargeViewHolder extends RecyclerView.ViewHolder {
        private final TextView rechargedDateView;
        private final TextView rechargedQuantityView;

        public RechargeViewHolder(View view) {
            super(view);
            this.rechargedDateView = view.findViewById(ViewIds.tv_recharged_date_field);
            this.rechargedQuantityView = view.findViewById(ViewIds.tv_recharged_quantity_field);
        }

        public final TextView getRechargedDateView() {
            return this.rechargedDateView;
        }

        public final TextView getRechargedQuantityView() {
            return this.rechargedQuantityView;
        }

    }
}
