/*
 * Connects a SaDemoScreenThreeDialogFragment to its inflated layout. bind stores two image views
 * in the fragment's fields and gives three other views click listeners that call the fragment's
 * handlers. Those three views go into the returned unbinder, whose unbind detaches the listeners,
 * clears both fields and may run only once per bind.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaDemoScreenThreeDialogFragment$$ViewBinder<T extends SaDemoScreenThreeDialogFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        DemoScreenThreeUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView throws when the id is not in the layout, naming the quoted member in
        // the message, so a missing view stops binding here.
        view = finder.findRequiredView(source, R.id.signature_image_view, "field 'mSignatureImage'");
        // castView checks the view against the field type. Its result is unused, and the cast
        // below assigns the field.
        finder.castView(view, R.id.signature_image_view, "field 'mSignatureImage'");
        target.mSignatureImage = (ImageView) view;
        view = finder.findRequiredView(source, R.id.no_cash_policy_checkbox_field, "field 'mCustomCheckBox'");
        finder.castView(view, R.id.no_cash_policy_checkbox_field, "field 'mCustomCheckBox'");
        target.mCustomCheckBox = (ImageView) view;
        view = finder.findRequiredView(source, R.id.previous_btn_field, "method 'previousSelected'");
        unbinder.previousButton = view;
        // The debouncing listener ignores clicks that follow too quickly, so a double tap runs the
        // handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.previousSelected();
            }
        });
        view = finder.findRequiredView(source, R.id.next_btn_field, "method 'nextBtnSelected'");
        unbinder.nextButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.nextBtnSelected();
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
     * Protected so a subclass can return its own unbinder.
     */
    protected DemoScreenThreeUnbinder<T> createUnbinder(T t) {
        return new DemoScreenThreeUnbinder<>(t);
    }

    /**
     * Holds the target and the views given click listeners until unbind() clears them.
     */
    protected static class DemoScreenThreeUnbinder<T extends SaDemoScreenThreeDialogFragment> implements Unbinder {
        View nextButton;
        View previousButton;
        View signatureLayout;

        private T target;

        protected DemoScreenThreeUnbinder(T t) {
            this.target = t;
        }
        @Override
        public final void unbind() {
            // target is nulled only after unbind(target) finishes, so a second call throws here
            // rather than touching views already cleared.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        protected void unbind(T target) {
            // Each listener is removed before its reference is dropped, so these views stop
            // calling into the fragment.
            previousButton.setOnClickListener(null);
            previousButton = null;
            nextButton.setOnClickListener(null);
            nextButton = null;
            signatureLayout.setOnClickListener(null);
            signatureLayout = null;
            target.mSignatureImage = null;
            target.mCustomCheckBox = null;
        }
    }
}
