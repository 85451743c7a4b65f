package com.obdarix.app.data;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * A loader that listens on the event bus while it exists, keeps its last result and loads again
 * when a subclass's event handler calls onContentChanged().
 */
public abstract class BusAwareLoader<D> extends AsyncTaskLoader<D> {

    private D data;

    public BusAwareLoader(Context context) {
        super(context);
    }

    public D getData() {
        return data;
    }

    @Override
    public void deliverResult(D result) {
        data = result;
        if (isStarted()) {
            super.deliverResult(result);
        }
    }

    @Override
    protected void onStartLoading() {
        if (!de.greenrobot.event.EventBus.getDefault().isRegistered(this)) {
            de.greenrobot.event.EventBus.getDefault().register(this);
        }
        if (data != null) {
            deliverResult(data);
        }
        if (takeContentChanged() || data == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
        data = null;
    }
}
