package com.ut.securegallery.api;

import d.w;

import f.m;

import java.util.concurrent.TimeUnit;

/**
 * Lazily builds one shared client on first call and reuses it afterwards; the null check is not
 * synchronized, so two threads racing on the first call may each build one.
 */
public class ApiClient {

    private static m client;

    public static m getClient() {

        // Only the first call runs this block, so timeouts and base URL set here apply to every
        // later caller.
        if (client == null) {

            w.b_2 httpClient = new w.b_2();
            httpClient.d(60, TimeUnit.SECONDS);
            httpClient.c(60, TimeUnit.SECONDS);
            httpClient.b(null);
            w okHttpClient = httpClient.a();

            m.b_2 builder = new m.b_2()
                    .b("https://www.appvendor.example/")
                    .f(okHttpClient)
                    .a(f.p.a.a_2.d());

            client = builder.d();
        }
        return client;
    }
}
