/*
 * Connects the activity's view fields to its inflated layout. bind looks up each id in the source
 * through the Finder and assigns the view straight into the package-visible field of the target,
 * with a plain cast to the field's widget type. Every lookup uses findRequiredView, so an id
 * absent from the layout stops binding instead of leaving a null field. The unbinder it returns
 * keeps nothing and does nothing, so the fields still hold their views after unbind. The activity
 * must set its content view first, because the lookups search the current view tree.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class PetrolAccSalesReportView$$ViewBinder<T extends PetrolAccSalesReportView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup, so if a required view is missing, the fields
    // bound before it stay assigned and no unbinder reaches the caller.
    TargetUnbinder<T> unbinder = createHolder(target);
    View view;
    // The quoted field description only appears in the error text raised when the id is absent, so
    // it should keep naming the field that the lookup fills.
    view = finder.findRequiredView(source, R.id.select_items_spinner_field, "field 'mItemsSpinnerField'");
    finder.castView(view, R.id.select_items_spinner_field, "field 'mItemsSpinnerField'");
    // This explicit cast is what ties the view to the field's declared widget type; a layout view
    // of another class fails here with a ClassCastException.
    target.mItemsSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.select_pumps_spinner_field, "field 'mPumpSpinnerField'");
    finder.castView(view, R.id.select_pumps_spinner_field, "field 'mPumpSpinnerField'");
    target.mPumpSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.todays_rate_amount_field, "field 'mTodayRateField'");
    finder.castView(view, R.id.todays_rate_amount_field, "field 'mTodayRateField'");
    target.mTodayRateField = (EditText) view;
    view = finder.findRequiredView(source, R.id.opening_reading_field, "field 'mOpeningReadingField'");
    finder.castView(view, R.id.opening_reading_field, "field 'mOpeningReadingField'");
    target.mOpeningReadingField = (EditText) view;
    view = finder.findRequiredView(source, R.id.closing_reading_field, "field 'mClosingReadingField'");
    finder.castView(view, R.id.closing_reading_field, "field 'mClosingReadingField'");
    target.mClosingReadingField = (EditText) view;
    view = finder.findRequiredView(source, R.id.total_sales_field, "field 'mTotalSalesField'");
    finder.castView(view, R.id.total_sales_field, "field 'mTotalSalesField'");
    target.mTotalSalesField = (TextView) view;
    view = finder.findRequiredView(source, R.id.total_amount_field, "field 'mTotalAmountField'");
    finder.castView(view, R.id.total_amount_field, "field 'mTotalAmountField'");
    target.mTotalAmountField = (TextView) view;
    view = finder.findRequiredView(source, R.id.amount_type_layout_field, "field 'mAddAmountTypeLayoutField'");
    finder.castView(view, R.id.amount_type_layout_field, "field 'mAddAmountTypeLayoutField'");
    // This container receives the payment rows the activity inflates at run time, so the layout
    // must provide it even though it starts empty.
    target.mAddAmountTypeLayoutField = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;
    view = finder.findRequiredView(source, R.id.add_new_amount_type_layout_field, "field 'mAddNewAmountTypeLayoutField'");
    finder.castView(view, R.id.add_new_amount_type_layout_field, "field 'mAddNewAmountTypeLayoutField'");
    target.mAddNewAmountTypeLayoutField = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.comments_field, "field 'mCommentsField'");
    finder.castView(view, R.id.comments_field, "field 'mCommentsField'");
    target.mCommentsField = (EditText) view;
    view = finder.findRequiredView(source, R.id.signature_image_field, "field 'mSignatureImageField'");
    finder.castView(view, R.id.signature_image_field, "field 'mSignatureImageField'");
    target.mSignatureImageField = (ImageView) view;
    return unbinder;
  }

  /**
   * Overridable hook that supplies the unbinder returned by bind; the default one only receives
   * the target and does not keep it.
   */
  protected TargetUnbinder<T> createHolder(T target) {
    return new TargetUnbinder<T>(target);
  }

  /**
   * Has no state: the constructor drops the target and unbind is empty, so unbinding neither
   * clears the bound fields nor touches the views.
   */
  protected static class TargetUnbinder<T extends PetrolAccSalesReportView> implements Unbinder {
    protected TargetUnbinder(T target) {
    }

    @Override
    public void unbind() {
    }
  }
}
