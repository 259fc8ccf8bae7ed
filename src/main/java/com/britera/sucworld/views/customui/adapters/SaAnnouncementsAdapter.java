/*
 * Shows announcements in a BaseAdapter, one row per Notification2 with sender, description, date
 * and title. getView inflates a row only when no recycled view is offered, caching its four text
 * views in a holder stored as the view's tag. Every call then overwrites all four texts, so a
 * recycled row never keeps values from its previous item.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.models.Notification2;
import com.britera.sucworld.utils.CommonUtils;

import java.util.List;

public class SaAnnouncementsAdapter
  extends BaseAdapter
{
  private List<Notification2> announcements;
  private LayoutInflater inflater;

  public SaAnnouncementsAdapter(Context context, List<Notification2> announcements)
  {
    this.inflater = LayoutInflater.from(context);
    this.announcements = announcements;
  }

  @Override
  public int getCount()
  {
    return this.announcements.size();
  }

  @Override
  public Object getItem(int position)
  {
    return this.announcements.get(position);
  }

  @Override
  public long getItemId(int position)
  {
    // Position serves as the id, so ids move when items shift.
    return position;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
      AnnouncementViewHolder holder;
      if (view == null) {
          view = this.inflater.inflate(R.layout.sa_announcements_list_items, parent, false);
          holder = new AnnouncementViewHolder();
          holder.submittedByNameField = (TextView) view.findViewById(R.id.submitted_by_name_text_field);
          holder.descField = (TextView) view.findViewById(R.id.announcement_desc_field);
          holder.dateField = (TextView) view.findViewById(R.id.announcement_date_field);
          holder.titleField = (TextView) view.findViewById(R.id.announcement_title_field);
          view.setTag(holder);
      } else {
          holder = (AnnouncementViewHolder) view.getTag();
      }

      Notification2 aNotification2 = this.announcements.get(position);
      holder.submittedByNameField.setText(aNotification2.getSender());
      holder.descField.setText(aNotification2.getDescription());
      // pdate is formatted through CommonUtils.formatMillisStringDmy before display.
      holder.dateField.setText(CommonUtils.formatMillisStringDmy(aNotification2.getPdate()));
      holder.titleField.setText(aNotification2.getAid());

      return view;
  }

  /**
   * Static, so a holder keeps no reference to the adapter; its fields are package-private and set
   * directly by getView.
   */
  static class AnnouncementViewHolder
  {
    TextView dateField;
    TextView descField;
    TextView submittedByNameField;
    TextView titleField;
  }
}
