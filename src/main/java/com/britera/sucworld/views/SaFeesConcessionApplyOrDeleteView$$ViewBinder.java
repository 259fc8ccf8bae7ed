/*
 * Connects the two buttons of SaFeesConcessionApplyOrDeleteView to its click methods. bind looks
 * up each view by id, gives it a debouncing click listener that calls the target, and stores the
 * view in a ButtonUnbinder so unbind can remove both listeners and drop the references.
 */
package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaFeesConcessionApplyOrDeleteView$$ViewBinder<T extends SaFeesConcessionApplyOrDeleteView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ButtonUnbinder<T> unbinder = createHolder(target);
    View view;
    // findRequiredView fails with the given description when the id is missing from the layout, so
    // both buttons must exist.
    view = finder.findRequiredView(source, R.id.apply_concession_btn_field, "method 'applyConcessionBtnSelected'");
    unbinder.applyButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.applyConcessionBtnSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.delete_concession_btn_field, "method 'deleteConcessionBtnSelected'");
    unbinder.deleteButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteConcessionBtnSelected();
      }
    });
    return unbinder;
  }

  protected ButtonUnbinder<T> createHolder(T target) {
    return new ButtonUnbinder<>(target);
  }

  protected static class ButtonUnbinder<T extends SaFeesConcessionApplyOrDeleteView> implements Unbinder {
    View applyButton, deleteButton;

    /**
     * The target is not kept; only the two views are needed to undo the binding.
     */
    protected ButtonUnbinder(final T target) {

    }

    @Override
    public void unbind() {
      applyButton.setOnClickListener(null);
      applyButton = null;
      deleteButton.setOnClickListener(null);
      deleteButton = null;
    }
  }
}
