/*
 * Base fragment that loads data when it starts. When there is no network, it waits and loads once
 * a ConnectivityEvent reports a connection. It listens on the EventBus from onStart to onStop,
 * starts loader 0 with itself as the callbacks, and hands the job manager to the subclass through
 * onSessionLoaded. onLoadFinished clears the subclass's loading state.
 */
package com.obdarix.app;

import android.app.LoaderManager;
import android.content.Loader;

import com.obdarix.app.network.ConnectivityEvent;
import com.obdarix.app.network.NetworkUtils;

public abstract class LoaderFragment<D> extends SessionFragment implements LoaderManager.LoaderCallbacks<D> {

    private boolean waitingForNetwork = false;

    @Override
    public void onStart() {
        super.onStart();
        de.greenrobot.event.EventBus.getDefault().register(this);
        getLoaderManager().initLoader(0, null, this);
        refresh();
    }

    @Override
    public void onStop() {
        super.onStop();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    public void refresh() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            loadData();
        } else {
            getHostActivity().showPassiveNetworkError();
            // Only a refresh that failed for lack of network arms the ConnectivityEvent handler;
            // without this flag, a connection event leaves the fragment alone.
            waitingForNetwork = true;
            setLoading(false);
        }
    }

    public void onEventMainThread(ConnectivityEvent e) {
        if (e.getConnected() && waitingForNetwork) {
            loadData();
            waitingForNetwork = false;
        }
    }

    protected void loadData() {
        onSessionLoaded(ObdarixApp.getInstance().getJobManager());
    }

    protected abstract void setLoading(boolean loading);

    protected abstract void onSessionLoaded(com.path.android.jobqueue.JobManager manager);

    @Override
    public void onLoadFinished(Loader<D> arg0, D arg1) {
        setLoading(false);
    }

    @Override
    public void onLoaderReset(Loader<D> arg0) {
    }
}
