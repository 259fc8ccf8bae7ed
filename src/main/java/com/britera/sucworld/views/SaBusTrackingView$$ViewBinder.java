/*
 * Wires the bus tracking screen's seven buttons to its click handlers: bind looks up each required
 * view in source, keeps it in a ViewHolder and attaches a debounced listener that calls the
 * matching SaBusTrackingView method. The holder is returned as the Unbinder. Its unbind detaches
 * every listener and drops the view references, after which a second unbind throws.
 */
package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaBusTrackingView$$ViewBinder<T extends SaBusTrackingView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    // Goes through createViewHolder so a subclass can supply its own holder; the views found below
    // are stored on the holder, not on the target.
    ViewHolder<T> viewHolder = createViewHolder(target);
    View view;
    // findRequiredView fails rather than returning null when the id is absent from the layout, and
    // the quoted text names the handler in that failure's message.
    view = finder.findRequiredView(source, R.id.vehicle_details_btn_field, "method 'vehicleDetailsSelected'");
    viewHolder.vehicleDetailsBtn = view;
    // Each listener captures target, so the click reaches the activity instance bound here; the
    // debouncing base class drops a click that arrives while the previous one is still pending.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.vehicleDetailsSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.trip_history_btn_field, "method 'tripHistorySelected'");
    viewHolder.tripHistoryBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tripHistorySelected();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_vehicle_details_btn_field, "method 'editVehicleDetailsSelected'");
    viewHolder.editVehicleDetailsBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.editVehicleDetailsSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.bus_and_students_list_btn_field, "method 'busAndStudentsListBtnField'");
    viewHolder.busAndStudentsListBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.busAndStudentsListBtnField();
      }
    });
    view = finder.findRequiredView(source, R.id.bus_and_students_mapping_btn_field, "method 'busAndStudentsMappingBtnField'");
    viewHolder.busAndStudentsMappingBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.busAndStudentsMappingBtnField();
      }
    });
    view = finder.findRequiredView(source, R.id.send_sms_btn_field, "method 'sendSmsBtnField'");
    viewHolder.sendSmsBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendSmsBtnField();
      }
    });
    view = finder.findRequiredView(source, R.id.video_icon_btn_field, "method 'demoVideoSelected'");
    viewHolder.demoVideoBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.demoVideoSelected();
      }
    });
    return viewHolder;
  }

  protected ViewHolder<T> createViewHolder(T target) {
    return new ViewHolder<>(target);
  }

  /**
   * Keeps references to the bound buttons, and the target until unbind().
   */
  protected static class ViewHolder<T extends SaBusTrackingView> implements Unbinder {
    private T target;
    View vehicleDetailsBtn;

    View tripHistoryBtn;

    View editVehicleDetailsBtn;

    View busAndStudentsListBtn;

    View busAndStudentsMappingBtn;

    View sendSmsBtn;

    View demoVideoBtn;

    protected ViewHolder(final T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind, or any call after target was cleared, fails here instead of reaching view
      // fields that were already set to null.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbind(target);
      target = null;
    }

    /**
     * Clearing each listener before dropping the view breaks the chain from view to listener to
     * activity, so a view that outlives the activity does not keep it reachable.
     */
    protected void unbind(T target) {
      vehicleDetailsBtn.setOnClickListener(null);
      vehicleDetailsBtn = null;
      tripHistoryBtn.setOnClickListener(null);
      tripHistoryBtn = null;
      editVehicleDetailsBtn.setOnClickListener(null);
      editVehicleDetailsBtn = null;
      busAndStudentsListBtn.setOnClickListener(null);
      busAndStudentsListBtn = null;
      busAndStudentsMappingBtn.setOnClickListener(null);
      busAndStudentsMappingBtn = null;
      sendSmsBtn.setOnClickListener(null);
      sendSmsBtn = null;
      demoVideoBtn.setOnClickListener(null);
      demoVideoBtn = null;
    }
  }
}
