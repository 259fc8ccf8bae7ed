/*
 * Binds the five views of ScratchDetailsDialogView to its fields and clears them again, following
 * ButterKnife's ViewBinder pattern. bind looks up each id in the inflated source, checks it, casts
 * it and assigns it to the target. It then returns an Unbinder holding the target; unbind on that
 * Unbinder nulls the same fields.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;
import com.britera.sucworld.views.customui.ScratchTextView;

public class ScratchDetailsDialogView$$ViewBinder<T extends ScratchDetailsDialogView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    Unbinder unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted field description when the id is absent from the
    // layout. A removed or renamed view therefore fails at bind time rather than at first use.
    view = finder.findRequiredView(source, R.id.scratch_layout_field, "field 'mScratchLayoutField'");
    // castView reports a wrong view type using the same description.
    finder.castView(view, R.id.scratch_layout_field, "field 'mScratchLayoutField'");
    target.mScratchLayoutField = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.scratch_view_field, "field 'mScratchTextView'");
    finder.castView(view, R.id.scratch_view_field, "field 'mScratchTextView'");
    target.mScratchTextView = (ScratchTextView) view;
    view = finder.findRequiredView(source, R.id.smart_cash_earned_field, "field 'mSmartCashEarnedField'");
    finder.castView(view, R.id.smart_cash_earned_field, "field 'mSmartCashEarnedField'");
    target.mSmartCashEarnedField = (TextView) view;
    view = finder.findRequiredView(source, R.id.comments_field, "field 'mCommentsField'");
    finder.castView(view, R.id.comments_field, "field 'mCommentsField'");
    target.mCommentsField = (TextView) view;
    view = finder.findRequiredView(source, R.id.congratulations_field, "field 'mCongratulationsField'");
    finder.castView(view, R.id.congratulations_field, "field 'mCongratulationsField'");
    target.mCongratulationsField = (TextView) view;
    return unbinder;
  }

  /**
   * Protected, so a subclass binder can supply an Unbinder that also clears its own fields.
   */
  protected BinderUnbinder<T> createUnbinder(T target) {
    return new BinderUnbinder<>(target);
  }

  /**
   * Holds the target until unbind() clears the fields bound to it.
   */
  protected static class BinderUnbinder<T extends ScratchDetailsDialogView> implements Unbinder {
    private T target;

    protected BinderUnbinder(T target) {
      this.target = target;
    }
    @Override
    public final void unbind() {
      // target is nulled after the first unbind, so a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Nulls the five fields set in bind, so the fragment stops referencing views from the
     * discarded layout.
     */
    protected void unbind(T target) {
      target.mScratchLayoutField = null;
      target.mScratchTextView = null;
      target.mSmartCashEarnedField = null;
      target.mCommentsField = null;
      target.mCongratulationsField = null;
    }
  }
}
