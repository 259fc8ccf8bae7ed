/*
 * Binds the three annotated fields of SucSmartAttendanceView to the views in its layout. bind
 * looks up each id through the Finder as a required view. The field description is used in the
 * error raised when a view is missing. Each view is then cast and stored on the target. The
 * returned unbinder keeps no reference and its unbind does nothing, so the fields stay set.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SucSmartAttendanceView$$ViewBinder<T extends SucSmartAttendanceView> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    // The unbinder is created before any lookup, and a subclass can supply its own by overriding
    // createUnbinder.
    BindingUnbinder<T> bindingUnbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.organization_code_field, "field 'mOrganizationCodeField'");
    finder.castView(view, R.id.organization_code_field, "field 'mOrganizationCodeField'");
    target.mOrganizationCodeField = (EditText) view;
    view = finder.findRequiredView(source, R.id.organization_name_field, "field 'mOrganizationNameField'");
    finder.castView(view, R.id.organization_name_field, "field 'mOrganizationNameField'");
    target.mOrganizationNameField = (TextView) view;
    view = finder.findRequiredView(source, R.id.activate_btn_field, "field 'mActivateBtnField'");
    finder.castView(view, R.id.activate_btn_field, "field 'mActivateBtnField'");
    target.mActivateBtnField = (Button) view;
    return bindingUnbinder;
  }

  protected BindingUnbinder<T> createUnbinder(T target) {
    return new BindingUnbinder<T>(target);
  }

  protected static class BindingUnbinder<T extends SucSmartAttendanceView> implements Unbinder {
    protected BindingUnbinder(T target) {
    }

    @Override public void unbind() {
    }
  }
}
