/*
 * Binds a list of ClassAttendance records to rows that show a class name, two counts and a
 * computed present figure. A click on the class name is forwarded to a LoadListener. getView
 * reuses a recycled row through the ReportViewHolder stored in its tag, fills the text fields from
 * the record at that position, and stores the record itself in the class name view's tag so the
 * click handler can read it back. A click builds a NamedValue from the class id and class name.
 * setListener must run before any row with absentees is clicked, because the handler calls the
 * listener directly.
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
import com.britera.sucworld.models.ClassAttendance;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

public class AttendanceReportAdapter extends BaseAdapter {

    /**
     * The caller's list is kept by reference, so changes made to it show after
     * notifyDataSetChanged.
     */
    private List<ClassAttendance> items;

    private LayoutInflater inflater;

    /**
     * Receives the NamedValue built on a class name click; it is null until setListener is called.
     */
    private LoadListener listener;

    public AttendanceReportAdapter(Context context, List<ClassAttendance> attendanceList) {
        this.items = attendanceList;
        inflater = LayoutInflater.from(context);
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
     * Inflation and the four findViewById lookups run only when no recycled row is given. A reused
     * row brings its holder back from the tag, so every field below must be rewritten to clear the
     * previous row's values.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReportViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sa_attendance_class_wise_reports_list_items,
                    parent, false);

            viewHolder = new ReportViewHolder();
            viewHolder.classNameView = convertView.findViewById(R.id.class_name_field);
            viewHolder.totalStudentsView = convertView.findViewById(R.id.total_class_students_field);
            viewHolder.absenteesView = convertView.findViewById(R.id.students_absentees_field);
            viewHolder.presentView = convertView.findViewById(R.id.students_present_field);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ReportViewHolder) convertView.getTag();
        }

        ClassAttendance attendance = items.get(position);

        // The click handler reads the class id and name back from this tag rather than from the
        // loop variable.
        viewHolder.classNameView.setTag(attendance);
        viewHolder.classNameView.setText(CommonUtils.underlinedHtml(attendance.getClassName()));
        viewHolder.totalStudentsView.setText(attendance.getPresentCount());
        viewHolder.absenteesView.setText(attendance.getAbsentCount());

        // students present: class total minus absentees
        int studentStrength = CommonUtils.parseIntOrZero(attendance.getPresentCount())
                - CommonUtils.parseIntOrZero(attendance.getAbsentCount());


        /*
        * a click only requests the absent students list when the class has absentees.
        * */
        final int fStudentStrength = CommonUtils.parseIntOrZero(attendance.getAbsentCount());
        // A new handler replaces the old one on every bind and captures this bind's parsed absent
        // count. For example, an absent count of "0" makes the click do nothing, while "3" sends
        // the NamedValue.
        viewHolder.classNameView.setOnClickListener(view -> {
            if (fStudentStrength > 0) {
                ClassAttendance classAttendance = (ClassAttendance) view.getTag();
                String classId = classAttendance.getClassId();
                String className = classAttendance.getClassName();

                // The key carries the class id and the value carries the class name, for example
                // key "12" and value "VII-A".
                NamedValue namedValue = new NamedValue();
                namedValue.setKey(classId);
                namedValue.setValue(className);

                listener.onResult(namedValue);
            }
        });

        // Shows the difference computed above, for example counts "40" and "3" display "37". No
        // lower bound is applied, so a larger second count gives a negative number.
        viewHolder.presentView.setText(String.valueOf(studentStrength));

        return convertView;
    }

    /**
     * Caches the row's TextViews so findViewById runs once per inflated row rather than on every
     * bind.
     */
    static class ReportViewHolder {
        TextView classNameView;
        TextView totalStudentsView;
        TextView absenteesView;
        TextView presentView;
    }

}
