/*
 * Binds a list of appointment slots to a RecyclerView, one row per slot showing the school name
 * and the time. onCreateViewHolder inflates a row, and the ViewHolder looks up its two text fields
 * once. onBindViewHolder then fills those fields from the slot at the given position. The list
 * reference is the adapter's only changing state; setDataList replaces it, and both the
 * constructor and setDataList reject null through Kotlin's Intrinsics checks.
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
import com.britera.sucworld.models.AppointmentSlot;
import com.britera.sucworld.utils.DateUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class AppointmentsAdapter extends RecyclerView.Adapter<AppointmentsAdapter.ViewHolder>
{
    /**
     * Caches the row's two text views so that binding does not search the view tree each time.
     * Either view may be null if the row layout lacks that id.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView organizationNameText;
        private final TextView timeText;

        public ViewHolder(View itemView)
        {
            super(itemView);

            this.organizationNameText = itemView.findViewById(ViewIds.organization_name_field);
            this.timeText = itemView.findViewById(ViewIds.time_field);
        }

        public final TextView getOrganizationNameText() {
            return this.organizationNameText;
        }

        public final TextView getTimeText() {
            return timeText;
        }
    }

    private List<AppointmentSlot> dataList;
    private final LayoutInflater inflater;

    public AppointmentsAdapter(Context context, List<AppointmentSlot> dataList)
    {
        super();

        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(dataList, "dataList");

        this.dataList = dataList;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * This swaps the list reference and does nothing else. Nothing notifies the RecyclerView here,
     * so the caller must signal the change before the new list is drawn.
     */
    public final void setDataList(List<AppointmentSlot> dataList) {
        Intrinsics.checkNotNullParameter(dataList, "dataList");
        this.dataList = dataList;
    }

    @Override
    public int getItemCount() {
        // dataList is never null here: the constructor and setDataList both pass it through Intrinsics.checkNotNullParameter
        // before storing it.
        return this.dataList.size();
    }

    @Override
    public void onBindViewHolder(AppointmentsAdapter.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");

        // The RecyclerView supplies a position between 0 and getItemCount() - 1 of the current
        // list.
        AppointmentSlot slot = this.dataList.get(position);

        TextView organizationNameText = holder.getOrganizationNameText();

        // These null checks let a row whose layout lacks one of the ids still fill the other
        // field.
        if(organizationNameText != null) {
            organizationNameText.setText(slot.getSchoolName());
        }

        TextView timeText = holder.getTimeText();

        if(timeText != null)
        {
            // The slot's time value is converted to display text by DateUtils; the raw value never
            // reaches the view.
            timeText.setText(DateUtils.INSTANCE.formatMillisTime12(slot.getAppointmentDateTime()));
        }
    }

    @Override
    public AppointmentsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Intrinsics.checkNotNullParameter(parent, "parent");

        // With attachToRoot set to false, the parent supplies only layout parameters, and the
        // RecyclerView attaches the row itself.
        View view = this.inflater.inflate(R.layout.
                appointments_list_items, parent, false);

        return new AppointmentsAdapter.ViewHolder(view);
    }
}
