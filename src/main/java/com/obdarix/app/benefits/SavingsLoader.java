/*
 * Loads the savings reply from the benefits API on a background thread and reloads it whenever a
 * SavingsChangedEvent is delivered on the main thread.
 */
package com.obdarix.app.benefits;

import android.content.Context;

import com.obdarix.app.data.BusAwareLoader;

class SavingsLoader extends BusAwareLoader {
    /**
     * Field initializers run after super(context), so getContext already returns the loader's
     * context here.
     */
    private final BenefitsApi api = new BenefitsApi(getContext());

    public SavingsLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        return loadSavings();
    }

    public SavingsResponse loadSavings() {
        return api.getSavings();
    }

    public void onEventMainThread(SavingsChangedEvent event) {
        onContentChanged();
    }
}
