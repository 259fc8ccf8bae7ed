package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

/**
 * Binds only the recycler field. No click listeners are set, so the unbinder holds nothing.
 */
public class ExecutiveVideoClassesOneView$$ViewBinder<T extends ExecutiveVideoClassesOneView>  implements c_2<T> {

    @Override
    public Unbinder a(final b finder, final T target,
                                                  Object source) {
        ViewBinding<T> unbinder = createUnbinder(target);
        View view;

        view = (View) finder.e(source, R.id.custom_recycler_view, "field 'mRecyclerView'");
        finder.a(view, R.id.custom_recycler_view, "field 'mRecyclerView'");
        // The cast fails if the view under this id is not a RecyclerView.
        target.mRecyclerView = (RecyclerView) view;
        return unbinder;
    }

    protected ViewBinding<T> createUnbinder(T target) {
        return new ViewBinding<>(target);
    }

    protected static class ViewBinding<T extends ExecutiveVideoClassesOneView>  implements
            Unbinder {

        protected ViewBinding(final T target) {
        }
    }
}
