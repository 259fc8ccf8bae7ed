/*
 * Binds the fourteen form views of SaCreateVehiclesView into its package-private fields and hands
 * back an Unbinder that clears them again. bind() looks up each view by id in source, assigns it
 * straight to the target's field, and returns a VehicleViewHolder that keeps only the target. A
 * later unbind() on that holder nulls the same fields exactly once. createViewHolder() is the
 * single point where bind() gets its holder.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaCreateVehiclesView$$ViewBinder<T extends com.britera.sucworld.views
        .SaCreateVehiclesView> implements ViewBinder<T> {
  /**
   * Looks up the views in the same order they are declared on the activity. findRequiredView
   * throws when an id is absent from the inflated layout, so every one of these ids must exist
   * there. The castView result is discarded, and the explicit cast on each assignment is what
   * types the field, so a view of the wrong class raises ClassCastException. The quoted field
   * names are only used in error messages.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // The holder is made before any lookup and captures only the target, so it can be returned at
    // the end.
    VehicleViewHolder<T> viewHolder = createViewHolder(target);
    View view;
    view = finder.findRequiredView(source, R.id.vehicle_no_field, "field 'mVehicleNoField'");
    finder.castView(view, R.id.vehicle_no_field, "field 'mVehicleNoField'");
    target.mVehicleNoField = (EditText) view;
    view = finder.findRequiredView(source, R.id.vehicle_brand_company_name_field, "field 'mVehicleBrandNameField'");
    finder.castView(view, R.id.vehicle_brand_company_name_field, "field 'mVehicleBrandNameField'");
    target.mVehicleBrandNameField = (EditText) view;
    view = finder.findRequiredView(source, R.id.vehicle_seating_capacity_field, "field 'mSeatingCapacityField'");
    finder.castView(view, R.id.vehicle_seating_capacity_field, "field 'mSeatingCapacityField'");
    target.mSeatingCapacityField = (EditText) view;
    view = finder.findRequiredView(source, R.id.vehicle_photo_image_view, "field 'mVehicleImageField'");
    finder.castView(view, R.id.vehicle_photo_image_view, "field 'mVehicleImageField'");
    target.mVehicleImageField = (ImageView) view;
    view = finder.findRequiredView(source, R.id.driver_name_field, "field 'mDriverNameField'");
    finder.castView(view, R.id.driver_name_field, "field 'mDriverNameField'");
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
    view = finder.findRequiredView(source, R.id.payment_details_field, "field 'mPaymentDetailsField'");
    finder.castView(view, R.id.payment_details_field, "field 'mPaymentDetailsField'");
    target.mPaymentDetailsField = (EditText) view;
    view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;
    view = finder.findRequiredView(source, R.id.mobile_no_one_field, "field 'mMobileNoOneField'");
    finder.castView(view, R.id.mobile_no_one_field, "field 'mMobileNoOneField'");
    target.mMobileNoOneField = (EditText) view;
    view = finder.findRequiredView(source, R.id.mobile_no_two_field, "field 'mMobileNoTwoField'");
    finder.castView(view, R.id.mobile_no_two_field, "field 'mMobileNoTwoField'");
    target.mMobileNoTwoField = (EditText) view;
    view = finder.findRequiredView(source, R.id.mobile_no_three_field, "field 'mMobileNoThreeField'");
    finder.castView(view, R.id.mobile_no_three_field, "field 'mMobileNoThreeField'");
    target.mMobileNoThreeField = (EditText) view;
    // The returned holder is the caller's only handle for clearing these fields later.
    return viewHolder;
  }

  /**
   * Keeps the target until unbind(), which nulls the fields bind() set.
   */
  protected static class VehicleViewHolder<T extends com.britera.sucworld.views
      .SaCreateVehiclesView> implements Unbinder {
    /**
     * Also acts as the already-cleared flag: it is non-null until the first unbind().
     */
    private T target;

    protected VehicleViewHolder(final T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind() finds target null and throws instead of clearing the fields twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // Clears first and drops the target afterwards, so unbind(T) still receives a live
      // reference.
      unbind(target);
      target = null;
    }

    /**
     * Overridable clearing step. The list must mirror the assignments in bind(), so that every
     * field set there is released here.
     */
    protected void unbind(T target) {
      target.mVehicleNoField = null;
      target.mVehicleBrandNameField = null;
      target.mSeatingCapacityField = null;
      target.mVehicleImageField = null;
      target.mDriverNameField = null;
      target.mDriverMobileNoField = null;
      target.mRouteNameField = null;
      target.mRouteNoField = null;
      target.mSpeedLimitField = null;
      target.mPaymentDetailsField = null;
      target.mSubmitBtnField = null;
      target.mMobileNoOneField = null;
      target.mMobileNoTwoField = null;
      target.mMobileNoThreeField = null;
    }
  }

  /**
   * Factory hook. A subclass can return its own holder that overrides unbind(T).
   */
  protected VehicleViewHolder<T> createViewHolder(final T target) {
    return new VehicleViewHolder<T>(target);
  }
}
