/*
 * Shows per-day call outcome counts in a RecyclerView. Each row has a date and four counts read
 * from a CallOutcome. onCreateViewHolder inflates a row, and the ViewHolder finds its five text
 * views once. onBindViewHolder converts the date through DateUtils and writes each count, showing
 * "0" when a count is null or empty. A null item list yields zero rows, and items that are not
 * CallOutcome instances leave the row's views untouched.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.CallOutcome;
import com.britera.sucworld.utils.DateUtils;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class WorkAnalyticsAdapter extends RecyclerView.Adapter<WorkAnalyticsAdapter.ViewHolder>
{
    /**
     * Holds the five text views of a row. Any of them may be null if the layout lacks the id,
     * which is why binding checks each one.
     */
    public final class ViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView dateText;
        private final TextView demoGivenText;
        private final TextView appointmentGivenText;
        private final TextView notLiftingText;
        private final TextView wrongNoText;

        public ViewHolder(View view)
        {
            super(view);

            this.dateText = view.findViewById(ViewIds.date_field);
            this.demoGivenText = view.findViewById(ViewIds.demo_given_field);
            this.appointmentGivenText = view.findViewById(ViewIds.appointment_given_field);
            this.notLiftingText = view.findViewById(ViewIds.not_lifting_field);
            this.wrongNoText = view.findViewById(ViewIds.wrong_no_field);
        }

        public final TextView getAppointmentGivenText() {
            return this.appointmentGivenText;
        }

        public final TextView getDateText() {
            return this.dateText;
        }

        public final TextView getDemoGivenText() {
            return this.demoGivenText;
        }

        public final TextView getNotLiftingText() {
            return this.notLiftingText;
        }

        public final TextView getWrongNoText() {
            return this.wrongNoText;
        }
    }

    /**
     * A wildcard list that may be null. Rows bind only elements that are CallOutcome instances.
     */
    private final List<?> items;
    private final LayoutInflater inflater;

    public WorkAnalyticsAdapter(Context context, List<?> items)
    {
        super();

        Intrinsics.checkNotNullParameter(context, "context");

        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        List<?> items = this.items;
        // A null list counts as empty, so the RecyclerView shows no rows instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(WorkAnalyticsAdapter.ViewHolder viewHolder, int position)
    {
        Intrinsics.checkNotNullParameter(viewHolder, "viewHolder");

        List<?> items = this.items;
        // The field is read into a local once, so the null check and the get use the same
        // reference.
        Object object = items != null ? items.get(position) : null;

        // Any other element type skips all updates, and the row keeps whatever it showed before.
        if(object instanceof CallOutcome)
        {
            TextView dateText = viewHolder.getDateText();

            if(dateText !=null)
            {
                // The date is converted to display text before it is set; the raw value never
                // reaches the view.
                dateText.setText(DateUtils.INSTANCE.formatMillisDmy(((CallOutcome) object).getDate()));
            }

            // All four counts arrive as strings and are shown as they are, so "3" displays as "3".
            String demoGivenCount = ((CallOutcome) object).getProductExplanation();
            String appointmentGivenCount = ((CallOutcome) object).getAppointmentFixing();
            String notLiftingCount = ((CallOutcome) object).getNotLifting();
            String wrongNoCount = ((CallOutcome) object).getWrongNumber();

            // TextUtils.isEmpty is true for both null and "", so a missing count displays as "0"
            // rather than blank. The four counts follow this same pattern.
            if(!TextUtils.isEmpty(demoGivenCount))
            {
                TextView demoGivenText = viewHolder.getDemoGivenText();

                if(demoGivenText != null)
                {
                    demoGivenText.setText(demoGivenCount);
                }
            }
            else
            {
                TextView demoGivenText = viewHolder.getDemoGivenText();

                if(demoGivenText != null)
                {
                    // Writing "0" explicitly also replaces any count that a recycled row may still
                    // show.
                    demoGivenText.setText("0");
                }
            }

            // Appointment count: its own text, or "0" when that text is null or empty.
            if(!TextUtils.isEmpty(appointmentGivenCount))
            {
                TextView appointmentGivenText = viewHolder.getAppointmentGivenText();

                if(appointmentGivenText != null)
                {
                    appointmentGivenText.setText(appointmentGivenCount);
                }
            }
            else
            {
                TextView appointmentGivenText = viewHolder.getAppointmentGivenText();

                if(appointmentGivenText != null)
                {
                    appointmentGivenText.setText("0");
                }
            }

            // Not-lifting count: its own text, or "0" when missing.
            if(!TextUtils.isEmpty(notLiftingCount))
            {
                TextView notLiftingText = viewHolder.getNotLiftingText();

                if(notLiftingText != null)
                {
                    notLiftingText.setText(notLiftingCount);
                }
            }
            else
            {
                TextView notLiftingText = viewHolder.getNotLiftingText();

                if(notLiftingText != null)
                {
                    notLiftingText.setText("0");
                }
            }

            // Wrong-number count: its own text, or "0" when missing.
            if(!TextUtils.isEmpty(wrongNoCount))
            {
                TextView wrongNoText = viewHolder.getWrongNoText();

                if(wrongNoText != null)
                {
                    wrongNoText.setText(wrongNoCount);
                }
            }
            else
            {
                TextView wrongNoText = viewHolder.getWrongNoText();

                if(wrongNoText != null)
                {
                    wrongNoText.setText("0");
                }
            }
        }
    }

    @Override
    public WorkAnalyticsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Intrinsics.checkNotNullParameter(parent, "parent");

        // The row is inflated unattached; the parent only provides layout parameters, and the
        // RecyclerView adds the view itself.
        View view = this.inflater.inflate(R.layout.
                        dt_work_analytics_display_list_items_view, parent, false);

        return new WorkAnalyticsAdapter.ViewHolder(view);
    }

}
