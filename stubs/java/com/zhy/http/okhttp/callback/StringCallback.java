/*
 * Stand-in for okhttputils (com.zhy.http.okhttp, 2.6.2; not served by Maven Central): not the
 * vendor's code; a small working facade over okhttp3 with only the members this app calls.
 */
package com.zhy.http.okhttp.callback;

import java.io.IOException;

import okhttp3.Response;

/**
 * Gives the reply body as a string.
 */
public abstract class StringCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws IOException {
        return response.body().string();
    }
}
