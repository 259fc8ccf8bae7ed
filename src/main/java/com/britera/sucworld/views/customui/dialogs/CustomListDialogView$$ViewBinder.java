package com.britera.sucworld.views.customui.dialogs;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

/**
 * Binds only mListView. Its id and ListView cast must match custom_list_view, the layout passed to
 * ButterKnife.bind.
 */
public class CustomListDialogView$$ViewBinder<T extends CustomListDialogView> implements c_2<T> {
  @Override public Unbinder a(b finder, final T target, Object source) {
    Binding<T> unbinder = createBinding(target);

    View view;
    view = (View) finder.e(source, R.id.custom_list_view, "field 'mListView'");
    finder.a(view, R.id.custom_list_view, "field 'mListView'");
    target.mListView = (ListView) view;


    return unbinder;
  }

  protected Binding<T> createBinding(T target) {
    return new Binding<>(target);
  }

  /**
   * Holds no target, so unbind has nothing to clear.
   */
  protected static class Binding<T extends CustomListDialogView> implements Unbinder {
    protected Binding(T target) {
    }
  }
}
