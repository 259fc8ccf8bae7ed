/*
 * Binds the layout views of SaNoCashPolicyAgreementView to its fields and wires the next button to
 * nextBtnSelected, then returns an Unbinder that reverses this. bind looks up each required view
 * by id, casts it and assigns it to the target. It keeps the next button in the holder so unbind
 * can later remove its click listener. The holder can be unbound once; a second call throws.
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

public class SaNoCashPolicyAgreementView$$ViewBinder<T extends SaNoCashPolicyAgreementView> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    SaNoCashPolicyAgreementView$$ViewBinder.BinderHolder<T> binder = createUnbinder(target);
    View view;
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
    // The next button is stored as rootView only so that unbind has a reference from which to
    // remove its click listener.
    view = finder.findRequiredView(source, R.id.next_btn_field, "method 'nextBtnSelected'");
    binder.rootView = view;
    // ButterKnife's DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not
    // start two detail screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.nextBtnSelected();
      }
    });
    return binder;
  }

  /**
   * Protected factory, so a subclass can supply its own holder type without rewriting bind.
   */
  protected SaNoCashPolicyAgreementView$$ViewBinder.BinderHolder<T> createUnbinder(T target) {
    return new BinderHolder<T>(target);
  }

  @SuppressWarnings("unused")
  protected static class BinderHolder<T extends SaNoCashPolicyAgreementView> implements Unbinder {
    private T target;
    View rootView;

    protected BinderHolder(final T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks a holder that has already been unbound, so a second unbind fails with
      // a clear message instead of a null dereference.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mHeaderTitleField = null;
      target.mOrganizationSignImageField = null;
      target.mSucSignImageField = null;
      target.mSignLayoutField = null;
      // The listener is cleared before rootView is nulled, because after that line the button can
      // no longer be reached.
      rootView.setOnClickListener(null);
      rootView = null;
    }
  }
}
