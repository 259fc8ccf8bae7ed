/*
 * Connects AdminExaminationClassesView to its layout. bind finds the required recycler view and
 * stores it in the target's mRecyclerView field. It then puts a debounced click listener on the
 * create button that calls createClassesSelected. The returned Binding holds the button and the
 * target, so unbind can detach the listener and clear both fields.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class AdminExaminationClassesView$$ViewBinder<T extends AdminExaminationClassesView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    Binding<T> binding = createBinding(target);

    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    // The view is stored only after castView has checked it against the field's description, and
    // only if findRequiredView located the id in source.
    target.mRecyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.create_class_btn_field, "method 'createClassesSelected'");
    binding.createButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createClassesSelected();
      }
    });

    return binding;
  }

  /**
   * This is protected, so a subclass can return its own Binding for the same target.
   */
  protected Binding<T> createBinding(T target) {
    return new Binding<>(target);
  }

  protected static class Binding<T extends AdminExaminationClassesView> implements Unbinder{
    View createButton;

    private T target;

    protected Binding(final T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target marks a binding that was already cleared, so unbind works only once and a
      // second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      createButton.setOnClickListener(null);
      createButton = null;
      // Clearing the listener and the field references releases the button and the activity's
      // recycler view.
      target.mRecyclerView = null;
      this.target = null;
    }
  }
}
