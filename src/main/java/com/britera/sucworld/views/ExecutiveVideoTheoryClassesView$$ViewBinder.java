/*
 * Connects the three buttons of the lesson type screen to the activity. Each required button gets
 * a debounced click listener that calls videoClassesSelected, theoryClassesSelected or
 * applyForCertificationSelected. TheoryViewBinding keeps the three button views so unbind can
 * detach every listener and drop the references. None of the activity's fields are set here.
 */
package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class ExecutiveVideoTheoryClassesView$$ViewBinder<T extends ExecutiveVideoTheoryClassesView>  implements ViewBinder<T> {
    
    @Override
    public Unbinder bind(final Finder finder, final T target,
                                 Object source) {
        TheoryViewBinding<T> unbinder = createUnbinder(target);
        View view;

        // Each button id must be in the layout; otherwise findRequiredView fails with the quoted
        // method description.
        view = finder.findRequiredView(source, R.id.video_classes_btn_field, "method 'videoClassesSelected'");
        unbinder.videoButton = view;
        // The debouncing listener ignores a quick second tap, so a double tap calls the handler
        // once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.videoClassesSelected();
            }
        });


        view = finder.findRequiredView(source, R.id.theory_classes_btn_field, "method 'theoryClassesSelected'");
        unbinder.theoryButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.theoryClassesSelected();
            }
        });


        view = finder.findRequiredView(source, R.id.apply_for_certification_btn_field, "method 'applyForCertificationSelected'");
        unbinder.applyButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.applyForCertificationSelected();
            }
        });
        return unbinder;
    }
    
    protected TheoryViewBinding<T> createUnbinder(T target) {
        return new TheoryViewBinding<>(target);
    }

    protected static class TheoryViewBinding<T extends ExecutiveVideoTheoryClassesView>  implements
            Unbinder {

        View videoButton;
        View theoryButton;
        View applyButton;

        private T target;

        protected TheoryViewBinding(T target) {
          this.target = target;
        }

        @Override
        public void unbind() {
          // Guards against a second unbind.
          if (target == null) throw new IllegalStateException("Bindings already cleared.");
          videoButton.setOnClickListener(null);
          videoButton = null;
          theoryButton.setOnClickListener(null);
          theoryButton = null;
          applyButton.setOnClickListener(null);
          applyButton = null;
          // Nulling target last is what makes the guard above trip on a repeat call.
          target = null;
        }
    }
}
