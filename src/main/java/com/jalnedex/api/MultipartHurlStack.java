/*
 * Volley HTTP stack that sends requests implementing MultipartRequest through a newly built Apache
 * HttpClient and passes every other request to HurlStack unchanged. For a multipart request,
 * buildHttpRequest picks the Apache request type from the Volley method. addMultipartBody then
 * fills POST and PUT bodies with PNG-encoded bitmaps and UTF-8 text parts. Finally, executeRequest
 * adds headers and a socket timeout before executing the request.
 */
package com.jalnedex.api;

import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HurlStack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class MultipartHurlStack extends HurlStack {
    private final static String LOG_TAG = "ac";

    /**
     * Multipart requests are performed through Apache HttpClient;
     * all other requests go to {@link com.android.volley.toolbox.HurlStack}.
     */
    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> headers) throws IOException, AuthFailureError {
        if (!(request instanceof MultipartRequest)) {
            return super.performRequest(request, headers);
        }

        return executeRequest(request, headers);
    }

    public HttpResponse executeRequest(Request<?> request, Map<String, String> headers) throws IOException, AuthFailureError {

        HttpUriRequest httpRequest = buildHttpRequest(request, headers);
        // Additional headers go in first and the request's own headers second; setHeader replaces
        // by name, so on a duplicate key the request's value wins.
        addHeaders(httpRequest, headers);
        addHeaders(httpRequest, request.getHeaders());
        HttpParams httpParams = httpRequest.getParams();
        // Comes from the request's retry policy; only the socket read timeout is set, not the
        // connect timeout.
        int timeoutMs = request.getTimeoutMs();
        if (timeoutMs != -1) {
            HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
        }

        // A new client and connection manager are built on every call, with http on port 80, https
        // on 443, HTTP/1.1 and a UTF-8 content charset.
        HttpClient client;
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(httpParams, "UTF-8");

            //注册方案
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            //创建HttpClient
            ThreadSafeClientConnManager ccm = new ThreadSafeClientConnManager(httpParams, registry);
            client = new DefaultHttpClient(ccm, httpParams);
        } catch (Exception e) {
            e.printStackTrace();
            client = new DefaultHttpClient(httpParams);
        }

        return client.execute(httpRequest);
    }

    static HttpUriRequest buildHttpRequest(Request<?> request, Map<String, String> additionalHeaders) throws AuthFailureError {
        // GET and DELETE carry no body. POST and PUT get a Content-Type header only when the
        // request names one. MultipartStringRequest names none, so HttpClient sends the multipart
        // entity's own type, which includes its boundary.
        switch (request.getMethod()) {
            case Request.Method.GET:
                return new HttpGet(request.getUrl());

            case Request.Method.DELETE:
                return new HttpDelete(request.getUrl());

            case Request.Method.POST: {
                HttpPost httpPost = new HttpPost(request.getUrl());

                if (request.getBodyContentType() != null) {
                    httpPost.addHeader("Content-Type", request.getBodyContentType());
                }
                addMultipartBody(httpPost, request);
                return httpPost;
            }

            case Request.Method.PUT: {
                HttpPut httpPut = new HttpPut(request.getUrl());
                if (request.getBodyContentType() != null) {
                    httpPut.addHeader("Content-Type", request.getBodyContentType());
                }
                addMultipartBody(httpPut, request);
                return httpPut;
            }

            // The old combined method becomes a POST with the raw body when getBody returns bytes;
            // with a null body it becomes a plain GET, and no multipart parts are added either
            // way.
            case Request.Method.DEPRECATED_GET_OR_POST: {
                byte[] postBody = request.getBody();
                if (postBody != null) {
                    HttpPost postRequest = new HttpPost(request.getUrl());
                    if (request.getBodyContentType() != null) {
                        postRequest.addHeader("Content-Type", request.getBodyContentType());
                    }
                    HttpEntity entity = new ByteArrayEntity(postBody);
                    postRequest.setEntity(entity);
                    return postRequest;
                } else {
                    return new HttpGet(request.getUrl());
                }
            }

            default:
                // Any other Volley method, such as HEAD or PATCH, fails here.
                throw new IllegalStateException("Unknown request method.");
        }
    }

    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
        for (String key : headers.keySet()) {
            httpRequest.setHeader(key, headers.get(key));
        }
    }

    /**
     * Requests that do not implement MultipartRequest get no entity. Bitmaps go in first, each
     * PNG-encoded under its map key, then the text values as text/plain UTF-8. A text part that
     * throws is printed and skipped while the rest are still added. Empty maps still yield an
     * entity with no parts.
     */
    private static void addMultipartBody(HttpEntityEnclosingRequestBase httpRequest, Request<?> request) {
        if (!(request instanceof MultipartRequest)) {
            return;
        }
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();

        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        MultipartRequest multipartRequest = (MultipartRequest) request;
        Map<String, Bitmap> bitmaps = multipartRequest.getBitmaps();
        for (Map.Entry<String, Bitmap> entry : bitmaps.entrySet()) {
            builder.addBinaryBody(entry.getKey(), bitmapToPng(entry.getValue()));
        }

        ContentType plainContentType = ContentType.create("text/plain", "UTF-8");
        Map<String, String> textParams = multipartRequest.getTextParams();
        for (Map.Entry<String, String> entry : textParams.entrySet()) {
            try {
                builder.addPart(entry.getKey(), new StringBody(entry.getValue(), plainContentType));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        httpRequest.setEntity(builder.build());
    }

    /**
     * PNG is lossless, so Android ignores the quality value of 100; the whole image is encoded in
     * memory and returned as one array.
     */
    public static byte[] bitmapToPng(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }
}
