/*
 * Connects the no-cash policy agreement screen's annotated fields to its layout and later clears
 * them. bind looks up each of twelve view IDs in source, checks the view's type and assigns it to
 * the matching field of target, then returns an unbinder that holds target. Calling unbind nulls
 * those same twelve fields and drops the reference, so the fields must not be used after that.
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

public class SaNoCashPolicyAgreementDetailsView$$ViewBinder<T extends SaNoCashPolicyAgreementDetailsView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is created first and returned at the end. createUnbinder is the hook a subclass
    // can override to supply its own unbinder.
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView fails with the quoted field description when the ID is absent from source,
    // so every one of these views must exist in the layout.
    view = finder.findRequiredView(source, R.id.authorized_person_name_field, "field 'mAuthorizedPersonNameField'");
    // castView checks the view's type and reports the same description on a mismatch; the
    // assignment below then casts the same view.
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
    // The layout must declare this custom class at this ID, or the type check above fails.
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
    view = finder.findRequiredView(source, R.id.suc_signature_image_field, "field 'mSucSignatureImageField'");
    finder.castView(view, R.id.suc_signature_image_field, "field 'mSucSignatureImageField'");
    target.mSucSignatureImageField = (ImageView) view;
    view = finder.findRequiredView(source, R.id.organization_signature_image_field, "field 'mOrganizationSignatureImageField'");
    finder.castView(view, R.id.organization_signature_image_field, "field 'mOrganizationSignatureImageField'");
    target.mOrganizationSignatureImageField = (ImageView) view;
    view = finder.findRequiredView(source, R.id.signature_layout_field, "field 'mSignatureLayoutField'");
    finder.castView(view, R.id.signature_layout_field, "field 'mSignatureLayoutField'");
    target.mSignatureLayoutField = (LinearLayout) view;
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }

  /**
   * Holds the target only until unbind, so the activity's views can be released.
   */
  protected static class ViewUnbinder<T extends SaNoCashPolicyAgreementDetailsView> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call throws, because the first call set target to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // Clears the fields before dropping target. The null check above relies on that dropped
      // reference to detect repeat calls.
      unbind(target);
      target = null;
    }

    /**
     * Must null the same set of fields that bind assigns; a field added to bind but not here would
     * keep its view after unbinding.
     */
    protected void unbind(T target) {
      target.mAuthorizedPersonNameField = null;
      target.mDesignationField = null;
      target.mDateField = null;
      target.mSignatureImageLayoutField = null;
      target.mTouchImageView = null;
      target.mPreviousBtn = null;
      target.mNextBtn = null;
      target.mAcceptBtn = null;
      target.mPageNavigationField = null;
      target.mSucSignatureImageField = null;
      target.mOrganizationSignatureImageField = null;
      target.mSignatureLayoutField = null;
    }
  }
}
