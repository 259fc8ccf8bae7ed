/*
 * Shows staff in a RecyclerView with a tappable image that acts as a checkbox and whose picture
 * mirrors each StaffProfile's selected flag. A tap flips the flag on the model itself and swaps
 * the picture. If a listener was set, it then receives the changed StaffProfile, so the selection
 * state lives in the list objects rather than in the views.
 */
package com.britera.sucworld.views.customui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.StaffProfile;

import java.util.List;

public class StaffCheckboxAdapter extends RecyclerView.Adapter<StaffCheckboxAdapter.ViewHolder> {

    private List<StaffProfile> staff;
    private LoadListener itemClickListener;

    public StaffCheckboxAdapter(List<StaffProfile> items) {
        this.staff = items;
    }

    public void setItemClickListener(LoadListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return staff.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        StaffProfile item = staff.get(position);
        holder.nameView.setText(item.getName());
        // The position is stored in the tag so that the click handler reads whichever row this
        // holder shows at click time, even after recycling.
        holder.checkBox.setTag(position);
        if (item.isSelected())
            holder.checkBox.setImageResource(R.drawable.checkbox_on_background);
        else
            holder.checkBox.setImageResource(R.drawable.checkbox_off_background);
        // Each bind installs a fresh listener, replacing any earlier one on this recycled image.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                StaffProfile item = staff.get(index);
                // For example, when an unselected entry is tapped the on picture is shown first,
                // then the model is marked selected, then the listener hears of it.
                boolean status = !item.isSelected();
                holder.checkBox.setImageResource(status ? R.drawable.checkbox_on_background : R.drawable.checkbox_off_background);
                item.setSelected(status);
                if (itemClickListener != null)
                    itemClickListener.onResult(item);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the parent's context, so the constructor needs no Context.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.sa_staff_attendance_list_items, parent, false);
        return new ViewHolder(view);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.staff_name_field);
            checkBox = itemView.findViewById(R.id.select_checkbox_field);
        }
    }
}
