/*
 * Connects the single text view of a generic list row to its holder and can clear it again. Unlike
 * the other row binders in this package, the lookup is optional: bind() stores whatever the Finder
 * returns for the id, possibly null. The unbinder is created inline and nulls the field on its one
 * allowed unbind().
 */
package com.britera.sucworld.views.customui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public final class CustomRecyclerAdapter$ViewHolderItem$$ViewBinder<T extends CustomRecyclerAdapter.ViewHolderItem> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ViewHolderUnbinder<T> unbinder = new ViewHolderUnbinder<>(target);
    View view;
    // findOptionalView gives null rather than failing when the id is missing, so mTextView may be
    // null. CustomRecyclerAdapter checks for that before each use.
    view = finder.findOptionalView(source, R.id.custom_text_view);
    finder.castView(view, R.id.custom_text_view, "field 'mTextView'");
    target.mTextView = (TextView)view;
    return unbinder;
  }

  /**
   * Holds the target until unbind(), which nulls the fields bind() set.
   */
  protected static final class ViewHolderUnbinder<T extends CustomRecyclerAdapter.ViewHolderItem> implements Unbinder {
    private T target;

    protected ViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // This guard stops a second unbind(), since target is cleared after the first.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mTextView = null;
    }
  }
}
