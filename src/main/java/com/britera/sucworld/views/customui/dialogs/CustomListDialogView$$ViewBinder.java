/*
 * Binds the single ListView of the list dialog layout into a CustomListDialogView, and returns a
 * Binding that nulls it on the first unbind.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class CustomListDialogView$$ViewBinder<T extends CustomListDialogView> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    Binding<T> unbinder = createBinding(target);

    View view;
    view = finder.findRequiredView(source, R.id.custom_list_view, "field 'mListView'");
    finder.castView(view, R.id.custom_list_view, "field 'mListView'");
    target.mListView = (ListView) view;


    return unbinder;
  }

  protected Binding<T> createBinding(T target) {
    return new Binding<>(target);
  }

  /**
   * The target is held here so unbind can clear mListView, and it is nulled afterwards, so a
   * repeat call throws.
   */
  protected static class Binding<T extends CustomListDialogView> implements Unbinder {
    private T target;

    protected Binding(T target) {
      this.target = target;
    }
    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mListView = null;
    }
  }
}
