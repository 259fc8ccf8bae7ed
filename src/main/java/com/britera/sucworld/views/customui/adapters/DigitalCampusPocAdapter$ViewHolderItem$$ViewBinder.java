/*
 * Attaches the four row widgets of a contact-person list item to a ViewHolderItem and later
 * detaches them. bind() looks up each view by id in the source and stores it on the holder's
 * field. It returns a DigitalCampusPocItemBinding whose unbind() clears those same four fields,
 * and that release is allowed once per bind.
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class DigitalCampusPocAdapter$ViewHolderItem$$ViewBinder<T extends com.britera.sucworld.views.customui.adapters.DigitalCampusPocAdapter.ViewHolderItem> implements ViewBinder<T> {
  /**
   * Each lookup uses findRequiredView, so a layout lacking any of the four ids fails here. The
   * error carries the quoted field name, so the holder is never left with a silently null field.
   */
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    DigitalCampusPocItemBinding<T> unbinder = createBinding(target);
    View view;
    view = finder.findRequiredView(source, R.id.poc_name_field, "field 'mPocNameField'");
    finder.castView(view, R.id.poc_name_field, "field 'mPocNameField'");
    target.mPocNameField = (TextView) view;
    view = finder.findRequiredView(source, R.id.designation_field, "field 'mDesignationField'");
    finder.castView(view, R.id.designation_field, "field 'mDesignationField'");
    target.mDesignationField = (TextView) view;
    view = finder.findRequiredView(source, R.id.phone_no_field, "field 'mPhoneNoField'");
    finder.castView(view, R.id.phone_no_field, "field 'mPhoneNoField'");
    target.mPhoneNoField = (TextView) view;
    view = finder.findRequiredView(source, R.id.delete_poc_btn_field, "field 'deletePocBtnField'");
    finder.castView(view, R.id.delete_poc_btn_field, "field 'deletePocBtnField'");
    target.deletePocBtnField = (ImageView) view;
    return unbinder;
  }

  /**
   * Protected so a subclass can supply its own binding type, which may override unbind(T) to clear
   * more fields.
   */
  protected DigitalCampusPocItemBinding<T> createBinding(T target) {
    return new DigitalCampusPocItemBinding<>(target);
  }

  /**
   * Holds the target until unbind(), which nulls the fields bind() set.
   */
  protected static class DigitalCampusPocItemBinding<T extends DigitalCampusPocAdapter.ViewHolderItem> implements Unbinder {
    private T target;

    protected DigitalCampusPocItemBinding(T target) {
      this.target = target;
    }

    /**
     * A second call finds target already null and throws, so each binding can be released only
     * once.
     */
    @Override
    public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mPocNameField = null;
      target.mDesignationField = null;
      target.mPhoneNoField = null;
      target.deletePocBtnField = null;
    }
  }
}
