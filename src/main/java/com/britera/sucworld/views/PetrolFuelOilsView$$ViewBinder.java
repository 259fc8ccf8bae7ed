/*
 * Fills PetrolFuelOilsView's fuel spinner, quantity input, price text and submit button fields
 * from the layout. bind looks up each id with findRequiredView, checks it with castView and
 * assigns the cast view. No click listeners are set here; the activity attaches its own in
 * setupListeners, and the returned Holder keeps no views.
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

public class PetrolFuelOilsView$$ViewBinder<T extends PetrolFuelOilsView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    Holder<T> viewHolder = createHolder(target);
    View view;
    // findRequiredView makes bind fail if an id is missing. castView checks the view against the
    // field's type before the cast, and its error names the field.
    view = finder.findRequiredView(source, R.id.fuel_type_spinner_field, "field 'mFuelTypeSpinner'");
    finder.castView(view, R.id.fuel_type_spinner_field, "field 'mFuelTypeSpinner'");
    target.mFuelTypeSpinner = (Spinner) view;
    view = finder.findRequiredView(source, R.id.quantity_field, "field 'mQuantityField'");
    finder.castView(view, R.id.quantity_field, "field 'mQuantityField'");
    target.mQuantityField = (EditText) view;
    view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
    target.mSubmitBtnField = (Button) view;
    view = finder.findRequiredView(source, R.id.quantity_price_field, "field 'mQuantityPriceField'");
    finder.castView(view, R.id.quantity_price_field, "field 'mQuantityPriceField'");
    target.mQuantityPriceField = (TextView) view;
    return viewHolder;
  }

  protected Holder<T> createHolder(T target) {
    return new Holder<T>(target);
  }

  protected static class Holder<T extends PetrolFuelOilsView> implements Unbinder {
    protected Holder(T target) {
    }

    @Override
    public void unbind() {
    }
  }
}
