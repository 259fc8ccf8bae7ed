/*
 * Shows each StudentInfo2 as a single text row whose color tells whether the student is checked.
 * onBindViewHolder joins the initial and the name with CommonUtils.joinWithDot, then picks the
 * selected or default color from the two colors resolved once in the constructor. The holder looks
 * up its text view by ViewIds.custom_text_view, and binding skips both steps if that lookup
 * returned null.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.StudentInfo2;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

public final class SelectableTextAdapter2 extends RecyclerView.Adapter<SelectableTextAdapter2.SelectableViewHolder> {
    private final List<StudentInfo2> dataList;
    private final int defaultColor;
    private final int selectedColor;
    private final LayoutInflater inflater;

    public SelectableTextAdapter2(Context context, List<StudentInfo2> dataList) {
        super();
        this.dataList = dataList;
        // Colors are resolved to ARGB ints once here, so binding does no resource lookups per row;
        // selectedColor comes from R.color.color5 and defaultColor from R.color.red.
        this.selectedColor = ContextCompat.getColor(context, R.color.color5);
        this.defaultColor = ContextCompat.getColor(context, R.color.red);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return this.dataList.size();
    }


@Override
public void onBindViewHolder(SelectableTextAdapter2.SelectableViewHolder holder, int position) {
        StudentInfo2 student = this.dataList.get(position);

        String studentName = CommonUtils.joinWithDot(student.getStudentInitial(), student.getStudentName());

        TextView textView = holder.getTextView();
        if ((textView != null)) {
            textView.setText(studentName);
        }

        // Unboxing into a primitive throws a NullPointerException if getChecked returns null, so
        // every student needs a non-null checked flag.
        Boolean isChecked = student.getChecked();
        boolean isSelectedItem = isChecked;

        TextView view = holder.getTextView();
        // Both branches set a color, which keeps a recycled holder from showing the previous
        // student's state.
        if (isSelectedItem) {
            if ((view != null)) {
                view.setTextColor(this.selectedColor);
            }
        }else if ((view != null)) {
                view.setTextColor(this.defaultColor);
            }

        }

    @Override
    public SelectableTextAdapter2.SelectableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.custom_text_view, parent, false);
        return new SelectableViewHolder(view);
    }

    public final class SelectableViewHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        public SelectableViewHolder(View view) {
            super(view);
            this.textView = (TextView)view.findViewById(ViewIds.custom_text_view);
        }

        public final TextView getTextView() {
            return this.textView;
        }
    }
}
