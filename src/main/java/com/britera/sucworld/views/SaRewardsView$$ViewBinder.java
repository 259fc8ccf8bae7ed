/*
 * Binds the three views that SaRewardsView declares with @BindView into its package-visible
 * fields, and returns an unbinder that clears them again. bind must run after the layout is
 * inflated, because each view is looked up by id in source. The unbinder can be used only once.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaRewardsView$$ViewBinder<T extends SaRewardsView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        ViewUnbinder<T> viewBinding = createUnbinder(target);
        View view;
        // findRequiredView fails with the quoted field description when the id is absent from the
        // layout. castView then checks that the view has the expected type.
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
        finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) view;
        view = finder.findRequiredView(source, R.id.rewards_desc_field, "field 'mRewardsDescField'");
        finder.castView(view, R.id.rewards_desc_field, "field 'mRewardsDescField'");
        target.mRewardsDescField = (TextView) view;
        view = finder.findRequiredView(source, R.id.total_smart_cash_earned_field, "field 'mTotalSmartCashEarnedField'");
        finder.castView(view, R.id.total_smart_cash_earned_field, "field 'mTotalSmartCashEarnedField'");
        target.mTotalSmartCashEarnedField = (TextView) view;
        return viewBinding;
    }

    protected ViewUnbinder<T> createUnbinder(T target) {
        return new ViewUnbinder<>(target);
    }

    /**
     * Keeps the target only until unbind, so the activity is not held after its views are cleared.
     */
    protected static class ViewUnbinder<T extends SaRewardsView> implements Unbinder {
        private T target;

        protected ViewUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind throws, because target was set to null by the first one.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        protected void unbind(T target) {
            target.mRecyclerView = null;
            target.mRewardsDescField = null;
            target.mTotalSmartCashEarnedField = null;
        }
    }
}
