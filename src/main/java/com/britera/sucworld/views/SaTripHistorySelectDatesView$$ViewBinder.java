/*
 * Connects the trip-history date screen's layout to its fields and click handlers, and returns an
 * Unbinder that reverses the link. bind looks up each view in source by id through the Finder, so
 * a missing view fails at that point. The spinner and date text view are written straight onto the
 * target. The date row and submit button get debounced listeners that call selectDateSelected and
 * submitSelected.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaTripHistorySelectDatesView$$ViewBinder<T extends SaTripHistorySelectDatesView> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The holder is created first so each clickable view can be recorded as it is wired, giving
    // unbind what it must detach.
    SaTripHistorySelectDatesView$$ViewBinder.BoundViews<T> viewBinding = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.select_bus_spinner_field, "field 'mSelectVehicleSpinnerField'");
    finder.castView(view, R.id.select_bus_spinner_field, "field 'mSelectVehicleSpinnerField'");
    target.mSelectVehicleSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.select_date_field, "field 'mSelectDateField'");
    finder.castView(view, R.id.select_date_field, "field 'mSelectDateField'");
    target.mSelectDateField = (TextView) view;
    view = finder.findRequiredView(source, R.id.select_date_layout_field, "method 'selectDateSelected'");
    viewBinding.selectDateLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.selectDateSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.submit_btn_field, "method 'submitSelected'");
    viewBinding.submitBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.submitSelected();
      }
    });
    return viewBinding;
  }

  /**
   * Protected so that a subclass binder can return its own BoundViews for the same target.
   */
  protected SaTripHistorySelectDatesView$$ViewBinder.BoundViews<T> createUnbinder(T target) {
    return new SaTripHistorySelectDatesView$$ViewBinder.BoundViews<>(target);
  }

  /**
   * Holds the clicked views; unbind clears their listeners and the bound fields.
   */
  protected static class BoundViews<T extends SaTripHistorySelectDatesView> implements Unbinder {
    /**
     * Set to null at the end of unbind, so it marks whether the bindings are still live.
     */
    private T target;
    View selectDateLayout;

    View submitBtn;

    protected BoundViews(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind call lands here and throws instead of touching views that were already
      // released.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      selectDateLayout.setOnClickListener(null);
      selectDateLayout = null;
      submitBtn.setOnClickListener(null);
      submitBtn = null;
      target.mSelectVehicleSpinnerField = null;
      target.mSelectDateField = null;
      target = null;
    }
  }
}
