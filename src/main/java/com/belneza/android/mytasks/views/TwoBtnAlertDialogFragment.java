/*
 * Shows an alert dialog with one message and two buttons, whose texts come from the arguments that
 * newInstance stores. The hosting activity must implement TwoBtnAlertDialogListener, which
 * onAttach checks. Each button click casts the activity to that listener and passes the dialog and
 * the clicked button's code to onPositive or onNegative.
 */
package com.belneza.android.mytasks.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class TwoBtnAlertDialogFragment extends DialogFragment {

	public static TwoBtnAlertDialogFragment newInstance(String message, String positive, String
			negative){
		TwoBtnAlertDialogFragment dialog = new TwoBtnAlertDialogFragment();

		// The strings go into the arguments Bundle so that they are still available when the
		// framework re-creates the fragment.
		Bundle args = new Bundle();
		args.putString("message", message);
		args.putString("positive_button", positive);
		args.putString("negative_button", negative);

		dialog.setArguments(args);
		return dialog;

	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// The check uses getActivity() rather than the passed context, and it throws
		// ClassCastException before any click can reach the listener cast.
		if(!(getActivity() instanceof TwoBtnAlertDialogListener)) {
			throw new ClassCastException(getActivity().toString()
			+ " must implement TwoBtnAlertDialogListener");
		}
	}

	@NonNull @Override public Dialog onCreateDialog(Bundle savedInstanceState) {
		// These keys must match the ones written in newInstance; a key that is missing from the
		// arguments yields null.
		String message = getArguments().getString("message");
		String positive = getArguments().getString("positive_button");
		String negative = getArguments().getString("negative_button");

		return new AlertDialog.Builder(getActivity())
				.setMessage(message)
				.setPositiveButton(positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The activity is looked up again on each click instead of being cached.
						TwoBtnAlertDialogListener listener = (TwoBtnAlertDialogListener)
								getActivity();
						listener.onPositive(dialog, which);
					}
				})
				.setNegativeButton(negative, new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						TwoBtnAlertDialogListener listener = (TwoBtnAlertDialogListener)
								getActivity();
						listener.onNegative(dialog, which);
					}
				})
				.create();
	}

	public interface TwoBtnAlertDialogListener {
		void onPositive(DialogInterface dialog, int which);
		void onNegative(DialogInterface dialog, int which);
	}


}
