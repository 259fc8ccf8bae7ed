/*
 * Binds the single date header text view of a section row holder and returns an unbinder that sets
 * it back to null. The unbinder is created before the lookup. The lookup fails with the quoted
 * field description if the layout lacks date_header_field.
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class AllParentsMessengerAdapter$SectionHeaderViewHolder$$ViewBinder<T extends com.britera.sucworld.views.customui.adapters.AllParentsMessengerAdapter.SectionHeaderViewHolder>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        Unbinder unbinder = createUnbinder(target);
        // This is the only view a section row needs, so no other holder field is touched.
        View view = finder.findRequiredView(source, R.id.date_header_field, "field 'mDateHeaderField'");
        finder.castView(view, R.id.date_header_field, "field 'mDateHeaderField'");
        target.mDateHeaderField = (TextView) view;
        return unbinder;
    }

    protected AllParentsMessengerAdapter$SectionHeaderViewHolder$$ViewBinder.SectionHeaderViewHolderUnbinder<T> createUnbinder(
            T target) {
        return new SectionHeaderViewHolderUnbinder<T>(target);
    }

    /**
     * Holds the target until unbind(), which nulls the fields bind() set.
     */
    protected static class SectionHeaderViewHolderUnbinder<T extends com.britera.sucworld.views.customui.adapters.AllParentsMessengerAdapter.SectionHeaderViewHolder>
            implements Unbinder {
        private T target;

        protected SectionHeaderViewHolderUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // Repeated unbinding is rejected; target is dropped after the first call.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Protected and non-final, so a subclass can override it to clear further fields.
         */
        protected void unbind(T target) {
            target.mDateHeaderField = null;
        }
    }
}
