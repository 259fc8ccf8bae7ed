/*
 * Binds the organization name, entry and entry date-time TextViews of a
 * SmExecutiveEntryExitReportsAdapter row holder by resource id. For each field, bind finds the
 * required view in source, checks it with castView and assigns it to the holder. It then returns
 * the unbinder from createUnbinder.
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SmExecutiveEntryExitReportsAdapter$ViewHolderItem$$ViewBinder<T extends SmExecutiveEntryExitReportsAdapter.ViewHolderItem> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first, before any holder field is assigned.
    SmExecutiveUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // If the id is absent from source, the lookup fails with an error naming the quoted field, so
    // the row layout must contain all three ids.
    view = finder.findRequiredView(source, R.id.organization_name_field, "field 'mOrganizationNameField'");
    finder.castView(view, R.id.organization_name_field, "field 'mOrganizationNameField'");
    target.mOrganizationNameField = (TextView) view;
    view = finder.findRequiredView(source, R.id.entry_field, "field 'mEntryField'");
    finder.castView(view, R.id.entry_field, "field 'mEntryField'");
    target.mEntryField = (TextView) view;
    view = finder.findRequiredView(source, R.id.entry_date_time_field, "field 'mEntryDateTimeField'");
    finder.castView(view, R.id.entry_date_time_field, "field 'mEntryDateTimeField'");
    target.mEntryDateTimeField = (TextView) view;
    return unbinder;
  }

  protected SmExecutiveUnbinder<T> createUnbinder(T target) {
    return new SmExecutiveUnbinder<T>(target);
  }

  /**
   * Returned by bind. unbind has an empty body, so the holder keeps its view references after it
   * is called.
   */
  protected static class SmExecutiveUnbinder<T extends SmExecutiveEntryExitReportsAdapter.ViewHolderItem> implements Unbinder {
    protected SmExecutiveUnbinder(T target) {
    }

    @Override
    public void unbind() {
    }
  }
}
