package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

/**
 * Binds only the list and the empty-state text. Item long-presses are wired in the activity, not
 * here.
 */
public class SaDeleteConcessionView$$ViewBinder<T extends SaDeleteConcessionView> implements c_2<T> {

  @Override public Unbinder a(b finder, T target, Object source) {
    com.britera.sucworld.views.SaDeleteConcessionView$$ViewBinder.DeleteConcessionViewUnbinder<T> unbinder = createUnbinder(target);
    View view;

      // Both ids must exist in delete_concession_view, and the widget types must match these
      // casts, or binding throws.
      view = (View) finder.e(source, R.id.concession_list_recycler_view, "field 'mRecyclerView'");
      finder.a(view, R.id.concession_list_recycler_view, "field 'mRecyclerView'");
      target.mRecyclerView = (RecyclerView) view;


      view = (View) finder.e(source, R.id.no_concessions_found_field, "field 'mNoConcessionsFoundField'");
      finder.a(view, R.id.no_concessions_found_field, "field 'mNoConcessionsFoundField'");
      target.mNoConcessionsFoundField = (TextView) view;

    return unbinder;
  }

  protected DeleteConcessionViewUnbinder<T> createUnbinder(T target) {
    return new DeleteConcessionViewUnbinder<T>(target);
  }

  protected static class DeleteConcessionViewUnbinder<T extends SaDeleteConcessionView> implements Unbinder {
    /**
     * The target is accepted but not stored; this unbinder holds no views.
     */
    protected DeleteConcessionViewUnbinder(T target) {
    }
  }
}
