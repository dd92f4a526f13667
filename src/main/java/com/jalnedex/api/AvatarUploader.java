/*
 * Uploads a new avatar bitmap as a multipart POST and reports the server's verdict through a
 * CodeCallback. uploadAvatar builds a signed query from the stored user name, the current
 * timestamp and the per-user app_key. It appends that query to setAvatarUrl and hands the bitmap
 * to postMultipart, which queues the request on a static Volley queue. successListener URL-decodes
 * the reply, AES-decrypts it with the same app_key and parses it as JSON, while errorListener
 * turns failures into localized text. setCallback must run before uploading, because both
 * listeners call callback without a null check.
 */
package com.jalnedex.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.jalnedex.R;
import com.jalnedex.callback.CodeCallback;
import com.jalnedex.security.AesCipher;
import com.jalnedex.security.RequestSigner;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class AvatarUploader {

    private Context mContext;
    /**
     * The "preferences" file; its chivalrous_num entry names the per-user file opened as
     * userPrefs.
     */
    public SharedPreferences defaultPrefs;
    /**
     * Per-user store holding user_name, app_key and user_guid. It is fixed at construction, so
     * switching accounts needs a new instance.
     */
    public SharedPreferences userPrefs;
    private static String TAG = "SetAvatar";
    /**
     * Static queue: made by the first instance and shared by every later one.
     */
    private static RequestQueue requestQueue;
    public CodeCallback callback;

    public AvatarUploader(Context context) {
        mContext = context;
        if (requestQueue == null) {
            // The application context is used because the static queue outlives this instance and
            // would otherwise keep the caller's context alive.
            requestQueue = Volley.newRequestQueue(mContext.getApplicationContext(), new MultipartHurlStack());
        }
        defaultPrefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        userPrefs = context.getSharedPreferences(defaultPrefs.getString("chivalrous_num", null), Context.MODE_PRIVATE);
    }

    Response.Listener<String> successListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                // Steps run in reverse of the server's encoding: URL-decode, decrypt with app_key,
                // then parse. If any step throws, the trace is printed and the callback is never
                // called.
                String content = RequestSigner.urlDecode(response);
                String secret = userPrefs.getString("app_key", "");
                String decryptStr = AesCipher.decrypt(content, secret);
                org.json.JSONObject jsonObject = new org.json.JSONObject(decryptStr);
                String result = jsonObject.getString("result");
                String message = jsonObject.getString("msg");
                // A result of "1" means the avatar was stored.
                if (result.equals("1")) {
                    callback.onSuccess(message);
                } else {
                    callback.onFailure(message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Every error ends in callback.onFailure. Error types not matched below send an empty string.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            String errorDesc = "";
            // Checks run in this order and the first match wins, so a timeout is never classed as
            // a server or network error.
            if (error instanceof TimeoutError) {
                errorDesc = mContext.getString(R.string.ysx_connection_timeout);
            } else if (isServerError(error)) {
                errorDesc = getErrorMessage(error);
            } else if (isNetworkError(error)) {
                errorDesc = mContext.getString(R.string.ysx_connection_fail);
            }
            callback.onFailure(errorDesc);
        }
    };

    /**
     * True for NetworkError or NoConnectionError; reached only after the timeout and server checks
     * have failed.
     */
    private boolean isNetworkError(final Object reqError) {
        return (reqError instanceof NetworkError)
                || (reqError instanceof NoConnectionError);
    }

    private boolean isServerError(final Object reqError) {
        return (reqError instanceof ServerError)
                || (reqError instanceof AuthFailureError);
    }

    /**
     * Maps the HTTP status to a message: 404 gives ysx_error_404 and 422 gives ysx_error_422. Any
     * other status, such as 403, or no response at all, gives ysx_error_500. The cast holds
     * because errorListener passes its VolleyError.
     */
    private String getErrorMessage(final Object reqError) {
        final VolleyError error = (VolleyError) reqError;
        final NetworkResponse response = error.networkResponse;
        if (response != null) {
            switch (response.statusCode) {
                case 404:
                    return mContext.getString(R.string.ysx_error_404);
                case 422:
                    return mContext.getString(R.string.ysx_error_422);
                default:
                    return mContext.getString(R.string.ysx_error_500);
            }
        }
        return mContext.getString(R.string.ysx_error_500);
    }

    /**
     * 更换头像
     * @param bitmap
     */
    public void uploadAvatar(Bitmap bitmap) {
        try {
            String username = userPrefs.getString("user_name", "");
            Map<String, Bitmap> bitmaps = new HashMap<>();
            // "images" is the multipart part name under which the bitmap is sent.
            bitmaps.put("images", bitmap);
            // The TreeMap iterates its keys in sorted order when the query is built.
            Map<String, String> params = new TreeMap<>();
            params.put("username", username);
            String token = RequestSigner.buildEncryptedQuery(params, RequestSigner.currentTimestamp(), userPrefs.getString("app_key", ""));
            postMultipart(ApiUrls.setAvatarUrl + token, bitmaps, successListener, errorListener);
        } catch (Exception e) {
            // Exceptions are only printed; the callback is not told.
            e.printStackTrace();
        }
    }

    public void setCallback(CodeCallback callback) {
        this.callback = callback;
    }

    public void postMultipart(String url, final Map<String, Bitmap> bitmaps,
                              Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // With a null url or listener, nothing is queued and no callback ever runs.
        if (url != null && listener != null) {
            MultipartStringRequest mr = new MultipartStringRequest(Request.Method.POST, url, listener, errorListener) {

                @Override
                public Map<String, Bitmap> getBitmaps() {
                    return bitmaps;
                }

                @Override
                public Map<String, String> getTextParams() {
                    // There are no text parts; the user name travels only inside the signed query
                    // on the URL.
                    return new TreeMap<>();
                }

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    // user_guid is sent as a header, or an empty string when none is stored.
                    headers.put("HTTPYSXINSTANCE", userPrefs.getString("user_guid", ""));
                    return headers;
                }

            };
            // 10,000 ms timeout with one retry.
            mr.setRetryPolicy(new DefaultRetryPolicy(10000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(mr);
        }
    }
}
