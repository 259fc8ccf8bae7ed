/*
 * Lists staff with their name and designation, plus a call button, a tappable details area and a
 * live-class button, all reporting through one LoadListener. The click handlers are attached once
 * per ViewHolder. onBindViewHolder only refreshes the texts and the tags those handlers read, so a
 * recycled row always acts on its current item. The listener gets a String contact number for
 * calls, and for the other two controls a NamedValue keyed details or LiveClasses that carries the
 * staff ucode.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.models.StaffProfile;

import java.util.List;

public class StaffDetailsAdapter extends RecyclerView.Adapter<StaffDetailsAdapter.ViewHolder> {
    private List<StaffProfile> items;
    private LoadListener listener;
    private LayoutInflater inflater;

    public StaffDetailsAdapter(Context context, List<StaffProfile> items, LoadListener listener) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }
    /**
     * The list is swapped without notifying. Because the click handlers read items at click time,
     * they use the new list at the tagged index.
     */
    public void setItems(List<StaffProfile> items) {
        this.items = items;
    }
    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        StaffProfile item = items.get(position);
        // The call button carries the contact number itself, while the details area and the
        // live-class button carry the position used to look up the item on click.
        holder.callButton.setTag(item.getContactNo());
        holder.detailsLayout.setTag(position);
        holder.nameView.setText(item.getName());
        // A null designation is formatted as the text null after the prefix.
        String desig = String.format("Designation : %s", item.getDesignation());
        holder.designationView.setText(desig);
        holder.liveClassButton.setTag(position);


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.sa_staff_details_items_list, parent, false);
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView designationView;
        LinearLayout detailsLayout;
        ImageView callButton;
        ImageView liveClassButton;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.staff_name_field);
            designationView = itemView.findViewById(R.id.staff_designation_field);
            detailsLayout = itemView.findViewById(R.id.details_layout_field);
            callButton = itemView.findViewById(R.id.contact_number_call_btn_field);
            liveClassButton = itemView.findViewById(R.id.live_class_btn_field);
            // The listener is called without a null check, so it must be set whenever these rows
            // can be clicked.
            callButton.setOnClickListener(view -> {
                String no = (String) view.getTag();
                listener.onResult(no);
            });
            detailsLayout.setOnClickListener(v -> {
                int position = (int) v.getTag();
                StaffProfile item = items.get(position);
                NamedValue pair = new NamedValue();
                pair.setKey("details");
                pair.setValue(item.getUcode());
                listener.onResult(pair);
            });
            liveClassButton.setOnClickListener(view -> {
                int position = (int) view.getTag();
                StaffProfile item = items.get(position);
                NamedValue pair = new NamedValue();
                pair.setKey("LiveClasses");
                pair.setValue(item.getUcode());
                listener.onResult(pair);
            });

        }
    }
}
