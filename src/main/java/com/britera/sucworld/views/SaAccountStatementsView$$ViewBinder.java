/*
 * Copies the approved, pending and rejected amount text views from the statements layout into the
 * activity's fields, failing with the quoted field name if an id is missing. Its unbinder holds
 * nothing and unbind does nothing, so the fields keep their views.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaAccountStatementsView$$ViewBinder<T extends SaAccountStatementsView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        StatementsUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // These fields are package-private, so this binder must share the activity's package.
        view = finder.findRequiredView(source, R.id.approved_amount_field, "field 'mApprovedAmountField'");
        finder.castView(view, R.id.approved_amount_field, "field 'mApprovedAmountField'");
        target.mApprovedAmountField = (TextView) view;
        view = finder.findRequiredView(source, R.id.pending_amount_field, "field 'mPendingAmountField'");
        finder.castView(view, R.id.pending_amount_field, "field 'mPendingAmountField'");
        target.mPendingAmountField = (TextView) view;
        view = finder.findRequiredView(source, R.id.rejected_amount_field, "field 'mRejectedAmountField'");
        finder.castView(view, R.id.rejected_amount_field, "field 'mRejectedAmountField'");
        target.mRejectedAmountField = (TextView) view;
        return unbinder;
    }

    /**
     * Protected so that a subclass binder can return a different unbinder.
     */
    protected StatementsUnbinder<T> createUnbinder(T target) {
        return new StatementsUnbinder<T>(target);
    }

    /**
     * Keeps no views, since bind sets no listeners.
     */
    protected static class StatementsUnbinder<T extends SaAccountStatementsView> implements Unbinder {
        protected StatementsUnbinder(T target) {
        }

        @Override
        public void unbind() {
        }
    }
}
