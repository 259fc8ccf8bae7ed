/*
 * Shows VehicleInfo entries as rows with the vehicle number in the first text field and the brand
 * in the second. getView inflates only when no row is recycled, and it looks up both fields on
 * every bind.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.VehicleInfo;

import java.util.List;

public class VehicleDetailsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Must be non-null; getCount and getView read it directly.
     */
    private List<VehicleInfo> vehicles;

    public VehicleDetailsAdapter(Context context, List<VehicleInfo> vehicles) {

        inflater = LayoutInflater.from(context);
        this.vehicles = vehicles;
    }

    @Override
    public int getCount() {

        return vehicles.size();
    }

    @Override
    public Object getItem(int position) {

        return vehicles.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            convertView = inflater.inflate(R.layout.vehicle_details_list, parent, false);
        }

        // Searched on every call because no holder is kept in the view tag.
        TextView firstField = convertView.findViewById(R.id.text_field_one);
        TextView secondField = convertView.findViewById(R.id.text_field_two);

        VehicleInfo vehicleInfo = vehicles.get(position);
        // Both fields are set each time so a reused row never shows stale text.
        firstField.setText(vehicleInfo.getVehicleNumber());
        secondField.setText(vehicleInfo.getVehicleBrand());

        return convertView;
    }
}
