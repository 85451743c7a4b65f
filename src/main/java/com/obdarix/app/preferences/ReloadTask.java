package com.obdarix.app.preferences;

import android.text.TextUtils;

import com.obdarix.app.ObdarixApp;

import java.util.ArrayList;
import java.util.List;

/** Run once the user stops reordering: sends the category's new order; the lists reload after. */
class ReloadTask implements Runnable {
    final LinkedAppsCategoryFragment fragment;

    ReloadTask(LinkedAppsCategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        List<String> names = new ArrayList<String>();
        for (LinkedApp app : fragment.apps) {
            names.add(app.getName());
        }
        ObdarixApp.getInstance().getJobManager().addJobInBackground(
                new ReorderAppsRequest(fragment.category, TextUtils.join(",", names)));
    }
}
