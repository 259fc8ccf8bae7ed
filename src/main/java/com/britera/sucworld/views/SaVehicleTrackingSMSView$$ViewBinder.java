/*
 * Fills the five view fields of SaVehicleTrackingSMSView from its layout and returns an unbinder
 * that clears them. For each view, bind looks it up by id as a required view and runs castView
 * with the same id and field description. It then assigns the view to the matching package-visible
 * field. The returned BoundViewHolder keeps the target so that unbind can null those same five
 * fields once.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaVehicleTrackingSMSView$$ViewBinder<T extends SaVehicleTrackingSMSView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    SaVehicleTrackingSMSView$$ViewBinder.BoundViewHolder<T> viewHolder = this.createUnbinder(target);
    View view;
    // The quoted field name describes this lookup for reporting when the id is not found.
    view = (View)finder.findRequiredView(source, R.id.select_bus_spinner_field, "field \'mSelectVehicleSpinnerField\'");
    // castView's return value is discarded; the field is filled by the plain cast on the next
    // line.
    finder.castView(view, R.id.select_bus_spinner_field, "field \'mSelectVehicleSpinnerField\'");
    target.mSelectVehicleSpinnerField = (Spinner)view;
    view = (View)finder.findRequiredView(source, R.id.compose_message_field, "field \'mComposeMessageField\'");
    finder.castView(view, R.id.compose_message_field, "field \'mComposeMessageField\'");
    target.mComposeMessageField = (EditText)view;
    view = (View)finder.findRequiredView(source, R.id.characters_remaining_field, "field \'mCharactersRemainingField\'");
    finder.castView(view, R.id.characters_remaining_field, "field \'mCharactersRemainingField\'");
    target.mCharactersRemainingField = (TextView)view;
    view = (View)finder.findRequiredView(source, R.id.sms_count_field, "field \'mSmsCountField\'");
    finder.castView(view, R.id.sms_count_field, "field \'mSmsCountField\'");
    target.mSmsCountField = (TextView)view;
    view = (View)finder.findRequiredView(source, R.id.send_sms_btn_field, "field \'mSendSmsBtnField\'");
    finder.castView(view, R.id.send_sms_btn_field, "field \'mSendSmsBtnField\'");
    target.mSendSmsBtnField = (Button)view;
    return viewHolder;
  }

  /**
   * Protected so that a subclass binder can supply its own holder.
   */
  protected SaVehicleTrackingSMSView$$ViewBinder.BoundViewHolder<T> createUnbinder(T target) {
    return new SaVehicleTrackingSMSView$$ViewBinder.BoundViewHolder<>(target);
  }

  /**
   * Keeps the target so unbind can clear its bound fields.
   */
  protected static class BoundViewHolder<T extends SaVehicleTrackingSMSView> implements Unbinder {
    private T target;
    protected BoundViewHolder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // unbind works only once: it nulls target at the end, so a second call throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mSelectVehicleSpinnerField = null;
      target.mComposeMessageField = null;
      target.mCharactersRemainingField = null;
      target.mSmsCountField = null;
      target.mSendSmsBtnField = null;
      target = null;
    }
  }
}
