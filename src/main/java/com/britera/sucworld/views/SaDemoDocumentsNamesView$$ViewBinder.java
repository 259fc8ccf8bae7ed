/*
 * Connects an SaDemoDocumentsNamesView to its layout by finding the required custom_list_view and
 * storing it in the target's field; a missing id fails with an error naming mListView. No
 * listeners are attached here, so the returned Unbinder has nothing to release and its unbind does
 * nothing.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaDemoDocumentsNamesView$$ViewBinder<T extends SaDemoDocumentsNamesView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        DemoDocumentsNamesBoundViews<T> views = createBoundViews(target);
        View view = finder.findRequiredView(source, R.id.custom_list_view, "field 'mListView'");
        finder.castView(view, R.id.custom_list_view, "field 'mListView'");
        target.mListView = (ListView) view;
        return views;
    }

    protected DemoDocumentsNamesBoundViews<T> createBoundViews(T target) {
        return new DemoDocumentsNamesBoundViews<>(target);
    }

    protected static class DemoDocumentsNamesBoundViews<T extends SaDemoDocumentsNamesView> implements Unbinder {
        protected DemoDocumentsNamesBoundViews(T target) {}

        @Override
        public void unbind() {
        }
    }
}
