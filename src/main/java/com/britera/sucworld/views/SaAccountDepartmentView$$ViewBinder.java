/*
 * Connects SaAccountDepartmentView to its layout. bind assigns the list_view ListView to mListView
 * and gives the add button a debounced listener that calls addNewAccountantSelected. The returned
 * Binding keeps the button so unbind can remove that listener and clear the field.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaAccountDepartmentView$$ViewBinder<T extends SaAccountDepartmentView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    Binding<T> binding = createBinding(target);
    View view;
    // Fails at bind time with the quoted description if the layout has no list_view.
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    finder.castView(view, R.id.list_view, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.add_new_accountant_btn_field, "method 'addNewAccountantSelected'");
    binding.button = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewAccountantSelected();
      }
    });
    return binding;
  }

  protected Binding<T> createBinding(T target) {
    return new Binding<T>(target);
  }

  /**
   * Holds the target only until unbind; a second unbind throws because target is then null.
   */
  protected static class Binding<T extends SaAccountDepartmentView> implements Unbinder {
    private T target;
    View button;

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
      button.setOnClickListener(null);
      button = null;
      target.mListView = null;
    }
  }
}
