/*
 * Displays comments in a RecyclerView, one row per SchoolPost, with the student's name and the
 * comment text. The list is the very object passed in and is never replaced, so changes made to it
 * elsewhere appear once the adapter is notified. ViewHolder resolves both TextViews once when a
 * row is created, and onBindViewHolder fills them for each position.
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
import com.britera.sucworld.models.SchoolPost;

import java.util.List;

public final class InstantCommentsAdapter extends RecyclerView.Adapter<InstantCommentsAdapter.ViewHolder> {
    /**
     * Because this reference is final, the adapter can only read the shared list and offers no way
     * to swap it.
     */
    private final List<SchoolPost> comments;
    private final LayoutInflater inflater;

    public InstantCommentsAdapter(Context context, List<SchoolPost> commentsList) {
        super();
        this.comments = commentsList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Each view is null-checked, so a layout without one of the ids simply skips that field.
     */
    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        SchoolPost item = comments.get(position);
        TextView nameView = viewHolder.getStudentNameView();
        if (nameView != null) {
            nameView.setText(item.getStudentName());
        }
        TextView describeView = viewHolder.getCommentsView();
        if (describeView != null) {
            describeView.setText(item.getComments());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.instant_moments_comments_list_items, parent, false);
        return new ViewHolder(view);
    }

    public final class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView studentNameView;
        private final TextView commentsView;

        public ViewHolder(View itemView) {
            super(itemView);
            studentNameView = itemView.findViewById(ViewIds.student_name_field);
            commentsView = itemView.findViewById(ViewIds.comments_field);
        }

        public final TextView getCommentsView() {
            return commentsView;
        }

        public final TextView getStudentNameView() {
            return studentNameView;
        }
    }
}
