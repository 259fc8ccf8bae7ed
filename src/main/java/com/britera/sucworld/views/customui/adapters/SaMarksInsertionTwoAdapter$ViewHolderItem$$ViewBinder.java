/*
 * Binds the single text view of a student row, id text_view, into the holder's mStudentNameField.
 * It first finds the required view, then checks its type, then assigns it. The returned unbinder
 * holds nothing, and its unbind does nothing.
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaMarksInsertionTwoAdapter$ViewHolderItem$$ViewBinder<T extends SaMarksInsertionTwoAdapter.ViewHolderItem> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, T target, Object source) {
        ViewHolderUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // The quoted text names the field that is reported if this lookup fails.
        view = finder.findRequiredView(source, R.id.text_view, "field 'mStudentNameField'");
        finder.castView(view, R.id.text_view, "field 'mStudentNameField'");
        target.mStudentNameField = (TextView) view;
        return unbinder;
    }

    /**
     * Protected so that subclasses can supply another unbinder; bind always calls it.
     */
    protected ViewHolderUnbinder<T> createUnbinder(T target){
        return new ViewHolderUnbinder<>(target);
    }

    protected static class ViewHolderUnbinder<T extends SaMarksInsertionTwoAdapter.ViewHolderItem> implements Unbinder {

        protected ViewHolderUnbinder(T target) {

        }

        @Override
        public void unbind() {

        }
    }
}
