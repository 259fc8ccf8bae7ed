/*
 * Wires PetrolCreditAccountNamesView to its layout. bind finds the list view and the add-name
 * button in source, and stores the list in the activity's mRecyclerView field. It hooks the button
 * to addNewNameSelected and returns a Holder that keeps the button view.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class PetrolCreditAccountNamesView$$ViewBinder<T extends PetrolCreditAccountNamesView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    Holder<T> viewHolder = createHolder(target);
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
    finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
    target.mRecyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.add_name_btn_field, "method 'addNewNameSelected'");
    viewHolder.addNameButton = view;
    // target is final so this anonymous listener can call back into the activity. The debouncing
    // listener drops a repeat click that arrives before the first one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addNewNameSelected();
      }
    });
    return viewHolder;
  }

  protected Holder<T> createHolder(T target) {
    return new Holder<T>(target);
  }

  protected static class Holder<T extends PetrolCreditAccountNamesView> implements Unbinder {
    View addNameButton;

    protected Holder(T target) {
    }

    @Override
    public void unbind() {
    }
  }
}
