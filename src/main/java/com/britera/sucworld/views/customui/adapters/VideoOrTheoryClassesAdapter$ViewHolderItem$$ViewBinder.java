/*
 * Binds and unbinds the three text views of a VideoOrTheoryClassesAdapter.ViewHolderItem through
 * ButterKnife's ViewBinder interface. bind looks up each required view by id in the source, checks
 * its type and stores it in the matching holder field. The returned unbinder later nulls those
 * same fields.
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class VideoOrTheoryClassesAdapter$ViewHolderItem$$ViewBinder<T extends VideoOrTheoryClassesAdapter.ViewHolderItem> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        ViewBinderUnbinder<T> unbinder = createUnbinder(target);

        View view;
        // findRequiredView fails with an error naming the field if the id is missing, so the
        // layout must contain all three ids.
        view = finder.findRequiredView(source, R.id.class_number_field, "field 'mClassNumberField'");
        finder.castView(view, R.id.class_number_field, "field 'mClassNumberField'");
        // The description string passed alongside each lookup only serves in error messages.
        target.mClassNumberField = (TextView) view;

        view = finder.findRequiredView(source, R.id.class_name_field, "field 'mClassNameField'");
        finder.castView(view, R.id.class_name_field, "field 'mClassNameField'");
        target.mClassNameField = (TextView) view;

        view = finder.findRequiredView(source, R.id.status_field, "field 'mStatusField'");
        finder.castView(view, R.id.status_field, "field 'mStatusField'");
        target.mStatusField = (TextView) view;

        return unbinder;
    }

    protected ViewBinderUnbinder<T> createUnbinder(T target) {
        return new ViewBinderUnbinder<T>(target);
    }

    /**
     * Holds the target until unbind(), which nulls the fields bind() set.
     */
    protected static class ViewBinderUnbinder<T extends VideoOrTheoryClassesAdapter.ViewHolderItem> implements Unbinder {
        private T target;

        protected ViewBinderUnbinder(final T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind throws instead of passing silently.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            // Nulling the target drops the holder reference and marks the bindings as released.
            target = null;
        }

        protected void unbind(T target) {
            target.mClassNumberField = null;
            target.mClassNameField = null;
            target.mStatusField = null;
        }
    }
}
