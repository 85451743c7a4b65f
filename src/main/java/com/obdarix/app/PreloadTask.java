/*
 * Background task that touches the job queue, the cigarettes database and the shared preference
 * files off the main thread. When it finishes, it notifies ConnectActivity on the main thread.
 * doInBackground delegates to preloadData, and onPostExecute delegates to onPreloadFinished.
 */
package com.obdarix.app;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obdarix.app.data.CigsDatabase;
import com.obdarix.app.network.SessionManager;

class PreloadTask extends AsyncTask<Void, Void, Void> {

    final ConnectActivity activity;

    PreloadTask(ConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return preloadData(params);
    }

    protected Void preloadData(Void... params) {
        int result = ObdarixApp.getInstance().getJobManager().count();
        Log.i(ConnectActivity.TAG, String.valueOf(result));
        CigsDatabase database = CigsDatabase.getInstance(activity);
        // The results are discarded; these calls are made only for the loading they trigger.
        database.getReadableDatabase();
        activity.getSharedPreferences("Obdarix", Context.MODE_PRIVATE);
        // The per-user preference file is loaded only when SessionManager reports a user.
        if (SessionManager.hasUser()) {
            activity.getSharedPreferences(SessionManager.getUserPrefsName(), Context.MODE_PRIVATE);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        onPreloadFinished(result);
    }

    protected void onPreloadFinished(Void result) {
        activity.onDataPreloaded();
    }
}
