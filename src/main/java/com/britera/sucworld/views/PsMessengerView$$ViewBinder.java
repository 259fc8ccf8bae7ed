/*
 * Binds the four required views of a PsMessengerView to its annotated fields and returns an
 * Unbinder that clears them again. bind creates the unbinder first, then for each id looks the
 * view up through the Finder, checks it with castView and assigns the field. createUnbinder is a
 * separate protected hook, so a subclass can supply its own unbinder. The returned unbinder works
 * once: a second unbind throws, because the first call already dropped its target.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;
import com.britera.sucworld.views.customui.SegmentedGroup;

public class PsMessengerView$$ViewBinder<T extends PsMessengerView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        ViewUnbinder<T> unbinder = createUnbinder(target);
        // The description string names the field in the message Butter Knife raises when the
        // required view is missing or has the wrong type.
        View view = finder.findRequiredView(source, R.id.custom_recycler_view, "field 'mRecyclerView'");
        finder.castView(view, R.id.custom_recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) view;
        view = finder.findRequiredView(source, R.id.segmented_group_field, "field 'mSegmentedGroup'");
        finder.castView(view, R.id.segmented_group_field, "field 'mSegmentedGroup'");
        target.mSegmentedGroup = (SegmentedGroup) view;
        view = finder.findRequiredView(source, R.id.today_radio_button_field, "field 'mRadioButton'");
        finder.castView(view, R.id.today_radio_button_field, "field 'mRadioButton'");
        target.mRadioButton = (RadioButton) view;
        view = finder.findRequiredView(source, R.id.no_updates_found_field, "field 'mNoUpdatesFoundField'");
        finder.castView(view, R.id.no_updates_found_field, "field 'mNoUpdatesFoundField'");
        target.mNoUpdatesFoundField = (TextView) view;
        return unbinder;
    }

    /**
     * Called before any view lookup, so the unbinder exists even when a later lookup throws.
     */
    protected ViewUnbinder<T> createUnbinder(T target) {
        return new ViewUnbinder<>(target);
    }

    /**
     * Keeps the target so unbind() can clear the bound fields.
     */
    protected static class ViewUnbinder<T extends PsMessengerView> implements Unbinder {
        private T target;

        protected ViewUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            T target = this.target;
            // A null target marks an unbinder that was already used, so a second unbind fails
            // loudly rather than doing nothing.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            // The reference is dropped before the fields are cleared, so a repeated call hits the
            // check above.
            this.target = null;
            target.mRecyclerView = null;
            target.mSegmentedGroup = null;
            target.mRadioButton = null;
            target.mNoUpdatesFoundField = null;
        }
    }
}
