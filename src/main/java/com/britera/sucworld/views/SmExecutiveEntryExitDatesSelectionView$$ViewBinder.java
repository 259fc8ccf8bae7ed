/*
 * Binds the two views of SmExecutiveEntryExitDatesSelectionView by id and returns a way to release
 * them. bind() creates the unbinder first. Then, for each id, it looks the view up in source,
 * checks the cast and stores the view in the matching target field; unbind() later nulls those
 * fields and drops the target.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SmExecutiveEntryExitDatesSelectionView$$ViewBinder<T extends SmExecutiveEntryExitDatesSelectionView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    SmExecutiveEntryExitDatesSelectionView$$ViewBinder.DatesSelectionViewUnbinder unbinder = createUnbinder(target);
    View view;
    // The quoted field name is used only in the failure message when the id is missing from the
    // layout or the view has the wrong type.
    view = finder.findRequiredView(source, R.id.executives_spinner_field, "field 'mExecutivesSpinnerField'");
    finder.castView(view, R.id.executives_spinner_field, "field 'mExecutivesSpinnerField'");
    target.mExecutivesSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.from_date_field, "field 'mFromDateField'");
    finder.castView(view, R.id.from_date_field, "field 'mFromDateField'");
    target.mFromDateField = (TextView) view;
    return unbinder;
  }

  /**
   * Protected so a subclass binder can return its own unbinder type.
   */
  protected SmExecutiveEntryExitDatesSelectionView$$ViewBinder.DatesSelectionViewUnbinder<T> createUnbinder(T target) {
    return new SmExecutiveEntryExitDatesSelectionView$$ViewBinder.DatesSelectionViewUnbinder(target);
  }

  /**
   * Nulls the fields the binder set.
   */
  protected static class DatesSelectionViewUnbinder<T extends SmExecutiveEntryExitDatesSelectionView> implements Unbinder {
    private T target;

    protected DatesSelectionViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      T target = this.target;
      // target is nulled at the end of unbind(), so a second call lands here and throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mExecutivesSpinnerField = null;
      target.mFromDateField = null;
      this.target = null;
    }
  }
}
