/*
 * Binds the eight TextViews of the tag-details layout onto the target's fields and hands back an
 * Unbinder that nulls the same eight fields. Each lookup goes through findRequiredView and then
 * castView with the same id, so a view that is missing or not a TextView raises an exception whose
 * message includes the quoted field name. The fields are bound one after another, so a failure
 * partway leaves the earlier ones set on the target.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class PrintingTagDetailsDialogView$$ViewBinder<T extends PrintingTagDetailsDialogView> implements ViewBinder<T> {

  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder is built before any lookup and returned at the end, and the caller keeps it to
    // release the views later.
    PrintingTagDetailsDialogView$$ViewBinder.TagDetailsUnbinder<T> binder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.name_on_lanyard_field, "field 'mNameOnLanyardField'");
    view = finder.castView(view, R.id.name_on_lanyard_field, "field 'mNameOnLanyardField'");
    target.mNameOnLanyardField = (TextView)view;
    view = finder.findRequiredView(source, R.id.seventy_cm_field, "field 'mSeventyCmsField'");
    view = finder.castView(view, R.id.seventy_cm_field, "field 'mSeventyCmsField'");
    target.mSeventyCmsField = (TextView)view;
    view = finder.findRequiredView(source, R.id.eighty_cm_field, "field 'mEightyCmsField'");
    view = finder.castView(view, R.id.eighty_cm_field, "field 'mEightyCmsField'");
    target.mEightyCmsField = (TextView)view;
    view = finder.findRequiredView(source, R.id.ninety_cm_field, "field 'mNinetyCmsField'");
    view = finder.castView(view, R.id.ninety_cm_field, "field 'mNinetyCmsField'");
    target.mNinetyCmsField = (TextView)view;
    view = finder.findRequiredView(source, R.id.hundred_cm_field, "field 'mHundredCmsField'");
    view = finder.castView(view, R.id.hundred_cm_field, "field 'mHundredCmsField'");
    target.mHundredCmsField = (TextView)view;
    view = finder.findRequiredView(source, R.id.staff_tags_field, "field 'mStaffTagsField'");
    view = finder.castView(view, R.id.staff_tags_field, "field 'mStaffTagsField'");
    target.mStaffTagsField = (TextView)view;
    view = finder.findRequiredView(source, R.id.color_field, "field 'mColorField'");
    view = finder.castView(view, R.id.color_field, "field 'mColorField'");
    target.mColorField = (TextView)view;
    view = finder.findRequiredView(source, R.id.comments_field, "field 'mCommentsField'");
    view = finder.castView(view, R.id.comments_field, "field 'mCommentsField'");
    target.mCommentsField = (TextView)view;
    return binder;
  }

  protected PrintingTagDetailsDialogView$$ViewBinder.TagDetailsUnbinder<T> createUnbinder(
      T target) {
    return new PrintingTagDetailsDialogView$$ViewBinder.TagDetailsUnbinder<>(target);
  }

  /**
   * Holds the target until unbind() clears the fields bound to it.
   */
  protected static class TagDetailsUnbinder<T extends PrintingTagDetailsDialogView> implements Unbinder {

    /**
     * Holds the fragment until unbind runs, then becomes null so the fragment is no longer
     * referenced from here.
     */
    private T target;

    protected TagDetailsUnbinder(T target) {
      this.target = target;
    }
    @Override
    public final void unbind() {
      // Guards against a second unbind: after the first, target is null and this throws
      // IllegalStateException.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clears exactly the eight fields that bind assigned, so a field added to bind must also be
     * cleared here.
     */
    protected void unbind(T target) {
      target.mNameOnLanyardField = null;
      target.mSeventyCmsField = null;
      target.mEightyCmsField = null;
      target.mNinetyCmsField = null;
      target.mHundredCmsField = null;
      target.mStaffTagsField = null;
      target.mColorField = null;
      target.mCommentsField = null;
    }
  }
}
