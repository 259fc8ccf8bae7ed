/*
 * Binds the nine required views of the messenger screen to the matching fields of a
 * TeacherMessengerView and returns an Unbinder that later clears those same fields. bind has to
 * run after the activity's layout is set, because every lookup goes through findRequiredView,
 * which fails when the id is not in the inflated layout. The returned Binding keeps the target
 * until unbind nulls all nine fields. A second unbind throws instead of clearing again.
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

public class TeacherMessengerView$$ViewBinder<T extends TeacherMessengerView> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder,
      final T target, Object source) {
    // The Binding is created before any lookup, so it is tied to this target even though it only
    // records the target and not the views.
    Binding<T> unbinder = createBinding(target);

    // One local is reused for every lookup, and each one is assigned to its field before the next
    // lookup overwrites it.
    View view;
    // The quoted description names the field in the error raised when the id is missing from the
    // layout.
    view = finder.findRequiredView(source, R.id.segmented_group_field, "field 'mSegmentedGroup'");
    // castView receives the same id and description so that a type mismatch is reported against
    // the named field.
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
   * Protected hook that lets a subclass supply its own Binding; bind calls it exactly once per
   * call.
   */
  protected Binding<T> createBinding(T target) {
    return new Binding<>(target);
  }

  /**
   * Holds the bound activity so unbind can release the view references it was given.
   */
  protected static class Binding<T extends TeacherMessengerView> implements Unbinder {
    private T target;

    protected Binding(T target) {
        this.target = target;
    }

    @Override
    public void unbind() {
        T target = this.target;
        // The target reference is cleared before the fields, so a repeated unbind finds null here
        // and throws instead of touching the activity again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mSegmentedGroup = null;
        target.mRadioButton = null;
        target.mNoUpdatesFoundField = null;
        target.mRecyclerView = null;
        target.mAnnouncementLayoutField = null;
        target.mFeesLayoutField = null;
        target.mMessageField = null;
        target.mSubmitBtnField = null;
        target.mMessageLayoutField = null;
    }
  }
}
