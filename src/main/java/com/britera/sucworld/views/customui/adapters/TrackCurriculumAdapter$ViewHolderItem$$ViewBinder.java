/*
 * Binds the curriculum, from-date, to-date and status TextViews of a TrackCurriculumAdapter row
 * holder by resource id. For each field in turn, bind runs a required-view lookup in source, a
 * type check with castView and an assignment to the holder. It returns the unbinder from
 * createUnbinder.
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class TrackCurriculumAdapter$ViewHolderItem$$ViewBinder<T extends TrackCurriculumAdapter.ViewHolderItem> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is made before any assignment, so the target passed to createUnbinder has no
    // views yet.
    TrackCurriculumUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // A missing id makes the lookup fail with an error naming the quoted field, so all four ids
    // must exist in the row layout.
    view = finder.findRequiredView(source, R.id.curriculum_field, "field 'mCurriculumField'");
    finder.castView(view, R.id.curriculum_field, "field 'mCurriculumField'");
    target.mCurriculumField = (TextView) view;
    view = finder.findRequiredView(source, R.id.from_date_field, "field 'mFromDateField'");
    finder.castView(view, R.id.from_date_field, "field 'mFromDateField'");
    target.mFromDateField = (TextView) view;
    view = finder.findRequiredView(source, R.id.to_date_field, "field 'mToDateField'");
    finder.castView(view, R.id.to_date_field, "field 'mToDateField'");
    target.mToDateField = (TextView) view;
    view = finder.findRequiredView(source, R.id.status_field, "field 'mStatusField'");
    finder.castView(view, R.id.status_field, "field 'mStatusField'");
    target.mStatusField = (TextView) view;
    return unbinder;
  }

  protected TrackCurriculumUnbinder<T> createUnbinder(T target) {
    return new TrackCurriculumUnbinder<T>(target);
  }

  /**
   * Returned by bind. It holds nothing and unbind does nothing, so unbinding leaves all four
   * fields set.
   */
  protected static class TrackCurriculumUnbinder<T extends TrackCurriculumAdapter.ViewHolderItem> implements Unbinder {
    protected TrackCurriculumUnbinder(T target) {
    }

    @Override
    public void unbind() {
    }
  }
}
