/*
 * Connects the activity's view field to its layout with Butter Knife: bind looks up the
 * custom_recycler_view view in the source, requiring it to exist, and assigns it as a RecyclerView
 * to the target's mRecyclerView field before returning an unbinder.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class ExecutiveVideoTheoryListClassesView$$ViewBinder<T extends ExecutiveVideoTheoryListClassesView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder unbinder = createUnbinder(target);
        View view = finder.findRequiredView(source, R.id.custom_recycler_view, "field 'mRecyclerView'");
        finder.castView(view, R.id.custom_recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) view;
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder(target);
    }

    protected static class InnerUnbinder<T extends ExecutiveVideoTheoryListClassesView> implements Unbinder {
        protected InnerUnbinder(T target) {
        }

        /**
         * Does nothing, so the target's mRecyclerView keeps its reference after unbinding.
         */
        public void unbind() {
        }
    }
}
