/*
 * Attaches the five text views of a transfer-summary row to an
 * ExecutiveMoneyTransferAdapter.ViewHolderItem and clears them again on unbind. bind() resolves
 * each id through the finder and assigns the matching holder field. It returns an
 * ExecutiveTransferItemBinding that keeps the holder until unbind() nulls all five fields.
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class ExecutiveMoneyTransferAdapter$ViewHolderItem$$ViewBinder<T extends com.britera.sucworld.views.customui.adapters.ExecutiveMoneyTransferAdapter.ViewHolderItem> implements ViewBinder<T> {
  /**
   * Lookups run in field order. The first id missing from the source stops binding with an error
   * naming that field, so earlier fields stay assigned and later ones stay unset.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    ExecutiveTransferItemBinding<T> unbinder = createBinding(target);
    View view;
    view = finder.findRequiredView(source, R.id.executive_name_field, "field 'mExecutiveName'");
    finder.castView(view, R.id.executive_name_field, "field 'mExecutiveName'");
    target.mExecutiveName = (TextView) view;
    view = finder.findRequiredView(source, R.id.total_schools_registered_field, "field 'mTotalSchoolsRegisteredField'");
    finder.castView(view, R.id.total_schools_registered_field, "field 'mTotalSchoolsRegisteredField'");
    target.mTotalSchoolsRegisteredField = (TextView) view;
    view = finder.findRequiredView(source, R.id.with_drawal_eligibility_field, "field 'mWithDrawlEligibilityField'");
    finder.castView(view, R.id.with_drawal_eligibility_field, "field 'mWithDrawlEligibilityField'");
    target.mWithDrawlEligibilityField = (TextView) view;
    view = finder.findRequiredView(source, R.id.with_drawal_amount_field, "field 'mWithDrawlAmountField'");
    finder.castView(view, R.id.with_drawal_amount_field, "field 'mWithDrawlAmountField'");
    target.mWithDrawlAmountField = (TextView) view;
    view = finder.findRequiredView(source, R.id.with_drawal_limit_field, "field 'mWithDrawlLimitField'");
    finder.castView(view, R.id.with_drawal_limit_field, "field 'mWithDrawlLimitField'");
    target.mWithDrawlLimitField = (TextView) view;
    return unbinder;
  }

  /**
   * Overridable factory, so a subclass can return a binding that clears additional fields.
   */
  protected ExecutiveTransferItemBinding<T> createBinding(T target) {
    return new ExecutiveTransferItemBinding<>(target);
  }

  /**
   * Holds the target until unbind(), which nulls the fields bind() set.
   */
  protected static class ExecutiveTransferItemBinding<T extends ExecutiveMoneyTransferAdapter.ViewHolderItem> implements Unbinder {
    private T target;

    protected ExecutiveTransferItemBinding(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Releasing twice throws, because target is set to null after the first release.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * This must list every field bind() assigns; a field left out here would keep its view after
     * unbind.
     */
    protected void unbind(T target) {
      target.mExecutiveName = null;
      target.mTotalSchoolsRegisteredField = null;
      target.mWithDrawlEligibilityField = null;
      target.mWithDrawlAmountField = null;
      target.mWithDrawlLimitField = null;
    }
  }
}
