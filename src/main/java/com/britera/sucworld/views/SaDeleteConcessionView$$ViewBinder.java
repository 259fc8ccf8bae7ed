/*
 * Assigns the delete-concession screen's list view and its empty-state text from the layout to the
 * target's fields; there are no click bindings. The returned Unbinder holds nothing, so its unbind
 * does nothing and the fields stay set.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaDeleteConcessionView$$ViewBinder<T extends SaDeleteConcessionView> implements ViewBinder<T> {

  @Override public Unbinder bind(Finder finder, T target, Object source) {
    com.britera.sucworld.views.SaDeleteConcessionView$$ViewBinder.DeleteConcessionViewUnbinder<T> unbinder = createUnbinder(target);
    View view;

      // findRequiredView fails at bind time when the id is missing from the layout, quoting the
      // field named in the description.
      view = finder.findRequiredView(source, R.id.concession_list_recycler_view, "field 'mRecyclerView'");
      finder.castView(view, R.id.concession_list_recycler_view, "field 'mRecyclerView'");
      target.mRecyclerView = (RecyclerView) view;


      view = finder.findRequiredView(source, R.id.no_concessions_found_field, "field 'mNoConcessionsFoundField'");
      finder.castView(view, R.id.no_concessions_found_field, "field 'mNoConcessionsFoundField'");
      target.mNoConcessionsFoundField = (TextView) view;

    return unbinder;
  }

  /**
   * Protected so a subclass binder can substitute its own Unbinder; the target is not kept.
   */
  protected DeleteConcessionViewUnbinder<T> createUnbinder(T target) {
    return new DeleteConcessionViewUnbinder<T>(target);
  }

  protected static class DeleteConcessionViewUnbinder<T extends SaDeleteConcessionView> implements Unbinder {
    protected DeleteConcessionViewUnbinder(T target) {
    }

    @Override
    public void unbind() {
    }
  }
}
