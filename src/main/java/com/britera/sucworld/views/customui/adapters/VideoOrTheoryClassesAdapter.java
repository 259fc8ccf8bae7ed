/*
 * Lists video or theory classes in a RecyclerView, each row showing a class number, a name and a
 * completion status. When a holder is created, ButterKnife.bind fills its fields from the
 * @BindView ids, and onBindViewHolder writes the VideoLesson values into them.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.models.VideoLesson;

import java.util.ArrayList;

public class VideoOrTheoryClassesAdapter extends RecyclerView.Adapter<VideoOrTheoryClassesAdapter.ViewHolderItem> {
    private LayoutInflater inflater;
    /**
     * Must be non-null; getItemCount reads its size directly.
     */
    private ArrayList<VideoLesson> items;

    public class ViewHolderItem extends RecyclerView.ViewHolder {
        @BindView(R.id.class_number_field)
        TextView mClassNumberField;

        @BindView(R.id.class_name_field)
        TextView mClassNameField;

        @BindView(R.id.status_field)
        TextView mStatusField;

        public ViewHolderItem(View itemView) {
            super(itemView);

            // Runs in the constructor so the three fields are set before any bind reads them.
            ButterKnife.bind(this, itemView);
        }
    }

    public VideoOrTheoryClassesAdapter(Context context, ArrayList<VideoLesson> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolderItem holder, int position) {
        VideoLesson record = items.get(position);

        // Example: class number 3 shows as "Class 3".
        holder.mClassNumberField.setText("Class " + record.getClassNumber());
        holder.mClassNameField.setText(record.getClassName());

        // Status 0 shows PENDING in red; any other value shows COMPLETED in green. Both branches
        // set color and text because holders are recycled.
        if (record.getStatus() == 0) {
            holder.mStatusField.setTextColor(Color.RED);
            holder.mStatusField.setText("PENDING");
        } else {
            holder.mStatusField.setTextColor(Color.GREEN);
            holder.mStatusField.setText("COMPLETED");
        }
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.video_or_theory_classes_list_items, parent, false);
        return new ViewHolderItem(view);
    }
}
