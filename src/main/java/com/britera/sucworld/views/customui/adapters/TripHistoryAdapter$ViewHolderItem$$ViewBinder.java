/*
 * Binds the start time, end time, start location, end location and time travelled TextViews of a
 * TripHistoryAdapter row holder by resource id. For each field, bind finds the required view in
 * source, checks it with castView and assigns it to the holder. It then returns the unbinder from
 * createUnbinder.
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class TripHistoryAdapter$ViewHolderItem$$ViewBinder<T extends TripHistoryAdapter.ViewHolderItem> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // Created first, so createUnbinder receives the holder before any of its five fields is
    // assigned.
    TripHistoryUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted text names the field in the error raised when the id is missing from source, so
    // every one of the five ids must be present in the row layout.
    view = finder.findRequiredView(source, R.id.start_time_field, "field 'mStartTimeField'");
    finder.castView(view, R.id.start_time_field, "field 'mStartTimeField'");
    target.mStartTimeField = (TextView) view;
    view = finder.findRequiredView(source, R.id.end_time_field, "field 'mEndTimeField'");
    finder.castView(view, R.id.end_time_field, "field 'mEndTimeField'");
    target.mEndTimeField = (TextView) view;
    view = finder.findRequiredView(source, R.id.start_location_field, "field 'mStartLocationField'");
    finder.castView(view, R.id.start_location_field, "field 'mStartLocationField'");
    target.mStartLocationField = (TextView) view;
    view = finder.findRequiredView(source, R.id.end_location_field, "field 'mEndLocationField'");
    finder.castView(view, R.id.end_location_field, "field 'mEndLocationField'");
    target.mEndLocationField = (TextView) view;
    view = finder.findRequiredView(source, R.id.time_travelled_field, "field 'mTimeTravelledField'");
    finder.castView(view, R.id.time_travelled_field, "field 'mTimeTravelledField'");
    target.mTimeTravelledField = (TextView) view;
    return unbinder;
  }

  protected TripHistoryUnbinder<T> createUnbinder(T target) {
    return new TripHistoryUnbinder<T>(target);
  }

  /**
   * Returned by bind. Its constructor stores nothing and unbind is empty, so calling unbind
   * changes nothing on the holder.
   */
  protected static class TripHistoryUnbinder<T extends TripHistoryAdapter.ViewHolderItem> implements Unbinder {
    protected TripHistoryUnbinder(T target) {
    }

    @Override
    public void unbind() {
    }
  }
}
