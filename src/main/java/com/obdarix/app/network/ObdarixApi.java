/*
 * Builds one Gson with the app's type adapters, and lazily one Retrofit service for the backend.
 * That service sends every request through HeaderInterceptor, passes failures to ApiErrorHandler
 * and converts bodies with the shared Gson. getService caches the service in a static field on
 * first use. The endpoint comes from a system property, or from a built-in default root when the
 * property is unset.
 */
package com.obdarix.app.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obdarix.app.profile.Gender;
import com.obdarix.app.util.json.GsonAdapters;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * Builds the Retrofit client for the backend API.
 */
public final class ObdarixApi {

    /**
     * Built once in the static block and public so code outside Retrofit can parse with the same
     * adapters.
     */
    public static final Gson gson;
    private static ObdarixService service;

    static {
        GsonBuilder builder = new GsonBuilder();
        GsonAdapters.registerAll(builder);
        Gender.registerAdapter(builder);
        builder.registerTypeAdapterFactory(new auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory());
        gson = builder.create();
    }

    public static ObdarixService getService() {
        // Built on the first call and reused for every later one.
        if (service == null) {
            service = createService();
        }
        return service;
    }

    private static ObdarixService createService() {
        return new RestAdapter.Builder()
                .setEndpoint(getBaseUrl())
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setRequestInterceptor(new HeaderInterceptor())
                .setErrorHandler(new ApiErrorHandler())
                .setClient(new OkClient())
                .setConverter(new GsonConverter(gson))
                .build()
                .create(ObdarixService.class);
    }

    /**
     * Built-in backend root, which the obdarix.api.url system property overrides.
     */
    public static String getBaseUrl() {
        return getBaseUrl("https://api2.backend.example/");
    }

    /**
     * The given root, unless the obdarix.api.url property names another one.
     */
    public static String getBaseUrl(String defaultUrl) {
        return System.getProperty("obdarix.api.url", defaultUrl);
    }
}
