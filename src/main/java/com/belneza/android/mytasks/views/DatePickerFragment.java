/*
 * Shows a date picker dialog preset to a year, month and day passed through arguments, and
 * forwards the chosen date to the host activity. newInstance stores the three values,
 * onCreateDialog reads them back, and onDateSet hands the selection to the DatePickerListener
 * found in onAttach.
 */
package com.belneza.android.mytasks.views;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private DatePickerListener mListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement DatePickerListener; otherwise attaching fails immediately.
        if(!(getActivity() instanceof DatePickerListener)){
            throw new ClassCastException(getActivity().toString() + " must implement DatePickerListener");
        }
        mListener = (DatePickerListener)context;
    }

    public static DatePickerFragment newInstance(int year, int month, int day) {
        DatePickerFragment fragment = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the date passed in the arguments as the default date in the picker
        int year = getArguments().getInt("year");
        // The month is passed straight to DatePickerDialog, which counts months from 0, so January
        // is 0.
        int month = getArguments().getInt("month");
        int day = getArguments().getInt("day");

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog picker = new DatePickerDialog(getActivity(), this, year, month, day);
        // Disable past dates on calendar selection
        picker.getDatePicker().setMinDate(System.currentTimeMillis());
        return picker;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Values are forwarded unchanged, so the listener also gets a month from 0 to 11.
        mListener.onDateSet(year, month, day);
    }

    /**
     * Implemented by the host activity to receive the chosen date.
     */
    public interface DatePickerListener {
        public void onDateSet(int year, int month, int day);
    }
}
