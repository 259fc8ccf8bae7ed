/*
 * Binds the class selection dialog's layout to its fields and its submit handler. bind looks up
 * the recycler and select-all views by id and stores them on the target, then wires the submit
 * button to submitSelected through a debouncing listener that filters rapid repeat taps. The
 * returned Binding keeps the button so that unbind can detach its listener and null the target's
 * two fields.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaComposeClassSelectionView$$ViewBinder<T extends SaComposeClassSelectionView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    Binding<T> binding = createBinding(target);
    View view;
    // findRequiredView throws when the id is absent from the layout, and the quoted description
    // names the member in that error.
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.select_all_checkbox_field, "field 'mSelectAllCheckBoxField'");
    target.mSelectAllCheckBoxField = finder.castView(view, R.id.select_all_checkbox_field, "field 'mSelectAllCheckBoxField'");
    view = finder.findRequiredView(source, R.id.submit_btn_field, "method 'submitSelected'");
    binding.submitButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitSelected();
      }
    });
    return binding;
  }

  protected Binding<T> createBinding(T target) {
    return new Binding<T>(target);
  }

  protected static class Binding<T extends SaComposeClassSelectionView> implements Unbinder {
    View submitButton;

    private T target;

    protected Binding(T target) {
      this.target = target;
    }
    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so a second call throws and each Binding can be
      // cleared only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      // The listener is removed before the fields are cleared, so a late click cannot reach
      // submitSelected after the views are released.
      submitButton.setOnClickListener(null);
      submitButton = null;
      target.mRecyclerView = null;
      target.mSelectAllCheckBoxField = null;
    }
  }
}
