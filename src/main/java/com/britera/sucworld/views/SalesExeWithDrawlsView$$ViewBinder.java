/*
 * Connects five fields of the withdrawals activity to their views and clears them again. bind
 * repeats the same three steps for each field: find the required view by id in the source through
 * the Finder, check it with castView, then cast and store it on the target, four as TextView and
 * the last as Button. The description string passed with each lookup names the field that a
 * failure concerns. The returned unbinder keeps the target until unbind nulls all five fields and
 * then its own reference.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SalesExeWithDrawlsView$$ViewBinder<T extends SalesExeWithDrawlsView> implements ViewBinder<T> {
  /** Clears the fields the binder set. */
  protected static class ViewUnbinder<T extends SalesExeWithDrawlsView> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      T target = this.target;
      // After a first unbind the reference is null, so a second call throws here instead of
      // clearing again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mTotalSchoolsRegisteredField = null;
      target.mWithDrawlEligibilityField = null;
      target.mWithDrawnAmountField = null;
      target.mWithDrawlLimitField = null;
      target.mWithDrawlAmountDetailsBtnField = null;
      this.target = null;
    }
  }

  @Override
  public Unbinder bind(final Finder finder, T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Lookups run in field order, so a lookup that fails stops binding there and leaves the later
    // fields unset.
    view = finder.findRequiredView(source, R.id.total_schools_registered_field, "field 'mTotalSchoolsRegisteredField'");
    finder.castView(view, R.id.total_schools_registered_field, "field 'mTotalSchoolsRegisteredField'");
    target.mTotalSchoolsRegisteredField = (TextView) view;
    view = finder.findRequiredView(source, R.id.with_drawal_eligibility_field, "field 'mWithDrawlEligibilityField'");
    finder.castView(view, R.id.with_drawal_eligibility_field, "field 'mWithDrawlEligibilityField'");
    target.mWithDrawlEligibilityField = (TextView) view;
    view = finder.findRequiredView(source, R.id.with_drawal_amount_field, "field 'mWithDrawnAmountField'");
    finder.castView(view, R.id.with_drawal_amount_field, "field 'mWithDrawnAmountField'");
    target.mWithDrawnAmountField = (TextView) view;
    view = finder.findRequiredView(source, R.id.with_drawal_limit_field, "field 'mWithDrawlLimitField'");
    finder.castView(view, R.id.with_drawal_limit_field, "field 'mWithDrawlLimitField'");
    target.mWithDrawlLimitField = (TextView) view;
    view = finder.findRequiredView(source, R.id.with_drawl_amount_details_btn_field, "field 'mWithDrawlAmountDetailsBtnField'");
    finder.castView(view, R.id.with_drawl_amount_details_btn_field, "field 'mWithDrawlAmountDetailsBtnField'");
    target.mWithDrawlAmountDetailsBtnField = (Button) view;
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }
}
