/*
 * Connects PetrolCreditInformationView's three buttons to its click methods: collection_btn_field
 * to collectionBtnSelected, update_credit_btn_field to updateCreditBtnSelected, and
 * credit_account_names_btn_field to creditAccountNamesBtnSelected. bind looks up each view, stores
 * it in the Holder it returns and sets a click listener that calls the activity.
 */
package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class PetrolCreditInformationView$$ViewBinder<T extends PetrolCreditInformationView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    Holder<T> viewHolder = createHolder(target);
    View view;
    view = finder.findRequiredView(source, R.id.collection_btn_field, "method 'collectionBtnSelected'");
    viewHolder.collectionButton = view;
    // DebouncingOnClickListener ignores a repeat click that arrives before the previous one is
    // handled, so a quick double tap triggers the action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.collectionBtnSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.update_credit_btn_field, "method 'updateCreditBtnSelected'");
    viewHolder.updateCreditButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateCreditBtnSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.credit_account_names_btn_field, "method 'creditAccountNamesBtnSelected'");
    viewHolder.creditAccountNamesButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.creditAccountNamesBtnSelected();
      }
    });
    return viewHolder;
  }

  protected Holder<T> createHolder(T target) {
    return new Holder<T>(target);
  }

  protected static class Holder<T extends PetrolCreditInformationView> implements Unbinder {
    View collectionButton;
    View updateCreditButton;
    View creditAccountNamesButton;

    protected Holder(T target) {
    }

    @Override
    public void unbind() {
    }
  }
}
