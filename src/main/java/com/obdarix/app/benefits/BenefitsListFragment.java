/*
 * Base for the two benefits tabs: it builds a list with dividers around the subclass's adapter,
 * starts the subclass's loader once the activity exists, and adds a refresh item to the menu.
 * Refresh shows the progress bar and posts the subclass's change event on the default EventBus;
 * both subclasses hide the bar in onLoadFinished.
 */
package com.obdarix.app.benefits;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdarix.app.R;
import com.obdarix.app.TrackedFragment;
import com.obdarix.app.ui.DividerDecoration;

/**
 * A benefits tab: the subclass's loader fills the list; the refresh item posts its change event.
 */
abstract class BenefitsListFragment<D> extends TrackedFragment implements LoaderManager.LoaderCallbacks<D> {

    /**
     * Package-visible so subclasses can hide it when data arrives.
     */
    View progressBar;

    /**
     * Called in onCreateView, so once per view; subclasses keep the returned adapter to fill it
     * when data loads.
     */
    abstract RecyclerView.Adapter createAdapter();

    /**
     * Posted on refresh; nothing here reloads directly, so the new data depends on whoever handles
     * this event.
     */
    abstract Object createChangedEvent();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called and the refresh item never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.benefits_list, container, false);
        progressBar = view.findViewById(R.id.benefits_loading);
        RecyclerView recycler = (RecyclerView) view.findViewById(R.id.benefits_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler.addItemDecoration(new DividerDecoration(getActivity()));
        recycler.setAdapter(createAdapter());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader with id 0 reuses an existing loader after recreation and delivers its last
        // data instead of loading again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.refresh, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            // The bar stays visible until the next onLoadFinished hides it.
            progressBar.setVisibility(View.VISIBLE);
            de.greenrobot.event.EventBus.getDefault().post(createChangedEvent());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onLoaderReset(Loader<D> loader) {
    }

    /**
     * Row holder used by both adapters: title, subtitle and progress bar from the benefit row
     * layout.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView subtitle;
        final ProgressBar progressBar;

        ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.benefit_title);
            subtitle = (TextView) v.findViewById(R.id.benefit_subtitle);
            progressBar = (ProgressBar) v.findViewById(R.id.benefit_progress);
        }
    }
}
