package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.a.a;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

/**
 * Finds both concession buttons in source, routes their clicks to the matching target methods, and
 * keeps the two views in the returned unbinder.
 */
public class SaFeesConcessionApplyOrDeleteView$$ViewBinder<T extends SaFeesConcessionApplyOrDeleteView> implements c_2<T> {
  @Override
  public Unbinder a(final b finder, final T target, Object source) {
    ButtonUnbinder<T> unbinder = createHolder(target);
    View view;
    view = (View) finder.e(source, R.id.apply_concession_btn_field, "method 'applyConcessionBtnSelected'");
    unbinder.applyButton = view;
    view.setOnClickListener(new a() {
      @Override
      public void a(View p0) {
        target.applyConcessionBtnSelected();
      }
    });
    view = (View) finder.e(source, R.id.delete_concession_btn_field, "method 'deleteConcessionBtnSelected'");
    unbinder.deleteButton = view;
    view.setOnClickListener(new a() {
      @Override
      public void a(View p0) {
        target.deleteConcessionBtnSelected();
      }
    });
    return unbinder;
  }

  protected ButtonUnbinder<T> createHolder(T target) {
    return new ButtonUnbinder<>(target);
  }

  /**
   * Holds only the two button views. The constructor keeps no reference to target.
   */
  protected static class ButtonUnbinder<T extends SaFeesConcessionApplyOrDeleteView> implements Unbinder {
    View applyButton, deleteButton;

    protected ButtonUnbinder(final T target) {

    }
  }
}
