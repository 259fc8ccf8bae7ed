package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

/**
 * Binds the three TextView fields of ViewHolderItem by id, one after another in declaration order.
 */
public class VideoOrTheoryClassesAdapter$ViewHolderItem$$ViewBinder<T extends VideoOrTheoryClassesAdapter.ViewHolderItem> implements c_2<T> {
    @Override
    public Unbinder a(final b finder, final T target, Object source) {
        ViewBinderUnbinder<T> unbinder = createUnbinder(target);

        View view;
        // The same id and field label are given to both finder calls before the view is cast and
        // stored on the target.
        view = (View) finder.e(source, R.id.class_number_field, "field 'mClassNumberField'");
        finder.a(view, R.id.class_number_field, "field 'mClassNumberField'");
        target.mClassNumberField = (TextView) view;

        view = (View) finder.e(source, R.id.class_name_field, "field 'mClassNameField'");
        finder.a(view, R.id.class_name_field, "field 'mClassNameField'");
        target.mClassNameField = (TextView) view;

        view = (View) finder.e(source, R.id.status_field, "field 'mStatusField'");
        finder.a(view, R.id.status_field, "field 'mStatusField'");
        target.mStatusField = (TextView) view;

        return unbinder;
    }

    protected ViewBinderUnbinder<T> createUnbinder(T target) {
        return new ViewBinderUnbinder<T>(target);
    }

    protected static class ViewBinderUnbinder<T extends VideoOrTheoryClassesAdapter.ViewHolderItem> implements Unbinder {

        /**
         * The constructor keeps nothing from the target.
         */
        protected ViewBinderUnbinder(final T target) {
        }
    }
}
