/*
 * Shows students as selectable rows, each with an image checkbox, the initial-and-name text and
 * the student code. Tapping a checkbox flips the student's checked flag in the shared list,
 * updates the image and passes the student to the LoadListener. Rows are recycled through a
 * ViewHolder kept in the view tag. On each bind the checkbox receives the current position as its
 * tag and a fresh click listener, so a tap acts on the student the row shows at that moment.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

public class SmsStudentsSelectionAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private List<StudentInfo2> students;
    private LoadListener listener;

    /**
     * Caches the checkbox image and the two text views of one row.
     */
    static class ViewHolder
    {
        ImageView checkBox;
        TextView nameText;
        TextView idText;
    }

    public SmsStudentsSelectionAdapter(Context context, List<StudentInfo2> students)
    {
        this.students = students;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return students.size();
    }

    /**
     * The narrowed return type spares callers a cast to StudentInfo2.
     */
    @Override
    public StudentInfo2 getItem(int position)
    {
        return students.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public void setListener(LoadListener listener)
    {
        this.listener = listener;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        SmsStudentsSelectionAdapter.ViewHolder viewHolder = null;

        if(view == null)
        {
            view = inflater.inflate(R.layout.sa_sms_students_selection_list_items, viewGroup, false);

            viewHolder = new SmsStudentsSelectionAdapter.ViewHolder();
            viewHolder.checkBox = (ImageView) view.findViewById(R.id.select_checkbox_field);
            viewHolder.nameText = (TextView) view.findViewById(R.id.student_name_field);
            viewHolder.idText = (TextView) view.findViewById(R.id.student_id_field);

            view.setTag(viewHolder);
        }
        else
        {
            viewHolder = (SmsStudentsSelectionAdapter.ViewHolder) view.getTag();
        }

        StudentInfo2 item = students.get(position);

        // The initial is passed first and the name second, and CommonUtils.joinWithDot combines
        // them into the shown text.
        viewHolder.nameText.setText(CommonUtils.joinWithDot(item.getStudentInitial(), item.getStudentName()));
        viewHolder.idText.setText(item.getStudentCode());

        viewHolder.checkBox.setTag(position);
        // The image follows the stored flag on every bind, so a recycled row shows this student's
        // state and not the previous one's.
        viewHolder.checkBox.setImageResource(item.getChecked() ? R.drawable.checkbox_on_background
                                                                : R.drawable.checkbox_off_background);
        // The lambda needs an effectively final reference, and viewHolder is assigned in two
        // branches, so it is copied into a local first.
        SmsStudentsSelectionAdapter.ViewHolder holder = viewHolder;
        viewHolder.checkBox.setOnClickListener(clickedView ->
        {
            // The position tag, set on this bind, picks which student in the shared list is
            // toggled.
            int tappedPosition = (int) clickedView.getTag();

            StudentInfo2 tappedStudent = students.get(tappedPosition);
            boolean checked  = !tappedStudent.getChecked();

            holder.checkBox.setImageResource(checked ? R.drawable.checkbox_on_background
                    : R.drawable.checkbox_off_background);
            tappedStudent.setChecked(checked);

            // setListener must have been called before the first tap, because the listener is
            // invoked here on every toggle.
            listener.onResult(tappedStudent);
        });

        return view;
    }
}
