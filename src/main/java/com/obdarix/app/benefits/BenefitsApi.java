/*
 * Fetches today's vitals and savings from ObdarixApi with synchronous calls that block the calling
 * thread until the reply arrives. Both requests send the phone's current date and time zone, each
 * formatted by DateUtils2.
 */
package com.obdarix.app.benefits;

import android.content.Context;

import com.obdarix.app.network.NetworkUtils;
import com.obdarix.app.network.ObdarixApi;
import com.obdarix.app.util.DateUtils2;
import com.obdarix.app.util.Logger;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import retrofit.RetrofitError;

/**
 * Reads the benefits of the user's day from the server, synchronously. Null when offline or when
 * the request fails.
 */
class BenefitsApi {
    private static final String TAG = BenefitsApi.class.getSimpleName();

    private final Context context;

    BenefitsApi(Context context) {
        this.context = context;
    }

    public BenefitsResponse getVitals() {
        try {
            // Offline returns null without a request; a RetrofitError (network, HTTP or conversion
            // failure) is logged and also returns null, so callers cannot tell the two apart.
            return NetworkUtils.isNetworkAvailable(context)
                    ? ObdarixApi.getService().getBenefits(today(), zone()) : null;
        } catch (RetrofitError e) {
            Logger.warning(TAG, "vitals: " + e.getMessage());
            return null;
        }
    }

    public SavingsResponse getSavings() {
        try {
            return NetworkUtils.isNetworkAvailable(context)
                    ? ObdarixApi.getService().getSavings(today(), zone()) : null;
        } catch (RetrofitError e) {
            Logger.warning(TAG, "savings: " + e.getMessage());
            return null;
        }
    }

    /**
     * A LocalDate built without arguments is today in the phone's default time zone.
     */
    private static String today() {
        return DateUtils2.dateFormat.print(new LocalDate());
    }

    private static String zone() {
        return DateUtils2.zoneFormat.print(new DateTime());
    }
}
