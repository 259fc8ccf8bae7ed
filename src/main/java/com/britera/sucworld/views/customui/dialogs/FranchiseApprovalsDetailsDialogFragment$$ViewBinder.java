/*
 * Connects a FranchiseApprovalsDetailsDialogFragment to its inflated layout. bind looks up ten
 * text views, three image views and the three layouts that wrap those images, and assigns each to
 * the matching fragment field. It then attaches click listeners that call acceptedBtnSelected and
 * rejectBtnSelected. The returned holder keeps the target and both buttons. Its unbind detaches
 * the listeners and nulls every field bind set, so the fragment stops referencing the view tree.
 * bind must come before any code that reads those fields, and unbind may run only once per bind.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class FranchiseApprovalsDetailsDialogFragment$$ViewBinder<T extends FranchiseApprovalsDetailsDialogFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The holder is created first so each button view can be recorded in it as soon as it is
    // found.
    FranchiseViewHolder<T> viewHolder = createHolder(target);
    View view;
    // Each findRequiredView throws when its id is missing from source, and the quoted description
    // names the field in the message. A layout without any of these ids therefore fails at bind
    // time rather than leaving a null field.
    view = finder.findRequiredView(source, R.id.franchiser_name_field, "field 'mFranchiserNameField'");
    finder.castView(view, R.id.franchiser_name_field, "field 'mFranchiserNameField'");
    target.mFranchiserNameField = (TextView) view;
    view = finder.findRequiredView(source, R.id.franchiser_location_field, "field 'mFranchiserLocationField'");
    finder.castView(view, R.id.franchiser_location_field, "field 'mFranchiserLocationField'");
    target.mFranchiserLocationField = (TextView) view;
    view = finder.findRequiredView(source, R.id.email_field, "field 'mEmailIDField'");
    finder.castView(view, R.id.email_field, "field 'mEmailIDField'");
    target.mEmailIDField = (TextView) view;
    view = finder.findRequiredView(source, R.id.mobile_no_field, "field 'mMobileNoField'");
    finder.castView(view, R.id.mobile_no_field, "field 'mMobileNoField'");
    target.mMobileNoField = (TextView) view;
    view = finder.findRequiredView(source, R.id.address_field, "field 'mAddressField'");
    finder.castView(view, R.id.address_field, "field 'mAddressField'");
    target.mAddressField = (TextView) view;
    view = finder.findRequiredView(source, R.id.city_or_district_field, "field 'mDistrictField'");
    finder.castView(view, R.id.city_or_district_field, "field 'mDistrictField'");
    target.mDistrictField = (TextView) view;
    view = finder.findRequiredView(source, R.id.state_field, "field 'mStateField'");
    finder.castView(view, R.id.state_field, "field 'mStateField'");
    target.mStateField = (TextView) view;
    view = finder.findRequiredView(source, R.id.pin_code_field, "field 'mPinCodeField'");
    finder.castView(view, R.id.pin_code_field, "field 'mPinCodeField'");
    target.mPinCodeField = (TextView) view;
    view = finder.findRequiredView(source, R.id.franchiser_qualification_field, "field 'mQualificationField'");
    finder.castView(view, R.id.franchiser_qualification_field, "field 'mQualificationField'");
    target.mQualificationField = (TextView) view;
    view = finder.findRequiredView(source, R.id.franchiser_referred_person_name_field, "field 'mReferredByNameField'");
    finder.castView(view, R.id.franchiser_referred_person_name_field, "field 'mReferredByNameField'");
    target.mReferredByNameField = (TextView) view;
    // The image views and their wrapping layouts are bound separately: the fragment hides the
    // wrapping layouts when no documents arrive and loads images into the inner views otherwise.
    view = finder.findRequiredView(source, R.id.aadhaar_photo_image_field, "field 'mAadhaarImageField'");
    finder.castView(view, R.id.aadhaar_photo_image_field, "field 'mAadhaarImageField'");
    target.mAadhaarImageField = (ImageView) view;
    view = finder.findRequiredView(source, R.id.photo_image_field, "field 'mPhotoImageField'");
    finder.castView(view, R.id.photo_image_field, "field 'mPhotoImageField'");
    target.mPhotoImageField = (ImageView) view;
    view = finder.findRequiredView(source, R.id.signature_image_field, "field 'mSignatureImageField'");
    finder.castView(view, R.id.signature_image_field, "field 'mSignatureImageField'");
    target.mSignatureImageField = (ImageView) view;
    view = finder.findRequiredView(source, R.id.aadhar_image_layout_field, "field 'mAadhaarImageLayoutField'");
    finder.castView(view, R.id.aadhar_image_layout_field, "field 'mAadhaarImageLayoutField'");
    target.mAadhaarImageLayoutField = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.photo_image_layout_field, "field 'mPhotoImageLayoutField'");
    finder.castView(view, R.id.photo_image_layout_field, "field 'mPhotoImageLayoutField'");
    target.mPhotoImageLayoutField = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.signature_image_layout_field, "field 'mSignatureImageLayoutField'");
    finder.castView(view, R.id.signature_image_layout_field, "field 'mSignatureImageLayoutField'");
    target.mSignatureImageLayoutField = (LinearLayout) view;
    // Button views are kept in the holder rather than the fragment only so unbind can remove their
    // listeners later.
    view = finder.findRequiredView(source, R.id.accept_btn_field, "method 'acceptedBtnSelected'");
    viewHolder.acceptButton = view;
    // The debouncing listener drops taps that arrive before the previous click has been let
    // through, so a quick double tap on accept calls acceptedBtnSelected once and sends one status
    // request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.acceptedBtnSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.reject_btn_field, "method 'rejectBtnSelected'");
    viewHolder.rejectButton = view;
    // The same debouncing covers reject, so one burst of taps opens one reason dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.rejectBtnSelected();
      }
    });
    return viewHolder;
  }

  /**
   * A protected factory, so a subclass binder can return its own holder type.
   */
  protected FranchiseViewHolder<T> createHolder(T target) {
    return new FranchiseViewHolder<T>(target);
  }

  /**
   * Holds the target and the two button views that had listeners attached until unbind() clears
   * them.
   */
  protected static class FranchiseViewHolder<T extends FranchiseApprovalsDetailsDialogFragment> implements Unbinder {
    /**
     * Cleared in unbind together with its listener; bind leaves it set.
     */
    View acceptButton;

    View rejectButton;

    /**
     * Non-null from construction until the first unbind, which is what the guard in unbind checks.
     */
    private T target;

    protected FranchiseViewHolder(final T target) {
      this.target = target;
    }
    @Override
    public final void unbind() {
      // A second unbind throws here instead of dereferencing the nulled button fields in
      // unbind(T).
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Listeners are removed before the button references are nulled, because the nulled reference
     * can no longer reach the view. Every field assigned in bind is cleared, including the three
     * wrapping layouts.
     */
    protected void unbind(T target) {
      acceptButton.setOnClickListener(null);
      acceptButton = null;
      rejectButton.setOnClickListener(null);
      rejectButton = null;
      target.mFranchiserNameField = null;
      target.mFranchiserLocationField = null;
      target.mEmailIDField = null;
      target.mMobileNoField = null;
      target.mAddressField = null;
      target.mDistrictField = null;
      target.mStateField = null;
      target.mPinCodeField = null;
      target.mQualificationField = null;
      target.mReferredByNameField = null;
      target.mAadhaarImageField = null;
      target.mPhotoImageField = null;
      target.mSignatureImageField = null;
      target.mAadhaarImageLayoutField = null;
      target.mPhotoImageLayoutField = null;
      target.mSignatureImageLayoutField = null;
    }
  }
}
