/*
 * Connects the four add buttons on the mapping screen to the activity's handler methods and
 * returns an unbinder that detaches them. Each view is found by id, kept on the unbinder and given
 * a DebouncingOnClickListener that forwards the click to the matching target method. unbind clears
 * those listeners and references, and may be called at most once.
 */
package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class AdminExaminationsMappingView$$ViewBinder<T extends AdminExaminationsMappingView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    MappingViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // findRequiredView throws if the layout lacks this id, so all four buttons must exist in the
    // activity's layout.
    view = finder.findRequiredView(source, R.id.add_classes_btn_field, "method 'addClassesSelected'");
    // The view is kept on the unbinder rather than on the target, because only unbind needs it to
    // clear the listener.
    unbinder.addClassesBtn = view;
    // ButterKnife's DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap
    // starts the next screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.addClassesSelected();
      }
    });
view = finder.findRequiredView(source, R.id.add_subjects_btn_field, "method 'addSubjectsSelected'");
    unbinder.addSubjectsBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.addSubjectsSelected();
      }
    });
view = finder.findRequiredView(source, R.id.add_chapters_btn_field, "method 'addChaptersSelected'");
    unbinder.addChaptersBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.addChaptersSelected();
      }
    });
view = finder.findRequiredView(source, R.id.add_topics_btn_field, "method 'addTopicsSelected'");
    unbinder.addTopicsBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.addTopicsSelected();
      }
    });

    return unbinder;
  }

  protected MappingViewUnbinder<T> createUnbinder(T target) {
    return new MappingViewUnbinder<>(target);
  }

  protected static class MappingViewUnbinder<T extends AdminExaminationsMappingView> implements Unbinder {

    View addClassesBtn;

    View addSubjectsBtn;

    View addChaptersBtn;

    View addTopicsBtn;

    private T target;

    protected MappingViewUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      T target = this.target;
      // A null target means the bindings were already cleared, so a second call to unbind throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // Each listener is set to null so the views no longer hold the anonymous listeners, which
      // reference target.
      addClassesBtn.setOnClickListener(null);
      addClassesBtn = null;
      addSubjectsBtn.setOnClickListener(null);
      addSubjectsBtn = null;
      addChaptersBtn.setOnClickListener(null);
      addChaptersBtn = null;
      addTopicsBtn.setOnClickListener(null);
      addTopicsBtn = null;
      // Clearing target is what lets the check above detect a repeated unbind.
      this.target = null;
    }
  }
}
