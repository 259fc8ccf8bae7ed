/*
 * Shows the legs of a trip in a RecyclerView, one row per TravelLog. The constructor takes a
 * LayoutInflater from the context, and onCreateViewHolder reuses it to inflate each row. The
 * holder binds five text views by id. onBindViewHolder formats start and end times, copies origin
 * and destination, and builds a minutes label from the travelled time. The list is held by
 * reference and sets the row count.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.models.TravelLog;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

/**
 * <h>TripHistoryAdapter</h>
 * <p>Adapter class for holding details of a trip</p>
 */

public class TripHistoryAdapter extends RecyclerView.Adapter<TripHistoryAdapter.ViewHolderItem> {

    private List<TravelLog> trips;
    private LayoutInflater inflater;

    public TripHistoryAdapter(Context context, List<TravelLog> list) {
        // One inflater, taken from the constructor's context, serves every row instead of one per
        // parent.
        inflater = LayoutInflater.from(context);
        this.trips = list;
    }

    /**
     * Inner (non-static) holder; its five fields are bound from the row view in the constructor.
     */
    public class ViewHolderItem extends RecyclerView.ViewHolder {

        @BindView(R.id.start_time_field)
        TextView mStartTimeField;
        @BindView(R.id.end_time_field)
        TextView mEndTimeField;
        @BindView(R.id.start_location_field)
        TextView mStartLocationField;
        @BindView(R.id.end_location_field)
        TextView mEndLocationField;
        @BindView(R.id.time_travelled_field)
        TextView mTimeTravelledField;

        public ViewHolderItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    @Override
    public TripHistoryAdapter.ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sa_trip_history_details_list_items, parent, false);
        return new ViewHolderItem(view);
    }

    @Override
    public void onBindViewHolder(TripHistoryAdapter.ViewHolderItem holder, final int position) {
        final TravelLog trip = trips.get(position);

        // Start and end timestamps use the same time-only formatter from CommonUtils.
        String startTime = CommonUtils.formatTimestampTimeOnly(trip.getStartTime());
        String endTime = CommonUtils.formatTimestampTimeOnly(trip.getEndTime());
        holder.mStartTimeField.setText(startTime);
        holder.mEndTimeField.setText(endTime);
        holder.mStartLocationField.setText(trip.getOrigin());
        holder.mEndLocationField.setText(trip.getDestination());

        String minString;
        // Travelled time is read as a whole number of minutes and shown without conversion.
        long minutes = trip.getTimeTravelled();

        // Only exactly 1 takes the singular: 1 gives "1 Minute", while 0 gives "0 Minutes" and 45
        // gives "45 Minutes". From 60 up the value stays in minutes, so 90 gives "90 Minutes", not
        // hours.
        if (minutes < 60) {
            if (minutes == 1)
                minString = minutes + " Minute";
            else
                minString = minutes + " Minutes";
        } else {
            minString = minutes + " Minutes";
        }

        holder.mTimeTravelledField.setText(minString);
    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows.
        return trips.size();
    }


}
