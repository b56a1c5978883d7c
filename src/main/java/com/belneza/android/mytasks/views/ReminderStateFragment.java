/*
 * Shows a single-choice dialog for a task's reminder option and reports the choice to the host
 * activity when confirmed. The options offered depend on how far the due date is from now. The
 * selection is held in mNewState, which starts at the current state from the arguments and changes
 * with each tap. Both states are saved across recreation. OK passes the selection to
 * ReminderStateListener, while Cancel only dismisses.
 */
package com.belneza.android.mytasks.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.belneza.android.mytasks.R;

public class ReminderStateFragment extends DialogFragment {

    /**
     * Bundle keys for the two states kept across recreation.
     */
    private static final String NEW_STATE_SAVED_STATE = "new_state";
    private static final String CURRENT_STATE_SAVED_STATE = "current_state";

    private ReminderStateListener mListener;
    /**
     * mCurrentState is the item checked when the dialog opens; mNewState is the pending choice
     * sent on OK.
     */
    private int mCurrentState, mNewState;

    public ReminderStateFragment() {
        // Required empty public constructor
    }

    public static ReminderStateFragment newInstance(int state, long dueDate) {
        ReminderStateFragment fragment = new ReminderStateFragment();
        Bundle args = new Bundle();
        args.putInt("state", state);
        args.putLong("dueDate", dueDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof ReminderStateListener) {
            mListener = (ReminderStateListener) context;
        } else {
            throw new ClassCastException(getActivity().toString() + " must implement ReminderStateListener");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(CURRENT_STATE_SAVED_STATE, mCurrentState);
        outState.putInt(NEW_STATE_SAVED_STATE, mNewState);
        super.onSaveInstanceState(outState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved values take precedence over the arguments, so a choice made before recreation is
        // not lost.
        if (savedInstanceState != null) {
            mCurrentState = savedInstanceState.getInt(CURRENT_STATE_SAVED_STATE);
            mNewState = savedInstanceState.getInt(NEW_STATE_SAVED_STATE);
        } else {
            mCurrentState = getArguments().getInt("state");
            // Until an item is tapped, the pending choice equals the current one, so pressing OK
            // without a tap reports the unchanged state.
            mNewState = mCurrentState;
        }
        long dueDate = getArguments().getLong("dueDate");
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.set_reminder)
                .setSingleChoiceItems(getReminderOptionsArray(dueDate), mCurrentState, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indexes 0 to 3 map to the same state value; any other index leaves the
                        // pending choice as it was.
                        switch (which) {
                            case 0:
                                mNewState = 0;
                                break;
                            case 1:
                                mNewState = 1;
                                break;
                            case 2:
                                mNewState = 2;
                                break;
                            case 3:
                                mNewState = 3;
                                break;
                        }
                    }
                })
                .setPositiveButton(R.string.ok_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onRemindStateSet(mNewState);
                    }
                })
                .setNegativeButton(R.string.cancel_alert_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel never calls the listener, so the pending choice is dropped.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                })
                .create();
    }

    /**
     * Returns the correct array of options depending upon the given due date
     *
     * @param dueDate due date of the task
     * @return int res id giving the appropriate array of options depending upon the given due date
     */
    private int getReminderOptionsArray(long dueDate) {
        // Due within the next hour or already past: for example, a task due in 30 minutes gives
        // dueDate minus 3,600,000 ms, which is before now, so the reduced array is used.
        if (dueDate - (1000 * 60 * 60) < System.currentTimeMillis()) {
            return R.array.array_reminder_options_no_hour;
        } else if (dueDate - (1000 * 60 * 60 * 24) < System.currentTimeMillis()) {
            // Due between one and 24 hours away: for example, a task due in 5 hours passes the
            // first test, but dueDate minus 86,400,000 ms is still before now.
            return R.array.array_reminder_options_no_day;
        } else {
            // Due more than a day ahead, so all options are offered.
            return R.array.array_reminder_options_all;
        }
    }

    /**
     * Implemented by the host activity; receives the confirmed option index.
     */
    public interface ReminderStateListener {
        void onRemindStateSet(int newState);
    }
}
