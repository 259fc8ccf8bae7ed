/*
 * Binds the five TextViews of a SalesExeWhereAmAdapter row holder to views found in a source by
 * resource id. For each field, bind looks the id up as a required view, checks its type with
 * castView, then stores the cast view in the holder. It finally returns the unbinder made by
 * createUnbinder. Every id listed here must exist in the view passed as source.
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SalesExeWhereAmAdapter$DataObjectHolder$$ViewBinder<T extends SalesExeWhereAmAdapter.DataObjectHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is built before any lookup, so an override of createUnbinder receives a target
    // whose fields are not yet set.
    SalesExeWhereAmUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The quoted text names the holder field in the error ButterKnife raises when the id is
    // missing from source, so a layout without this id fails here instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.executive_name_field, "field 'mNameField'");
    finder.castView(view, R.id.executive_name_field, "field 'mNameField'");
    target.mNameField = (TextView) view;
    view = finder.findRequiredView(source, R.id.organizations_count_field, "field 'mOrganizationsRegisteredField'");
    finder.castView(view, R.id.organizations_count_field, "field 'mOrganizationsRegisteredField'");
    target.mOrganizationsRegisteredField = (TextView) view;
    view = finder.findRequiredView(source, R.id.students_registered_count_field, "field 'mStudentsCountField'");
    finder.castView(view, R.id.students_registered_count_field, "field 'mStudentsCountField'");
    target.mStudentsCountField = (TextView) view;
    view = finder.findRequiredView(source, R.id.scope_of_income_field, "field 'mScopeOfIncomeField'");
    finder.castView(view, R.id.scope_of_income_field, "field 'mScopeOfIncomeField'");
    target.mScopeOfIncomeField = (TextView) view;
    view = finder.findRequiredView(source, R.id.rank_field, "field 'mRankField'");
    finder.castView(view, R.id.rank_field, "field 'mRankField'");
    target.mRankField = (TextView) view;
    return unbinder;
  }

  /**
   * Protected so a subclass can return its own unbinder; bind uses whatever this returns.
   */
  protected SalesExeWhereAmUnbinder<T> createUnbinder(T target) {
    return new SalesExeWhereAmUnbinder<T>(target);
  }

  /**
   * Unbinder handed back by bind. Its constructor keeps no reference and unbind has an empty body,
   * so calling unbind leaves the holder's fields as they were.
   */
  protected static class SalesExeWhereAmUnbinder<T extends SalesExeWhereAmAdapter.DataObjectHolder> implements Unbinder {
    protected SalesExeWhereAmUnbinder(T target) {
    }

    @Override
    public void unbind() {
    }
  }
}
