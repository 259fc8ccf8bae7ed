/*
 * Fills the messenger activity's nine view fields from a view source, then returns an unbinder.
 * bind runs one fixed sequence per field: find the required view by id, check its type with
 * castView, then assign it to the target with a plain cast. The unbinder keeps no reference to the
 * target, and its unbind does nothing, so the fields stay set afterwards.
 */
package com.britera.sucworld.views;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;
import com.britera.sucworld.views.customui.SegmentedGroup;

public class SaAllParentsMessengerView$$ViewBinder<T extends SaAllParentsMessengerView> implements ViewBinder<T> {
    /**
     * Each lookup depends only on its own id, so the order of the blocks does not matter. The
     * string passed with each id names the field, so a missing view or a view of the wrong type
     * fails with a readable message instead of leaving a null field.
     */
    @Override public Unbinder bind(final Finder finder, final T target, Object source) {
        // Created before any lookup and returned unchanged once all nine fields are assigned.
        ViewUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.segmented_group_field, "field 'mSegmentedGroup'");
        finder.castView(view, R.id.segmented_group_field, "field 'mSegmentedGroup'");
        target.mSegmentedGroup = (SegmentedGroup) view;
        view = finder.findRequiredView(source, R.id.today_radio_button_field, "field 'mRadioButton'");
        finder.castView(view, R.id.today_radio_button_field, "field 'mRadioButton'");
        target.mRadioButton = (RadioButton) view;
        view = finder.findRequiredView(source, R.id.no_updates_found_field, "field 'mNoUpdatesFoundField'");
        finder.castView(view, R.id.no_updates_found_field, "field 'mNoUpdatesFoundField'");
        target.mNoUpdatesFoundField = (TextView) view;
        view = finder.findRequiredView(source, R.id.recycler_view, "field 'mRecyclerView'");
        finder.castView(view, R.id.recycler_view, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) view;
        view = finder.findRequiredView(source, R.id.announcement_image_layout_field, "field 'mAnnouncementLayoutField'");
        finder.castView(view, R.id.announcement_image_layout_field, "field 'mAnnouncementLayoutField'");
        target.mAnnouncementLayoutField = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.fees_image_layout_field, "field 'mFeesLayoutField'");
        finder.castView(view, R.id.fees_image_layout_field, "field 'mFeesLayoutField'");
        target.mFeesLayoutField = (LinearLayout) view;
        view = finder.findRequiredView(source, R.id.message_field, "field 'mMessageField'");
        finder.castView(view, R.id.message_field, "field 'mMessageField'");
        target.mMessageField = (EditText) view;
        view = finder.findRequiredView(source, R.id.submit_btn_field, "field 'mSubmitBtnField'");
        finder.castView(view, R.id.submit_btn_field, "field 'mSubmitBtnField'");
        target.mSubmitBtnField = (Button) view;
        view = finder.findRequiredView(source, R.id.message_layout_field, "field 'mMessageLayoutField'");
        finder.castView(view, R.id.message_layout_field, "field 'mMessageLayoutField'");
        target.mMessageLayoutField = (RelativeLayout) view;
        return unbinder;
    }

    /**
     * Subclasses can override this to supply their own unbinder.
     */
    protected ViewUnbinder<T> createUnbinder(T target) {
        return new ViewUnbinder<>(target);
    }

    /**
     * Ignores the target given to its constructor, so unbind has nothing to clear.
     */
    protected static class ViewUnbinder<T extends SaAllParentsMessengerView> implements Unbinder {
        protected ViewUnbinder(T target) {
        }

        @Override public void unbind() {
        }
    }
}
