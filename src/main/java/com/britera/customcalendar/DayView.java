/*
 * A TextView cell that bind ties to one Date and shows that date's day of month; decorate then
 * lets each supplied DayDecorator restyle it.
 */
package com.britera.customcalendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class DayView extends TextView {

   private Date date;
   private List<? extends DayDecorator> decorators;

   public DayView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public DayView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   public void bind(Date date, List<? extends DayDecorator> decorators) {
      this.date = date;
      this.decorators = decorators;
      // Pattern "d" in an English locale gives the day unpadded in ASCII digits, such as "5",
      // which parseInt accepts and valueOf turns back into the same text.
      setText(String.valueOf(Integer.parseInt(new SimpleDateFormat("d", Locale.ENGLISH)
              .format(date))));
   }

   public Date getDate() {
      return date;
   }

   /**
    * Does nothing until bind has supplied a non-null list; decorators run in list order, so each
    * one sees the changes made by the ones before it.
    */
   public void decorate() {
      if (decorators != null) {
         for (DayDecorator decorator : decorators) {
            decorator.decorate(this);
         }
      }
   }
}
