/*
 * Shows a list of process steps in a RecyclerView. Each row has the step name, a status button
 * that reads either Completed or Pending, and a process message. The constructor keeps the
 * caller's list by reference. Rows read it at bind time, so a change to the list shows only after
 * the rows are rebound. Tapping a Pending button looks up the step by the position stored in the
 * button's tag. That step is then passed to the listener, which can be set through setListener or
 * through the public field. With no listener, taps do nothing.
 */
package com.britera.sucworld.views.customui.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ProcessStep;

import java.util.List;

public class SaDCCertificateProgrammePendingAdapter extends RecyclerView.Adapter<SaDCCertificateProgrammePendingAdapter.ViewHolderItem> {
    /**
     * This is the caller's list itself, not a copy, since the constructor only assigns it.
     */
    private List<ProcessStep> items;
    /**
     * The listener may be null, and the click handler checks for that before calling it.
     */
    public LoadListener listener;

    public class ViewHolderItem extends RecyclerView.ViewHolder {
        @BindView(R.id.step_name_field)
        TextView mStepNameField;
        @BindView(R.id.step_status_field)
        Button mStatusField;
        @BindView(R.id.process_message_field)
        TextView mProcessMessageField;

        public ViewHolderItem(View v) {
            super(v);
            // This fills the three annotated fields from the inflated row; it must run before
            // onBindViewHolder touches them.
            ButterKnife.bind(this, v);
        }
    }

    public SaDCCertificateProgrammePendingAdapter(List<ProcessStep> data) {
        items = data;
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches each row itself; parent is
        // passed only so that layout parameters resolve.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sa_dc_certificate_programme_pending_list_items, parent, false);
        return new ViewHolderItem(v);
    }

    @Override
    public void onBindViewHolder(ViewHolderItem holder, int position) {
        ProcessStep item = items.get(position);
        // String.valueOf turns the step name into text even when the getter returns a non-string,
        // and a null object shows as the text "null".
        holder.mStepNameField.setText(String.valueOf(item.getStepName()));
        // Completed steps are shown in green and can no longer be tapped
        if (item.getStatus() == 1) {
            holder.mStatusField.setText("Completed");
            holder.mStatusField.setClickable(false);
            holder.mStatusField.setEnabled(false);
            holder.mStatusField.setTextColor(Color.GREEN);
        } else {
            // Every status other than exactly 1, such as 0 or 2, lands here. Both branches set all
            // four button properties because holders are reused: a row last bound as Completed
            // would otherwise stay disabled and green.
            holder.mStatusField.setText("Pending");
            holder.mStatusField.setClickable(true);
            holder.mStatusField.setEnabled(true);
            holder.mStatusField.setTextColor(Color.RED);
        }
        // The tag is overwritten on every bind, so a recycled button always reports the row it
        // currently shows.
        holder.mStatusField.setTag(position);
        // A fresh listener replaces the one from the holder's earlier use on each bind.
        holder.mStatusField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This unboxes the Integer set by setTag and indexes items with it. For example,
                // tag 3 gives the fourth step.
                int pos = (int) v.getTag();
                ProcessStep item = items.get(pos);
                if (listener != null) {
                    listener.onResult(item);
                }
            }
        });
        holder.mProcessMessageField.setText(item.getProcessMessage());
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list, so a null list from the constructor fails here.
        return items.size();
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }
}
