/*
 * Drives a chat-style RecyclerView whose rows are loading dots, text messages with a time stamp,
 * or a report footer where the user picks a report type and then a date. getItemViewType turns
 * each ApiResponse's type id into one of three view types, onCreateViewHolder inflates the
 * matching layout and onBindViewHolder fills it in. In a footer, tapping attendance or fees stores
 * that type on the row's holder and reveals the date buttons. Tapping today, yesterday or a picked
 * date then builds a NamedValue from that type, a Calendar and the shared dateKind, and hands it
 * to the LoadListener. setListener must run before a date tap for the result to reach anyone.
 */
package com.britera.sucworld.views.customui.adapters;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.britera.sucworld.R;
import com.britera.sucworld.callbacks.LoadListener;
import com.britera.sucworld.models.ApiResponse;
import com.britera.sucworld.models.NamedValue;
import com.britera.sucworld.utils.DateUtils;
import com.britera.sucworld.views.customui.LoadingDots;
import com.britera.sucworld.views.customui.dialogs.DatePickerDialogFragment;

import java.util.Calendar;
import java.util.List;

public final class ChatBotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used both to show the date picker through its fragment manager and to check, before showing
     * it, that the activity is not finishing.
     */
    private final Activity activity;
    /**
     * Receives every NamedValue built by a date tap; while it is null, date taps build the value
     * and drop it.
     */
    private LoadListener listener;
    /**
     * Held by reference as given, so changes the caller makes to this list show up once the
     * adapter is told to refresh; a null list yields zero rows.
     */
    private List<ApiResponse> items;
    private final LayoutInflater inflater;
    /**
     * dateKind lives on the adapter, so every footer row shares it. Each footer row keeps its own
     * report type, and that is the one it sends.
     * "0" means today, "1" yesterday and "2" a picked date. The value is sent as the label of each
     * NamedValue.
     */
    private String dateKind;


    /**
     * A footer row's reportType starts null, so a date tapped before attendance or fees sends a
     * null key.
     */
    public ChatBotAdapter(Activity context, List<ApiResponse> dataList) {
        // Every read of dateKind comes right after an assignment in the same click handler, so
        // this starting value never reaches the listener.
        this.dateKind = "";
        activity = context;
        items = dataList;
        inflater = LayoutInflater.from(context);
    }

    public final Activity getActivity() {
        return activity;
    }

    /**
     * Replaces any earlier listener; passing null stops delivery of date taps.
     */
    public final void setListener(LoadListener interfaceListener) {
        listener = interfaceListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so RecyclerView asks for no view types or bindings.
        return items != null ? items.size() : 0;
    }

    // 0: loading dots, 1: message, anything else: report buttons
    @Override
    public int getItemViewType(int i) {
        // Only 0 and 1 pass through unchanged; e.g. a type id of 3 or -1 yields 2 and gets a
        // footer row.
        int typeId = items.get(i).getTypeId();
        if (typeId == 0) {
            return 0;
        } else {
            return typeId == 1 ? 1 : 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The casts below rely on RecyclerView handing over a holder created by onCreateViewHolder
        // for this same view type; type 0 has no branch because the dots row needs no data.
        int itemViewType = getItemViewType(i);
        ApiResponse apiResponse = items.get(i);
        if (itemViewType == 1) {
            MessageHolder messageHolder = (MessageHolder) holder;
            TextView messageView = messageHolder.getMessageView();
            // The null checks let a layout without a message or time view still bind; the missing
            // view is just skipped.
            if (messageView != null) {
                messageView.setText(apiResponse.getMessage());
            }
            if (messageHolder.getTimeView() != null) {
                // The time shown is the device clock at bind time, formatted by DateUtils, not a
                // time read from the ApiResponse, so a row bound again later shows a later time.
                DateUtils dateUtils = DateUtils.INSTANCE;
                TextView timeView = messageHolder.getTimeView();
                Calendar instance = Calendar.getInstance();
                timeView.setText(dateUtils.formatTime12Upper(instance));
            }
        } else if (itemViewType == 2) {
            ReportButtonsHolder reportButtonsHolder = (ReportButtonsHolder) holder;
            HorizontalScrollView scrollView = reportButtonsHolder.getScrollView();
            if (scrollView != null) {
                // Each bind resets the footer to its first state, with date buttons hidden and
                // both report buttons shown, because a recycled holder may still show an earlier
                // choice.
                scrollView.setVisibility(View.GONE);
            }

            // Both report buttons are shown again here because a click below hides the one not
            // chosen.
            Button attendanceButton = reportButtonsHolder.getAttendanceButton();
            if (attendanceButton != null) {
                attendanceButton.setVisibility(View.VISIBLE);
            }

            Button feesButton = reportButtonsHolder.getFeesButton();
            if (feesButton != null) {
                feesButton.setVisibility(View.VISIBLE);
            }

            // Listeners are set anew on every bind, replacing those from the holder's earlier
            // position; each one captures this holder, so the reportType it writes and reads
            // belongs to this row alone.
            Button attendanceClick = reportButtonsHolder.getAttendanceButton();
            if (attendanceClick != null) {
                attendanceClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Stored on the holder, not the adapter, and read later by the date
                        // handlers; choosing attendance also hides the fees button, so this row
                        // cannot switch to fees until it is bound again.
                        reportButtonsHolder.reportType = "attendance";
                        HorizontalScrollView scrollView = reportButtonsHolder.getScrollView();
                        if (scrollView != null) {
                            scrollView.setVisibility(View.VISIBLE);
                        }

                        Button otherButton = reportButtonsHolder.getFeesButton();
                        if (otherButton != null) {
                            otherButton.setVisibility(View.GONE);
                        }
                    }
                });
            }

            Button feesClick = reportButtonsHolder.getFeesButton();
            if (feesClick != null) {
                feesClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Same steps as the attendance handler: records the fees type, reveals the
                        // date buttons and hides the attendance button.
                        reportButtonsHolder.reportType = "fees report";
                        HorizontalScrollView scrollView = reportButtonsHolder.getScrollView();
                        if (scrollView != null) {
                            scrollView.setVisibility(View.VISIBLE);
                        }

                        Button otherButton = reportButtonsHolder.getAttendanceButton();
                        if (otherButton != null) {
                            otherButton.setVisibility(View.GONE);
                        }
                    }
                });
            }
            Button todayButton = reportButtonsHolder.getTodayButton();
            if (todayButton != null) {
                todayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Key, value and label each come from a different source: the row's chosen
                        // report type, the current moment and the shared dateKind.
                        NamedValue namedValue = new NamedValue();
                        namedValue.setKey(reportButtonsHolder.reportType);
                        Calendar instance = Calendar.getInstance();
                        namedValue.setValue(instance);
                        dateKind = "0";
                        namedValue.setLabel(dateKind);
                        // Read at click time, so a listener set after this row was bound still
                        // receives the result.
                        LoadListener listener = ChatBotAdapter.this.listener;
                        if (listener != null) {
                            listener.onResult(namedValue);
                        }
                    }
                });
            }
            Button yesterdayButton = reportButtonsHolder.getYesterdayButton();
            if (yesterdayButton != null) {
                yesterdayButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        NamedValue namedValue = new NamedValue();
                        namedValue.setKey(reportButtonsHolder.reportType);
                        Calendar instance = Calendar.getInstance();
                        // The default lenient Calendar rolls day 0 back a month, e.g. 1 March
                        // becomes 28 or 29 February.
                        instance.set(Calendar.DAY_OF_MONTH, instance.get(Calendar.DAY_OF_MONTH) - 1);
                        // The listener gets this same Calendar already moved back one day; e.g.
                        // tapped on 15 June, it holds 14 June at the current time of day.
                        namedValue.setValue(instance);
                        dateKind = "1";
                        namedValue.setLabel(dateKind);
                        LoadListener listener = ChatBotAdapter.this.listener;
                        if (listener != null) {
                            listener.onResult(namedValue);
                        }
                    }
                });
            }

            Button selectDateClick = reportButtonsHolder.getSelectDateButton();
            if (selectDateClick != null) {
                selectDateClick.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // Declared final so the date-set callback can write the picked date into
                        // it; fields other than year, month and day keep the moment the button was
                        // tapped.
                        final Calendar instance = Calendar.getInstance();
                        DatePickerDialogFragment dialog = new DatePickerDialogFragment();
                        Bundle bundle = new Bundle();
                        // MONTH is 0-based (January is 0). The picker opens on today.
                        bundle.putInt("year", instance.get(Calendar.YEAR));
                        bundle.putInt("month", instance.get(Calendar.MONTH));
                        bundle.putInt("day", instance.get(Calendar.DAY_OF_MONTH));
                        bundle.putInt("calender_min_max_type", 1);
                        dialog.setArguments(bundle);
                        dialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public final void onDateSet(DatePicker picker, int year, int monthOfYear, int dayOfMonth) {
                                // The picker's month arrives 0-based and is stored as is, which
                                // matches Calendar.MONTH.
                                instance.set(Calendar.MONTH, monthOfYear);
                                instance.set(Calendar.YEAR, year);
                                instance.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                                NamedValue namedValue = new NamedValue();
                                // reportType is read when a date is set, not when the picker
                                // opened, so it reflects the holder's value at that moment.
                                namedValue.setKey(reportButtonsHolder.reportType);
                                namedValue.setValue(instance);
                                dateKind = "2";
                                namedValue.setLabel(dateKind);
                                LoadListener listener = ChatBotAdapter.this.listener;
                                if (listener != null) {
                                    listener.onResult(namedValue);
                                }
                            }
                        });
                        // When the activity is finishing the dialog is never shown, so the tap has
                        // no effect and no date is sent.
                        if (!activity.isFinishing()) {
                            dialog.show(activity.getFragmentManager(), "Date Picker");
                        }

                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Must stay in step with getItemViewType: 0 gives loading dots, 1 a message row, any other
        // value the footer; each layout is inflated with attachToRoot false because RecyclerView
        // attaches the view itself.
        if (i != 0) {
            if (i != 1) {
                return new ReportButtonsHolder(inflater.inflate(R.layout.chat_bot_list_items_footer_view, viewGroup, false));
            } else {
                return new MessageHolder(inflater.inflate(R.layout.chat_bot_list_items, viewGroup, false));
            }
        } else {
            return new LoadingDotsHolder(inflater.inflate(R.layout.chat_bot_loadings_dots_footer_view, viewGroup, false));
        }
    }


    /**
     * Keeps no views for binding; with no bind branch for type 0, this row shows its layout as
     * inflated.
     */
    public final class LoadingDotsHolder extends RecyclerView.ViewHolder {
        public LoadingDotsHolder(View view) {
            super(view);
            LoadingDots loadingDots = (LoadingDots) view.findViewById(R.id.loading_dots_field);
        }
    }

    /**
     * Looks up the footer's six views once per inflation; an id absent from the layout leaves its
     * field null, which the adapter's null checks tolerate.
     */
    public final class ReportButtonsHolder extends RecyclerView.ViewHolder {
        private Button attendanceButton;
        private Button feesButton;
        private HorizontalScrollView scrollView;
        private Button todayButton;
        private Button yesterdayButton;
        private Button selectDateButton;
        /**
         * Written directly by the adapter's click listeners, which may touch this private field
         * because they belong to the enclosing class, and read by the three date handlers.
         */
        private String reportType;

        public ReportButtonsHolder(View view) {
            super(view);
            attendanceButton = (Button) view.findViewById(R.id.attendance_reports_btn_field);
            feesButton = (Button) view.findViewById(R.id.fees_reports_btn_field);
            scrollView = (HorizontalScrollView) view.findViewById(R.id.bottom_buttons_field);
            todayButton = (Button) view.findViewById(R.id.today_btn_field);
            yesterdayButton = (Button) view.findViewById(R.id.yesterday_btn_field);
            selectDateButton = (Button) view.findViewById(R.id.select_date_btn_field);
        }

        public final Button getAttendanceButton() {
            return attendanceButton;
        }

        public final HorizontalScrollView getScrollView() {
            return scrollView;
        }

        public final Button getSelectDateButton() {
            return selectDateButton;
        }

        public final Button getTodayButton() {
            return todayButton;
        }

        public final Button getYesterdayButton() {
            return yesterdayButton;
        }

        public final Button getFeesButton() {
            return feesButton;
        }
    }

    /**
     * Caches the text and time views of a message row; either may be null if the layout lacks its
     * id, and binding then skips it.
     */
    public final class MessageHolder extends RecyclerView.ViewHolder {

        private TextView messageView;

        private TextView timeView;

        public MessageHolder(View view) {
            super(view);
            messageView = (TextView) view.findViewById(R.id.message_field);
            timeView = (TextView) view.findViewById(R.id.time_field);
        }

        public final TextView getMessageView() {
            return messageView;
        }

        public final TextView getTimeView() {
            return timeView;
        }
    }
}
