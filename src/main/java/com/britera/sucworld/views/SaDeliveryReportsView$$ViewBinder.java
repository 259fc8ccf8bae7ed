package com.britera.sucworld.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.a;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

/**
 * Wires the two date TextViews and the three click targets of SaDeliveryReportsView to the given
 * target.
 */
public class SaDeliveryReportsView$$ViewBinder<T extends SaDeliveryReportsView> implements c_2<T> {

    @Override
    public Unbinder a(b finder, final T target, Object source) {
        DeliveryReportsBoundViews<T> views = createBoundViews(target);
        View view = (View) finder.e(source, R.id.from_date_field, "field 'mFromDateField'");
        finder.a(view, R.id.from_date_field, "field 'mFromDateField'");
        target.mFromDateField = (TextView) view;
        view = (View) finder.e(source, R.id.to_date_field, "field 'mToDateField'");
        finder.a(view, R.id.to_date_field, "field 'mToDateField'");
        target.mToDateField = (TextView) view;
        view = (View) finder.e(source, R.id.from_date_layout_field, "method 'fromDateSelected'");
        views.fromDateLayout = view;
        // A tap on the from-date row opens the start-date picker.
        view.setOnClickListener(new a() {
            @Override
            public void a(View p0) {
                target.fromDateSelected();
            }
        });
        view = (View) finder.e(source, R.id.to_date_layout_field, "method 'toDateSelected'");
        views.toDateLayout = view;
        view.setOnClickListener(new a() {
            @Override
            public void a(View p0) {
                target.toDateSelected();
            }
        });
        view = (View) finder.e(source, R.id.submit_btn_field, "method 'submitSelected'");
        views.submitButton = view;
        view.setOnClickListener(new a() {
            @Override
            public void a(View p0) {
                target.submitSelected();
            }
        });
        return views;
    }

    protected DeliveryReportsBoundViews<T> createBoundViews(T target) {
        return new DeliveryReportsBoundViews<>(target);
    }

    /**
     * Holds the three views that received click listeners. The constructor ignores its target.
     */
    protected static class DeliveryReportsBoundViews<T extends SaDeliveryReportsView> implements Unbinder {

        View fromDateLayout;
        View toDateLayout;
        View submitButton;

        protected DeliveryReportsBoundViews(T target) {}
    }
}
