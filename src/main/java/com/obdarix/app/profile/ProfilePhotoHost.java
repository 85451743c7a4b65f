/*
 * Callbacks a ProfilePhotoHelper needs from its owner: an activity, activity launching, and the
 * chosen image path.
 */
package com.obdarix.app.profile;

import android.content.Intent;

import com.obdarix.app.BaseActivity;

public interface ProfilePhotoHost {

    ProfilePhotoHelper getPhotoHelper();

    void onImageSelected(String path);

    BaseActivity getDrawer();

    void startActivityForResult(Intent intent, int requestCode);
}
