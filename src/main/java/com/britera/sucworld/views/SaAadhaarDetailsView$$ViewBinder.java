/*
 * Connects SaAadhaarDetailsView's nine TextView fields and its delete button to the inflated
 * layout, and undoes that on request. bind looks up every view in source by id. It stores the text
 * views directly on the target and keeps the delete button in a Binding, whose click listener
 * forwards to target.deleteAadhaarInfoSelected. The returned Binding is the Unbinder: unbind may
 * be called once, and it clears the listener and every field that bind set.
 */
package com.britera.sucworld.views;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

/**
 * Binds the views and the delete click handler of {@link SaAadhaarDetailsView}.
 *
 * @param <T> the target that needs binding
 */
public class SaAadhaarDetailsView$$ViewBinder<T extends SaAadhaarDetailsView> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    // createBinding is a protected hook, so a subclass can return its own Binding that also
    // unbinds extra views.
    Binding<T> binding = createBinding(target);
    View view;
    // findRequiredView fails with an error naming the quoted field when the id is absent from
    // source, so a layout missing any of these ids stops binding at that field.
    view = finder.findRequiredView(source, R.id.name_field, "field 'mNameField'");
    finder.castView(view, R.id.name_field, "field 'mNameField'");
    target.mNameField = (TextView) view;
    view = finder.findRequiredView(source, R.id.father_name_field, "field 'mFatherNameField'");
    finder.castView(view, R.id.father_name_field, "field 'mFatherNameField'");
    target.mFatherNameField = (TextView) view;
    view = finder.findRequiredView(source, R.id.class_name_field, "field 'mClassNameField'");
    finder.castView(view, R.id.class_name_field, "field 'mClassNameField'");
    target.mClassNameField = (TextView) view;
    view = finder.findRequiredView(source, R.id.aadhaar_number_field, "field 'mAadhaarNumberField'");
    finder.castView(view, R.id.aadhaar_number_field, "field 'mAadhaarNumberField'");
    target.mAadhaarNumberField = (TextView) view;
    view = finder.findRequiredView(source, R.id.date_of_birth_field, "field 'mDateOfBirthField'");
    finder.castView(view, R.id.date_of_birth_field, "field 'mDateOfBirthField'");
    target.mDateOfBirthField = (TextView) view;
    view = finder.findRequiredView(source, R.id.gender_field, "field 'mGenderField'");
    finder.castView(view, R.id.gender_field, "field 'mGenderField'");
    target.mGenderField = (TextView) view;
    view = finder.findRequiredView(source, R.id.address_field, "field 'mAddressField'");
    finder.castView(view, R.id.address_field, "field 'mAddressField'");
    target.mAddressField = (TextView) view;
    view = finder.findRequiredView(source, R.id.date_of_birth_or_year_of_birth_field, "field 'mDateOfBirthOrYearOfBirthField'");
    finder.castView(view, R.id.date_of_birth_or_year_of_birth_field, "field 'mDateOfBirthOrYearOfBirthField'");
    target.mDateOfBirthOrYearOfBirthField = (TextView) view;
    view = finder.findRequiredView(source, R.id.care_of_name_field, "field 'mCareOfField'");
    finder.castView(view, R.id.care_of_name_field, "field 'mCareOfField'");
    target.mCareOfField = (TextView) view;
    // The delete button is not stored on the target; the Binding keeps it only so unbind can
    // detach the click listener.
    binding.deleteButton = view = finder.findRequiredView(source, R.id.delete_aadhaar_info_btn_field, "method 'deleteAadhaarInfoSelected'");
    // DebouncingOnClickListener drops clicks that arrive right after an accepted one, so rapid
    // taps open one confirmation dialog rather than several.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.deleteAadhaarInfoSelected();
      }
    });
    return binding;
  }

  protected Binding<T> createBinding(T target) {
    return new Binding<>(target);
  }

  protected static class Binding<T extends SaAadhaarDetailsView> implements Unbinder {
    private T target;
    View deleteButton;

    protected Binding(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A null target marks a Binding that is already unbound, so a second unbind call throws
      // instead of repeating.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      // The listener is removed first so that a click after unbinding cannot reach the target
      // through the anonymous listener that captured it.
      deleteButton.setOnClickListener(null);
      deleteButton = null;
      target.mNameField = null;
      target.mFatherNameField = null;
      target.mClassNameField = null;
      target.mAadhaarNumberField = null;
      target.mDateOfBirthField = null;
      target.mGenderField = null;
      target.mAddressField = null;
      target.mDateOfBirthOrYearOfBirthField = null;
      target.mCareOfField = null;
    }
  }
}
