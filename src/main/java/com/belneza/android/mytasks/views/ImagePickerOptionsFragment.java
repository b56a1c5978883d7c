/*
 * Offers a list dialog for picking an image source and reports the choice to the host activity.
 * newInstance stores whether a camera is available. onCreateDialog lists either the gallery alone
 * or the gallery then the camera, based on that flag. A tap calls the matching
 * ImagePickerOptionsListener method found in onAttach.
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

public class ImagePickerOptionsFragment extends DialogFragment {
    private ImagePickerOptionsListener mListener;

    public ImagePickerOptionsFragment() {
        // Required empty public constructor
    }

    public static ImagePickerOptionsFragment newInstance(boolean isCameraFeatureAvailable) {
        // Instantiate the dialog fragment
        ImagePickerOptionsFragment fragment = new ImagePickerOptionsFragment();
        // Package the feature detection field to bundle
        Bundle args = new Bundle();
        // Read in onCreateDialog to decide whether the camera entry is offered.
        args.putBoolean("feature", isCameraFeatureAvailable);
        // Set the arguments to the fragment
        fragment.setArguments(args);
        // Return back the fragment
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener; otherwise attaching fails with a message naming
        // it.
        if (getActivity() instanceof ImagePickerOptionsListener) {
            mListener = (ImagePickerOptionsListener) context;
        } else {
            throw new ClassCastException(getActivity().toString()
                    + " must implement ImagePickerOptionsListener");
        }
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] options;
        // Check the arguments from the bundle
        if (getArguments().getBoolean("feature")) {
            // Order matters: the gallery sits at index 0 and the camera at index 1, matching the
            // switch below.
            options = new String[]{getString(R.string.choose_gallery), getString(R.string.choose_camera)};
        }else{
            // Without a camera only index 0 exists, so onCameraPick cannot be reached.
            options = new String[]{getString(R.string.choose_gallery)};
        }
        return new AlertDialog.Builder(getActivity())
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int index) {
                        // The 'index' argument contains the index position
                        // of the selected item
                        switch (index) {
                            case 0:
                                // Onpick from Gallery
                                mListener.onGalleryPick();
                                break;
                            case 1:
                                // Onpick from Camera
                                mListener.onCameraPick();
                                break;

                        }
                    }
                }).create();
    }

    /**
     * Implemented by the host activity to learn which source was picked.
     */
    public interface ImagePickerOptionsListener {
        void onGalleryPick();

        void onCameraPick();
    }

}
