/*
 * Wires SaCurriculumTrackerView's three buttons to its click methods rather than assigning view
 * fields. bind() looks up each button, stores it in a CurriculumViewHolder and attaches a
 * DebouncingOnClickListener that calls the matching target method. The holder's unbind() later
 * removes those listeners through the stored views.
 */
package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaCurriculumTrackerView$$ViewBinder<T extends com.britera.sucworld.views
        .SaCurriculumTrackerView> implements ViewBinder<T> {
  /**
   * Each findRequiredView throws if its id is missing from the layout, so all three buttons must
   * exist. Each view is saved in the holder before its listener is set, so unbind can reach every
   * view that got one.
   */
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    CurriculumViewHolder<T> viewHolder = createViewHolder(target);
    View view;
    view = finder.findRequiredView(source, R.id.track_curriculum_btn_field, "method 'trackCurriculumBtnSelected'");
    viewHolder.trackCurriculumButton = view;
    // The debouncing listener drops repeat clicks until the main thread moves on, so one quick
    // double tap starts a single activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.trackCurriculumBtnSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.create_curriculum_btn_field, "method 'createCurriculumBtnSelected'");
    viewHolder.createCurriculumButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.createCurriculumBtnSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.video_icon_btn_field, "method 'demoVideoSelected'");
    viewHolder.demoVideoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.demoVideoSelected();
      }
    });
    return viewHolder;
  }

  /**
   * Keeps the three clicked views until unbind(), which clears their listeners.
   */
  protected static class CurriculumViewHolder<T extends com.britera.sucworld.views
      .SaCurriculumTrackerView> implements Unbinder {
    View trackCurriculumButton;

    View createCurriculumButton;

    View demoVideoButton;

    /**
     * Serves only as the already-cleared flag. The clearing itself works through the stored views.
     */
    private T target;

    protected CurriculumViewHolder(final T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second call throws because the first one nulled target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Removing the listeners drops the anonymous listeners' references to target, and then the
     * views themselves are released.
     */
    protected void unbind(T target) {
      trackCurriculumButton.setOnClickListener(null);
      trackCurriculumButton = null;
      createCurriculumButton.setOnClickListener(null);
      createCurriculumButton = null;
      demoVideoButton.setOnClickListener(null);
      demoVideoButton = null;
    }
  }

  protected CurriculumViewHolder<T> createViewHolder(final T target) {
    return new CurriculumViewHolder<T>(target);
  }
}
