/*
 * Shows a titled list of photo sources read from the profile_picture string array. When an item is
 * picked, it looks for a ProfilePhotoHost, trying the activity first and then the target fragment,
 * and passes the choice to that host's ProfilePhotoHelper. If neither is a host, the pick does
 * nothing.
 */
package com.obdarix.app.profile;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.obdarix.app.R;

/**
 * Asks for profile picture details: camera or gallery
 */
public class ProfilePictureDialogFragment extends DialogFragment {

    /**
     * The framework recreates dialog fragments through this public no-argument constructor.
     */
    public ProfilePictureDialogFragment() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String[] labels = getResources().getStringArray(R.array.profile_picture);

        return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.profile_picture)
                    .setItems(labels, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ProfilePhotoHost host = null;
                            // The activity wins when both it and the target fragment implement
                            // ProfilePhotoHost.
                            if (getActivity() instanceof ProfilePhotoHost) {
                                host = (ProfilePhotoHost) getActivity();
                            } else if (getTargetFragment() instanceof ProfilePhotoHost) {
                                host = (ProfilePhotoHost) getTargetFragment();
                            }
                            if (host != null) {
                                ProfilePhotoHelper photoHelper = host.getPhotoHelper();
                                // Only position 1 opens the gallery, and every other position
                                // opens the camera. So 0 gives camera, 1 gives gallery and 2 gives
                                // camera, and the order of the label array must match.
                                if (which == 1) {
                                    photoHelper.launchGallery();
                                } else {
                                    photoHelper.launchCamera();
                                }
                            }
                        }
                    })
                    .create();
    }
}
