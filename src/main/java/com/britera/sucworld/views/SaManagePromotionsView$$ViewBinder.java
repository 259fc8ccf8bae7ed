/*
 * Connects SaManagePromotionsView's four annotated fields to views in its layout. bind looks up
 * each required view by id, casts it to the field's widget type and assigns it, then returns an
 * unbinder tied to that target. The unbinder sets the same four fields back to null. Its target
 * reference is cleared after the first run, so a second call throws.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaManagePromotionsView$$ViewBinder<T extends SaManagePromotionsView>
    implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.organization_name_field, "field 'mOrganizationNameField'");
    finder.castView(view, R.id.organization_name_field, "field 'mOrganizationNameField'");
    target.mOrganizationNameField = (TextView) view;
    view = finder.findRequiredView(source, R.id.select_class_field, "field 'mSelectClassField'");
    finder.castView(view, R.id.select_class_field, "field 'mSelectClassField'");
    target.mSelectClassField = (TextView) view;
    view = finder.findRequiredView(source, R.id.status_spinner_field, "field 'mStatusSpinnerField'");
    finder.castView(view, R.id.status_spinner_field, "field 'mStatusSpinnerField'");
    target.mStatusSpinnerField = (Spinner) view;
    view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;
    return unbinder;
  }

  /**
   * Kept as a separate protected method so that a subclass can supply its own unbinder.
   */
  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }

  protected static class ViewUnbinder<T extends SaManagePromotionsView> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target means unbind has already run, so a second call fails instead of passing
      // silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mOrganizationNameField = null;
      target.mSelectClassField = null;
      target.mStatusSpinnerField = null;
      target.mSubmitBtnField = null;
    }
  }
}
