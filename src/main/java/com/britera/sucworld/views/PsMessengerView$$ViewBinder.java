package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.a.b;
import butterknife.a.c_2;

import com.britera.sucworld.R;
import com.britera.sucworld.views.customui.SegmentedGroup;

public class PsMessengerView$$ViewBinder<T extends PsMessengerView> implements c_2<T> {
    @Override
    public Unbinder a(b finder, T target, Object source) {
        ViewUnbinder<T> unbinder = createUnbinder(target);
        View view = (View) finder.e(source, R.id.custom_recycler_view, "field 'mRecyclerView'");
        finder.a(view, R.id.custom_recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) view;
        view = (View) finder.e(source, R.id.segmented_group_field, "field 'mSegmentedGroup'");
        finder.a(view, R.id.segmented_group_field, "field 'mSegmentedGroup'");
        target.mSegmentedGroup = (SegmentedGroup) view;
        view = (View) finder.e(source, R.id.today_radio_button_field, "field 'mRadioButton'");
        finder.a(view, R.id.today_radio_button_field, "field 'mRadioButton'");
        target.mRadioButton = (RadioButton) view;
        view = (View) finder.e(source, R.id.no_updates_found_field, "field 'mNoUpdatesFoundField'");
        finder.a(view, R.id.no_updates_found_field, "field 'mNoUpdatesFoundField'");
        target.mNoUpdatesFoundField = (TextView) view;
        return unbinder;
    }

    protected ViewUnbinder<T> createUnbinder(T target) {
        return new ViewUnbinder<>(target);
    }

    /**
     * Keeps no reference to the target and clears none of the bound fields.
     */
    protected static class ViewUnbinder<T extends PsMessengerView> implements Unbinder {
        protected ViewUnbinder(T target) {
        }
    }
}
