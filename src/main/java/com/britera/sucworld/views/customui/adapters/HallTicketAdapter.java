/*
 * RecyclerView adapter that lists the subjects on a hall ticket with the date and time each is
 * held. onCreateViewHolder inflates a row and the holder finds its two text views once;
 * onBindViewHolder then fills them from the SubjectSchedule at that position. A null list counts
 * as empty, because getItemCount returns 0 for it.
 */
package com.britera.sucworld.views.customui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.models.SubjectSchedule;
import com.britera.sucworld.utils.DateUtils;

import java.util.List;

public final class HallTicketAdapter extends RecyclerView.Adapter<HallTicketAdapter.HallTicketViewHolder> {
   private final LayoutInflater inflater;
   /**
    * Typed as List<?>, so any element type is accepted, but only SubjectSchedule items get their
    * text set.
    */
   private final List<?> items;
   @Override
   public HallTicketAdapter.HallTicketViewHolder onCreateViewHolder( ViewGroup parent,  int viewType) {
      return new HallTicketViewHolder(inflater.inflate(R.layout.generator_hall_ticket_list_items_view, parent, false));
   }
   
   @Override
   public void onBindViewHolder( HallTicketAdapter.HallTicketViewHolder holder,  int position) {
      Object data = ( items != null ? items.get(position) : null );
      // An item of any other type leaves the holder's views showing whatever they showed before.
      if (data instanceof SubjectSchedule) {
         TextView subjectNameView = holder.getSubjectNameView();
         // Each view is null-checked because findViewById returns null when the inflated layout
         // has no view with that id.
         if (subjectNameView != null) {
            subjectNameView.setText(((SubjectSchedule)data).getSubjectName());
         }

         TextView dateTimeView = holder.getDateTimeView();
         if (dateTimeView != null) {
            // The held-on value is turned into display text by DateUtils.formatMillisDmyDateTime.
            dateTimeView.setText(DateUtils.INSTANCE.formatMillisDmyDateTime(((SubjectSchedule)data).getHeldOn()));
         }

      }

   }
   
   @Override
   public int getItemCount() {
      return (this.items != null ? this.items.size() : 0);
   }
   public HallTicketAdapter( Context context,  List<?> items) {
      super();
      this.items = items;
      this.inflater = LayoutInflater.from(context);
   }
   
   public final class HallTicketViewHolder extends RecyclerView.ViewHolder{
      private final TextView subjectNameView;
      private final TextView dateTimeView;
      
      public final TextView getSubjectNameView() {
         return this.subjectNameView;
      }
      public final TextView getDateTimeView() {
         return this.dateTimeView;
      }   

      public HallTicketViewHolder( View itemView) {
         super(itemView);
         // Both ids come from ViewIds and not R.id; either lookup yields null when the row layout
         // lacks that id, and the bind method checks for this.
         this.subjectNameView =(TextView) itemView.findViewById(ViewIds.subject_name_field);
         this.dateTimeView =(TextView) itemView.findViewById(ViewIds.date_time_field);
      }
   }
}
