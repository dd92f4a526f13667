/*
 * Stand-in for okhttputils (com.zhy.http.okhttp, 2.6.2; not served by Maven Central): not the
 * vendor's code; a small working facade over okhttp3 with only the members this app calls.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

/**
 * GET of url with the given headers.
 */
public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    public RequestCall build() {
        return new RequestCall(requestBuilder().get().build());
    }
}
