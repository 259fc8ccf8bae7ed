package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.a.a;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

public class SaCertificationVideoTheoryClassesView$$ViewBinder<T extends SaCertificationVideoTheoryClassesView>
        implements c_2<T> {
    @Override
    public Unbinder a(b finder, final T target, Object source) {
        TheoryClassesViewUnbinder<T> unbinder = createUnbinder(target);
        View view;

        view = (View) finder.e(source, R.id.video_classes_btn_field, "method 'videoClassesSelected'");
        unbinder.videoButton = view;
        view.setOnClickListener(new a() {
            @Override
            public void a(View v) {
                target.videoClassesSelected();
            }
        });
        view = (View) finder.e(source, R.id.theory_classes_btn_field, "method 'theoryClassesSelected'");
        unbinder.theoryButton = view;
        view.setOnClickListener(new a() {
            @Override
            public void a(View v) {
                target.theoryClassesSelected();
            }
        });
        view = (View) finder.e(source, R.id.apply_for_certification_btn_field, "method 'applyForCertificationSelected'");
        unbinder.applyButton = view;
        view.setOnClickListener(new a() {
            @Override
            public void a(View v) {
                target.applyForCertificationSelected();
            }
        });

        return unbinder;
    }

    protected TheoryClassesViewUnbinder<T> createUnbinder(T target) {
        return new TheoryClassesViewUnbinder<>(target);
    }

    /**
     * Keeps the three button views; the constructor ignores the target.
     */
    protected static class TheoryClassesViewUnbinder<T extends SaCertificationVideoTheoryClassesView>
            implements Unbinder {
        View videoButton;
        View theoryButton;
        View applyButton;

        protected TheoryClassesViewUnbinder(final T target) {
        }
    }
}
