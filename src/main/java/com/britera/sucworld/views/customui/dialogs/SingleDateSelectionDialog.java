/*
 * Lets the user pick one date and returns it to a LoadListener as a NamedValue keyed "Date
 * Selection", whose value is the date in DateUtils.formatMdy form. An optional start date and a
 * dates-type number come in through the arguments set by Factory.create. onCreateDialog reads
 * them, and bindViews fills selectedCalendar, fromDate and the label, which shows the date in
 * formatDmy form. Tapping the date row opens a DateRangePickerDialog seeded from selectedCalendar.
 * Its onItemSelected keeps the calendar, the label and fromDate in step, and the submit button
 * sends fromDate and closes.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.ViewIds;
import com.britera.sucworld.callbacks.ItemListener;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.CommonUtils;
import com.britera.sucworld.utils.DateUtils;
import com.britera.sucworld.utils.DialogUtils;
import com.britera.sucworld.utils.DebugLog;

import java.util.Calendar;
import java.util.HashMap;

public final class SingleDateSelectionDialog extends android.support.v4.app.DialogFragment {

    /**
     * Starts at -1 from the constructor and is replaced by the DatesType argument when arguments
     * exist. It is passed to the picker unchanged.
     */
    private int datesType;
    /**
     * The selected date as produced by DateUtils.formatMdy, kept in step with selectedCalendar.
     */
    private String fromDate;

    /**
     * Holds the current time from Calendar.getInstance at construction. Picker selections
     * overwrite only year, month and day, leaving the time of day as it was.
     */
    private Calendar selectedCalendar;

    private TextView dateTextView;

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    private final void dismissDialog() {
        if (getDialog() != null && getDialog().isShowing()) {
            getDialog().dismiss();
        }
    }

    private final void launchDatePicker() {
        DateRangePickerDialog dateRangePickerDialog = new DateRangePickerDialog();
        Bundle bundle = new Bundle();
        // MONTH is zero-based: January is 0.
        bundle.putInt("year", selectedCalendar.get(Calendar.YEAR));
        bundle.putInt("month", selectedCalendar.get(Calendar.MONTH));
        bundle.putInt("day", selectedCalendar.get(Calendar.DAY_OF_MONTH));
        // The dates-type goes to the picker under its own key name.
        bundle.putInt("calender_min_max_type", this.datesType);
        dateRangePickerDialog.setArguments(bundle);
        dateRangePickerDialog.setDateTimeListener(new ItemListener() {
            @Override
            public void onItemChanged(int i, int i2, String amOrPm) {
            }

            @Override
            public void onItemSelected(int year, int month, int day) {
                // The picker's month is stored directly into Calendar.MONTH, matching the
                // zero-based value sent to it. For example, March goes out as 2 and comes back as
                // 2.
                selectedCalendar.set(Calendar.YEAR, year);
                selectedCalendar.set(Calendar.MONTH, month);
                selectedCalendar.set(Calendar.DAY_OF_MONTH, day);
                if (dateTextView != null) {
                    dateTextView.setText(DateUtils.INSTANCE.formatDmy(selectedCalendar));
                }
                fromDate = DateUtils.INSTANCE.formatMdy(selectedCalendar);
            }
        });
        dateRangePickerDialog.show(getFragmentManager(), "Date Picker");
    }

    private final void bindViews(View view) {
        this.dateTextView = view.findViewById(ViewIds.date_field);
        ((LinearLayout) view.findViewById(ViewIds.date_layout_field)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                launchDatePicker();
            }
        });
        // A given date is parsed into selectedCalendar and fromDate is rewritten from it by
        // formatMdy. With no date, the calendar from construction is used, so the dialog opens on
        // the current date.
        if (!TextUtils.isEmpty(this.fromDate)) {
            Calendar calendar = this.selectedCalendar = DateUtils.INSTANCE.parseDateOrNow(fromDate);
            this.fromDate = DateUtils.INSTANCE.formatMdy(calendar);
            if (dateTextView != null) {
                dateTextView.setText(DateUtils.INSTANCE.formatDmy(calendar));
            }
        } else {
            this.fromDate = DateUtils.INSTANCE.formatMdy(this.selectedCalendar);
            if (dateTextView != null) {
                dateTextView.setText(DateUtils.INSTANCE.formatDmy(this.selectedCalendar));
            }
        }
        ((Button) view.findViewById(ViewIds.submit_btn_field)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                submitSelected();
            }
        });
    }

    private final void showErrorToast(String message) {
        DialogUtils.showAlert(getActivity(), message);
    }

    private final void submitSelected() {
        // Rejects an empty value. The listener is optional, and after a valid submit the dialog
        // closes whether or not a listener is set.
        if (TextUtils.isEmpty(this.fromDate)) {
            String message = getString(R.string.date_cannot_be_empty);
            showErrorToast(message);
            return;
        }
        NamedValue namedValue = new NamedValue();
        namedValue.setKey("Date Selection");
        namedValue.setValue(this.fromDate);
        if (listener != null) {
            listener.onResult(namedValue);
        }
        dismissDialog();
    }

    /**
     * Emptied by clearViewCache when the view is destroyed. The null check there covers the map
     * never having been created.
     */
    private HashMap viewCache;

    private LoadListener listener;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    public final void setListener(LoadListener loadListener) {
        this.listener = loadListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        super.onCreateDialog(bundle);
        View view = View.inflate(getActivity(), R.layout.single_date_selection_view, null);
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_Custom_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.datesType = arguments.getInt("DatesType");
            this.fromDate = arguments.getString("FromDate");
        }
        DebugLog.logInfo("DialogFragment", "SingleDateSelectionDialogView");
        bindViews(view);
        return dialog;
    }

    /**
     * The no-argument constructor. Arguments are supplied through Factory.create.
     */
    public SingleDateSelectionDialog() {
        this.datesType = -1;
        this.selectedCalendar = Calendar.getInstance();
    }

    /**
     * The static entry point for create.
     */
    public static final Factory Companion = new Factory(null);

    public static final class Factory {
        public final SingleDateSelectionDialog create(int datesType, String fromDate) {
            SingleDateSelectionDialog singleDateSelectionDialog = new SingleDateSelectionDialog();
            Bundle bundle = new Bundle();
            bundle.putInt("DatesType", datesType);
            bundle.putString("FromDate", fromDate);
            singleDateSelectionDialog.setArguments(bundle);
            return singleDateSelectionDialog;
        }

        private Factory() {
        }

        /**
         * The marker argument is ignored and the call delegates to the private constructor.
         */
        public Factory(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }
}
