/*
 * Wraps a 12-hour TimePickerDialog in a fragment, starting from the "hour" and "minute" arguments
 * and reporting the chosen time to the listener set beforehand.
 */
package com.britera.sucworld.views.customui.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;

public class TimePickerDialogFragment  extends DialogFragment {

    private TimePickerDialog.OnTimeSetListener timeSetListener;
    private int hour;
    private int minute;

    public void setTimeSetListener(TimePickerDialog.OnTimeSetListener timeSetListener){
        this.timeSetListener = timeSetListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if(args !=null){
            hour = args.getInt("hour");
            minute = args.getInt("minute");
        }
        // Without arguments, hour and minute stay 0, so the picker starts at midnight; false
        // selects AM/PM display.
        return new TimePickerDialog(getActivity(), timeSetListener, hour, minute, false);
    }

}
