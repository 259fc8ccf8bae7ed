/*
 * Binds the three buttons of TeacherVideoTheoryClassesView to its videoClassesSelected,
 * theoryClassesSelected and applyForCertificationSelected methods. bind finds each required view
 * in the source, records it on a ButtonHolder and sets a debouncing click listener that calls the
 * target. The holder, returned as the Unbinder, removes those listeners and drops its references
 * on unbind.
 */
package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class TeacherVideoTheoryClassesView$$ViewBinder<T extends TeacherVideoTheoryClassesView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    ButtonHolder<T> inner = createUnbinder(target);


    View view;
    // findRequiredView fails when the id is missing from the layout; the description string names
    // the method in that failure.
    view = finder.findRequiredView(source, R.id.video_classes_btn_field, "method 'videoClassesSelected'");
    // The button views are kept on the holder, which clears their listeners on unbind().
    inner.videoClassesButton = view;
    // DebouncingOnClickListener drops a click that arrives while a previous one is still pending,
    // so a quick double tap does not start two screens.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.videoClassesSelected();
      }
    });

    view = finder.findRequiredView(source, R.id.theory_classes_btn_field, "method 'theoryClassesSelected'");
    inner.theoryClassesButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.theoryClassesSelected();
      }
    });

    view = finder.findRequiredView(source, R.id.apply_for_certification_btn_field, "method 'applyForCertificationSelected'");
    inner.applyButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.applyForCertificationSelected();
      }
    });

    return inner;
  }

  /**
   * Protected factory so a subclass binder can supply its own holder.
   */
  protected ButtonHolder<T> createUnbinder(T target) {
    return new ButtonHolder<>(target);
  }

  protected static class ButtonHolder<T extends TeacherVideoTheoryClassesView> implements Unbinder {
    View videoClassesButton;

    View theoryClassesButton;

    View applyButton;

    private T target;

    protected ButtonHolder(final T target) {
        this.target = target;
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind throws, since the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        videoClassesButton.setOnClickListener(null);
        videoClassesButton = null;
        theoryClassesButton.setOnClickListener(null);
        theoryClassesButton = null;
        applyButton.setOnClickListener(null);
        applyButton = null;
    }

  }
}
