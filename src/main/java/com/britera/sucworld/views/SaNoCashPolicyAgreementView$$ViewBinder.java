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

public class SaNoCashPolicyAgreementView$$ViewBinder<T extends SaNoCashPolicyAgreementView> implements c_2<T> {
  @Override public Unbinder a(b finder, T target, Object source) {
    SaNoCashPolicyAgreementView$$ViewBinder.BinderHolder<T> binder = createUnbinder(target);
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
    // The Next button has no field. It is looked up only to attach the click handler and is kept
    // as rootView.
    view = (View) finder.e(source, R.id.next_btn_field, "method 'nextBtnSelected'");
    binder.rootView = view;
    view.setOnClickListener(new a() {
      @Override
      public void a(View clickedView) {
        target.nextBtnSelected();
      }
    });
    return binder;
  }

  protected SaNoCashPolicyAgreementView$$ViewBinder.BinderHolder<T> createUnbinder(T target) {
    return new BinderHolder<T>(target);
  }

  @SuppressWarnings("unused")
  protected static class BinderHolder<T extends SaNoCashPolicyAgreementView> implements Unbinder {
    View rootView;

    /**
     * The holder keeps no reference to the target.
     */
    protected BinderHolder(final T target) {

    }
  }
}
