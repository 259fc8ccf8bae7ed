/*
 * Wires four buttons of SaClassesView to their handlers with debounced click listeners: create
 * class, promote students, demo video and manage promotions. Each view is found by id through
 * findRequiredView and stored in the holder. The returned holder can detach all four listeners
 * once.
 */
package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaClassesView$$ViewBinder<T extends SaClassesView> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    Holder<T> holder = createHolder(target);
    View view;
    view = finder.findRequiredView(source, R.id.create_class_btn_field, "method 'createClassSelected'");
    // Kept in the holder so unbind can remove the listener later.
    holder.createClassButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.createClassSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.promote_students_btn_field, "method 'promoteStudentsSelected'");
    holder.promoteStudentsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.promoteStudentsSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.video_icon_btn_field, "method 'demoVideoSelected'");
    holder.videoButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.demoVideoSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.manage_promotions_btn_field, "method 'managePromotionsSelected'");
    holder.managePromotionsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.managePromotionsSelected();
      }
    });
    return holder;
  }

  /**
   * Overridable hook that supplies the holder bind fills.
   */
  protected Holder<T> createHolder(T target) {
    return new Holder<T>(target);
  }

  /**
   * Simple holder that is used by {@link SaClassesView$$ViewBinder}
   * @param <T> The view class type being bound to
   */
  protected static class Holder<T extends SaClassesView> implements Unbinder {
    private T target;
    View createClassButton, promoteStudentsButton, videoButton, managePromotionsButton;

    protected Holder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws, because the target is nulled after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Only click listeners were bound, so no field of the target is cleared here.
     */
    protected void unbind(T target) {
      createClassButton.setOnClickListener(null);
      createClassButton = null;
      promoteStudentsButton.setOnClickListener(null);
      promoteStudentsButton = null;
      videoButton.setOnClickListener(null);
      videoButton = null;
      managePromotionsButton.setOnClickListener(null);
      managePromotionsButton = null;
    }
  }
}
