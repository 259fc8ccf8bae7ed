/*
 * Shows students' roll numbers as bordered tiles for attendance, each tile's border and text color
 * reflecting whether the student is clickable and checked. getView reuses rows through a tag
 * holder and redraws the roll number's GradientDrawable stroke. While enabled, it also attaches a
 * click handler that toggles the student's checked flag, recolors the tile and passes the student
 * to the LoadListener. setListener must be called before any tile is tapped, because the handler
 * calls the listener directly.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.Student;

import java.util.List;

public class SaAttendanceReportsAdapter
  extends BaseAdapter
{
  private Context context;
  /**
   * Starts true and no method here changes it, so click handlers are attached on every bind.
   */
  private boolean enabled = true;
  private LayoutInflater inflater;
    private LoadListener listener;
    private List<Student> items;

  public SaAttendanceReportsAdapter(Context context, List<Student> items) {
      this.context = context;
      this.inflater = LayoutInflater.from(context);
      this.items = items;
  }

  public void setListener(LoadListener listener)
  {
    this.listener = listener;
  }

  @Override
  public int getCount()
  {
    return this.items.size();
  }

  @Override
  public Object getItem(int position)
  {
    return this.items.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(final int position, View view, ViewGroup viewGroup){
      AttendanceViewHolder holder = null;
      if (view == null) {
          view = this.inflater.inflate(R.layout.sa_attendance_class_reports_list_items, viewGroup, false);
          holder = new AttendanceViewHolder();
          holder.rollNoField = (TextView) view.findViewById(R.id.attendance_roll_no_text_field);
          // mutate gives this row its own drawable state, so setStroke below changes only this
          // tile and not others inflated from the same background resource.
          holder.rollNoField.getBackground().mutate();
          view.setTag(holder);
      } else {
          holder = (AttendanceViewHolder) view.getTag();
      }

      final Student record = this.items.get(position);
      if (!record.isClickable()) {
          // Example: a non-clickable student gets a red 6-pixel border and red text, whatever its
          // checked flag.
          int color = Color.RED;
          ((GradientDrawable) holder.rollNoField.getBackground()).setStroke(6, color);
          holder.rollNoField.setTextColor(color);
      } else {
          // Clickable rows show a white border unless checked.
          int color = record.getChecked() ? Color.RED : Color.WHITE;
          ((GradientDrawable) holder.rollNoField.getBackground()).setStroke(6, color);
          holder.rollNoField.setTextColor(Color.WHITE);
      }
      // setEnabled(false) keeps non-clickable tiles from handling taps, even though
      // setOnClickListener below marks the view clickable again.
      holder.rollNoField.setClickable(record.isClickable());
      holder.rollNoField.setEnabled(record.isClickable());

      if (this.enabled) {
          // The position is stored under the field's own id as the tag key, so the handler reads
          // the row this view currently shows.
          holder.rollNoField.setTag(R.id.attendance_roll_no_text_field, position);
          final AttendanceViewHolder holderRef = holder;
          holder.rollNoField.setOnClickListener(clickedView -> {
              int aIndex = (Integer) clickedView.getTag(R.id.attendance_roll_no_text_field);
              // The student is changed in place; set writes the same object back at its index.
              Student aStudent = SaAttendanceReportsAdapter.this.items.get(aIndex);
              boolean aChecked = !aStudent.getChecked();
              aStudent.setChecked(aChecked);
              SaAttendanceReportsAdapter.this.items.set(aIndex, aStudent);
              // After a tap, an unchecked border uses off_white rather than the Color.WHITE used
              // when binding.
              int color = aChecked ? Color.RED : ContextCompat.getColor(context, R.color.off_white);
              ((GradientDrawable) holderRef.rollNoField.getBackground()).setStroke(6, color);
              holderRef.rollNoField.setTextColor(Color.WHITE);
              // The listener receives the student after its flag is toggled and the tile
              // recolored.
              listener.onResult(aStudent);
          });
      }

      holder.rollNoField.setText(String.valueOf(record.getRollNo()));

      return view;
  }

  static class AttendanceViewHolder
  {
    TextView rollNoField;
  }
}
