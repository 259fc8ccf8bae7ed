/*
 * Wires the three edit-dialog views into an EditItemsDialogFragment for ButterKnife: bind looks up
 * each required view by id in the source, casts it and stores it in the target's field, then hands
 * back an unbinder that later nulls those same fields. The unbinder holds the target between the
 * two calls and can be used once.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class EditItemsDialogFragment$$ViewBinder<T extends EditItemsDialogFragment> implements ViewBinder<T> {

    /**
     * Holds the target until unbind() clears the fields bound to it.
     */
    protected static class FragmentUnbinder<T extends EditItemsDialogFragment> implements Unbinder {
        private T target;

        protected FragmentUnbinder(T target) {
            this.target = target;
        }
        @Override
        public final void unbind() {
            // A second call finds the target already cleared and throws, so each unbinder clears
            // its fields at most once.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        protected void unbind(T target) {
            target.mEditTypeField = null;
            target.mEditTypeValueField = null;
            target.mUpdateBtnField = null;
        }
    }

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder is made first but returned only after all three fields are set, so a
        // required view that cannot be found aborts binding before any unbinder reaches the
        // caller.
        Unbinder viewBinder = createUnbinder(target);
        View view = finder.findRequiredView(source, R.id.edit_type_field, "field 'mEditTypeField'");
        finder.castView(view, R.id.edit_type_field, "field 'mEditTypeField'");
        target.mEditTypeField = (TextView) view;
        view = finder.findRequiredView(source, R.id.edit_type_value_field, "field 'mEditTypeValueField'");
        finder.castView(view, R.id.edit_type_value_field, "field 'mEditTypeValueField'");
        target.mEditTypeValueField = (EditText) view;
        view = finder.findRequiredView(source, R.id.update_btn_field, "field 'mUpdateBtnField'");
        finder.castView(view, R.id.update_btn_field, "field 'mUpdateBtnField'");
        target.mUpdateBtnField = (Button) view;
        return viewBinder;
    }

    protected FragmentUnbinder<T> createUnbinder(T target) {
        return new FragmentUnbinder<>(target);
    }
}
