/*
 * Attaches the date, receipt-number and amount views of a paid-fees row to a
 * FeesCollectionPaidFeesAdapter.ViewHolderItem and detaches them on unbind. bind() finds each
 * required id and assigns the field. It returns a FeesPaidItemBinding that holds the holder until
 * unbind() nulls the three fields.
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class FeesCollectionPaidFeesAdapter$ViewHolderItem$$ViewBinder<T extends com.britera.sucworld.views.customui.adapters.FeesCollectionPaidFeesAdapter.ViewHolderItem> implements ViewBinder<T> {
  /**
   * Keep the returned Unbinder to clear these fields later; nothing else in this class nulls them.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    FeesPaidItemBinding<T> unbinder = createBinding(target);
    View view;
    view = finder.findRequiredView(source, R.id.date_field, "field 'mDateField'");
    finder.castView(view, R.id.date_field, "field 'mDateField'");
    target.mDateField = (TextView) view;
    view = finder.findRequiredView(source, R.id.receipt_no_field, "field 'mReceiptNoField'");
    finder.castView(view, R.id.receipt_no_field, "field 'mReceiptNoField'");
    target.mReceiptNoField = (TextView) view;
    view = finder.findRequiredView(source, R.id.amount_field, "field 'mAmountField'");
    finder.castView(view, R.id.amount_field, "field 'mAmountField'");
    target.mAmountField = (TextView) view;
    return unbinder;
  }

  /**
   * Overridable factory for the binding returned by bind().
   */
  protected FeesPaidItemBinding<T> createBinding(T target) {
    return new FeesPaidItemBinding<>(target);
  }

  /**
   * Holds the target until unbind(), which nulls the fields bind() set.
   */
  protected static class FeesPaidItemBinding<T extends FeesCollectionPaidFeesAdapter.ViewHolderItem> implements Unbinder {
    private T target;

    protected FeesPaidItemBinding(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind() throws, because target was set to null after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mDateField = null;
      target.mReceiptNoField = null;
      target.mAmountField = null;
    }
  }
}
