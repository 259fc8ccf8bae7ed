package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

/**
 * Assigns mCommentsField, then mDateField. Both ids must be TextViews in the row layout, or the
 * casts throw ClassCastException.
 */
public class DepartmentTaskUpdateAdapter$ViewHolderItem$$ViewBinder<T extends DepartmentTaskUpdateAdapter.ViewHolderItem> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.comments_field, "field 'mCommentsField'");
    finder.castView(view, R.id.comments_field, "field 'mCommentsField'");
    target.mCommentsField = (TextView)view;
    view = finder.findRequiredView(source, R.id.date_field, "field 'mDateField'");
    finder.castView(view, R.id.date_field, "field 'mDateField'");
    target.mDateField = (TextView)view;
    return unbinder;
  }

  protected ViewHolderUnbinder<T> createUnbinder(T target) {
    return new ViewHolderUnbinder<>(target);
  }

  /**
   * Keeps no target reference, so unbinding clears nothing.
   */
  protected static class ViewHolderUnbinder<T extends DepartmentTaskUpdateAdapter.ViewHolderItem> implements Unbinder {
    protected ViewHolderUnbinder(T target) {
    }
  }
}
