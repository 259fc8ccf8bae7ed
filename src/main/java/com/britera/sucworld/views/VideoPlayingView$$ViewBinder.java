package com.britera.sucworld.views;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

/**
 * Binds mListView from R.id.custom_list_view. The field must stay non-private for the direct
 * assignment.
 */
public class VideoPlayingView$$ViewBinder<T extends VideoPlayingView> implements c_2<T> {
  @Override
  public Unbinder a(final b finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = (View) finder.e(source, R.id.custom_list_view, "field 'mListView'");
    finder.a(view, R.id.custom_list_view, "field 'mListView'");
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
