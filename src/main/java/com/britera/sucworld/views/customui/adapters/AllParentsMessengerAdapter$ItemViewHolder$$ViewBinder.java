package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

/**
 * Binds message_header_field, message_field and date_field to the three TextViews of
 * ItemViewHolder, in that order.
 */
public class AllParentsMessengerAdapter$ItemViewHolder$$ViewBinder<T extends com.britera.sucworld.views.customui.adapters.AllParentsMessengerAdapter.ItemViewHolder>
        implements c_2<T> {
    @Override
    public Unbinder a(b finder, final T target, Object source) {
        Unbinder unbinder = createUnbinder(target);
        View view = finder.e(source, R.id.message_header_field, "field 'mMessageHeaderField'");
        finder.a(view, R.id.message_header_field, "field 'mMessageHeaderField'");
        // Each cast throws ClassCastException if the layout holds a view other than a TextView
        // under that id.
        target.mMessageHeaderField = (TextView) view;
        view = finder.e(source, R.id.message_field, "field 'mMessageField'");
        finder.a(view, R.id.message_field, "field 'mMessageField'");
        target.mMessageField = (TextView) view;
        view = finder.e(source, R.id.date_field, "field 'mDateField'");
        finder.a(view, R.id.date_field, "field 'mDateField'");
        target.mDateField = (TextView) view;
        return unbinder;
    }

    protected AllParentsMessengerAdapter$ItemViewHolder$$ViewBinder.ItemViewHolderUnbinder<T> createUnbinder(
            T target) {
        return new ItemViewHolderUnbinder<T>(target);
    }

    /**
     * Keeps no reference to the target, so the three fields stay assigned.
     */
    protected static class ItemViewHolderUnbinder<T extends com.britera.sucworld.views.customui.adapters.AllParentsMessengerAdapter.ItemViewHolder>
            implements Unbinder {
        protected ItemViewHolderUnbinder(T target) {
        }
    }
}
