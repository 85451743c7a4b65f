/*
 * Savings tab: gives BenefitsListFragment a SavingsAdapter, a SavingsLoader and
 * SavingsChangedEvent for refresh, and fills the adapter with the reply's savings list.
 */
package com.obdarix.app.benefits;

import android.content.Loader;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Money savings list: each goal with the date it was or will be reached.
 */
public class SavingsFragment extends BenefitsListFragment<SavingsResponse> {

    private SavingsAdapter adapter;

    @Override
    protected String getScreenName() {
        return "BenefitsSavingsView";
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        return adapter = new SavingsAdapter(this);
    }

    @Override
    Object createChangedEvent() {
        return new SavingsChangedEvent();
    }

    @Override
    public Loader<SavingsResponse> onCreateLoader(int id, Bundle args) {
        return new SavingsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<SavingsResponse> loader, SavingsResponse data) {
        progressBar.setVisibility(View.GONE);
        // A null reply or list only hides the progress bar, leaving the rows already shown.
        if (data != null && data.savings != null) {
            adapter.setItems(data.savings);
        }
    }
}
