/*
 * Fetches the index configuration and turns its adverts into AdvertsBean objects for an
 * AdvertCallback. initRequestQueue calls sendPostRequest, which queues a Volley string request on
 * the inherited requestQueue. The response string is parsed with fastjson and passed to
 * handleJson. Network errors go to handleText, which does nothing here. setListener must be called
 * before the response arrives, because handleJson reads the listener only at that point.
 */
package com.jalnedex.api;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalnedex.callback.AdvertCallback;
import com.jalnedex.bean.AdvertsBean;

import java.util.ArrayList;

public class AdvertsApi extends BaseRequester {

    /**
     * Receives the parsed list; while it is null, handleJson builds the list and then drops it.
     */
    private AdvertCallback listener;

    public AdvertsApi(Context context) {
        super(context);
    }

    /**
     * Any exception while building or queuing the request is printed and swallowed, so the caller
     * gets no signal.
     */
    public void initRequestQueue() {
        try {
            sendPostRequest(ApiUrls.indexConfigUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleJson(JSONObject jsonObject) {
        // A response without a "serial" key produces no callback at all.
        if (jsonObject.containsKey("serial")) {
            ArrayList<AdvertsBean> advertList = new ArrayList<>();
            JSONArray jsonArray = jsonObject.getJSONArray("adverts");
            for (int i = 0; i < jsonArray.size(); i++) {
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                AdvertsBean adverts = new AdvertsBean();
                adverts.setImage(jsonObj.getString("img"));
                adverts.setContent(jsonObj.getString("content"));
                // When "type" is missing, setType is never called for that bean.
                if (jsonObj.containsKey("type")) {
                    adverts.setType(jsonObj.getInteger("type"));
                }
                advertList.add(adverts);
            }
            // An empty "adverts" array leads to no callback, so callers cannot tell it apart from
            // a failed request.
            if (advertList.size() > 0 && listener != null) {
                listener.showAdverts(advertList);
            }
        }
    }

    @Override
    public void handleText(String content) {
    }

    @Override
    public void sendPostRequest(String url) {
        // Issues Request.Method.GET to url, with no parameters or body added.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Parse errors and any exception thrown from handleJson are printed
                            // here and not reported to the listener.
                            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(response);
                            handleJson(jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handleText(error.getMessage());
            }
        });
        // The initial timeout is 1,000,000 ms (about 16.7 minutes) with zero retries, so each
        // request is tried once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(1000000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    public void setListener(AdvertCallback listener) {
        this.listener = listener;
    }
}
