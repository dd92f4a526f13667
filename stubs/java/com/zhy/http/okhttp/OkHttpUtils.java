/*
 * Stand-in for okhttputils (com.zhy.http.okhttp, 2.6.2; not served by Maven Central): not the
 * vendor's code; a small working facade over okhttp3 with only the members this app calls.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;

import okhttp3.OkHttpClient;

/**
 * Holds the one OkHttpClient of the app and starts request builders on it.
 */
public class OkHttpUtils {
    private static volatile OkHttpUtils sInstance;

    private final OkHttpClient mOkHttpClient;

    private OkHttpUtils(OkHttpClient client) {
        mOkHttpClient = client != null ? client : new OkHttpClient();
    }

    /**
     * Replaces the shared client (e.g. one with the app's certificates and timeouts).
     */
    public static OkHttpUtils initClient(OkHttpClient client) {
        synchronized (OkHttpUtils.class) {
            sInstance = new OkHttpUtils(client);
        }
        return sInstance;
    }

    /**
     * The shared instance; a default client is made on first use when initClient was not called.
     */
    public static OkHttpUtils getInstance() {
        if (sInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (sInstance == null) {
                    sInstance = new OkHttpUtils(null);
                }
            }
        }
        return sInstance;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * A GET request.
     */
    public static GetBuilder get() {
        return new GetBuilder();
    }

    /**
     * A POST request whose body is a string (content) of the given media type.
     */
    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }
}
