package com.britera.sucworld.views;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

/**
 * Binds mListView from R.id.custom_list_view. The field must stay non-private for the direct
 * assignment.
 */
public class VideoPlayingView$$ViewBinder<T extends VideoPlayingView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = (View) finder.findRequiredView(source, R.id.custom_list_view, "field 'mListView'");
    finder.castView(view, R.id.custom_list_view, "field 'mListView'");
    target.mListView = (ListView) view;
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  /**
   * Holds no reference to the target and clears no field.
   */
  protected static class ViewUnbinder<T extends VideoPlayingView> implements Unbinder {
    protected ViewUnbinder(final T target) {
    }
  }
}
