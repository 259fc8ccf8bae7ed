/*
 * Shows class names in a RecyclerView using the student selection row layout, with the permission
 * switch shown or hidden for all rows. The view holder finds the name view and the switch once.
 * onBindViewHolder writes the ClassDetails class name and applies the permissionHidden flag.
 */
package com.britera.sucworld.views.customui.adapters;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ClassDetails;

import java.util.List;

public class StudentPermissionAdapter extends RecyclerView.Adapter<StudentPermissionAdapter.StudentPermissionViewHolder> {

    private List<ClassDetails> students;
    /**
     * Set only by hidePermissionSwitches and read on each bind. Rows bound after the call hide the
     * switch; rows already on screen keep it until they are rebound.
     */
    private boolean permissionHidden = false;

    public StudentPermissionAdapter(List<ClassDetails> items, LoadListener listener) {
        this.students = items;
    }

    @Override
    public StudentPermissionViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with the parent's context, so the constructor needs no Context.
        View view = LayoutInflater.from(viewGroup.getContext())
                                  .inflate(R.layout.sa_sms_students_selection_list_items, viewGroup, false);
        return new StudentPermissionViewHolder(view);
    }

    public void hidePermissionSwitches() {
        this.permissionHidden = true;
    }

    @Override
    public void onBindViewHolder(StudentPermissionViewHolder viewHolder, int i) {
        ClassDetails student = students.get(i);
        viewHolder.textView.setText(student.getClassName());
        // Applied on every bind so a recycled holder picks up the current flag.
        viewHolder.permissionSwitch.setVisibility(permissionHidden ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return this.students.size();
    }

    /**
     * Static, so holders hold no reference to the adapter instance.
     */
    static class StudentPermissionViewHolder extends RecyclerView.ViewHolder {
        TextView            textView;
        SwitchCompat        permissionSwitch;

        public StudentPermissionViewHolder(View itemView) {
            super(itemView);
            ImageView checkbox = itemView.findViewById(R.id.select_checkbox_field);
            textView = itemView.findViewById(R.id.student_name_field);
            permissionSwitch = itemView.findViewById(R.id.edit_permission_switch_field);
        }
    }
}
