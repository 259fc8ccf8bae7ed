/*
 * Wires an AccountStatementView to its layout: bind looks up five required TextViews by id, checks
 * the type of each and stores it in the matching field, then returns a holder whose unbind nulls
 * the same five fields. bind needs the target's layout to be in place, because every lookup is
 * required. Each holder can be unbound only once.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class AccountStatementView$$ViewBinder<T extends AccountStatementView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The holder is made before any lookup so there is something to return. It keeps only the
        // target, because this binder sets no listeners.
        AccountStatementView$$ViewBinder.AccountStatementHolder<T> viewHolder = this.createHolder(target);
        // findRequiredView fails with an error that names the quoted field when source lacks the
        // id. Binding then stops at that view, and fields assigned before it stay assigned.
        View view1 = finder.findRequiredView(source, R.id.amount_recharged_field, "field \'mAmountRechargedField\'");
        // castView checks that the view can be used as the field's type and reports the same
        // description if not. Its return value is dropped, and the plain cast below does the
        // assignment.
        finder.castView(view1, R.id.amount_recharged_field, "field \'mAmountRechargedField\'");
        target.mAmountRechargedField = (TextView) view1;
        view1 = finder.findRequiredView(source, R.id.amount_for_approval_field, "field \'mAmountForApprovalField\'");
        finder.castView(view1, R.id.amount_for_approval_field, "field \'mAmountForApprovalField\'");
        target.mAmountForApprovalField = (TextView) view1;
        view1 = finder.findRequiredView(source, R.id.amount_approved_field, "field \'mAmountApprovedField\'");
        finder.castView(view1, R.id.amount_approved_field, "field \'mAmountApprovedField\'");
        target.mAmountApprovedField = (TextView) view1;
        view1 = finder.findRequiredView(source, R.id.amount_rejected_field, "field \'mAmountRejectedField\'");
        finder.castView(view1, R.id.amount_rejected_field, "field \'mAmountRejectedField\'");
        target.mAmountRejectedField = (TextView) view1;
        view1 = finder.findRequiredView(source, R.id.balance_amount_field, "field \'mBalanceAmountField\'");
        finder.castView(view1, R.id.balance_amount_field, "field \'mBalanceAmountField\'");
        target.mBalanceAmountField = (TextView) view1;
        return viewHolder;
    }

    /**
     * Protected so that a subclass can supply its own holder.
     */
    protected AccountStatementView$$ViewBinder.AccountStatementHolder<T> createHolder(T target) {
        return new AccountStatementView$$ViewBinder.AccountStatementHolder<>(target);
    }

    protected static class AccountStatementHolder<T extends AccountStatementView> implements Unbinder {
        private T target;

        protected AccountStatementHolder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A second unbind finds target already null and throws.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.mAmountRechargedField = null;
            target.mAmountForApprovalField = null;
            target.mAmountApprovedField = null;
            target.mAmountRejectedField = null;
            target.mBalanceAmountField = null;
            // Clearing target here is what makes a repeated unbind hit the check above.
            this.target = null;
        }
    }
}
