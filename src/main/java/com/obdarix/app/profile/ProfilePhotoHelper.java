/*
 * Runs the profile picture flow for a ProfilePhotoHost: choose camera or gallery, get the image
 * into a file at photoUri, crop it square, and pass the cropped path to host.onImageSelected. Each
 * step starts an activity through the host and continues in onActivityResult, which the host must
 * forward. photoUri is shared across these steps, so the host calls saveState and restoreState to
 * keep it when the activity is recreated.
 */
package com.obdarix.app.profile;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.obdarix.app.R;
import com.obdarix.app.util.FileUtils;
import com.obdarix.app.util.Logger;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProfilePhotoHelper {

    private final static String TAG = ProfilePhotoHelper.class.getSimpleName();

    private final ProfilePhotoHost host;
    /**
     * Camera output target, copied gallery image and crop input.
     */
    private Uri photoUri;


    public ProfilePhotoHelper(ProfilePhotoHost host) {
        this.host = host;
    }

    public void pickImage() {
        // Needs mounted external storage. With a camera feature the user picks a source from a
        // dialog; without one the gallery opens directly.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (host.getDrawer().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                ProfilePictureDialogFragment dialog = new ProfilePictureDialogFragment();
                if (host instanceof Fragment) {
                    // A fragment host becomes the dialog's target; an activity host shows it
                    // without one.
                    dialog.setTargetFragment((Fragment) host, 0);
                }
                dialog.show(host.getDrawer().getFragmentManager(), "picDialog");
            }
            else {
                launchGallery();
            }
        }
        else {
            host.getDrawer().showSnackbarRes(R.string.sign_up_no_sd);
        }
    }

    public void saveState(Bundle outState) {
        outState.putParcelable("fileUri", photoUri);
    }

    public void restoreState(Bundle savedInstanceState) {
        // Requires a non-null bundle; if the key is missing, photoUri is left null.
        photoUri = savedInstanceState.getParcelable("fileUri");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 111: gallery, 112: camera, 113: crop
        if (requestCode == 111 && resultCode == Activity.RESULT_OK) {
            InputStream input = null;
            FileOutputStream output = null;

            // A result without data is ignored, and no crop starts.
            if (data != null && data.getData() != null) {
                try {
                    input = host.getDrawer().getContentResolver().openInputStream(data.getData());

                    photoUri = FileUtils.createImageUri();
                    // Returning inside try still runs finally, so the input stream gets closed; no
                    // crop starts.
                    if (photoUri == null) return;
                    output = new FileOutputStream(photoUri.getPath());

                    FileUtils.copyStream(input, output);
                }
                catch (IOException ex) {
                    // On a copy error the crop is skipped; finally still closes both streams.
                    Logger.errorWithThrowable(TAG, "error copying selected image", ex);
                    return;
                }
                finally {
                    if (input != null) {
                        try {
                            input.close();
                        }
                        catch (IOException ignored) {
                        }
                    }

                    if (output != null) {
                        try {
                            output.close();
                        }
                        catch (IOException ignored) {
                        }
                    }
                }

                startCrop();
            }
        }
        else if (requestCode == 112 && resultCode == Activity.RESULT_OK) {
            // The camera already wrote to photoUri through EXTRA_OUTPUT, so cropping starts
            // without a copy.
            startCrop();
        }
        else if (requestCode == 113 && resultCode == Activity.RESULT_OK) {
            String path = data.getStringExtra("image-path");
            // The crop result is read under the same image-path key used to start it.
            if (path != null) {
                host.onImageSelected(path);
            }
        }
    }

    final void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Falls back to the gallery when no app handles image capture.
        if (intent.resolveActivity(host.getDrawer().getPackageManager()) != null) {
            photoUri = FileUtils.createImageUri();
            if (photoUri == null) return;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent = Intent.createChooser(intent, host.getDrawer().getString(R.string.profile_picture));
            host.startActivityForResult(intent, 112);
        }
        else {
            launchGallery();
        }
    }

    final void launchGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent = Intent.createChooser(intent, host.getDrawer().getString(R.string.profile_picture));
        host.startActivityForResult(intent, 111);
    }

    /**
     * Scaled 1:1 crop with circleCrop enabled and a 700 by 700 output, read from the file at
     * photoUri.
     */
    private void startCrop() {
        Intent intent = new Intent(host.getDrawer(), CropImage.class);

        intent.putExtra("image-path", photoUri.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("circleCrop", "yes");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 700);
        intent.putExtra("outputY", 700);

        host.startActivityForResult(intent, 113);
    }
}
