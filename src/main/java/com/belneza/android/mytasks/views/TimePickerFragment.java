/*
 * Shows a time picker dialog preset to an hour and minute from its arguments, and forwards the
 * chosen time to the host activity's TimePickerListener, which onAttach requires.
 */
package com.belneza.android.mytasks.views;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener{
    private TimePickerListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the listener fails here rather than when a time is first
        // set.
        if(!(getActivity() instanceof TimePickerListener)){
            throw new ClassCastException(getActivity().toString() + " must implement TimePickerListener");
        }
        mListener = (TimePickerListener) context;
    }

    public static TimePickerFragment newInstance(int houre, int min) {
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putInt("hour", houre);
        args.putInt("minute", min);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the time passed in the arguments as the default time in the picker
        int hour = getArguments().getInt("hour");
        // The false flag below gives a 12-hour display, but the picker still reports hours from 0
        // to 23.
        int minute = getArguments().getInt("minute");

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, minute, false);
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // The hour and minute are passed through unchanged.
        mListener.onTimeSet(hour, minute);
    }

    /**
     * Implemented by the host activity to receive the chosen time.
     */
    public interface TimePickerListener {
        public void onTimeSet(int hour, int minute);
    }
}
