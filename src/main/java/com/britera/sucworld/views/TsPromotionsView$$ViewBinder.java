/*
 * Binds the promotions screen's five required views into the activity's fields and returns a
 * holder that can later release them. No click listeners are attached here, so the holder keeps
 * only the target. Its unbind nulls the five fields and then the target, which makes a second call
 * throw.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class TsPromotionsView$$ViewBinder<T extends TsPromotionsView> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // createHolder is protected, so a subclass binder can supply its own holder.
        PromotionsViewHolder<T> holder =createHolder(target);

        View view;
        view = finder.findRequiredView(source, R.id.organization_code_field, "field 'mOrganizationCodeField'");
        finder.castView(view, R.id.organization_code_field,"field 'mOrganizationCodeField'");
        target.mOrganizationCodeField= (EditText) view;

        view = finder.findRequiredView(source, R.id.organization_name_field, "field 'mOrganizationNameField'");
        finder.castView(view, R.id.organization_name_field,"field 'mOrganizationNameField'");
        target.mOrganizationNameField= (TextView) view;

        view = finder.findRequiredView(source, R.id.select_class_field, "field 'mSelectClassField'");
        finder.castView(view, R.id.select_class_field,"field 'mSelectClassField'");
        target.mSelectClassField= (TextView) view;

        view = finder.findRequiredView(source, R.id.status_spinner_field, "field 'mStatusSpinnerField'");
        finder.castView(view, R.id.status_spinner_field,"field 'mStatusSpinnerField'");
        target.mStatusSpinnerField= (Spinner) view;

        // Only the field is bound here; the activity attaches the submit click listener itself in
        // setupListeners.
        view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
        finder.castView(view, R.id.submit_btn_field,"field 'mSubmitBtnField'");
        target.mSubmitBtnField= (Button) view;

        return holder;
    }

    protected PromotionsViewHolder<T> createHolder(T t) {
        return new PromotionsViewHolder<>(t);
    }

    protected static class PromotionsViewHolder<T extends TsPromotionsView> implements Unbinder {
        private T target;

        protected PromotionsViewHolder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // target is the bound flag: after the first unbind it is null, so repeating the call
            // fails here rather than writing into a released activity.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.mOrganizationCodeField = null;
            target.mOrganizationNameField = null;
            target.mSelectClassField = null;
            target.mStatusSpinnerField = null;
            target.mSubmitBtnField = null;
            target = null;
        }
    }
}
