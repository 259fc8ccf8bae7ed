package com.britera.sucworld.views.customui.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;

public class EditItemsDialogFragment$$ViewBinder<T extends EditItemsDialogFragment> implements c_2<T> {

    /**
     * Holds no reference to the target, so unbinding leaves the three view fields as they are.
     */
    protected static class FragmentUnbinder<T extends EditItemsDialogFragment> implements Unbinder {
        protected FragmentUnbinder(T target) {
        }
    }

    @Override
    public Unbinder a(b finder, T target, Object source) {
        Unbinder viewBinder = createUnbinder(target);
        View view = (View) finder.e(source, R.id.edit_type_field, "field 'mEditTypeField'");
        finder.a(view, R.id.edit_type_field, "field 'mEditTypeField'");
        target.mEditTypeField = (TextView) view;
        view = (View) finder.e(source, R.id.edit_type_value_field, "field 'mEditTypeValueField'");
        finder.a(view, R.id.edit_type_value_field, "field 'mEditTypeValueField'");
        target.mEditTypeValueField = (EditText) view;
        view = (View) finder.e(source, R.id.update_btn_field, "field 'mUpdateBtnField'");
        finder.a(view, R.id.update_btn_field, "field 'mUpdateBtnField'");
        target.mUpdateBtnField = (Button) view;
        return viewBinder;
    }

    protected FragmentUnbinder<T> createUnbinder(T target) {
        return new FragmentUnbinder<>(target);
    }
}
