/*
 * Assigns the delivery-report screen's single list view from the layout to the target's
 * mRecyclerView. The returned Unbinder holds no references, and its unbind does nothing.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaDeliveryReportsListView$$ViewBinder<T extends SaDeliveryReportsListView> implements ViewBinder<T> {

  @Override public Unbinder bind(Finder finder, T target, Object source) {
    SaDeliveryReportsListView$$ViewBinder.DeliveryReportsViewUnbinder<T> unbinder = createUnbinder(target);
    View view;

      // findRequiredView fails at bind time if custom_recycler_view is missing from the layout,
      // quoting the field in the description.
      view = finder.findRequiredView(source, R.id.custom_recycler_view, "field 'mRecyclerView'");
      finder.castView(view, R.id.custom_recycler_view, "field 'mRecyclerView'");
      target.mRecyclerView = (RecyclerView) view;

    return unbinder;
  }

  protected DeliveryReportsViewUnbinder<T> createUnbinder(T target) {
    return new DeliveryReportsViewUnbinder<T>(target);
  }

  protected static class DeliveryReportsViewUnbinder<T extends SaDeliveryReportsListView> implements Unbinder {
    protected DeliveryReportsViewUnbinder(T target) {
    }

    @Override
    public void unbind() {
    }
  }
}
