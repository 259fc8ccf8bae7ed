/*
 * Binds the three text views of a message row holder: header, message body and date. bind creates
 * the unbinder, then for each id looks up the required view and stores it in the matching holder
 * field. The unbinder later sets all three fields to null and rejects a second call.
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class AllParentsMessengerAdapter$ItemViewHolder$$ViewBinder<T extends com.britera.sucworld.views.customui.adapters.AllParentsMessengerAdapter.ItemViewHolder>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        Unbinder unbinder = createUnbinder(target);
        // findRequiredView fails with the quoted field description when an id is absent. A layout
        // missing one of the three ids therefore stops binding at that lookup, and the fields
        // after it stay unset.
        View view = finder.findRequiredView(source, R.id.message_header_field, "field 'mMessageHeaderField'");
        finder.castView(view, R.id.message_header_field, "field 'mMessageHeaderField'");
        target.mMessageHeaderField = (TextView) view;
        view = finder.findRequiredView(source, R.id.message_field, "field 'mMessageField'");
        finder.castView(view, R.id.message_field, "field 'mMessageField'");
        target.mMessageField = (TextView) view;
        view = finder.findRequiredView(source, R.id.date_field, "field 'mDateField'");
        finder.castView(view, R.id.date_field, "field 'mDateField'");
        target.mDateField = (TextView) view;
        return unbinder;
    }

    protected AllParentsMessengerAdapter$ItemViewHolder$$ViewBinder.ItemViewHolderUnbinder<T> createUnbinder(
            T target) {
        return new ItemViewHolderUnbinder<T>(target);
    }

    /**
     * Holds the target until unbind(), which nulls the fields bind() set.
     */
    protected static class ItemViewHolderUnbinder<T extends com.britera.sucworld.views.customui.adapters.AllParentsMessengerAdapter.ItemViewHolder>
            implements Unbinder {
        private T target;

        protected ItemViewHolderUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second call is rejected because target is set to null after the first unbind.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Mirrors bind: each field assigned there is cleared here, and a subclass can override
         * this to clear more.
         */
        protected void unbind(T target) {
            target.mMessageHeaderField = null;
            target.mMessageField = null;
            target.mDateField = null;
        }
    }
}
