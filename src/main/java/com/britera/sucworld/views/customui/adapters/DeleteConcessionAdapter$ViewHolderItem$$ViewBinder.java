/*
 * Connects a concession row holder to its name, fee-type and amount text views and later releases
 * them. bind() looks up each view by id through the Finder, checks it with castView, and assigns
 * it to the matching holder field. It returns the unbinder from createUnbinder(). That unbinder's
 * single unbind() sets all three fields back to null.
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class DeleteConcessionAdapter$ViewHolderItem$$ViewBinder<T extends DeleteConcessionAdapter.ViewHolderItem> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // Each of the three lookups is required. A layout missing any id fails here, and the message
    // names the field that could not be filled.
    view = finder.findRequiredView(source, R.id.name_field, "field 'mNameField'");
    finder.castView(view, R.id.name_field, "field 'mNameField'");
    target.mNameField = (TextView)view;
    view = finder.findRequiredView(source, R.id.fees_type_field, "field 'mFeesTypeField'");
    finder.castView(view, R.id.fees_type_field, "field 'mFeesTypeField'");
    target.mFeesTypeField = (TextView)view;
    view = finder.findRequiredView(source, R.id.amount_field, "field 'mAmountField'");
    finder.castView(view, R.id.amount_field, "field 'mAmountField'");
    target.mAmountField = (TextView)view;
    return unbinder;
  }

  /**
   * This is protected so a subclass can return its own unbinder.
   */
  protected ViewHolderUnbinder<T> createUnbinder(T target) {
    return new ViewHolderUnbinder<>(target);
  }

  /**
   * Holds the target until unbind(), which nulls the fields bind() set.
   */
  protected static class ViewHolderUnbinder<T extends DeleteConcessionAdapter.ViewHolderItem> implements Unbinder {
    private T target;

    protected ViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // This rejects a second unbind(), because the first one nulled target after clearing the
      // fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mNameField = null;
      target.mFeesTypeField = null;
      target.mAmountField = null;
    }
  }
}
