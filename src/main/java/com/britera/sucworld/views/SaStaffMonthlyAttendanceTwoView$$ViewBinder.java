/*
 * Binds the eight views that a SaStaffMonthlyAttendanceTwoView needs from its layout by id and
 * stores them in the target's package-private fields. It then returns a holder that can later null
 * those fields out. bind looks up each id through the Finder and assigns a direct cast of the
 * result. The returned holder keeps the target until unbind clears the same eight fields and drops
 * its reference, after which a second unbind throws.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.customcalendar.CustomCalendarView;
import com.britera.sucworld.R;

public class SaStaffMonthlyAttendanceTwoView$$ViewBinder<T extends SaStaffMonthlyAttendanceTwoView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The holder is made before any lookup. createHolder is the hook a subclass can override to
    // return a different holder.
    BoundHolder<T> holder = createHolder(target);
    View view;
    // findRequiredView fails with the quoted field description when the id is not found in source,
    // so each of these views must exist in the layout.
    view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    // castView's return value is discarded. The field below gets a plain cast of view, which
    // throws ClassCastException if the layout's widget type differs.
    finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;
    view = finder.findRequiredView(source, R.id.staff_name_field, "field 'mStaffNameField'");
    finder.castView(view, R.id.staff_name_field, "field 'mStaffNameField'");
    target.mStaffNameField = (TextView) view;
    view = finder.findRequiredView(source, R.id.calendar_view, "field 'mCalendarView'");
    finder.castView(view, R.id.calendar_view, "field 'mCalendarView'");
    target.mCalendarView = (CustomCalendarView) view;
    view = finder.findRequiredView(source, R.id.total_days_in_month_field, "field 'mTotalDaysField'");
    finder.castView(view, R.id.total_days_in_month_field, "field 'mTotalDaysField'");
    target.mTotalDaysField = (TextView) view;
    view = finder.findRequiredView(source, R.id.total_working_days_field, "field 'mTotalWorkingDaysField'");
    finder.castView(view, R.id.total_working_days_field, "field 'mTotalWorkingDaysField'");
    target.mTotalWorkingDaysField = (TextView) view;
    view = finder.findRequiredView(source, R.id.total_holidays_field, "field 'mTotalHolidaysField'");
    finder.castView(view, R.id.total_holidays_field, "field 'mTotalHolidaysField'");
    target.mTotalHolidaysField = (TextView) view;
    view = finder.findRequiredView(source, R.id.total_present_days_field, "field 'mTotalPresentDaysField'");
    finder.castView(view, R.id.total_present_days_field, "field 'mTotalPresentDaysField'");
    target.mTotalPresentDaysField = (TextView) view;
    view = finder.findRequiredView(source, R.id.total_absent_days_field, "field 'mAbsentDaysField'");
    finder.castView(view, R.id.total_absent_days_field, "field 'mAbsentDaysField'");
    target.mAbsentDaysField = (TextView) view;
    return holder;
  }

  /**
   * A plain factory so subclasses can replace BoundHolder without rewriting bind.
   */
  protected BoundHolder<T> createHolder(T target) {
    return new BoundHolder<>(target);
  }

  /**
   * It keeps the target so unbind can clear the bound fields.
   */
  protected static class BoundHolder<T extends SaStaffMonthlyAttendanceTwoView> implements Unbinder {
    private T target;
    protected BoundHolder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // target is nulled at the end of unbind, so a second call stops here instead of touching
      // fields on a view that was already released.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mSubmitBtnField = null;
      target.mStaffNameField = null;
      target.mCalendarView = null;
      target.mTotalDaysField = null;
      target.mTotalWorkingDaysField = null;
      target.mTotalHolidaysField = null;
      target.mTotalPresentDaysField = null;
      target.mAbsentDaysField = null;
      target = null;
    }
  }
}
