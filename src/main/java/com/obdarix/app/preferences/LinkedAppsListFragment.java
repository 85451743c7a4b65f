/*
 * Lists the apps that can be linked and runs linking and unlinking. Tapping an unlinked app opens
 * its linking page in an embedded WebView with the session token as a header; when the flow
 * reaches a result page, the apps are refreshed and the WebView hidden. Tapping a linked app opens
 * its swipe menu, whose remove item queues an UnlinkAppRequest. While resumed, a new apps result
 * rebuilds the adapter, and an action result hides the progress and then refreshes the apps or
 * shows the error.
 */
package com.obdarix.app.preferences;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.TrackedFragment;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.network.SessionManager;
import com.obdarix.app.ui.MenuHelper;
import com.obdarix.app.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class LinkedAppsListFragment extends TrackedFragment {
    static final String TAG = LinkedAppsListFragment.class.getSimpleName();

    LinkedAppsActivity activity;
    SwipeMenuListView listView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (LinkedAppsActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.linked_apps_fragment, container, false);

        final View progressView = rootView.findViewById(R.id.apps_progress);
        final WebView webView = (WebView) rootView.findViewById(R.id.apps_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.info(TAG, "load    : " + url);
                // Returning false lets the WebView itself load each navigated URL, so the whole
                // flow stays inside it; the URL is only logged.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.info(TAG, "started : " + url);
                progressView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.info(TAG, "finished: " + url);
                progressView.setVisibility(View.GONE);
                // The linking flow ends on a result page of the service
                if (url.contains("smok.io") && (url.contains("success") || url.contains("fail"))) {
                    // The page can finish after the fragment was detached, when activity is null,
                    // so the refresh is skipped then while the WebView is still hidden.
                    if (activity != null) {
                        activity.refreshApps();
                    }
                    view.setVisibility(View.GONE);
                }
            }
        });

        listView = (SwipeMenuListView) rootView.findViewById(R.id.apps_list);
        listView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Every row gets the same single remove item; whether it does anything is decided
                // in the click listener.
                menu.addMenuItem(MenuHelper.createDestructiveItem(getActivity(), R.string.team_action_remove));
            }
        });

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                LinkedApp app = activity.getApps().get(position);
                // Removing acts only on a linked app while a network is available; otherwise the
                // swipe does nothing. The progress shown here is hidden when the ActionResultEvent
                // arrives.
                if (app.isLinked() && NetworkUtils.isNetworkAvailable(getActivity())) {
                    activity.showProgress();
                    ObdarixApp.getInstance().getJobManager().addJobInBackground(new UnlinkAppRequest(app.getName()));
                }
                // Returning false lets the swipe menu close after the click.
                return false;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LinkedApp app = activity.getApps().get(position);
                // Example: tapping an unlinked app at position 0 shows the WebView and loads its
                // link URL; once that app is linked, the same tap opens its swipe menu instead.
                if (!app.isLinked()) {
                    webView.setVisibility(View.VISIBLE);
                    Map<String, String> headers = new HashMap<String, String>();
                    headers.put("X-Token", SessionManager.getToken());
                    webView.loadUrl(app.getLinkUrl(), headers);
                } else {
                    listView.smoothOpenMenu(position);
                }
            }
        });

        // With no apps loaded yet the list gets no adapter; one is set when a successful
        // LinkedAppsResultEvent arrives.
        if (activity.getApps() != null) {
            LinkedAppsAdapter adapter = new LinkedAppsAdapter(this, activity.getApps());
            listView.setAdapter(adapter);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setTitle(R.string.pref_apps);
    }

    @Override
    public void onResume() {
        super.onResume();
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(LinkedAppsResultEvent event) {
        if (event.isSuccess()) {
            // A new adapter is built for each successful result instead of updating the old one; a
            // failed result leaves the list unchanged.
            LinkedAppsAdapter adapter = new LinkedAppsAdapter(this, event.getData().getApps());
            listView.setAdapter(adapter);
        }
    }

    public void onEventMainThread(ActionResultEvent event) {
        // Hidden on every result, success or failure, to end the progress started by a remove.
        activity.hideProgress();
        if (event.isSuccess()) {
            activity.refreshApps();
        } else {
            activity.showSnackbar(event.getMessage());
        }
    }
}
