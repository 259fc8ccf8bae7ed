/*
 * Connects the first demo screen's layout to its fragment. The signature image and the policy
 * checkbox are looked up and stored on the target's fields. The next button and the signature area
 * are wired to nextBtnSelected and signatureSelected through debouncing listeners. The returned
 * Binding keeps the two clickable views, and unbind detaches their listeners and nulls the
 * target's two fields.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaDemoScreenOneDialogFragment$$ViewBinder<T extends SaDemoScreenOneDialogFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    Binding<T> binding = createBinding(target);
    View view;
    // findRequiredView throws when the id is absent. castView converts the view to the field's
    // type and fails with a message naming the field if the types differ.
    view = finder.findRequiredView(source, R.id.signature_image_view, "field 'mSignatureImage'");
    target.mSignatureImage = finder.castView(view, R.id.signature_image_view, "field 'mSignatureImage'");
    view = finder.findRequiredView(source, R.id.no_cash_policy_checkbox_field, "field 'mCustomCheckBox'");
    target.mCustomCheckBox = finder.castView(view, R.id.no_cash_policy_checkbox_field, "field 'mCustomCheckBox'");
    view = finder.findRequiredView(source, R.id.next_btn_field, "method 'nextBtnSelected'");
    binding.nextButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextBtnSelected();
      }
    });
    // The whole signature layout, not just the image, opens the signature pad.
    view = finder.findRequiredView(source, R.id.signature_image_layout_field, "method 'signatureSelected'");
    binding.signatureLayout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signatureSelected();
      }
    });
    return binding;
  }

  protected Binding<T> createBinding(T target) {
    return new Binding<T>(target);
  }

  protected static class Binding<T extends SaDemoScreenOneDialogFragment> implements Unbinder {
    View nextButton;

    View signatureLayout;

    private T target;

    protected Binding(T target) {
      this.target = target;
    }
    @Override
    public final void unbind() {
      // A second unbind throws because the first one nulled target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      nextButton.setOnClickListener(null);
      nextButton = null;
      signatureLayout.setOnClickListener(null);
      signatureLayout = null;
      target.mSignatureImage = null;
      target.mCustomCheckBox = null;
    }
  }
}
