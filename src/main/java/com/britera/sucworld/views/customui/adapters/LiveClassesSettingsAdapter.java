/*
 * Lists class meetings in a RecyclerView, each row showing a class name and its meeting link. The
 * holder finds both text views once, and onBindViewHolder copies the ClassMeeting values into
 * them. updateItems swaps in a new list but does not notify the RecyclerView.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.ClassMeeting;

import java.util.List;

public final class LiveClassesSettingsAdapter extends RecyclerView.Adapter<LiveClassesSettingsAdapter.LiveClassesViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Not final so updateItems can replace it; it must be non-null because getItemCount reads its
     * size.
     */
    private List<ClassMeeting> items;

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(LiveClassesSettingsAdapter.LiveClassesViewHolder holder, int position) {
        ClassMeeting mClassMeeting = this.items.get(position);
        TextView field = holder.getClassNameField();
        if (field != null) {
            field.setText(mClassMeeting.getClassName());
        }

        field = holder.getMeetingLinkField();
        if (field != null) {
            // The URL is set as plain text; no link handling is attached here.
            field.setText(mClassMeeting.getMeetingUrl());
        }

    }

    @Override
    public LiveClassesSettingsAdapter.LiveClassesViewHolder onCreateViewHolder(ViewGroup p0, int p1) {
        // p0 is the parent ViewGroup; the row is inflated without attaching to it, and p1, the
        // view type, plays no part since every row uses one layout.
        View itemView = this.inflater.inflate(R.layout.live_classes_settings_list_items, p0, false);

        return new LiveClassesSettingsAdapter.LiveClassesViewHolder(itemView);
    }

    public LiveClassesSettingsAdapter(Context context, List<ClassMeeting> listData) {
        super();

        this.items = listData;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Callers must follow this with notifyDataSetChanged or a finer notify call. The adapter only
     * reassigns the reference, so without one RecyclerView keeps its old count and rows.
     */
    public final void updateItems(List<ClassMeeting> listData) {
        this.items = listData;
    }

    public final class LiveClassesViewHolder extends RecyclerView.ViewHolder {
        private final TextView classNameField;
        private final TextView meetingLinkField;

        public final TextView getClassNameField() {
            return this.classNameField;
        }

        public final TextView getMeetingLinkField() {
            return this.meetingLinkField;
        }

        public LiveClassesViewHolder(View itemView) {
            super(itemView);
            this.classNameField = itemView.findViewById(ViewIds.class_name_field);
            this.meetingLinkField = itemView.findViewById(ViewIds.meeting_link_field);
        }
    }
}
