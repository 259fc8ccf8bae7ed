/*
 * Shows the comments on a department task, one row each, with the comment text and the time it was
 * created. The constructor keeps the caller's list and builds an inflater from the Context.
 * onCreateViewHolder inflates the row layout. onBindViewHolder writes the comment text and a
 * formatted creation timestamp into the holder's two text views.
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
import com.britera.sucworld.models.Comment;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

public class DepartmentTaskUpdateAdapter extends RecyclerView.Adapter<DepartmentTaskUpdateAdapter.ViewHolderItem> {

    /**
     * The list is held by reference and read on every count and bind, so it must be non-null.
     */
    private List<Comment> comments;
    private LayoutInflater inflater;

    public class ViewHolderItem extends RecyclerView.ViewHolder {

        @BindView(R.id.comments_field)
        TextView mCommentsField;

        @BindView(R.id.date_field)
        TextView mDateField;

        public ViewHolderItem(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }


    public DepartmentTaskUpdateAdapter(Context context, List<Comment> comments) {
        this.comments = comments;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View departmentTasksUpdateItemListItem = inflater.inflate(R.layout.department_tasks_update_item_list, parent, false);
        return new ViewHolderItem(departmentTasksUpdateItemListItem);
    }

    @Override
    public void onBindViewHolder(final ViewHolderItem holder, final int position) {
        Comment comment = this.comments.get(position);
        holder.mCommentsField.setText(comment.getComments());
        // The raw createdOn value is not shown directly. CommonUtils.formatTimestampDmyDateTime12h
        // converts it to display text first.
        String timeStamp = CommonUtils.formatTimestampDmyDateTime12h(comment.getCreatedOn());
        // Both fields are set on every bind, so a recycled row never keeps an older comment's
        // date.
        holder.mDateField.setText(timeStamp);
    }
}
