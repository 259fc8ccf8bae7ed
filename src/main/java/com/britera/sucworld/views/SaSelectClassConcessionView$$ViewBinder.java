/*
 * Wires SaSelectClassConcessionView's views for ButterKnife: bind finds the spinner and the submit
 * button in source, stores the spinner in the target's field, and makes a submit click call
 * target.submitSelected through a debouncing listener. The returned ViewHolder keeps the button
 * and the target so that unbind can detach the listener and clear the field. Calling unbind a
 * second time throws.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaSelectClassConcessionView$$ViewBinder<T extends com.britera.sucworld.views.SaSelectClassConcessionView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(butterknife.internal.Finder finder, final T target, Object source) {
    ViewHolder<T> viewHolder = createHolder(target);
    View view;
    view = finder.findRequiredView(source, R.id.select_class_spinner_field, "field 'mClassSpinnerField'");
    finder.castView(view, R.id.select_class_spinner_field, "field 'mClassSpinnerField'");
    target.mClassSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.submit_btn_field, "method 'submitSelected'");
    // The button is kept so unbind can remove its click listener. The spinner is not kept here,
    // because unbind clears it through the target.
    viewHolder.view = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitSelected();
      }
    });
    return viewHolder;
  }

  protected ViewHolder<T> createHolder(T target) {
    return new ViewHolder<T>(target);
  }

  /** Simple ViewHolder Implementation **/
  protected static class ViewHolder<T extends SaSelectClassConcessionView> implements Unbinder {
    private T target;
    View view;

    /**
     * Keeps the target so unbind can clear its bound field.
     */
    protected ViewHolder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      view.setOnClickListener(null);
      view = null;
      target.mClassSpinnerField = null;
      target = null;
    }
  }
}
