/*
 * Shared base for the team list pages. It wires a SwipeMenuListView with a refresh spinner, swipe
 * menus, row clicks and an empty view, and turns load results into an adapter. Subclasses supply
 * the adapter, the menus, click handling and the removal job. The base runs the shared flows: a
 * removal or poke checks the network, queues a job on the app's JobManager and shows progress. The
 * result comes back through onPokeResult or the PokeResult handler, which hides progress and
 * updates the list. Views are looked up in onViewCreated, so setLoading, removeItem and the
 * getters need it to have run.
 */
package com.obdarix.app.profile;

import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.path.android.jobqueue.JobManager;
import com.obdarix.app.LoaderFragment;
import com.obdarix.app.R;
import com.obdarix.app.ObdarixApp;
import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.ui.DisplayUtils;

import java.util.List;

public abstract class TeamListFragment<TeammateT extends Member> extends LoaderFragment<List<TeammateT>> {

    /**
     * Created lazily by the first non-null load and reused afterwards. It stays null until then,
     * which the result handlers check for.
     */
    TeammateAdapter<TeammateT> adapter;

    SwipeMenuListView listView;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;

    @Override
    public void onLoadFinished(Loader<List<TeammateT>> onLoadFinished, List<TeammateT> result) {
        onLoadResult(onLoadFinished, result);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        listView = (SwipeMenuListView) view.findViewById(R.id.team_list);

        // find parent view pager
        ViewParent parent = listView;
        // Starts at the list itself and climbs the parents until a ViewPager is found. If there is
        // none, pager ends as null and no touch listener is installed.
        while ((parent != null) && !(parent instanceof ViewPager))
            parent = parent.getParent();
        ViewPager pager = (ViewPager)parent;

        // keep the pager from taking over gestures that start on a list row
        if(pager != null) {
            final ViewPager finalPager = pager;
            listView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            // Only a press that lands on an actual row blocks the pager. A press
                            // on empty space below the rows still lets the pager swipe pages.
                            int position = listView.pointToPosition((int) event.getX(), (int) event.getY());
                            if (position != ListView.INVALID_POSITION) {
                                finalPager.requestDisallowInterceptTouchEvent(true);
                            }
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            finalPager.requestDisallowInterceptTouchEvent(false);
                            break;
                    }

                    // The event is passed to the list's own touch handling by hand. Returning true
                    // then marks it consumed, so the list still scrolls and swipes with this
                    // listener in place.
                    v.onTouchEvent(event);
                    return true;
                }
            });
        }

        listView.setMenuCreator(new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                createSwipeMenu(menu);
            }
        });

        // set SwipeListener
        listView.setOnMenuItemClickListener(new TeamListMenuItemListener());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
                onTeamItemClick(arg2, id);
            }
        });

        emptyView = view.findViewById(R.id.team_empty);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Progress is hidden on a real stop but kept across a configuration change such as
        // rotation.
        if(!getActivity().isChangingConfigurations()) getHostActivity().hideProgress();
    }

    @Override
    protected void setLoading(boolean loading) {
        refreshLayout.setRefreshing(loading);
    }

    protected abstract void onTeamItemClick(int position, long id);

    protected abstract TeammateAdapter<TeammateT> createAdapter(List<TeammateT> data);

    protected abstract void createSwipeMenu(SwipeMenu menu);

    /**
     * Turns the tapped row into its teammate through the adapter before calling
     * onMenuItemSelected. The adapter's getTeammate is where header rows are accounted for.
     */
    protected class TeamListMenuItemListener implements SwipeMenuListView.OnMenuItemClickListener {
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {;
            TeammateT teammate =  getAdapter().getTeammate(position);
            return onMenuItemSelected(teammate, position, menu, index);
        }
    }

    /**
     * Calls LoaderFragment's onLoadFinished directly, not this class's override, so there is no
     * loop back here. A null result leaves any existing adapter and its items untouched.
     */
    public void onLoadResult(Loader<List<TeammateT>> loader, List<TeammateT> result) {
        super.onLoadFinished(loader, result);

        // refresh Adapter
        if (result != null) {
            if (adapter == null) {
                adapter = createAdapter(result);
                listView.setAdapter(adapter);
            } else {
                adapter.setItems(result);
            }
        }
    }

    protected abstract void addSwipeActions(JobManager tasks, TeammateT teammate);

    protected abstract boolean onMenuItemSelected(TeammateT teammate, int position, SwipeMenu menu, int index);

    /**
     * The profile id goes in the "ProfId" extra. If the row is on screen, its picture is passed as
     * the "picView" shared element for the transition; otherwise the activity starts plainly.
     */
    protected void openProfile(int position, long id) {
        Intent intent = new Intent(getActivity(), TeamProfileActivity.class);
        intent.putExtra("ProfId", id);

        View view = getItemView(position);
        if(view != null)
            DisplayUtils.startActivity(getActivity(), intent, view, "picView");
        else
            DisplayUtils.startActivity(getActivity(), intent);
    }

    private View getItemView(int position) {
        ListView view = getListView();
        // Child views only cover visible rows, so the index is relative to the first visible
        // position. For example, with first visible 5, position 7 is child 2. A row scrolled off
        // screen gives null.
        View item = view.getChildAt(position - view.getFirstVisiblePosition());
        return (item != null) ? item.findViewById(R.id.team_picture) : null;
    }


    /**
     * The row is marked selected while the job runs. The subclass queues the actual job, and the
     * result is expected back through onPokeResult.
     */
    protected void removeItem(int position) {
        if(NetworkUtils.isNetworkAvailable(getActivity())) {
            adapter.setSelectedPosition(position);
            addSwipeActions(ObdarixApp.getInstance().getJobManager(), adapter.getTeammate(position));
            getHostActivity().showProgress();
        } else {
            getHostActivity().showNetworkError();
        }
    }

    /**
     * Shared result path for removals. It clears the selection with -1 and removes the teammate
     * only on success; on failure it shows a retry snackbar.
     */
    protected void onPokeResult(boolean success, TeammateT teammate) {
        getHostActivity().hideProgress();

        if(adapter != null) {
            adapter.setSelectedPosition(-1);

            if(success) {
                adapter.removeItem(teammate);
            }
            else {
                getHostActivity().showSnackbarRes(R.string.error_retry);
            }
        }
    }

    //send a "poke" reminder to the teammate
    protected void poke(Member teammate) {
        // The result is expected as a PokeResult event. The action is tracked whether or not a job
        // was queued.
        if(NetworkUtils.isNetworkAvailable(getActivity())) {
            ObdarixApp.getInstance().getJobManager().addJobInBackground(new PokeRequest(teammate));
            getHostActivity().showProgress();
        } else {
            getHostActivity().showNetworkError();
        }

        trackAction("action_team_poke");
    }

    /**
     * On success, shows a toast with the member's first name, or a default name if it is empty. On
     * failure, shows the event's value as a snackbar.
     */
    public void onEventMainThread(PokeResult event) {
        getHostActivity().hideProgress();

        if(event.getFlag()) {
            String name = event.getMember().getFirstName();
            if(TextUtils.isEmpty(name)) name = getString(R.string.team_poke_default_name);
            Toast.makeText(getActivity(), getString(R.string.team_poked, name), Toast.LENGTH_SHORT).show();
        } else {
            getHostActivity().showSnackbar(event.getValue());
        }
    }

    public SwipeMenuListView getListView() {
        return listView;
    }

    protected TeammateAdapter<TeammateT> getAdapter() {
        return adapter;
    }

    public View getEmptyView() {
        return emptyView;
    }
}
