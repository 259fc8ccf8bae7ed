/*
 * Binds the views of the registration-three activity to its fields after its layout is inflated,
 * and returns an unbinder that later sets them back to null. bind looks up each required view by
 * resource id in the given source and assigns it to the matching package-visible field of the
 * target, cast to that field's widget type. It returns a BinderUnbinder that was created before
 * any lookup. The unbinder keeps the target reference, so unbind can run only once; a second call
 * throws.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

/**
 * Generic over the target so that any subclass of the activity can be bound. The field names
 * assigned here must exist on SfRegistrationThreeView with compatible types, or this class won't
 * compile.
 */
public class SfRegistrationThreeView$$ViewBinder<T extends SfRegistrationThreeView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source
) {
    // The unbinder is created before the lookups but only returned once every required view is
    // found. If a view is missing, bind ends with Butter Knife's error, which names the field
    // quoted in the description string.
    BinderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.name_field, "field 'mNameField'");
    finder.castView(view, R.id.name_field, "field 'mNameField'");
    target.mNameField = (EditText) view;
    view = finder.findRequiredView(source, R.id.email_id_field, "field 'mEmailIdField'");
    finder.castView(view, R.id.email_id_field, "field 'mEmailIdField'");
    target.mEmailIdField = (EditText) view;
    view = finder.findRequiredView(source, R.id.address_field, "field 'mAddressField'");
    finder.castView(view, R.id.address_field, "field 'mAddressField'");
    target.mAddressField = (EditText) view;
    view = finder.findRequiredView(source, R.id.franchise_location_field, "field 'mFranchiseLocationField'");
    finder.castView(view, R.id.franchise_location_field, "field 'mFranchiseLocationField'");
    target.mFranchiseLocationField = (EditText) view;
    view = finder.findRequiredView(source, R.id.pin_code_field, "field 'mPinCodeField'");
    finder.castView(view, R.id.pin_code_field, "field 'mPinCodeField'");
    target.mPinCodeField = (EditText) view;
    view = finder.findRequiredView(source, R.id.state_spinner_field, "field 'mStateSpinnerField'");
    finder.castView(view, R.id.state_spinner_field, "field 'mStateSpinnerField'");
    target.mStateSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.district_spinner_field, "field 'mDistrictSpinnerField'");
    finder.castView(view, R.id.district_spinner_field, "field 'mDistrictSpinnerField'");
    target.mDistrictSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.highest_qualification_field, "field 'mHighestQualificationField'");
    finder.castView(view, R.id.highest_qualification_field, "field 'mHighestQualificationField'");
    target.mHighestQualificationField = (EditText) view;
    view = finder.findRequiredView(source, R.id.aadhaar_number_field, "field 'mAadharNoField'");
    finder.castView(view, R.id.aadhaar_number_field, "field 'mAadharNoField'");
    target.mAadharNoField = (EditText) view;
    view = finder.findRequiredView(source, R.id.aadhaar_photo_image_field, "field 'mAadharImageField'");
    finder.castView(view, R.id.aadhaar_photo_image_field, "field 'mAadharImageField'");
    target.mAadharImageField = (ImageView) view;
    view = finder.findRequiredView(source, R.id.photo_image_field, "field 'mPhotoImageField'");
    finder.castView(view, R.id.photo_image_field, "field 'mPhotoImageField'");
    target.mPhotoImageField = (ImageView) view;
    view = finder.findRequiredView(source, R.id.signature_image_field, "field 'mSignatureImageField'");
    finder.castView(view, R.id.signature_image_field, "field 'mSignatureImageField'");
    target.mSignatureImageField = (ImageView) view;
    view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;
    // The caller keeps this unbinder and calls unbind when the views should no longer be
    // referenced.
    return unbinder;
  }

  /**
   * Protected hook: a subclass binder can override this to return its own unbinder subclass that
   * also clears extra fields.
   */
  protected BinderUnbinder<T> createUnbinder(T target) {
    return new BinderUnbinder<T>(target);
  }

  /**
   * Keeps the target until unbind clears its fields.
   */
  protected static class BinderUnbinder<T extends SfRegistrationThreeView> implements Unbinder {

    /**
     * Cleared at the end of unbind. It then serves as the marker that the bindings are gone.
     */
    private T target;

    protected BinderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second call finds the reference already null and throws instead of silently doing
      // nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // Every field assigned in bind is cleared here, so the activity holds no views after
      // unbinding. A field added to bind needs a matching line in this list.
      target.mNameField = null;
      target.mEmailIdField = null;
      target.mAddressField = null;
      target.mFranchiseLocationField = null;
      target.mPinCodeField = null;
      target.mStateSpinnerField = null;
      target.mDistrictSpinnerField = null;
      target.mHighestQualificationField = null;
      target.mAadharNoField = null;
      target.mAadharImageField = null;
      target.mPhotoImageField = null;
      target.mSignatureImageField = null;
      target.mSubmitBtnField = null;
      // Releases the activity and arms the check above against repeated calls.
      target = null;
    }
  }
}
