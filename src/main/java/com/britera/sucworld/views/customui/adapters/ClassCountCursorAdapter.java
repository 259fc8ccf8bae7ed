/*
 * Shows each row of a cursor of classes as the class name followed by its student count in
 * brackets. CursorAdapter calls newView to inflate the row layout given to the constructor, then
 * bindView to fill that row from the cursor's current position.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.database.StudentDatabaseHelper;

public class ClassCountCursorAdapter extends CursorAdapter {
    private int layoutResId;
    private LayoutInflater inflater;

    public ClassCountCursorAdapter(Context context, int layout, Cursor cursor) {
        // FLAG_REGISTER_CONTENT_OBSERVER makes the adapter watch the cursor for changes to its
        // content.
        super(context, cursor, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        // This layout is inflated for every row in newView.
        layoutResId = layout;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return inflater.inflate(layoutResId, viewGroup, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ClassCountViewHolder holder = (ClassCountViewHolder) view.getTag();
        String className = cursor.getString(cursor.getColumnIndexOrThrow(StudentDatabaseHelper.Companion.getClassNameColumn()));
        // Both columns must be in the cursor's query, because getColumnIndexOrThrow throws
        // IllegalArgumentException when the class-name column or the "count" column is missing.
        String studentCount = cursor.getString(cursor.getColumnIndexOrThrow("count"));
        if (holder == null) {
            holder = new ClassCountViewHolder();
            holder.classNameView = view.findViewById(R.id.student_class_name_field);
        }
        // For a class "5A" with a count of "32", the row reads "5A ( 32 ) ".
        String nc = className + " ( " + studentCount + " ) ";
        holder.classNameView.setText(nc);
    }

    static class ClassCountViewHolder {
        TextView classNameView;
    }
}
