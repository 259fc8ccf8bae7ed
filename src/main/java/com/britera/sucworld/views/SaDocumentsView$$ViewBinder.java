/*
 * Connects five buttons of the documents screen to handler methods on the target and returns a
 * holder that can later remove those connections. bind looks up each button by id through the
 * Finder and stores it in the holder. It then sets a DebouncingOnClickListener whose doClick calls
 * the matching method on the target. unbind clears each listener and nulls each stored reference.
 * It therefore expects bind to have run first, and leaves every field null afterwards.
 */
package com.britera.sucworld.views;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.britera.sucworld.R;

public class SaDocumentsView$$ViewBinder<T extends SaDocumentsView> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    // The holder is built before any lookup so each view can be recorded in it as soon as it is
    // found; createHolder is protected, so a subclass may return its own holder type.
    ButtonsHolder<T> viewHolder = createHolder(target);
    View view;
    // findRequiredView fails when the id is absent from the layout, and the description string
    // names the handler method in that error.
    view = finder.findRequiredView(source, R.id.aadhaar_update_btn_field, "method 'aadhaarUpdateSelected'");
    viewHolder.aadhaarUpdateButton = view;
    // The debouncing listener drops repeat clicks that arrive in quick succession, so a double tap
    // calls the handler and starts the next screen once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.aadhaarUpdateSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.other_documents_btn_field, "method 'otherDocumentsSelected'");
    viewHolder.otherDocumentsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.otherDocumentsSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.certificates_btn_field, "method 'certificatesSelected'");
    viewHolder.certificatesButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.certificatesSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.admission_or_hall_ticket_info_btn_field, "method 'admissionOrHallTicketInfoSelected'");
    viewHolder.admissionOrHallTicketButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.admissionOrHallTicketInfoSelected();
      }
    });
    view = finder.findRequiredView(source, R.id.generate_hall_ticket_btn_field, "method 'generateHallTicketSelected'");
    viewHolder.generateHallTicketButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.generateHallTicketSelected();
      }
    });
    // The holder is the Unbinder handed back to the caller, and it is the only object that keeps
    // references to the five buttons.
    return viewHolder;
  }

  protected ButtonsHolder<T> createHolder(T target) {
    return new ButtonsHolder<>(target);
  }

  /**
   * The holder keeps the buttons only so unbind can detach their listeners; it keeps no reference
   * to the target.
   */
  protected static class ButtonsHolder<T extends SaDocumentsView> implements Unbinder {
    View aadhaarUpdateButton;

    View otherDocumentsButton;

    View certificatesButton;

    View admissionOrHallTicketButton;

    View generateHallTicketButton;

    /**
     * The target argument is accepted but not stored.
     */
    protected ButtonsHolder(final T target) {

    }

    /**
     * Each button's listener is set to null before its reference is dropped, so no click can reach
     * the target after this returns.
     */
    @Override
    public void unbind() {
      aadhaarUpdateButton.setOnClickListener(null);
      aadhaarUpdateButton = null;
      otherDocumentsButton.setOnClickListener(null);
      otherDocumentsButton = null;
      certificatesButton.setOnClickListener(null);
      certificatesButton = null;
      admissionOrHallTicketButton.setOnClickListener(null);
      admissionOrHallTicketButton = null;
      generateHallTicketButton.setOnClickListener(null);
      generateHallTicketButton = null;
    }
  }
}
