package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

/**
 * Binds only the RecyclerView of SaDeliveryReportsListView; there are no click bindings.
 */
public class SaDeliveryReportsListView$$ViewBinder<T extends SaDeliveryReportsListView> implements c_2<T> {

  @Override public Unbinder a(b finder, T target, Object source) {
    SaDeliveryReportsListView$$ViewBinder.DeliveryReportsViewUnbinder<T> unbinder = createUnbinder(target);
    View view;

      // R.id.custom_recycler_view must be a RecyclerView in custom_recycler_view, or the cast
      // throws.
      view = (View) finder.e(source, R.id.custom_recycler_view, "field 'mRecyclerView'");
      finder.a(view, R.id.custom_recycler_view, "field 'mRecyclerView'");
      target.mRecyclerView = (RecyclerView) view;

    return unbinder;
  }

  protected DeliveryReportsViewUnbinder<T> createUnbinder(T target) {
    return new DeliveryReportsViewUnbinder<T>(target);
  }

  protected static class DeliveryReportsViewUnbinder<T extends SaDeliveryReportsListView> implements Unbinder {
    /**
     * The target is accepted but not stored.
     */
    protected DeliveryReportsViewUnbinder(T target) {
    }
  }
}
