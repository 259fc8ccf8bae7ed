/*
 * Wires the agreement screen's views and its single click handler. bind looks up each required
 * view by id in the given source, casts it and stores it in the matching field of the target. It
 * then attaches a debounced click listener to the next button. The Unbinder that bind returns
 * keeps only that button, so unbind detaches the listener and leaves the field assignments on the
 * target in place.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaDataConfidentialityAgreementView$$ViewBinder<T extends SaDataConfidentialityAgreementView> implements ViewBinder<T> {

  @Override public Unbinder bind(Finder finder, T target, Object source) {
    SaDataConfidentialityAgreementView$$ViewBinder.DataAgreementViewUnbinder<T> unbinder = createUnbinder(target);
    View view;

      // findRequiredView fails with the quoted description when the id is missing from the layout,
      // so a renamed or removed view shows up at bind time rather than as a null field later.
      view = finder.findRequiredView(source, R.id.header_title_field_field, "field 'mHeaderTitleField'");
      finder.castView(view, R.id.header_title_field_field, "field 'mHeaderTitleField'");
      target.mHeaderTitleField = (TextView) view;


      view = finder.findRequiredView(source, R.id.organization_signature_image_field, "field 'mOrganizationSignImageField'");
      finder.castView(view, R.id.organization_signature_image_field, "field 'mOrganizationSignImageField'");
      target.mOrganizationSignImageField = (ImageView) view;


      view = finder.findRequiredView(source, R.id.suc_signature_image_field, "field 'mSucSignImageField'");
      finder.castView(view, R.id.suc_signature_image_field, "field 'mSucSignImageField'");
      target.mSucSignImageField = (ImageView) view;


      view = finder.findRequiredView(source, R.id.signature_layout_field, "field 'mSignLayoutField'");
      finder.castView(view, R.id.signature_layout_field, "field 'mSignLayoutField'");
      target.mSignLayoutField = (LinearLayout) view;

    // This is the only click binding. It ties the @OnClick on nextBtnSelected to
    // R.id.next_btn_field.
    view = finder.findRequiredView(source, R.id.next_btn_field, "method 'nextBtnSelected'");
    // Kept on the unbinder so unbind can later reach the same view and clear its listener.
    unbinder.nextButtonView = view;
    // The debouncing listener drops taps that arrive while an earlier tap is still being handled,
    // so a quick double tap does not open the next screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.nextBtnSelected();
      }
    });
    return unbinder;
  }

  /**
   * Protected so a subclass binder can return its own Unbinder; the target is passed in but not
   * stored.
   */
  protected DataAgreementViewUnbinder<T> createUnbinder(T target) {
    return new DataAgreementViewUnbinder<T>(target);
  }

  protected static class DataAgreementViewUnbinder<T extends SaDataConfidentialityAgreementView> implements Unbinder {
    View nextButtonView;

    protected DataAgreementViewUnbinder(T target) {
    }

    @Override
    public void unbind() {
      // Expects bind to have run first and unbind to be called once, because the next line nulls
      // the reference this line uses.
      nextButtonView.setOnClickListener(null);
      nextButtonView = null;
    }
  }
}
