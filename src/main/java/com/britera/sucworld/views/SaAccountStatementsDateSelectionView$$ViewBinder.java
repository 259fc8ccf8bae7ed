/*
 * Connects the date selection activity to its layout. Three views go into the activity's fields,
 * and three clickable views get debouncing listeners that call fromDateSelected, toDateSelected
 * and submitSelected. The returned DateSelectionUnbinder keeps those three clickable views so that
 * unbind can clear their listeners; the bound fields are left set.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaAccountStatementsDateSelectionView$$ViewBinder<T extends SaAccountStatementsDateSelectionView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        DateSelectionUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // Each findRequiredView fails with the quoted field or method name if the layout lacks the
        // id; the castView result is dropped and the view is cast directly.
        view = finder.findRequiredView(source, R.id.from_date_field, "field 'mFromDateField'");
        finder.castView(view, R.id.from_date_field, "field 'mFromDateField'");
        target.mFromDateField = (TextView) view;
        view = finder.findRequiredView(source, R.id.to_date_field, "field 'mToDateField'");
        finder.castView(view, R.id.to_date_field, "field 'mToDateField'");
        target.mToDateField = (TextView) view;
        view = finder.findRequiredView(source, R.id.expenditure_item_spinner_field, "field 'mExpenditureForSpinnerField'");
        finder.castView(view, R.id.expenditure_item_spinner_field, "field 'mExpenditureForSpinnerField'");
        target.mExpenditureForSpinnerField = (Spinner) view;
        view = finder.findRequiredView(source, R.id.from_date_layout_field, "method 'fromDateSelected'");
        // The view is stored before its listener is set, so the unbinder can later detach it.
        unbinder.fromDateLayout = view;
        // DebouncingOnClickListener lets a quick double tap trigger the target method only once.
        view.setOnClickListener(new DebouncingOnClickListener() {@Override
        public void doClick(View clickedView) {
            target.fromDateSelected();
        }
        });
        view = finder.findRequiredView(source, R.id.to_date_layout_field, "method 'toDateSelected'");
        unbinder.toDateLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {@Override
        public void doClick(View clickedView) {
            target.toDateSelected();
        }
        });
        view = finder.findRequiredView(source, R.id.submit_btn_field, "method 'submitSelected'");
        unbinder.submitButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {@Override
        public void doClick(View clickedView) {
            target.submitSelected();
        }
        });
        return unbinder;
    }

    /**
     * Protected so that a subclass binder can return its own unbinder type carrying more views.
     */
    protected DateSelectionUnbinder<T> createUnbinder(T target) {
        return new DateSelectionUnbinder<T>(target);
    }

    /**
     * Holds the click views only so that unbind can reach them; unbind assumes bind has already
     * filled all three.
     */
    protected static class DateSelectionUnbinder<T extends SaAccountStatementsDateSelectionView> implements Unbinder {
        View fromDateLayout;
        View toDateLayout;
        View submitButton;
        protected DateSelectionUnbinder(T target) {
        }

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
