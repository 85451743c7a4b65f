/*
 * Shows the apps chosen for one category (steps, weight or calories) of the linked-apps screen, in
 * that category's order, with drag handles on the rows. The category comes from the fragment
 * arguments; loadApps turns the category's list of app ids into LinkedApp objects from the
 * activity, and the adapter reads the shared apps list. While resumed, a fresh apps result reloads
 * the list and an action result refreshes the apps or shows its error.
 */
package com.obdarix.app.preferences;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdarix.app.R;
import com.obdarix.app.TrackedFragment;
import com.obdarix.app.ui.DragSortController;

import java.util.ArrayList;
import java.util.List;

public class LinkedAppsCategoryFragment extends TrackedFragment {
    String category;
    LinkedAppsActivity activity;
    LinkedAppsCategoryAdapter adapter;
    /**
     * Filled in place by loadApps and never replaced, so the adapter's reference to it stays
     * valid.
     */
    final List<LinkedApp> apps = new ArrayList<LinkedApp>();
    Handler handler = new Handler();
    final Runnable reloadTask = new ReloadTask(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a LinkedAppsActivity; any other activity makes this cast throw
        // ClassCastException.
        this.activity = (LinkedAppsActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.activity = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "category" argument falls back to "calories"; getArguments must not return
        // null here.
        category = getArguments().getString("category", "calories");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.linked_apps_category_detail_fragment, container, false);

        final RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        adapter = new LinkedAppsCategoryAdapter(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(null);

        // The controller is wired in as item decoration, touch listener and scroll listener at
        // once; drags start from the view with id apps_handle and are reported to a DragListener
        // for this fragment.
        DragSortController dragController = new DragSortController();
        dragController.setHandleId(R.id.apps_handle);
        dragController.setDragListener(new DragListener(this));
        recyclerView.addItemDecoration(dragController);
        recyclerView.addOnItemTouchListener(dragController);
        recyclerView.setOnScrollListener(dragController.getScrollListener());

        // When the apps are already loaded, the list is filled before the first layout, so no
        // notify call is needed; otherwise it stays empty until a LinkedAppsResultEvent arrives.
        if (activity.getLinkedAppsData() != null) {
            loadApps(activity.getLinkedAppsData());
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int title;
        // Same mapping as in loadApps: any category other than steps or weight, e.g. "distance",
        // gets the calories title.
        switch (category) {
            case "steps":
                title = R.string.history_steps;
                break;
            case "weight":
                title = R.string.history_weight;
                break;
            case "calories":
            default:
                title = R.string.history_calories;
                break;
        }
        activity.setTitle(title);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so events posted while paused do not reach
        // this fragment.
        de.greenrobot.event.EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(LinkedAppsResultEvent event) {
        if (event.isSuccess()) {
            loadApps(event.getData());
            adapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(ActionResultEvent event) {
        if (event.isSuccess()) {
            activity.refreshApps();
        } else {
            activity.showSnackbar(event.getMessage());
        }
    }

    // Keeps the apps of the current category, in the category's order
    private void loadApps(LinkedAppsData appsData) {
        List<String> selectedApps;
        switch (category) {
            case "steps":
                selectedApps = appsData.getCategories().getStepsApps();
                break;
            case "weight":
                selectedApps = appsData.getCategories().getWeightApps();
                break;
            case "calories":
            default:
                selectedApps = appsData.getCategories().getCaloriesApps();
                break;
        }
        // Each id is matched case-insensitively against app names and the result follows the order
        // of ids, e.g. ids ["fit", "Walk"] with apps Walk and Fit give [Fit, Walk]; an id with no
        // matching app is skipped, and an app is added once for every id that matches it.
        apps.clear();
        for (String id : selectedApps) {
            for (LinkedApp app : activity.getApps()) {
                if (id.equalsIgnoreCase(app.getName())) {
                    apps.add(app);
                }
            }
        }
    }
}
