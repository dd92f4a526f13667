/*
 * Volley request that keeps its body parts in two mutable maps and delivers its reply as a String.
 * MultipartHurlStack recognizes it through MultipartRequest and builds the multipart body from
 * those maps, so callers fill them before queuing.
 */
package com.jalnedex.api;

import android.graphics.Bitmap;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MultipartStringRequest extends Request implements MultipartRequest {

    private final Response.Listener<String> listener;

    /**
     * getBitmaps returns this very map, so callers add parts by putting into the returned map.
     */
    private Map<String, Bitmap> bitmapParams = new HashMap<String, Bitmap>();
    private Map<String, String> textParams = new HashMap<String, String>();

    public MultipartStringRequest(int method, final String url,
                                  final Response.Listener<String> listener,
                                  final Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    public Map<String, Bitmap> getBitmaps() {
        return bitmapParams;
    }

    @Override
    public Map<String, String> getTextParams() {
        return textParams;
    }

    @Override
    public String getBodyContentType() {
        // Null stops the stack from adding a Content-Type header, so the multipart entity supplies
        // it.
        return null;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // Decodes with the charset from the Content-Type header, which HttpHeaderParser
            // defaults to ISO-8859-1; an unsupported charset falls back to the platform default.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Object response) {
        deliverString((String) response);
    }

    protected void deliverString(String response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
