/*
 * Wires an SaDeliveryReportsView to its layout. bind finds the two date text views and stores them
 * in the target's fields. It then finds the from-date layout, the to-date layout and the submit
 * button, and gives each a debouncing click listener that calls the matching target method. The
 * three clickable views are kept in the returned Unbinder, whose unbind detaches their listeners
 * and drops the references.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaDeliveryReportsView$$ViewBinder<T extends SaDeliveryReportsView> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // The holder is created first so each clickable view can be recorded in it as soon as it
        // is found.
        DeliveryReportsBoundViews<T> views = createBoundViews(target);
        // findRequiredView fails with an error naming the quoted field or method when the id is
        // absent from the layout, so binding stops at the first missing view.
        View view = finder.findRequiredView(source, R.id.from_date_field, "field 'mFromDateField'");
        finder.castView(view, R.id.from_date_field, "field 'mFromDateField'");
        target.mFromDateField = (TextView) view;
        view = finder.findRequiredView(source, R.id.to_date_field, "field 'mToDateField'");
        finder.castView(view, R.id.to_date_field, "field 'mToDateField'");
        target.mToDateField = (TextView) view;
        view = finder.findRequiredView(source, R.id.from_date_layout_field, "method 'fromDateSelected'");
        views.fromDateLayout = view;
        // The debouncing listener drops repeated clicks that arrive together, so a quick double
        // tap opens one picker rather than two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.fromDateSelected();
            }
        });
        view = finder.findRequiredView(source, R.id.to_date_layout_field, "method 'toDateSelected'");
        views.toDateLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.toDateSelected();
            }
        });
        view = finder.findRequiredView(source, R.id.submit_btn_field, "method 'submitSelected'");
        views.submitButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.submitSelected();
            }
        });
        return views;
    }

    protected DeliveryReportsBoundViews<T> createBoundViews(T target) {
        return new DeliveryReportsBoundViews<>(target);
    }

    protected static class DeliveryReportsBoundViews<T extends SaDeliveryReportsView> implements Unbinder {

        View fromDateLayout;
        View toDateLayout;
        View submitButton;

        protected DeliveryReportsBoundViews(T target) {}

        @Override
        public void unbind() {
            fromDateLayout.setOnClickListener(null);
            fromDateLayout = null;
            toDateLayout.setOnClickListener(null);
            toDateLayout = null;
            submitButton.setOnClickListener(null);
            submitButton = null;
        }
    }
}
