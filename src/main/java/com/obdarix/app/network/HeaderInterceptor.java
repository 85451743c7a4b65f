/*
 * Retrofit request interceptor that stamps every API call with the same set of headers. These are
 * the session token, the current zone as formatted by DateUtils2.zoneFormat, the locale tag, the
 * default locale's currency, a fixed Accept-Version and the app version name.
 */
package com.obdarix.app.network;

import com.obdarix.app.ObdarixApp;
import com.obdarix.app.util.AppUtils;
import com.obdarix.app.util.DateUtils2;

import java.util.Currency;
import java.util.Locale;

import retrofit.RequestInterceptor;

/**
 * Adds the required headers before sending any request.
 */
class HeaderInterceptor implements retrofit.RequestInterceptor {

    /**
     * Looked up once per interceptor instance rather than on every request.
     */
    private final String appVersion = AppUtils.getVersionName(ObdarixApp.getInstance());

    @Override
    public void intercept(RequestInterceptor.RequestFacade request) {
        // SessionManager.getToken returns null when no token is stored.
        request.addHeader("X-Token", SessionManager.getToken());
        request.addHeader("Time-Zone", DateUtils2.zoneFormat.print(new org.joda.time.DateTime()));
        request.addHeader("Language-User", AppUtils.getLocaleTag());
        // Currency.getInstance throws IllegalArgumentException when the default locale has no
        // country, for example a language-only locale.
        String currencyCode = Currency.getInstance(Locale.getDefault()).getCurrencyCode();
        request.addHeader("Currency-User", currencyCode);
        request.addHeader("Accept-Version", "v11");
        request.addHeader("App-Version", appVersion);
    }
}
