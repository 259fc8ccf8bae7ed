/*
 * Assigns ten views of the vehicle edit form to the target's fields and routes the submit button's
 * clicks to submitSelected. Each view is found by id, checked against the field's description,
 * then cast to the field's widget type and stored on the target. Only the submit button is also
 * kept in the returned holder. As a result, unbind removes just that click listener and leaves the
 * target's view fields set.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaEditVehicleDetailsView$$ViewBinder<T extends SaEditVehicleDetailsView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    SubmitButtonHolder<T> viewHolder = createHolder(target);
    View view;
    // findRequiredView fails when the id is missing from the layout, and the description names the
    // field in that error.
    view = finder.findRequiredView(source, R.id.vehicle_no_field, "field 'mVehicleNoField'");
    finder.castView(view, R.id.vehicle_no_field, "field 'mVehicleNoField'");
    // The explicit cast throws a ClassCastException if the layout's view is not a TextView.
    target.mVehicleNoField = (TextView) view;
    view = finder.findRequiredView(source, R.id.driver_name_field, "field 'mDriverNameField'");
    finder.castView(view, R.id.driver_name_field, "field 'mDriverNameField'");
    // The edit fields must be EditText in the layout for these casts to succeed.
    target.mDriverNameField = (EditText) view;
    view = finder.findRequiredView(source, R.id.driver_mobile_number_field, "field 'mDriverMobileNoField'");
    finder.castView(view, R.id.driver_mobile_number_field, "field 'mDriverMobileNoField'");
    target.mDriverMobileNoField = (EditText) view;
    view = finder.findRequiredView(source, R.id.route_name_field, "field 'mRouteNameField'");
    finder.castView(view, R.id.route_name_field, "field 'mRouteNameField'");
    target.mRouteNameField = (EditText) view;
    view = finder.findRequiredView(source, R.id.route_no_field, "field 'mRouteNoField'");
    finder.castView(view, R.id.route_no_field, "field 'mRouteNoField'");
    target.mRouteNoField = (EditText) view;
    view = finder.findRequiredView(source, R.id.speed_limit_field, "field 'mSpeedLimitField'");
    finder.castView(view, R.id.speed_limit_field, "field 'mSpeedLimitField'");
    target.mSpeedLimitField = (EditText) view;
    // One lookup serves both the field and the click method, which is why the description names
    // both of them.
    view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField' and method 'submitSelected'");
    finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;
    // This is the only view the holder keeps, because it is the only one with a listener to
    // detach.
    viewHolder.submitButton = view;
    // The debounced listener ignores rapid repeat taps, so a double tap calls submitSelected once
    // and sends one request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.submitSelected();
      }
    });
    // The three mobile number fields are bound last, after the button is wired; all lookups still
    // finish before bind returns.
    view = finder.findRequiredView(source, R.id.mobile_no_one_field, "field 'mMobileNoOneField'");
    finder.castView(view, R.id.mobile_no_one_field, "field 'mMobileNoOneField'");
    target.mMobileNoOneField = (EditText) view;
    view = finder.findRequiredView(source, R.id.mobile_no_two_field, "field 'mMobileNoTwoField'");
    finder.castView(view, R.id.mobile_no_two_field, "field 'mMobileNoTwoField'");
    target.mMobileNoTwoField = (EditText) view;
    view = finder.findRequiredView(source, R.id.mobile_no_three_field, "field 'mMobileNoThreeField'");
    finder.castView(view, R.id.mobile_no_three_field, "field 'mMobileNoThreeField'");
    target.mMobileNoThreeField = (EditText) view;
    // The returned holder is the Unbinder the caller uses to detach the submit listener.
    return viewHolder;
  }

  protected SubmitButtonHolder<T> createHolder(T target) {
    return new SubmitButtonHolder<>(target);
  }

  /**
   * Holds only the submit button; the target argument passed to the constructor is not stored.
   */
  protected static class SubmitButtonHolder<T extends SaEditVehicleDetailsView> implements Unbinder {
    View submitButton;

    protected SubmitButtonHolder(final T target) {

    }

    /**
     * Only the submit listener is cleared, so the target's view fields keep their references after
     * unbinding.
     */
    @Override
    public void unbind() {
      submitButton.setOnClickListener(null);
      submitButton = null;
    }
  }
}
