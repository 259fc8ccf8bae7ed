package com.britera.sucworld.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

/**
 * Wires the views and the next button of SaDataConfidentialityAgreementView.
 */
public class SaDataConfidentialityAgreementView$$ViewBinder<T extends SaDataConfidentialityAgreementView> implements c_2<T> {

  /**
   * Each cast must match the widget type in the layout; a different type throws ClassCastException
   * during binding.
   */
  @Override public Unbinder a(b finder, T target, Object source) {
    SaDataConfidentialityAgreementView$$ViewBinder.DataAgreementViewUnbinder<T> unbinder = createUnbinder(target);
    View view;

      view = (View) finder.e(source, R.id.header_title_field_field, "field 'mHeaderTitleField'");
      finder.a(view, R.id.header_title_field_field, "field 'mHeaderTitleField'");
      target.mHeaderTitleField = (TextView) view;


      view = (View) finder.e(source, R.id.organization_signature_image_field, "field 'mOrganizationSignImageField'");
      finder.a(view, R.id.organization_signature_image_field, "field 'mOrganizationSignImageField'");
      target.mOrganizationSignImageField = (ImageView) view;


      view = (View) finder.e(source, R.id.suc_signature_image_field, "field 'mSucSignImageField'");
      finder.a(view, R.id.suc_signature_image_field, "field 'mSucSignImageField'");
      target.mSucSignImageField = (ImageView) view;


      view = (View) finder.e(source, R.id.signature_layout_field, "field 'mSignLayoutField'");
      finder.a(view, R.id.signature_layout_field, "field 'mSignLayoutField'");
      target.mSignLayoutField = (LinearLayout) view;

    // This is the only click binding. It ties the id-less @OnClick on nextBtnSelected to
    // R.id.next_btn_field.
    view = (View) finder.e(source, R.id.next_btn_field, "method 'nextBtnSelected'");
    // The unbinder keeps a reference to the button view.
    unbinder.nextButtonView = view;
    view.setOnClickListener(new a() {
      @Override public void a(View view) {
        target.nextBtnSelected();
      }
    });
    return unbinder;
  }

  protected DataAgreementViewUnbinder<T> createUnbinder(T target) {
    return new DataAgreementViewUnbinder<T>(target);
  }

  protected static class DataAgreementViewUnbinder<T extends SaDataConfidentialityAgreementView> implements Unbinder {
    View nextButtonView;

    /**
     * The target is accepted but not stored.
     */
    protected DataAgreementViewUnbinder(T target) {
    }
  }
}
