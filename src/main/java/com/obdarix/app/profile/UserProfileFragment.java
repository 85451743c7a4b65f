/*
 * Shows the session user's own profile feed, loaded from the local store by ProfileLoader, and
 * lets the user edit it or change the profile picture. When the activity is created it queues a
 * ProfileLoadRequest if online. The photo flow runs through ProfilePhotoHelper, with this fragment
 * as host forwarding activity results and saving photo state. A chosen image is sent as a
 * PictureUploadRequest while progress shows; the PictureUploadResult event hides progress and
 * updates the picture. EmptyHolder events trigger throttled reloads.
 */
package com.obdarix.app.profile;

import android.app.Activity;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.obdarix.app.BaseActivity;
import com.obdarix.app.DrawerActivity;
import com.obdarix.app.EmptyHolder;
import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.ui.view.ProfilePictureView;

public class UserProfileFragment extends BaseProfileFragment<ProfileData2> implements ProfilePhotoHost {

    /**
     * Time of the last EmptyHolder-triggered reload; starting at 0 makes the first event always
     * reload.
     */
    private long lastUpdate = 0;

    private DrawerActivity drawerActivity;
    ProfilePhotoHelper photoHelper;
    private ProfilePictureView pictureView;


    @Override
    protected String getScreenName() {
        return "UserProfileView";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Requires a DrawerActivity host. The reference is cleared on detach, so it is valid only
        // while attached.
        drawerActivity = (DrawerActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        drawerActivity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it exists before onViewCreated restores its state.
        photoHelper = new ProfilePhotoHelper(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        drawerActivity.setupToolbar(toolbar, android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.blue_light));

        pictureView = (ProfilePictureView) view.findViewById(R.id.prof_pic);
        pictureView.setOnClickListener(v -> photoHelper.pickImage());

        if (savedInstanceState != null) {
             // Restores photoUri, so a camera or crop result that arrives after recreation still
             // finds its file.
             photoHelper.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        photoHelper.saveState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Offline, no fetch is queued and the screen relies on stored data.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            ObdarixApp.getInstance().getJobManager().addJobInBackground(new ProfileLoadRequest());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.edit, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        if (item.getItemId() == R.id.action_edit) {
            openEditor();
            result = true;
        }
        else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    final void openEditor() {
        Intent intent = new Intent(getActivity(), ProfileSettingsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The helper acts only on its gallery, camera and crop request codes with RESULT_OK.
        photoHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public ProfilePhotoHelper getPhotoHelper() {
        return photoHelper;
    }

    @Override
    public void onImageSelected(String path) {
        ObdarixApp.getInstance().getJobManager().addJobInBackground(new PictureUploadRequest(path));
        // Progress stays visible until PictureUploadResult arrives.
        drawerActivity.showProgress();
    }

    public void onEventMainThread(PictureUploadResult event) {
        drawerActivity.hideProgress();

        if (event.isSuccess()) {
            Bitmap bitmap = BitmapFactory.decodeFile(event.getPicturePath());
            // A file that cannot be decoded leaves the current picture in place.
            if (bitmap != null) {
                pictureView.setImageBitmap(bitmap);
            }
        }
        else {
            drawerActivity.showSnackbarRes(R.string.error_retry);
        }
    }

    @Override
    public Loader<ProfileData2> onCreateLoader(int id, Bundle args) {
        return new ProfileLoader(getActivity());
    }

    @Override
    public void onProfileLoaded(Loader<ProfileData2> loader, ProfileData2 data) {
        if (data == null) {
            // A null result means the store lacks the session user's identity or smoker data, and
            // that ends the session.
            drawerActivity.logout();
        }
        else {
            super.onProfileLoaded(loader, data);
        }
    }

    @Override
    public void onLoaderReset(Loader<ProfileData2> loader) {
    }

    @Override
    protected void bindProfile(ProfileHeaderHolder holder) {
        holder.editButton.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_edit_white_24dp, 0, 0, 0);
        // The header's edit button opens the same editor as the menu item.
        holder.editButton.setOnClickListener(v -> openEditor());
    }

    public void onEventMainThread(EmptyHolder notification) {
        // reload at most once per second
        if (System.currentTimeMillis() - lastUpdate > 1000) {
            // Example: after a reload at time T, an event at T+400 ms is dropped and one at T+1200
            // ms reloads. The stamp is taken after loadProfile returns.
            loadProfile();
            lastUpdate = System.currentTimeMillis();
        }
    }

    @Override
    public BaseActivity getDrawer() {
        return drawerActivity;
    }

}
