/*
 * Lists schools with a check image, name, student count and status, and lets the user tick
 * schools. getView reuses a row view if one is offered but finds its four child views on every
 * call, then fills them from the SchoolSummary at that position. Tapping the check image flips
 * that summary's checked flag, swaps the image at once and reports the summary to the
 * LoadListener, which must be set beforehand. setSchools replaces the list and refreshes the
 * widget.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.SchoolSummary;

import java.util.List;

public class SchoolStudentsAdapter
  extends BaseAdapter
{
  private LoadListener listener;
  private LayoutInflater inflater;
  private List<SchoolSummary> schools;

  public SchoolStudentsAdapter(Context context, List<SchoolSummary> schools) {
    this.schools = schools;
    this.inflater = LayoutInflater.from(context);
  }

  public void setListener(LoadListener listener)
  {
    this.listener = listener;
  }

  public void setSchools(List<SchoolSummary> list)
    {
      this.schools = list;
      // Notifying makes the AdapterView query count and rows again for the new list.
      notifyDataSetChanged();
    }

  @Override
  public int getCount()
  {
    return this.schools.size();
  }

  @Override
  public Object getItem(int position)
  {
    return this.schools.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View view, ViewGroup viewGroup){
        View rowView = view;

      if (view == null) {
          rowView = this.inflater.inflate(R.layout.sm_schools_students_list_items_view, viewGroup, false);
      }

      // Declared final so the click handler below can update this image directly.
      final ImageView selectorField = (ImageView)rowView.findViewById(R.id.school_name_check_box_field);
      TextView nameField = (TextView)rowView.findViewById(R.id.school_name_field);
      TextView countField = (TextView)rowView.findViewById(R.id.school_name_count_field);
      TextView statusField = (TextView)rowView.findViewById(R.id.school_name_status_field);

      SchoolSummary aSchoolSummary = this.schools.get(position);
      nameField.setText(aSchoolSummary.getSchoolName());
      // Each bind resets the tag, so the handler always finds the summary for the row's latest
      // position after recycling.
      selectorField.setTag(position);
      selectorField.setImageResource(aSchoolSummary.getChecked() ? R.drawable.checkbox_on_background : R.drawable.checkbox_off_background);
      countField.setText("" + aSchoolSummary.getTotalCount());
      // Example: a total count of 12 shows "12" and a count of 0 shows "0"; getTotalCount must be
      // non-null for intValue.
      countField.setText((aSchoolSummary.getTotalCount().intValue() != 0) ? "" + aSchoolSummary.getTotalCount() : "0");
      // A null or empty status shows "Pending".
      statusField.setText((!TextUtils.isEmpty(aSchoolSummary.getStatus())) ? "" + aSchoolSummary.getStatus() : "Pending");
      selectorField.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
                int index = ((Integer)view.getTag()).intValue();
                SchoolSummary aSchoolSummary = SchoolStudentsAdapter.this.schools.get(index);
                // getChecked is unboxed here, so it must be non-null.
                boolean checked = !aSchoolSummary.getChecked().booleanValue();
                selectorField.setImageResource(checked ? R.drawable.checkbox_on_background : R.drawable.checkbox_off_background);
                aSchoolSummary.setChecked(checked);
                SchoolStudentsAdapter.this.listener.onResult(aSchoolSummary);
        }
      });

    return rowView;
  }
}
