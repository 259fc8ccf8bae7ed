/*
 * Wires the three buttons of the level screen to their handlers: bind() finds each required view
 * by id, records it in the unbinder, and sets a DebouncingOnClickListener that calls the matching
 * method on the target. The unbinder keeps those views so unbind() can remove the listeners, which
 * hold the target, and then drop the views; unbind() works once and then throws.
 */
package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaCertificationVideoTheoryClassesView$$ViewBinder<T extends SaCertificationVideoTheoryClassesView>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        TheoryClassesViewUnbinder<T> unbinder = createUnbinder(target);
        View view;

        view = finder.findRequiredView(source, R.id.video_classes_btn_field, "method 'videoClassesSelected'");
        // Recorded before the listener is set so unbind can later detach the listener from exactly
        // this view.
        unbinder.videoButton = view;
        // ButterKnife's debouncing listener ignores further clicks until the main thread
        // re-enables it after the first, so a quick double tap calls the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.videoClassesSelected();
            }
        });
        view = finder.findRequiredView(source, R.id.theory_classes_btn_field, "method 'theoryClassesSelected'");
        unbinder.theoryButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.theoryClassesSelected();
            }
        });
        view = finder.findRequiredView(source, R.id.apply_for_certification_btn_field, "method 'applyForCertificationSelected'");
        unbinder.applyButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.applyForCertificationSelected();
            }
        });

        return unbinder;
    }

    protected TheoryClassesViewUnbinder<T> createUnbinder(T target) {
        return new TheoryClassesViewUnbinder<>(target);
    }

    protected static class TheoryClassesViewUnbinder<T extends SaCertificationVideoTheoryClassesView>
            implements Unbinder {
        private T target;
        View videoButton;
        View theoryButton;
        View applyButton;

        protected TheoryClassesViewUnbinder(final T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        protected void unbind(T target) {
            // Removing the listeners first breaks the path from the views back to the target
            // before the view references are nulled.
            videoButton.setOnClickListener(null);
            videoButton = null;
            theoryButton.setOnClickListener(null);
            theoryButton = null;
            applyButton.setOnClickListener(null);
            applyButton = null;
        }
    }
}
