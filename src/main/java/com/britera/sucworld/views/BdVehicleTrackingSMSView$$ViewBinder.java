/*
 * Connects the five widgets of the vehicle SMS screen to the activity's fields, and later clears
 * them. bind looks up each view by its layout id in the given source, casts it to the field's
 * widget type and stores it on the target. It then returns a ViewUnbinder that holds the target,
 * and calling unbind on it sets the same five fields back to null.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.ViewBinder;
import butterknife.internal.Finder;

import com.britera.sucworld.R;

public class BdVehicleTrackingSMSView$$ViewBinder<T extends BdVehicleTrackingSMSView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws an exception naming the field when the id is absent from the source,
    // so a layout missing any of these widgets stops binding instead of leaving a null field
    // behind.
    view = finder.findRequiredView(source, R.id.vehicle_no_field, "field 'mSelectedVehicleField'");
    finder.castView(view, R.id.vehicle_no_field, "field 'mSelectedVehicleField'");
    target.mSelectedVehicleField = (TextView) view;
    view = finder.findRequiredView(source, R.id.compose_message_field, "field 'mComposeMessageField'");
    finder.castView(view, R.id.compose_message_field, "field 'mComposeMessageField'");
    target.mComposeMessageField = (EditText) view;
    view = finder.findRequiredView(source, R.id.characters_remaining_field, "field 'mCharactersRemainingField'");
    finder.castView(view, R.id.characters_remaining_field, "field 'mCharactersRemainingField'");
    target.mCharactersRemainingField = (TextView) view;
    view = finder.findRequiredView(source, R.id.sms_count_field, "field 'mSmsCountField'");
    finder.castView(view, R.id.sms_count_field, "field 'mSmsCountField'");
    target.mSmsCountField = (TextView) view;
    view = finder.findRequiredView(source, R.id.send_sms_btn_field, "field 'mSendSmsBtnField'");
    finder.castView(view, R.id.send_sms_btn_field, "field 'mSendSmsBtnField'");
    target.mSendSmsBtnField = (Button) view;
    return unbinder;
  }

  /**
   * Because it is protected, a subclass binder can override it to return an unbinder that also
   * clears extra fields.
   */
  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<>(target);
  }

  protected static class ViewUnbinder<T extends BdVehicleTrackingSMSView> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
        this.target = target;
    }

    @Override
    public void unbind() {
        T target = this.target;
        // The target reference is dropped at the end of the first unbind, so a second call fails
        // here instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target.mSelectedVehicleField = null;
        target.mComposeMessageField = null;
        target.mCharactersRemainingField = null;
        target.mSmsCountField = null;
        target.mSendSmsBtnField = null;
        this.target = null;
    }
  }
}
