/*
 * Wires the fourth demo screen's finish and previous buttons to finishBtnSelected and
 * previousBtnSelected, each through a debouncing listener that filters rapid repeat taps. The
 * returned Binding keeps both buttons so that unbind can detach their listeners. No fields of the
 * target are set here.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaDemoScreenFourDialogFragment$$ViewBinder<T extends SaDemoScreenFourDialogFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    Binding<T> binding = createBinding(target);
    View view;
    // Each lookup throws when its id is absent from the layout, and the error message names the
    // handler method.
    view = finder.findRequiredView(source, R.id.finish_btn_field, "method 'finishBtnSelected'");
    binding.finishButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.finishBtnSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.previous_btn_field, "method 'previousBtnSelected'");
    binding.previousButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.previousBtnSelected();
      }
    });
    return binding;
  }

  protected Binding<T> createBinding(T target) {
    return new Binding<T>(target);
  }

  protected static class Binding<T extends SaDemoScreenFourDialogFragment> implements Unbinder {
    View finishButton;

    View previousButton;

    private T target;

    protected Binding(T target) {
      this.target = target;
    }
    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      finishButton.setOnClickListener(null);
      finishButton = null;
      previousButton.setOnClickListener(null);
      previousButton = null;
    }
  }
}
