/*
 * Binds VideoPlayingView's list: bind finds the view with id custom_list_view in the source, casts
 * it and stores it in the target's mListView. It then returns an unbinder that holds the target,
 * so mListView can be cleared later.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class VideoPlayingView$$ViewBinder<T extends VideoPlayingView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // If the layout lacks this id, the lookup fails with the field description in its message.
    view = finder.findRequiredView(source, R.id.custom_list_view, "field 'mListView'");
    finder.castView(view, R.id.custom_list_view, "field 'mListView'");
    target.mListView = (ListView) view;
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  /**
   * Keeps the target so unbind() can clear mListView.
   */
  protected static class ViewUnbinder<T extends VideoPlayingView> implements Unbinder {
    private T target;

    protected ViewUnbinder(final T target) {
        this.target = target;
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind call throws, because the first call nulls the stored target before
        // clearing the field.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mListView = null;
    }
  }
}
