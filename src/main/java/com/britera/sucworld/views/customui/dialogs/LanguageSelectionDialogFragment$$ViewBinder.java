/*
 * Binds the single list view of the language dialog to its field and clears it again. bind finds
 * the required view by id, checks its type and stores it in the target. The returned holder's
 * unbind sets the field back to null and refuses a second call.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class LanguageSelectionDialogFragment$$ViewBinder<T extends LanguageSelectionDialogFragment>implements ViewBinder<T>{
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source){
    final LanguageViewBinderHolder<T>viewBinderHolder = createHolder(target);
    View view;
    // The description string names the field in the message raised when the view is missing.
    view=finder.findRequiredView(source,R.id.custom_list_view,"field 'mListView'");
    finder.castView(view,R.id.custom_list_view,"field 'mListView'");
    target.mListView=(ListView)view;
    return viewBinderHolder;
  }
  protected LanguageViewBinderHolder<T> createHolder(T target){
    return new LanguageViewBinderHolder<>(target);
  }
  /**
   * Holder for the bound target, returned as the {@link Unbinder}.
   *
   * @param <T> The target of the binding.
   */
  protected static class LanguageViewBinderHolder<T extends LanguageSelectionDialogFragment>implements Unbinder{

    /**
     * Instantiate a new instance.
     *
     * @param target Target of the binding.
     */
    private T target;

    protected LanguageViewBinderHolder(T target){
      this.target = target;
    }
    @Override
    public final void unbind() {
      // A second unbind throws, so each holder clears its target only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    protected void unbind(T target) {
      target.mListView = null;
    }
  }
}
