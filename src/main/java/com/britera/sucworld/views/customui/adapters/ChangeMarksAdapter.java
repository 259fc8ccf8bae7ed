/*
 * Lists ExamSubjectMark entries as rows of subject name and total marks, and reports the tapped
 * row's entry to a LoadListener. getView recycles rows through a ChangeMarksViewHolder kept in the
 * row tag and writes the two texts. It then tags the marks view with the current position, so the
 * click handler can look the entry up in the same list. setListener has to be called before any
 * marks view is tapped, because the handler calls it directly.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ExamSubjectMark;

import java.util.List;

public class ChangeMarksAdapter extends BaseAdapter {

    private List<ExamSubjectMark> items;

    private LayoutInflater inflater;

    private Context context;

    /**
     * Receives the ExamSubjectMark of a tapped marks view; it is null until setListener is called.
     */
    private LoadListener listener;

    public ChangeMarksAdapter(Context context, List<ExamSubjectMark> marksList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = marksList;
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only a null convertView triggers inflation and the view lookups; reused rows take their
     * holder from the tag.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChangeMarksViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ChangeMarksViewHolder();

            convertView = inflater.inflate(R.layout.change_marks_list_items, parent, false);
            viewHolder.subjectNameView = convertView.findViewById(R.id.subject_name_field);
            viewHolder.maxMarksView = convertView.findViewById(R.id.max_marks_text_field);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChangeMarksViewHolder) convertView.getTag();
        }

        ExamSubjectMark examSubjectMark = items.get(position);

        viewHolder.subjectNameView.setText(examSubjectMark.getSubjectName());
        // Concatenation with "" converts the total to a String before display.
        viewHolder.maxMarksView.setText(examSubjectMark.getTotalMarks() + "");

        // making clickable for further interaction
        viewHolder.maxMarksView.setTag(position);
        // The position tag is rewritten on each bind, so after recycling the handler reads the
        // row's current position. For example, a view first bound at 2 and rebound at 7 reports
        // items.get(7).
        viewHolder.maxMarksView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local shadows the getView parameter; the tag is the autoboxed Integer set
                // above, unboxed by the cast.
                int position = (int) v.getTag();
                ExamSubjectMark subjectMark = items.get(position);
                listener.onResult(subjectMark);
            }
        });

        return convertView;
    }

    /**
     * Caches the two TextViews of one row so findViewById runs only at inflation.
     */
    static class ChangeMarksViewHolder {
        TextView subjectNameView;
        TextView maxMarksView;
    }

}
