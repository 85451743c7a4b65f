/*
 * Loads the vitals reply from the benefits API on a background thread and reloads it whenever a
 * VitalsChangedEvent is delivered on the main thread.
 */
package com.obdarix.app.benefits;

import android.content.Context;

import com.obdarix.app.data.BusAwareLoader;

class VitalsLoader extends BusAwareLoader {
    /**
     * Field initializers run after super(context), so getContext already returns the loader's
     * context here.
     */
    private final BenefitsApi api = new BenefitsApi(getContext());

    public VitalsLoader(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        return loadVitals();
    }

    public BenefitsResponse loadVitals() {
        return api.getVitals();
    }

    public void onEventMainThread(VitalsChangedEvent event) {
        onContentChanged();
    }
}
