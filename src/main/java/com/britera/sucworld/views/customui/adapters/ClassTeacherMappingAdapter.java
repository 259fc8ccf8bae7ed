/*
 * Shows one row per StaffClassInfo, with the class name beside the staff name. The constructor
 * takes the list and a Context used only to build the inflater. onCreateViewHolder inflates the
 * row layout, the holder binds its views, and onBindViewHolder copies the item's two strings into
 * them.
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
import com.britera.sucworld.models.StaffClassInfo;

import java.util.List;

public class ClassTeacherMappingAdapter extends RecyclerView.Adapter<ClassTeacherMappingAdapter.ViewHolderItem> {

    /**
     * The list reference is stored without copying. Later changes to it appear once the
     * RecyclerView rebinds, and getItemCount reads its size each time.
     */
    private List<StaffClassInfo> items;
    private LayoutInflater inflater;

    public class ViewHolderItem extends RecyclerView.ViewHolder {

        @BindView(R.id.class_name_field)
        TextView mClassNameField;

        @BindView(R.id.staff_name_field)
        TextView mStaffNameField;

        public ViewHolderItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public ClassTeacherMappingAdapter(Context context, List<StaffClassInfo> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the parent's layout params apply while leaving it to
        // the RecyclerView to add the row.
        View rowView = inflater.inflate(R.layout.class_teacher_mapping_list_items,
                parent, false);
        return new ViewHolderItem(rowView);
    }

    @Override
    public void onBindViewHolder(final ViewHolderItem holder, int position) {
        // Both text views are set on every bind, so a recycled row never shows an older class or
        // teacher.
        StaffClassInfo item = items.get(position);
        holder.mClassNameField.setText(item.getClassName());
        holder.mStaffNameField.setText(item.getStaffName());
    }
}
