/*
 * Connects the three selection layouts in SaMessengerView to its click methods, and undoes that on
 * unbind. bind looks up each required view, stores it in a LayoutHolder, and attaches a
 * DebouncingOnClickListener that calls the matching method on the target. The returned holder is
 * the Unbinder, and its unbind clears the listeners and references exactly once.
 */
package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaMessengerView$$ViewBinder<T extends SaMessengerView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        LayoutHolder<T> binding = createBinding(target);

        View view;
        // findRequiredView throws if the id is missing from the layout, using the quoted text to
        // name the method that needed it. The same pattern repeats for the other two views.
        view = finder.findRequiredView(source, R.id.all_parents_selected_layout_field,
                "method 'allParentsSelected'");
        binding.allParentsLayout = view;
        // DebouncingOnClickListener drops repeat clicks until its posted reset runs, so a quick
        // double tap triggers the method once.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.allParentsSelected();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.class_wise_selected_layout_field, "method 'classWiseSelected'");
        binding.classWiseLayout = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.classWiseSelected();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.students_wise_selected_layout_field, "method 'studentsWiseSelected'");
        binding.studentsWiseLayout = view;
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View p0) {
                        target.studentsWiseSelected();
                    }
                }
        );
        return binding;
    }

    /**
     * Hook for a subclass to return its own holder type.
     */
    protected LayoutHolder<T> createBinding(T target) {
        return new LayoutHolder<T>(target);
    }

    /**
     * View binder for the layout
     */
    protected static class LayoutHolder<T extends SaMessengerView> implements Unbinder {

        private T target;

        protected LayoutHolder(T target) {
            this.target = target;
        }

        View allParentsLayout;
        View classWiseLayout;
        View studentsWiseLayout;

        @Override
        public final void unbind() {
            // target doubles as the bound flag. It is nulled after clearing, so a second unbind
            // throws instead of touching the already-nulled views.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        protected void unbind(T target) {
            allParentsLayout.setOnClickListener(null);
            allParentsLayout = null;
            classWiseLayout.setOnClickListener(null);
            classWiseLayout = null;
            studentsWiseLayout.setOnClickListener(null);
            studentsWiseLayout = null;
        }
    }
}
