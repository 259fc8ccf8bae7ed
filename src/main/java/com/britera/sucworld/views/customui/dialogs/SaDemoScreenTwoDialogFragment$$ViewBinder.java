/*
 * Attaches a SaDemoScreenTwoDialogFragment to its content view. bind assigns the signature image
 * and checkbox fields, then sets click listeners on the next, previous and signature-area views
 * that forward to the fragment's handlers. The returned unbinder records those three views. Its
 * unbind removes their listeners, nulls both fields and throws if called again.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaDemoScreenTwoDialogFragment$$ViewBinder<T extends SaDemoScreenTwoDialogFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        DemoScreenTwoUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // A view missing from the layout makes findRequiredView throw with the quoted member in
        // the message, which ends the bind.
        view = finder.findRequiredView(source, R.id.signature_image_view, "field 'mSignatureImage'");
        // castView verifies the type and reports the quoted member on a mismatch. The direct cast
        // that follows does the assignment.
        finder.castView(view, R.id.signature_image_view, "field 'mSignatureImage'");
        target.mSignatureImage = (ImageView) view;
        view = finder.findRequiredView(source, R.id.no_cash_policy_checkbox_field, "field 'mCustomCheckBox'");
        finder.castView(view, R.id.no_cash_policy_checkbox_field, "field 'mCustomCheckBox'");
        target.mCustomCheckBox = (ImageView) view;
        view = finder.findRequiredView(source, R.id.next_btn_field, "method 'nextBtnSelected'");
        unbinder.nextButton = view;
        // The debouncing listener drops clicks that arrive in quick succession, so a rapid burst
        // of taps runs nextBtnSelected once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.nextBtnSelected();
            }
        });
        view = finder.findRequiredView(source, R.id.previous_btn_field, "method 'previousSelected'");
        unbinder.previousButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.previousSelected();
            }
        });
        view = finder.findRequiredView(source, R.id.signature_image_layout_field, "method 'signatureSelected'");
        unbinder.signatureLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.signatureSelected();
            }
        });
        return unbinder;
    }

    /**
     * A subclass may override this to return an unbinder with extra clean-up.
     */
    protected DemoScreenTwoUnbinder<T> createUnbinder(T t) {
        return new DemoScreenTwoUnbinder<>(t);
    }

    /**
     * Holds the target and the views given click listeners until unbind() clears them.
     */
    protected static class DemoScreenTwoUnbinder<T extends SaDemoScreenTwoDialogFragment> implements Unbinder {
        View nextButton;
        View previousButton;
        View signatureLayout;

        private T target;

        protected DemoScreenTwoUnbinder(T t) {
            this.target = t;
        }
        @Override
        public final void unbind() {
            // target is cleared after the field clean-up, so this check rejects any repeat call.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        protected void unbind(T target) {
            // Each listener is cleared before its view reference, so no handler can reach the
            // fragment after unbinding.
            nextButton.setOnClickListener(null);
            nextButton = null;
            previousButton.setOnClickListener(null);
            previousButton = null;
            signatureLayout.setOnClickListener(null);
            signatureLayout = null;
            target.mSignatureImage = null;
            target.mCustomCheckBox = null;
        }
    }
}
