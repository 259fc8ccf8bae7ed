package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.ExamSubjectMark;

import java.util.List;

/****************************************************************************
 ******************************** ExamMarksAdapter2 ****************************
 ***************************************************************************
 * Description
 * This is Adapter Class which is extends to BaseAdapter class. This class is mainly used to display the
 * Exam Marks Subject List. It will return the view for a specific position in the Exam Marks Subject List.
 * It will create the Views and returns it.
 ***************************************************************************/
public class ExamMarksAdapter2 extends BaseAdapter {
    private List<ExamSubjectMark> items;
    private LayoutInflater inflater;
    private Context context;

    public ExamMarksAdapter2(Context c, List<ExamSubjectMark> items) {
        context = c;
        inflater = LayoutInflater.from(c);
        this.items = items;
    }

    public int getCount() {
        return items.size();
    }

public Object getItem(int position) {
        return items.get(position);
        }

/**
 * The id is the position in the list.
 */
public long getItemId(int position) {
        return position;
        }

public View getView(int position, View convertView, ViewGroup parent) {
        View returnView = convertView;
        ViewHolder holder;

        if (returnView == null) {
            // The holder is built only when inflating and reused through the tag afterwards.
            returnView = inflater.inflate(R.layout.delete_exam_marks_list_items, parent, false);
            holder = new ViewHolder();
            holder.subjectName = (TextView) returnView.findViewById(R.id.subject_name_field);
            holder.maxMarks = (TextView) returnView.findViewById(R.id.max_marks_text_field);
            returnView.setTag(holder);
        } else {
            holder = (ViewHolder) returnView.getTag();
        }

        ExamSubjectMark rec = items.get(position);
        holder.subjectName.setText(rec.getSubjectName());
        // Concatenation makes the marks into text. A bare int passed to setText would be taken as
        // a string resource id.
        holder.maxMarks.setText(""+rec.getTotalMarks());

        return returnView;
        }

        static class ViewHolder {
            TextView subjectName;
            TextView maxMarks;
        }
        }
