/*
 * Binding code for TeacherVideoClassesOneView: bind looks up the required list view in the given
 * source and returns an unbinder holding the target.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

/**
 * Looks up custom_recycler_view and assigns it straight to mRecyclerView, so that field cannot be
 * private. Unbinding nulls the field again.
 */
public class TeacherVideoClassesOneView$$ViewBinder<T extends TeacherVideoClassesOneView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before the lookup, so a subclass's createUnbinder runs first.
    RecyclerViewUnbinder<T> unbinder = createUnbinder(target);

    View view;
    view = finder.findRequiredView(source, R.id.custom_recycler_view, "field 'mRecyclerView'");
    finder.castView(view, R.id.custom_recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;

    return unbinder;
  }

  /**
   * Protected factory so a subclass binder can supply its own unbinder type.
   */
  protected RecyclerViewUnbinder<T> createUnbinder(T target) {
    return new RecyclerViewUnbinder<>(target);
  }

  protected static class RecyclerViewUnbinder<T extends TeacherVideoClassesOneView> implements Unbinder {

    private T target;

    protected RecyclerViewUnbinder(T target) {
        this.target = target;
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws instead of passing quietly, because the first call nulled target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mRecyclerView = null;
    }

  }
}
