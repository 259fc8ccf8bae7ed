/*
 * Binds an AdminCertificationApprovalsView's only RecyclerView: bind looks it up by id, checks its
 * type and stores it in the target's field. The returned holder's unbind nulls that field. Each
 * holder can be unbound only once, and a second call throws.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class AdminCertificationApprovalsView$$ViewBinder<T extends AdminCertificationApprovalsView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        AdminCertificationApprovalsView$$ViewBinder.AdminCertificationApprovalsHolder<T> viewHolder = this.createHolder(target);
        // findRequiredView fails with the quoted field name when the layout lacks this id.
        View view1 = finder.findRequiredView(source, R.id.custom_recycler_view, "field \'mRecyclerView\'");
        finder.castView(view1, R.id.custom_recycler_view, "field \'mRecyclerView\'");
        target.mRecyclerView = (RecyclerView) view1;
        return viewHolder;
    }

    protected AdminCertificationApprovalsView$$ViewBinder.AdminCertificationApprovalsHolder<T> createHolder(T target) {
        return new AdminCertificationApprovalsView$$ViewBinder.AdminCertificationApprovalsHolder<>(target);
    }

    protected static class AdminCertificationApprovalsHolder<T extends AdminCertificationApprovalsView> implements Unbinder {
        private T target;

        protected AdminCertificationApprovalsHolder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            T target = this.target;
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.mRecyclerView = null;
            // Clearing target makes the null check above catch a repeated unbind.
            this.target = null;
        }
    }
}
