/*
 * Vitals tab: gives BenefitsListFragment a VitalsAdapter, a VitalsLoader and VitalsChangedEvent
 * for refresh, and fills the adapter with the reply's benefits.
 */
package com.obdarix.app.benefits;

import android.content.Loader;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Health recovery list. The bars stay empty while the user has no end-of-smoking date.
 */
public class VitalsFragment extends BenefitsListFragment<BenefitsResponse> {

    private VitalsAdapter adapter;

    @Override
    protected String getScreenName() {
        return "BenefitsVitalsView";
    }

    @Override
    RecyclerView.Adapter createAdapter() {
        return adapter = new VitalsAdapter(this);
    }

    @Override
    Object createChangedEvent() {
        return new VitalsChangedEvent();
    }

    @Override
    public Loader<BenefitsResponse> onCreateLoader(int id, Bundle args) {
        return new VitalsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<BenefitsResponse> loader, BenefitsResponse data) {
        progressBar.setVisibility(View.GONE);
        if (data != null && data.benefits != null) {
            // Progress bars are hidden when the reply has no endSmokeDate; the flag is set before
            // setItems so the new rows are bound with it.
            adapter.setHideProgress(data.endSmokeDate == null);
            adapter.setItems(data.benefits);
        }
    }
}
