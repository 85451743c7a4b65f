/*
 * Uploads a local picture file as the user's profile image, posts a PictureUploadResult, and on
 * success queues a ProfileSyncTask.
 */
package com.obdarix.app.profile;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.ServiceTask;
import com.obdarix.app.network.ObdarixService;

import java.io.File;

import retrofit.mime.TypedFile;

public class PictureUploadRequest extends ServiceTask {

    private final String filePath;

    protected PictureUploadRequest(String filePath) {
        super(new com.path.android.jobqueue.Params(800));
        this.filePath = filePath;
    }

    @Override
    protected void execute(ObdarixService obdarix) {
        // Sent as image/jpg whatever the file holds; if this call throws, neither the success
        // event nor the sync job is issued.
        obdarix.updatePicture(new TypedFile("image/jpg", new File(filePath)));
        de.greenrobot.event.EventBus.getDefault().post(new PictureUploadResult(true, filePath));

        ObdarixApp app = ObdarixApp.getInstance();
        app.getJobManager().addJobInBackground(new ProfileSyncTask());
    }

    @Override
    protected void handleStatus(int status) {
        // The failure event carries no path.
        de.greenrobot.event.EventBus.getDefault().post(new PictureUploadResult(false, null));
    }
}
