/*
 * Connects each view field of SaDataConfidentialityAgreementDetailsView to the view with the
 * matching layout ID by implementing ButterKnife's ViewBinder, so one ButterKnife.bind call in the
 * activity fills every annotated field. bind looks up each ID through the Finder, assigns the
 * result with a plain cast, and returns the Unbinder made by createBinding. The views must already
 * be in the activity's layout when bind runs, which is why the activity calls setContentView
 * before binding.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;
import com.britera.sucworld.views.customui.TouchImageView;

public class SaDataConfidentialityAgreementDetailsView$$ViewBinder<T extends SaDataConfidentialityAgreementDetailsView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The Unbinder is created before any lookup, but it is returned only if every required view
    // below is found; a missing ID makes findRequiredView throw, and bind never reaches its
    // return.
    Unbinder_Binding<T> unbinder_binding = createBinding(target);
    View view;
    // Each block takes the same three steps: find the required view by ID, pass it to castView,
    // then store it with a direct Java cast that throws ClassCastException if the layout element
    // has another class; the quoted field name only labels the error message.
    view = finder.findRequiredView(source, R.id.authorized_person_name_field, "field 'mAuthorizedPersonNameField'");
    finder.castView(view, R.id.authorized_person_name_field, "field 'mAuthorizedPersonNameField'");
    target.mAuthorizedPersonNameField = (TextView) view;
    view = finder.findRequiredView(source, R.id.designation_field, "field 'mDesignationField'");
    finder.castView(view, R.id.designation_field, "field 'mDesignationField'");
    target.mDesignationField = (TextView) view;
    view = finder.findRequiredView(source, R.id.date_field, "field 'mDateField'");
    finder.castView(view, R.id.date_field, "field 'mDateField'");
    target.mDateField = (TextView) view;
    view = finder.findRequiredView(source, R.id.signature_image_layout_field, "field 'mSignatureImageLayoutField'");
    finder.castView(view, R.id.signature_image_layout_field, "field 'mSignatureImageLayoutField'");
    target.mSignatureImageLayoutField = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.bitmap_image_field, "field 'mTouchImageView'");
    finder.castView(view, R.id.bitmap_image_field, "field 'mTouchImageView'");
    // This view must be a TouchImageView or a subclass of it, because the activity later renders
    // PDF pages into it and sets its tap listener.
    target.mTouchImageView = (TouchImageView) view;
    view = finder.findRequiredView(source, R.id.previous_btn_field, "field 'mPreviousBtn'");
    finder.castView(view, R.id.previous_btn_field, "field 'mPreviousBtn'");
    target.mPreviousBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.next_btn_field, "field 'mNextBtn'");
    finder.castView(view, R.id.next_btn_field, "field 'mNextBtn'");
    target.mNextBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.accept_btn_field, "field 'mAcceptBtn'");
    finder.castView(view, R.id.accept_btn_field, "field 'mAcceptBtn'");
    target.mAcceptBtn = (Button) view;
    view = finder.findRequiredView(source, R.id.page_displayed_number_field, "field 'mPageNavigationField'");
    finder.castView(view, R.id.page_displayed_number_field, "field 'mPageNavigationField'");
    target.mPageNavigationField = (TextView) view;
    view = finder.findRequiredView(source, R.id.image_signed_field, "field 'mSignedImageField'");
    finder.castView(view, R.id.image_signed_field, "field 'mSignedImageField'");
    target.mSignedImageField = (ImageView) view;
    view = finder.findRequiredView(source, R.id.suc_signature_image_field, "field 'mSucSignatureImageField'");
    finder.castView(view, R.id.suc_signature_image_field, "field 'mSucSignatureImageField'");
    target.mSucSignatureImageField = (ImageView) view;
    view = finder.findRequiredView(source, R.id.organization_signature_image_field, "field 'mOrganizationSignatureImageField'");
    finder.castView(view, R.id.organization_signature_image_field, "field 'mOrganizationSignatureImageField'");
    target.mOrganizationSignatureImageField = (ImageView) view;
    view = finder.findRequiredView(source, R.id.signature_layout_field, "field 'mSignatureLayoutField'");
    finder.castView(view, R.id.signature_layout_field, "field 'mSignatureLayoutField'");
    target.mSignatureLayoutField = (LinearLayout) view;
    return unbinder_binding;
  }

  /**
   * Protected factory, so a subclass can return its own Unbinder for the same target type.
   */
  protected Unbinder_Binding<T> createBinding(final T target) {
    return new Unbinder_Binding<>(target);
  }

  /**
   * Keeps no reference to the target, so unbind has no fields to reset.
   */
  protected static class Unbinder_Binding<T extends SaDataConfidentialityAgreementDetailsView> implements Unbinder {
    protected Unbinder_Binding(final T target) {
    }

    @Override
    public void unbind() {
    }
  }
}
