/*
 * Binds the level list screen's recycler view into the activity's mRecyclerView field. No click
 * wiring happens here, so ViewBinding.unbind only nulls that field and its own target reference.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class ExecutiveVideoClassesOneView$$ViewBinder<T extends ExecutiveVideoClassesOneView>  implements ViewBinder<T> {

    @Override
    public Unbinder bind(final Finder finder, final T target,
                                                  Object source) {
        ViewBinding<T> unbinder = createUnbinder(target);
        View view;

        // The layout must contain custom_recycler_view, or findRequiredView fails naming
        // mRecyclerView.
        view = finder.findRequiredView(source, R.id.custom_recycler_view, "field 'mRecyclerView'");
        finder.castView(view, R.id.custom_recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) view;
        return unbinder;
    }

    protected ViewBinding<T> createUnbinder(T target) {
        return new ViewBinding<>(target);
    }

    protected static class ViewBinding<T extends ExecutiveVideoClassesOneView>  implements
            Unbinder {

        private T target;

        protected ViewBinding(T target) {
          this.target = target;
        }

        @Override
        public void unbind() {
          // Unbinding twice throws, because target is null after the first call.
          if (target == null) throw new IllegalStateException("Bindings already cleared.");
          target.mRecyclerView = null;
          target = null;
        }
    }
}
