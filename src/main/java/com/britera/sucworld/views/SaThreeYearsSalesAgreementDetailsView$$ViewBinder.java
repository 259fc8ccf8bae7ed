/*
 * Binds the agreement screen's views to its fields and clears them again. bind creates the
 * unbinder first, then looks up twelve views by id in the given source and stores each in the
 * matching field of the target. The unbind method of the returned unbinder sets the same twelve
 * fields to null and can run only once.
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

/**
 * The generic bound lets one binder serve the activity and any subclass of it.
 */
public class SaThreeYearsSalesAgreementDetailsView$$ViewBinder<T extends SaThreeYearsSalesAgreementDetailsView> implements ViewBinder<T> {

  /**
   * findRequiredView fails with an error naming the quoted field when the id is missing from the
   * source, so a layout lacking any of these ids stops binding at that view and no unbinder is
   * returned.
   */
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.authorized_person_name_field, "field 'mAuthorizedPersonNameField'");
    // castView checks the view against the field's type and reports the id and field name on a
    // mismatch; its returned value is not used, and the next line casts directly.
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
    // TouchImageView is the app's own view class, so the layout must declare that class at this id
    // for the cast to succeed.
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
    // The unbinder holds the target, so keeping it keeps the activity reachable until unbind runs.
    return unbinder;
  }

  /**
   * Being protected and non-final, this can be overridden to return a ViewUnbinder subclass that
   * clears extra fields.
   */
  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  /**
   * Keeps the target, so unbinding clears every bound field.
   */
  protected static class ViewUnbinder<T extends SaThreeYearsSalesAgreementDetailsView> implements Unbinder {
    /**
     * Null after the first unbind; that null is what makes a second call throw.
     */
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // Calling unbind twice throws IllegalStateException rather than silently returning.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
      // Dropping the target releases the activity and arms the guard above.
      target = null;
    }
  }
}
