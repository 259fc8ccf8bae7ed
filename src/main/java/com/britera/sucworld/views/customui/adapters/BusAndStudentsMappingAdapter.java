/*
 * Lists students, each with a tappable checkbox image, and lets the user toggle them.
 * onCreateViewHolder inflates a row, and onBindViewHolder fills in the name and the checkbox
 * state. A click on the image flips the item's checked flag, swaps the drawable, and passes the
 * same StudentInfo2 object to the listener given through setListener.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

public class BusAndStudentsMappingAdapter extends RecyclerView.Adapter<BusAndStudentsMappingAdapter.ViewHolderItem> {

    private List<StudentInfo2> items;
    private LayoutInflater inflater;
    /**
     * This listener is optional and may stay null. In that case a tap still changes the item and
     * its image but reports nothing.
     */
    private LoadListener listener;

    public class ViewHolderItem extends RecyclerView.ViewHolder {

        @BindView(R.id.select_checkbox_field)
        ImageView mCheckBoxField;

        @BindView(R.id.student_name_field)
        TextView mStudentNameField;

        public ViewHolderItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public BusAndStudentsMappingAdapter(Context context, List<StudentInfo2> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = inflater.inflate(R.layout.sa_sms_students_selection_list_items, parent, false);
        return new ViewHolderItem(rowView);
    }

    @Override
    public void onBindViewHolder(final BusAndStudentsMappingAdapter.ViewHolderItem holder, int position) {

        StudentInfo2 item = items.get(position);

        // CommonUtils.joinWithDot combines the student's initial and name. CustomRecyclerAdapter
        // labels StudentInfo2 rows the same way.
        String studentName = CommonUtils.joinWithDot(item.getStudentInitial(), item.getStudentName());
        holder.mStudentNameField.setText(studentName);

        // The click handler reads this tag, not the bind parameter, to find the tapped item. Each
        // rebind overwrites the tag with the row's current position.
        holder.mCheckBoxField.setTag(position);
        // The image is set from the stored flag on every bind, so a recycled row never keeps the
        // previous student's tick.
        if (item.getChecked()) {
            holder.mCheckBoxField.setImageResource(R.drawable.checkbox_on_background);
        } else {
            holder.mCheckBoxField.setImageResource(R.drawable.checkbox_off_background);
        }

        // For example, an item with checked false is tapped: newChecked becomes true, the image
        // switches to the on drawable, setChecked(true) runs, and the listener gets the item. A
        // second tap reverses each step.
        holder.mCheckBoxField.setOnClickListener(v -> {
            int tappedPosition = (int) v.getTag();
            StudentInfo2 selectedItem = items.get(tappedPosition);
            boolean newChecked = !selectedItem.getChecked();

            ImageView checkBoxField = (ImageView) v;
            if (newChecked) {
                checkBoxField.setImageResource(R.drawable.checkbox_on_background);
            } else {
                checkBoxField.setImageResource(R.drawable.checkbox_off_background);
            }
            // The listener receives the same object just updated, so it sees the new flag value.
            selectedItem.setChecked(newChecked);
            if (listener != null) {
                listener.onResult(selectedItem);
            }
        });
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }
}
