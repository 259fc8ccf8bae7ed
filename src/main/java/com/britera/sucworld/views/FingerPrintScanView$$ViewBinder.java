package com.britera.sucworld.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

public class FingerPrintScanView$$ViewBinder<T extends FingerPrintScanView> implements c_2<T> {
  @Override
  public Unbinder a(final b finder, T target, Object source) {
    ViewUnbinder<T> binding = createBinding(target);

    View view;
    view = (View) finder.e(source, R.id.error_view, "field 'mErrorField'");
    finder.a(view, R.id.error_view, "field 'mErrorField'");
    target.mErrorField = (TextView) view;
    return binding;
  }

  protected ViewUnbinder<T> createBinding(T target) {
    return new ViewUnbinder<>(target);
  }

  protected static class ViewUnbinder<T extends FingerPrintScanView> implements Unbinder {
    protected ViewUnbinder(T target) {}
  }
}
