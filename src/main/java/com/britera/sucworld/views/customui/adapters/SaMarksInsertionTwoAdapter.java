/*
 * Shows a filterable list of students for marks insertion, one tappable name per row.
 * originalItems keeps the constructor's list as the filter source, and visibleItems is what the
 * RecyclerView counts and binds. The filter rebuilds visibleItems from originalItems by a
 * case-insensitive prefix match on name or initial, then notifies the adapter. setItems and
 * setItemsAndRefresh replace only visibleItems, so the next filter run still starts from the
 * constructor's list. Tapping a row passes the visible student at that position to the listener
 * set with setListener.
 */
package com.britera.sucworld.views.customui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SaMarksInsertionTwoAdapter extends RecyclerView.Adapter<SaMarksInsertionTwoAdapter.ViewHolderItem> implements Filterable {
    /**
     * originalItems is assigned only in the constructor, and every filter run reads from it.
     */
    private List<StudentInfo2> originalItems;
    /**
     * visibleItems starts as the same list object as originalItems and is later replaced by filter
     * results or by the setters.
     */
    private List<StudentInfo2> visibleItems;
    private ItemFilter filter;
    private LoadListener listener;

    public class ViewHolderItem extends RecyclerView.ViewHolder {
        @BindView(R.id.text_view)
        TextView mStudentNameField;

        public ViewHolderItem(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }

    public SaMarksInsertionTwoAdapter(List<StudentInfo2> data) {
        originalItems = data;
        visibleItems = data;
    }

    @Override
    public ViewHolderItem onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.sa_marks_insertion_two_list_items, parent, false);
        return new ViewHolderItem(v);
    }

    @Override
    public void onBindViewHolder(ViewHolderItem holder, int position) {
        StudentInfo2 item = visibleItems.get(position);
        // CommonUtils.joinWithDot builds the displayed text from the initial and the name.
        String studentNameStr = CommonUtils.joinWithDot(item.getStudentInitial(), item.getStudentName());
        holder.mStudentNameField.setText(studentNameStr);
        // The tag indexes visibleItems. After a filter replaces that list, notifyDataSetChanged
        // triggers rebinds, so the tags match the new list.
        holder.mStudentNameField.setTag(position);
        holder.mStudentNameField.setOnClickListener(view -> {
            int pos = (int) view.getTag();
            // The listener is called without a null check, so setListener must be called before
            // rows can be tapped.
            listener.onResult(visibleItems.get(pos));
        });
    }

    @Override
    public int getItemCount() {
        return visibleItems.size();
    }

    /**
     * Rows do not update until the caller triggers a refresh; setItemsAndRefresh is the variant
     * that notifies immediately.
     */
    public void setItems(List<StudentInfo2> data) {
        visibleItems = data;
    }

    public void setItemsAndRefresh(List<StudentInfo2> data) {
        visibleItems = data;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // One ItemFilter is created on first request and reused on later calls.
        if (filter == null) {
            filter = new ItemFilter();
        }
        return filter;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    /**
     * Filter runs performFiltering off the main thread and then delivers its result to
     * publishResults on the main thread. That is why visibleItems is changed only in
     * publishResults.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            if (constraint != null && constraint.length() > 0) {
                List<StudentInfo2> filteredItems = new ArrayList<>();
                // toLowerCase uses the default locale, and the names and initials below are
                // lowercased the same way.
                String prefix = constraint.toString().toLowerCase();
                // Match the constraint as a prefix of either the name or the initial
                for (StudentInfo2 i : originalItems) {
                    // Both sides are lowercased, so "ab" matches a name or initial starting with
                    // "AB", "Ab" or "ab". A missing name or initial matches nothing.
                    if ((i.getStudentName() != null && i.getStudentName().toLowerCase().startsWith(prefix)) || (i.getStudentInitial() != null && i.getStudentInitial().toLowerCase().startsWith(prefix))) {
                        // A student whose name and initial both match is added only once, because
                        // the test is a single OR. For example, prefix "r" against name "Ravi" and
                        // initial "R" adds one entry.
                        filteredItems.add(i);
                    }
                }
                results.count = filteredItems.size();
                results.values = filteredItems;
            } else {
                // No constraint: show the full original list
                results.count = originalItems.size();
                // The original list object itself is returned, so an empty constraint restores
                // exactly the constructor's list.
                results.values = originalItems;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast is unchecked. values holds either the new filtered ArrayList or
            // originalItems.
            visibleItems = (List<StudentInfo2>) results.values;
            notifyDataSetChanged();
        }
    }
}
