/*
 * Builds one Retrofit instance on the first call and returns that same instance afterwards, with
 * OkHttp timeouts, no HTTP cache, Gson conversion and callbacks delivered on the main thread.
 */
package com.ut.securegallery.api;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

public class ApiClient {

    private static Retrofit client;

    public static Retrofit getClient() {

        if (client == null) {

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            // A server slower than 60 seconds to connect or to respond makes the call fail with a
            // timeout.
            httpClient.readTimeout(60, TimeUnit.SECONDS);
            httpClient.connectTimeout(60, TimeUnit.SECONDS);
            httpClient.cache(null);
            OkHttpClient okHttpClient = httpClient.build();

            // The base URL comes from the vendor.base.url system property, or from a built-in
            // default when it is not set. Retrofit needs it to end in "/" so that relative
            // endpoint paths resolve beneath it.
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(System.getProperty("vendor.base.url", "https://www.appvendor.example/"))
                    .client(okHttpClient)
                    // Answers reach the main thread, as Retrofit does by itself on a device.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .addConverterFactory(GsonConverterFactory.create());

            client = builder.build();
        }
        return client;
    }
}
