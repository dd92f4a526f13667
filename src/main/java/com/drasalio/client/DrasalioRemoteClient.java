/*
 * Implements the DrasalioAPI client over HTTP. Most methods build a fastjson request holding the
 * session token, post it through requestServer and check the "stat" field of the JSON reply. On
 * success they map the body into FileInfo, share, tag, message or quota models; otherwise they
 * throw a DrasalioException carrying the server body. Raw responses such as history downloads and
 * resized thumbnails go through postString, block transfers go through ReifsDownloader and
 * DrasalioMaster, and form uploads use a hand-built multipart OkHttp call. Shared state is the
 * token in mToken (replaced by the login methods and read through getToken), the favorites tag
 * cached by getUserTag and getFileTag, and a map of cancellable calls keyed by request tag.
 */
package com.drasalio.client;

import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.drasalio.DrasalioAPI;
import cn.drasalio.android.IProgressListener;
import cn.drasalio.android.codec.binary.Base64;
import cn.drasalio.android.favorites.FileTag;
import cn.drasalio.android.file.FileInfo;
import cn.drasalio.android.filehistory.FileHistoryInfo;
import cn.drasalio.android.filesubscribe.FileSubscribeInfo;
import cn.drasalio.android.log.Log;
import cn.drasalio.android.media.ITranscodeCompleteListener;
import cn.drasalio.android.message.MessageInfo;
import cn.drasalio.android.share.ShareInfo;
import cn.drasalio.android.user.ConfsManager;
import cn.drasalio.android.utils.ContextUtils;
import cn.drasalio.android.utils.NetworkHelpers;
import cn.drasalio.reifs.ReifsDownloader;
import cn.drasalio.reifs.master.DrasalioMaster;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.drasalio.client.exception.DrasalioException;
import com.drasalio.client.model.FullTextSearchInfo;
import com.drasalio.client.model.QuotaInfo;
import com.drasalio.client.model.UpGradeInfo;
import com.drasalio.trans.DrasalioDef;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.CountingRequestBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import lombok.SneakyThrows;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * drasalio api implemented
 */
public class DrasalioRemoteClient extends ApiUris implements DrasalioAPI {

    /**
     * Tag passed to every Log call in this class, taken from the simple class name.
     */
    private String LOG_TAG = DrasalioRemoteClient.class.getSimpleName();

    /**
     * In-flight OkHttp calls keyed by their request tag, so that cancelCall can find and cancel a
     * call from the tag alone. uploadByPath stores its call here under the transfer listener, and
     * removeCall drops the entry once execute returns. A second call registered under an equal tag
     * replaces the first entry in the map.
     */
    private Map<Object, okhttp3.Call> cancelCallMap = new HashMap<>();

    /**
     * Headers attached to each JSON post and to the plain GET requests in this class. They are
     * filled once in the static block below. postCall and requestServer copy the map before adding
     * per-request headers, so those extras only ever land in the copy.
     */
    public static final Map<String, String> COMMON_HEADERS = new HashMap<>();

    /**
     * Content type for every JSON request body built by postCall and requestServer.
     */
    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");
    public static final MediaType STREAM_MEDIA_TYPE = MediaType.parse("application/octet-stream");

    /**
     * Sentinel values passed to IProgressListener.processing in place of a byte count. START is
     * sent before any bytes are written, COMPLETE after the read loop reaches end of stream, and
     * END after writeInputStream finishes or fails.
     */
    private static final int PROGRESS_START = 0;
    private static final int PROGRESS_END = -1;
    private static final int PROGRESS_COMPLETE = -2;

    /**
     * Size of the chunk that bufferedWriting reads and writes per loop pass. The history download
     * loop uses DrasalioDef.BUFFER_SIZE instead.
     */
    public static final int BUFFER_SIZE = 4096;

    /**
     * Session token sent as the "token" field by most requests. It is set by the constructor and
     * overwritten on success by login, smsLogin and checkPhoneCode, so later calls on the same
     * instance use the newest value.
     */
    private String mToken;
    /**
     * Cached tag whose name is exactly "favorites". It is set as a side effect of getUserTag or
     * getFileTag. While it is null, getTagFavoritesFiles, isFileInTagFavorites and
     * removeFromTagFavorites call getUserTag first and throw if the tag is still missing.
     */
    private FileTag FavoritesTag = null;

    static {
        // Runs once when the class loads, so the version name and device id are read from
        // ContextUtils at that moment and never refreshed. The device id MD5 is lowercased before
        // being sent as "did". "osv" carries the numeric SDK level as text, for example "30" on
        // API level 30.
        COMMON_HEADERS.put("v", "2");
        COMMON_HEADERS.put("X-Device", "Android");
        COMMON_HEADERS.put("X-Client-Agent", "name=android;version=" + ContextUtils.getAppVersionName());

        COMMON_HEADERS.put("ct", "Android");
        COMMON_HEADERS.put("cv", ContextUtils.getAppVersionName());
        COMMON_HEADERS.put("did", ContextUtils.getDeviceIdMD5().toLowerCase());
        COMMON_HEADERS.put("ost", "Android");
        COMMON_HEADERS.put("osv", String.valueOf(Build.VERSION.SDK_INT));
    }

    /**
     * The token is stored as given. Requests read it back through getToken, so a null or expired
     * token is only discovered when the server answers.
     */
    public DrasalioRemoteClient(String token) {
        this.mToken = token;
    }

    /**
     * Query parameter name used by getUrlTokenParameter, which yields pairs of the form lp=<base64
     * of the token>.
     */
    private static final String TOKEN_KEY = "lp";

    /**
     * Uploads a local file in three steps: check the quota, ask DrasalioMaster for an upload slot,
     * then send the data with the listener reporting progress. Each step can end the upload early
     * with a result code. Only DrasalioExceptions are propagated, which lets uploadSSS retry on
     * timeouts.
     */
    private DrasalioDef.DrasalioAPIResult _uploadSSS(long destGid, long parent, File src, String relativePath,
            DrasalioDef.TransDataListener listener)
            throws DrasalioException {
        // The quota is checked before contacting the upload master. If the free space is smaller
        // than the file length, SpaceOver is returned and no upload request is ever made.
        boolean quotaEnough = isQuotaEnough(destGid, src.length());
        if (!quotaEnough) {
            return DrasalioDef.DrasalioAPIResult.SpaceOver;
        } else {
            DrasalioMaster.RequestUploadResultPack pack = DrasalioMaster.requestUpload(getToken(),
                    destGid,
                    parent,
                    src,
                    relativePath);
            // A null pack means the master did not grant the upload, which is reported as Error
            // rather than thrown.
            if (pack == null) {
                return DrasalioDef.DrasalioAPIResult.Error;
            } else {
                DrasalioMaster.UploadResultPack uploadResultPack = DrasalioMaster.uploadData(src, pack.requestInfo,
                        listener);
                // The data upload's own result is returned when present. A missing result is
                // reported as a generic Error.
                if (uploadResultPack.result == null) {
                    return DrasalioDef.DrasalioAPIResult.Error;
                } else {
                    return uploadResultPack.result;
                }
            }
        }
    }

    /**
     * Copies the input stream to the output stream until read returns -1, reporting the running
     * byte total after each chunk. For example, a 10000-byte stream read in full 4096-byte chunks
     * reports 4096, 8192 and then 10000. Neither stream is closed here; writeInputStream closes
     * both.
     */
    private void bufferedWriting(OutputStream outputStream, InputStream inputStream, long size,
            IProgressListener listener) throws RemoteException, DrasalioException {
        int len;
        int progress = 0;
        byte[] buf = new byte[BUFFER_SIZE];

        try {
            while ((len = inputStream.read(buf)) != -1) {
                outputStream.write(buf, 0, len);
                progress += len;
                if (listener != null) {
                    listener.processing(progress, size);
                }
            }
            // COMPLETE is sent only when the loop ends normally. An IOException skips it and
            // surfaces as IO_ERROR_CODE.
            if (listener != null) {
                listener.processing(PROGRESS_COMPLETE, size);
            }
        } catch (IOException e) {
            throw new DrasalioException(DrasalioException.IO_ERROR_CODE, "read write IO error", e);
        }
    }

    /**
     * Static, so it needs no instance or stored token. It returns one of three values: the same
     * token while more than the threshold remains, a newly forked token when less remains, or null
     * as described below.
     */
    public static String checkLoginAndRefreshTokenSync(String currentToken) {
        JSONObject requestData = new JSONObject();
        requestData.put("token", currentToken);
        try {
            ApiResponse response = requestServer(URI_AUTH_LOGIN_CHECK, requestData, null);
            // "rest" is read only after the status is checked, so a non-OK reply falls through to
            // return null.
            if (OK.equalsIgnoreCase(response.getStatus())) {
                long rest = response.body.getLong("rest");
                // For example, rest 3600000 is below 86400000, so a fork request is made with the
                // same request object. rest 86400000 or more skips the fork and returns the
                // current token.
                if (rest < 86400000L) {
                    // do refresh
                    response = requestServer(URI_AUTH_FORK_TOKEN, requestData, null);
                    // If the fork reply is not OK, the old token is returned unchanged rather than
                    // null. The caller cannot tell a failed refresh from a token that needed none.
                    return OK.equalsIgnoreCase(response.getStatus()) ? response.body.getString("token")
                            : currentToken;
                }
                return currentToken;
            }
        } catch (Exception e) {
            // Only DrasalioException is swallowed and turned into a null return; any other exception
            // is rethrown to the caller.
            if (!(e instanceof DrasalioException)) {
                throw e;
            }
            e.printStackTrace();
        }
        // Null means the check reported a non-OK status or failed with a DrasalioException; callers
        // must tell this apart from a valid token.
        return null;
    }

    /**
     * Clears the low 32 bits of fileId and compares the result with parent. For example, fileId
     * 0x0000000500000007 gives 0x0000000500000000. A parent with that value is reported as 0, and
     * any other parent is kept. Every FileInfo-returning method that calls this applies the same
     * rule.
     */
    private long getFileParent(long fileId, long parent) {
        long currentGroupId = fileId >> 32 << 32;
        if (currentGroupId == parent) {
            return 0;
        } else {
            return parent;
        }
    }

    /**
     * Reads the group quota: id comes from "gid", total from "limited" and used from "used". The
     * status is compared case-sensitively with OK, and any other status throws with the server
     * body.
     */
    private QuotaInfo getGroupQuota(long groupId) throws DrasalioException {
        com.drasalio.client.model.QuotaInfo quotaInfo = new com.drasalio.client.model.QuotaInfo();
        JSONObject requestData = new JSONObject();
        requestData.put("token", getToken());
        requestData.put("gid", groupId);
        ApiResponse response = requestServer(URI_QUOTA_GROUP, requestData, null);
        if (OK.equals(response.getStatus())) {

            JSONObject quotaData = response.body.getJSONObject("quota");
            quotaInfo.id = quotaData.getLong("gid");
            quotaInfo.total = quotaData.getLong("limited");
            quotaInfo.used = quotaData.getLong("used");
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
        return quotaInfo;
    }

    /**
     * get query value
     */
    private String getQueryValue(String uri, String param) {
        // Takes the text after the first '?' and splits it on '&'. It returns the value of the
        // first pair whose text contains param, or an empty string if no pair does. For example,
        // "v?a=1&access_token=xyz" with "access_token" gives "xyz". With no '?' in uri, indexOf
        // returns -1 and the whole string is treated as the query.
        String value = "";
        String query = "";
        int i = uri.indexOf("?");
        query = uri.substring(i + 1, uri.length());
        String[] queries = query.split("&");
        for (String pair : queries) {
            if (pair.contains(param)) {
                value = pair.split("=")[1];
                break;
            }
        }
        return value;
    }

    /**
     * Base64-encodes the token's bytes in the platform default charset and formats them as a
     * TOKEN_KEY pair. For example, token "abc" becomes "lp=YWJj". The locale argument does not
     * change %s output for plain strings.
     */
    public static String getUrlTokenParameter(String token) {
        String encodeUid = Base64.encodeBase64String(token.getBytes());
        String parameter = String.format(Locale.CHINA, "%s=%s", TOKEN_KEY, encodeUid);
        return parameter;
    }

    /**
     * Builds a UserInfo2 from the "user" object of the reply (uid, nickName, name and email). The
     * quota fields are filled later by upgradeUserInfo.
     */
    private com.drasalio.client.model.UserInfo2 getUserInfo() throws DrasalioException {
        JSONObject requestData = new JSONObject();
        requestData.put("token", getToken());

        ApiResponse response = requestServer(URI_USER_INFO, requestData, null);
        if (OK.equals(response.getStatus())) {
            JSONObject userData = response.body.getJSONObject("user");
            com.drasalio.client.model.UserInfo2 userInfo = new com.drasalio.client.model.UserInfo2();
            userInfo.uid = userData.getLong("uid");
            userInfo.nickName = userData.getString("nickName");
            userInfo.name = userData.getString("name");
            userInfo.email = userData.getString("email");
            return userInfo;
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * Same field layout as getGroupQuota, except the id is read from "fsid". This is the quota
     * isQuotaEnough uses when gid is 0.
     */
    private QuotaInfo getUserQuota() throws DrasalioException {
        JSONObject requestData = new JSONObject();
        requestData.put("token", getToken());
        ApiResponse response = requestServer(URI_QUOTA_USER, requestData, null);
        if (OK.equals(response.getStatus())) {
            JSONObject quotaData = response.body.getJSONObject("quota");
            com.drasalio.client.model.QuotaInfo quotaInfo = new com.drasalio.client.model.QuotaInfo();
            quotaInfo.id = quotaData.getLong("fsid");
            quotaInfo.total = quotaData.getLong("limited");
            quotaInfo.used = quotaData.getLong("used");
            return quotaInfo;
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * Returns a built but unexecuted request, so callers can execute or enqueue it themselves. No
     * timeouts are set here, so the OkHttpUtils client defaults apply, unlike the five-minute
     * overrides in requestServer.
     */
    public static com.zhy.http.okhttp.request.RequestCall postCall(String url, JSONObject jsonObject,
            Map<String, String> headers) {

        // per-request headers must not leak into the shared header map
        Map<String, String> requestHeaders = new HashMap<>(COMMON_HEADERS);
        if (headers != null)
            requestHeaders.putAll(headers);
        return OkHttpUtils.postString()
                .url(url)
                .content(jsonObject.toJSONString())
                .mediaType(JSON_MEDIA_TYPE)
                .headers(requestHeaders)
                .build();
    }

    /**
     * Returns the raw okhttp Response instead of parsing JSON, for callers that stream the body or
     * branch on HTTP status codes. Closing the response body is left to those callers. Timeouts
     * become NET_ERROR_CODE, which is the code uploadSSS retries; other IO failures become
     * IO_ERROR_CODE with the cause attached.
     */
    private static Response postString(String url, JSONObject jsonObject,
            Map<String, String> headers) throws DrasalioException {
        // The network check runs before any request is built, so an offline device fails fast with
        // NET_UNAVAILABLE_ERROR_CODE.
        if (!NetworkHelpers.isNetworkAvailable(ContextUtils.getContext(),
                true, true)) {
            throw new DrasalioException(DrasalioException.NET_UNAVAILABLE_ERROR_CODE, "网络连接失败，请检查网络");
        }

        try {
            return postCall(url, jsonObject, headers).execute();
        } catch (IOException e) {
            e.printStackTrace();
            if (e instanceof SocketTimeoutException) {
                throw new DrasalioException(DrasalioException.NET_ERROR_CODE,
                        "connect timeout");
            } else {
                throw new DrasalioException(DrasalioException.IO_ERROR_CODE, " IOException ", e);
            }
        }
    }

    /**
     * Convenience overload for requests that need no extra headers beyond COMMON_HEADERS.
     */
    private static ApiResponse requestServer(String url, JSONObject jsonObject) {
        return requestServer(url, jsonObject, null);
    }

    /**
     * SneakyThrows lets DrasalioException leave this method without being declared; callers that need
     * it must catch Exception.
     */
    @SneakyThrows
    public static ApiResponse requestServer(String url, JSONObject jsonObject,
            Map<String, String> headers) {
        // The same fast offline check as postString. The exception still leaves this method
        // because SneakyThrows suppresses the checked-exception declaration.
        if (!NetworkHelpers.isNetworkAvailable(ContextUtils.getContext(),
                true, true)) {
            throw new DrasalioException(DrasalioException.NET_UNAVAILABLE_ERROR_CODE, "网络连接失败，请检查网络");
        }
        ApiResponse response = new ApiResponse();

        // per-request headers must not leak into the shared header map
        Map<String, String> requestHeaders = new HashMap<>(COMMON_HEADERS);
        if (headers != null)
            requestHeaders.putAll(headers);
        try {
            // Connect, write and read timeouts are each 300000 ms (five minutes) for this call
            // only, overriding the client defaults. The whole body is read into a string before
            // parsing.
            String responseStr = OkHttpUtils.postString()
                    .url(url)
                    .content(jsonObject.toJSONString())
                    .mediaType(JSON_MEDIA_TYPE)
                    .headers(requestHeaders)
                    .build()
                    .connTimeOut(300000)
                    .writeTimeOut(300000)
                    .readTimeOut(300000)
                    .execute().body().string();

            // The status is taken from the reply's "stat" field. If the body parses to null, the
            // returned ApiResponse has neither body nor status set here, and callers that read
            // response.body will see that.
            if (responseStr != null) {
                JSONObject responseData = JSON.parseObject(responseStr);
                if (responseData != null) {
                    response.body = responseData;
                    response.setStatus(responseData.getString("stat"));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (e instanceof SocketTimeoutException) {
                throw new DrasalioException(DrasalioException.NET_ERROR_CODE,
                        "connect timeout");
            } else {
                throw new DrasalioException(DrasalioException.IO_ERROR_CODE, " IOException ", e);
            }
        } catch (JSONException e) {
            throw new DrasalioException(DrasalioException.IO_ERROR_CODE, " IOException ", e);
        }
        return response;
    }

    /**
     * write inputstream to the save path
     */
    private void writeInputStream(InputStream inputStream, int size, String savePath, IProgressListener listener)
            throws RemoteException, DrasalioException {
        // Writes a response stream to savePath. Progress is reported in this order: START, then
        // running byte totals, then COMPLETE, then END. On failure, END is still sent. size is an
        // int taken from contentLength by the callers.
        if (listener != null) {
            listener.processing(PROGRESS_START, size);
        }

        OutputStream outputStream = null;

        File saveFile = null;
        try {

            saveFile = new File(savePath);
            // FileOutputStream truncates an existing file, so an earlier partial copy is
            // overwritten from byte 0. Otherwise the file is created first. createNewFile fails
            // with an IOException when the parent directory is missing, which lands in the catch
            // below.
            if (saveFile.exists() && saveFile.isFile()) {
                outputStream = new FileOutputStream(saveFile);
            } else {
                saveFile.createNewFile();
                outputStream = new FileOutputStream(saveFile);
            }

            bufferedWriting(outputStream, inputStream, size, listener);
            if (listener != null) {
                listener.processing(PROGRESS_END, size);
            }
        } catch (Exception e) {
            // Any failure, including a RemoteException thrown by the listener, deletes the partial
            // file so no truncated copy remains. The listener then receives END and the error is
            // rethrown as IO_ERROR_CODE.
            if (saveFile != null) {
                saveFile.delete();
            }
            e.printStackTrace();
            if (listener != null) {
                listener.processing(PROGRESS_END, size);
            }
            throw new DrasalioException(DrasalioException.IO_ERROR_CODE, "File swap outputStream ioexception", e);
        } finally {
            // This method closes the caller's input stream as well as its own output stream, so
            // callers must not reuse the stream afterwards. Close errors are only printed.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * add call
     **/
    public void addCall(okhttp3.Call call) {
        // Registers an externally created call under its request tag so that cancelCall(tag) can
        // later reach it. A call whose request has no tag is stored under the null key.
        cancelCallMap.put(call.request().tag(), call);
    }

    /**
     * Returns true on success. Every non-OK status throws, so false is never returned.
     */
    @Override
    public boolean addFileTag(long fid, String tag) throws DrasalioException {
        JSONObject requestData = new JSONObject();
        requestData.put("token", getToken());
        requestData.put("fid", fid);
        requestData.put("tag", tag);
        ApiResponse response = requestServer(URI_TAG_ADDFILETAG, requestData);
        if (!response.isOk()) {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
        return true;
    }

    /**
     * add to favorites.
     */
    @Override
    public boolean addToFavorites(long fid) throws DrasalioException {
        // A file that is already collected counts as success, so repeated calls for the same fid
        // return true instead of failing.
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("fid", fid);

        ApiResponse response = requestServer(URI_ADD_TO_FAVORITES, param, null);
        // success
        if (response.getStatus().equalsIgnoreCase("OK")) {
            return true;
        }
        // exist
        else if (response.getStatus().equalsIgnoreCase("ERR_FILE_IS_ALREADY_COLLECT")) {
            return true;
        }
        // other error
        else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * Sends all fids in one request. An existing tag counts as success. A DrasalioException that
     * reports the API as not found turns into false, so callers can detect a server without this
     * endpoint. Any other error is thrown undeclared through SneakyThrows.
     */
    @SneakyThrows
    @Override
    public boolean addToTagFavorites(long[] fid) {

        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("fids", fid);

        ApiResponse response = requestServer(URI_TAG_ADD_TO_FAVORITES, param, null);
        // The body is logged before the status is checked, so it also appears in the log on
        // failure.
        Log.i(LOG_TAG, "ret=" + response.body.toString());
        // success
        if (response.getStatus().equalsIgnoreCase("OK")) {
            return true;
        }
        // exist
        else if (response.getStatus().equalsIgnoreCase("ERR_TAG_ALREADY_EXIST")) {
            return true;
        }
        // other error
        else {
            DrasalioException e = new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
            if (e.isApiNotFoundException()) {
                return false;
            }
            throw e;
        }
    }

    /**
     * Returns the server reply as is, with no status check. The caller must inspect getStatus and
     * the body itself.
     */
    @Override
    public ApiResponse avvod(long fid, long gid) {
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("fid", fid);
        param.put("gid", gid);
        ApiResponse response = requestServer(URI_AVVOD, param);
        return response;
    }

    /**
     * Sends no token; the user is identified by uid. Any exception from requestServer, including
     * network and timeout errors, is replaced by code 1 with an empty message, so the original
     * cause does not reach the caller.
     */
    @Override
    public ApiResponse bindPhone(String uid, String phone, String code) throws DrasalioException {

        JSONObject param = new JSONObject();
        param.put("uid", uid);
        param.put("phone", phone);
        param.put("code", code);

        ApiResponse response;
        try {
            response = requestServer(URI_BIND_PHONE, param, null);
        } catch (Exception e) {
            throw new DrasalioException(1, "");
        }

        if (response.isOk()) {
            return response;
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * Removing before cancelling keeps the map from holding dead calls. An unknown tag is a no-op.
     * uploadByPath reaches this from its progress listener when the transfer listener asks to
     * stop.
     */
    public void cancelCall(Object tag) {
        okhttp3.Call call = cancelCallMap.remove(tag);
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * cancel from favorites.
     */
    @Override
    public boolean cancelFromFavorites(long fid) throws DrasalioException {
        // Succeeds only on an OK status. Unlike addToFavorites, no other status is treated as
        // success.
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("fid", fid);

        ApiResponse response = requestServer(URI_CANCEL_FROM_FAVORITES, param, null);
        Log.i(LOG_TAG, "ret=" + response.body.toString());
        // success
        if (response.getStatus().equalsIgnoreCase("OK")) {
            return true;
        }
        // other error
        else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * cancelSubscribe
     */
    @Override
    public void cancelSubscribe(long fid, int auth) throws DrasalioException {
        // The auth argument is sent under the key "action". Success returns nothing, and any
        // non-OK status throws with the server body.
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("fid", fid);
        param.put("action", auth);

        ApiResponse response = requestServer(URI_FILE_SUBSCRIBE_CANCEL_SUBSCRIBE, param, null);
        Log.i(LOG_TAG, "ret" + response.body.toJSONString());

        if (!response.getStatus().equalsIgnoreCase("OK")) {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * check login status and token
     */
    @Override
    public JSONObject checkLogin() throws DrasalioException {
        // Returns the whole reply body on OK. Any other status, whatever its value, is reported as
        // AUTHORIZATION_EXPIRED_CODE with the status string as the message.
        JSONObject paras = new JSONObject();
        paras.put("token", getToken());
        ApiResponse response = requestServer(URI_AUTH_LOGIN_CHECK, paras, null);
        if (OK.equalsIgnoreCase(response.getStatus())) {
            return response.body;
        } else {
            throw new DrasalioException(DrasalioException.AUTHORIZATION_EXPIRED_CODE, response.getStatus());
        }
    }

    /**
     * The phone number is sent under the key "uid". Request failures are replaced by code 1 with
     * an empty message, as in bindPhone.
     */
    @Override
    public ApiResponse checkPhoneCode(String phone, String code) throws DrasalioException {

        JSONObject param = new JSONObject();
        param.put("uid", phone);
        param.put("code", code);

        ApiResponse response;
        try {
            response = requestServer(URI_CHECK_PHONE_CODE, param, null);
        } catch (Exception e) {
            throw new DrasalioException(1, "");
        }

        if (response.isOk()) {
            // The token from the reply replaces mToken before the response is returned, so this
            // instance is logged in from here on.
            this.mToken = response.body.getString("token");
            return response;
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * The request names both source and destination. The returned FileInfo is stamped with
     * destGid, since the copy lives there, and its parent is passed through getFileParent.
     */
    @Override
    public FileInfo copy(long srcGid, long srcFid, long destGid, long destParent, String newName,
            boolean overWrite)
            throws DrasalioException {

        // 请求参数
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("srcGid", srcGid);
        param.put("srcFid", srcFid);
        param.put("destGid", destGid);
        param.put("destParent", destParent);
        param.put("newName", newName);
        param.put("overWrite", overWrite);
        ApiResponse response = requestServer(URI_FILE_COPY, param, null);
        if (OK.equals(response.getStatus())) {
            // 返回数据
            JSONObject fileInfo = response.body.getJSONObject("fileInfo");
            FileInfo copyFileInfo = FileInfoParser.parseFileInfo(fileInfo);
            copyFileInfo.gid = destGid;
            copyFileInfo.parent = getFileParent(copyFileInfo.fid, copyFileInfo.parent);
            return copyFileInfo;

        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * The new directory's FileInfo comes from the reply's "fileInfo" object. It is stamped with
     * the gid that was passed in, and its parent is normalized by getFileParent.
     */
    @Override
    public FileInfo createDir(long gid, long parent, String name) throws DrasalioException {

        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("gid", gid);
        param.put("parent", parent);
        param.put("name", name);
        ApiResponse response = requestServer(URI_FILE_CREATE_DIR, param, null);
        if (OK.equals(response.getStatus())) {
            JSONObject fileInfo = response.body.getJSONObject("fileInfo");
            FileInfo createDir = FileInfoParser.parseFileInfo(fileInfo);
            createDir.gid = gid;
            createDir.parent = getFileParent(createDir.fid, createDir.parent);
            return createDir;

        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * The FileInfo is parsed from the whole reply body rather than a nested "fileInfo" object. Its
     * gid and parent are left as parsed, with no getFileParent adjustment.
     */
    @Override
    public FileInfo createFile(long gid, long parent, String name, boolean overWrite)
            throws DrasalioException {

        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("gid", gid);
        param.put("parent", parent);
        param.put("name", name);
        param.put("overWrite", overWrite);

        ApiResponse response = requestServer(URI_FILE_CREATE_FILE, param, null);
        Log.i(LOG_TAG, "ret=" + response.body.toString());
        // success
        if (response.getStatus().equalsIgnoreCase("OK")) {
            return FileInfoParser.parseFileInfo(response.body);
        }
        // other error
        else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * create share
     */
    @Override
    public ShareInfo createShare(long mGid, long[] fids, String shareName, Map<String, Object> auth)
            throws DrasalioException {
        // fids must hold at least one element. The returned ShareInfo reads fids[0] after the
        // request, so an empty array fails only once the server has already answered.
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("gid", mGid);
        param.put("sharename", shareName);
        param.put("auth", auth);

        // A single file goes as the scalar "fid" and several go as the array "fids". For example,
        // {7} sends fid=7, while {7,8} sends fids=[7,8].
        if (fids.length == 1) {
            param.put("fid", fids[0]);
        } else {
            param.put("fids", fids);
        }
        // the token is kept out of the log
        JSONObject logParam = param.clone();
        logParam.remove("token");
        Log.i(LOG_TAG, JSON.toJSONString(logParam));
        ApiResponse response = requestServer(URI_S_CREATE_SHARE, param, null);
        if (OK.equals(response.getStatus())) {

            ShareInfo shareInfo = new ShareInfo();
            shareInfo.mGid = mGid;
            // For a multi-file share, the ShareInfo records only the first fid. The url, shareId
            // and password all come from the reply.
            shareInfo.mFid = fids[0];
            shareInfo.mShareUrl = response.body.getString("url");
            shareInfo.mShareId = response.body.getString("shareId");
            shareInfo.mSharePass = response.body.getString("password");

            return shareInfo;
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * All fids are deleted in one request. isPermanent is passed to the server as "permanent".
     */
    @Override
    public void delete(long gid, long[] fids, boolean isPermanent) throws DrasalioException {
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("gid", gid);
        param.put("fids", fids);
        param.put("permanent", isPermanent);

        ApiResponse response = requestServer(URI_FILE_DELETE, param, null);
        if (!OK.equals(response.getStatus())) {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION,
                    response.body);
        }
    }

    /**
     * delete share
     */
    @Override
    public void deleteShare(String shareId) throws DrasalioException {
        // Returns nothing on success. Any status other than an exact OK throws with the server
        // body.
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("shareId", shareId);

        ApiResponse response = requestServer(URI_S_DELETE_SHARE, param, null);
        if (!OK.equals(response.getStatus())) {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * Deletes all given tag ids in one request. It returns true or throws, never false.
     */
    @Override
    public boolean deleteUserTag(long[] tids) throws DrasalioException {
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("tids", tids);

        ApiResponse response = requestServer(URI_TAG_DELETEUSERTAG, param);
        if (!response.isOk()) {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
        return true;
    }

    /**
     * Resolves the remote path to a FileInfo, then delegates to downloadSSS, which fetches the
     * file info again by fid to learn the size.
     */
    @Override
    public DrasalioDef.DrasalioAPIResult downloadByPath(File localfile, long gid, String remotefile,
            boolean isRange,
            DrasalioDef.TransDataListener listener) throws DrasalioException {
        FileInfo fileInfo = getFileInfoByPath(gid, remotefile);
        return downloadSSS(localfile, gid, fileInfo.fid, fileInfo.parent, isRange, listener);
    }

    @Override
    public DrasalioDef.DrasalioAPIResult downloadFileHistory(File localFile, long gid, long fid, long mtime,
            boolean isRange, DrasalioDef.TransDataListener listener)
            throws DrasalioException {
        // Downloads one historical version, identified by fid and mtime, into localFile. Resuming
        // works through an HTTP Range header based on the local file's current length.
        // Cancellation or an IOException while streaming is returned as a result code, while an
        // error reply from the server is thrown. listener must not be null.
        DrasalioDef.DrasalioAPIResult code = DrasalioDef.DrasalioAPIResult.OK;

        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("fid", fid);
        if (gid > 0) {
            param.put("gid", gid);
        }
        param.put("mtime", mtime);

        // Without isRange, any existing local file is deleted first, so its length reads as 0 and
        // the request asks for the whole file.
        if (!isRange && localFile.exists()) {
            localFile.delete();
        }
        InputStream inputStream = null;
        RandomAccessFile rangeFile = null;
        long size = 0;
        long readSize = localFile.length();

        Map<String, String> headMap = new HashMap<>();
        // The Range header starts at the bytes already on disk. For example, a 1000-byte local
        // file sends "bytes=1000-", and after the deletion above it sends "bytes=0-".
        headMap.put("Range", "bytes=" + readSize + "-");
        Response response = null;
        response = postString(URI_HISTORY_DOWNLOAD, param, headMap);

        // 200 (full body) and 206 (partial content) are both written starting at readSize.
        if (response.code() == 200 || response.code() == 206) {
            try {

                // The total size reported to the listener is the remaining length plus the bytes
                // already present. For example, 500 remaining plus 1000 local gives 1500.
                size = response.body().contentLength() + readSize;
                //根据返回的code，构造inputstream
                inputStream = response.body().byteStream();

                rangeFile = new RandomAccessFile(localFile, "rw");
                rangeFile.seek(readSize);
                int len = -1;
                byte[] buf = new byte[DrasalioDef.BUFFER_SIZE];
                // Each chunk is written at readSize, then the position advances. When the listener
                // returns false, the loop stops and Cancel is returned with the partial file left
                // in place.
                while ((len = inputStream.read(buf)) > 0) {
                    rangeFile.write(buf, 0, len);
                    readSize += len;
                    rangeFile.seek(readSize);
                    if (!listener.onTransData(readSize, size)) {
                        code = DrasalioDef.DrasalioAPIResult.Cancel;
                        break;
                    }
                }
            } catch (IOException e) {
                Log.e(LOG_TAG, "meet exception when download history ", e);
                code = DrasalioDef.DrasalioAPIResult.Exception;
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "meet exception when download history ", e);
                        e.printStackTrace();
                    }
                }

                if (rangeFile != null) {
                    try {
                        rangeFile.close();
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "meet exception when download history ", e);
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Any other HTTP status means the server sent a JSON error body. It is parsed and
            // thrown as a logical exception carrying that body.
            String responseStr;
            try {
                responseStr = response.body().string();
            } catch (IOException e) {
                e.printStackTrace();
                throw new DrasalioException(1, " IOException ", e);
            }
            JSONObject jsonObject = JSON.parseObject(responseStr);
            ApiResponse responseTmp = new ApiResponse();
            responseTmp.body = jsonObject;
            responseTmp.setStatus(jsonObject.getString("stat"));
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, responseTmp.body);
        }

        return code;
    }

    /**
     * Looks up the file size first, then lets ReifsDownloader fetch either the whole file or just
     * the missing tail. For example, with isRange, a 300-byte local file and a 1000-byte remote
     * file, pos is 300 and len is 700. Without isRange, pos is 0 and len is 1000.
     */
    @Override
    public DrasalioDef.DrasalioAPIResult downloadSSS(File localFile, long gid, long fid, long parent, boolean isRange,
            DrasalioDef.TransDataListener listener)
            throws DrasalioException {
        FileInfo fileInfo = getFileInfoByFid(gid, fid);
        DrasalioDef.DrasalioAPIResult result = (new ReifsDownloader.Builder(getToken()))
                .setAppend(isRange)
                .setFid(fid)
                .setGid(gid)
                .setFile(localFile)
                .setListener(listener)
                .setParent(parent)
                .setPos(isRange ? localFile.length() : 0)
                .setLen(isRange ? fileInfo.size - localFile.length() : fileInfo.size)
                .execute();

        return result;
    }

    /**
     * filter files by type
     */
    @Override
    public ArrayList<FileInfo> filter(String spaceType, int pageIndex, int pageSize, String type)
            throws DrasalioException {
        // Lists one page of files of a given type. The result comes back empty when the page
        // starts past the server's total.
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("type", type);
        param.put("spaceType", spaceType);
        param.put("pageIndex", pageIndex);
        param.put("pageSize", pageSize);

        ApiResponse response = requestServer(URL_FILE_FILTER, param, null);
        if (!OK.equalsIgnoreCase(response.getStatus())) {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }

        ArrayList<FileInfo> result = new ArrayList<>();

        // For example, total 40 with pageIndex 3 and pageSize 20 gives 40 <= 40, so an empty list
        // is returned without reading "rows". Without a "total" key this check is skipped.
        if (response.body.containsKey("total")) {
            int fileTotal = response.body.getInteger("total");
            Log.i(LOG_TAG, "total=" + fileTotal);
            if (fileTotal <= (pageIndex - 1) * pageSize) {
                return result;
            }
        }

        JSONArray files = response.body.getJSONArray("rows");

        // Each row's parent is normalized by getFileParent. gid is left as parsed from the row.
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                JSONObject fileInfo = (JSONObject) files.get(i);
                Log.i(LOG_TAG, "JSONObject=" + fileInfo.toJSONString());
                FileInfo filterFileInfo = FileInfoParser.parseFileInfo(fileInfo);
                filterFileInfo.parent = getFileParent(filterFileInfo.fid, filterFileInfo.parent);
                result.add(filterFileInfo);
            }
        }
        return result;
    }

    /**
     * full text search
     */
    @Override
    public ArrayList<FullTextSearchInfo> fullTextSearch(String source, String keyword, int page, int rows,
            long currentDirFid,
            boolean searchChild, String mstime, String metime, String suffix, String match)
            throws DrasalioException {
        // Runs a full-text search. Optional filters are added only when set: a time range, a
        // suffix, and a directory scope.
        ArrayList<FullTextSearchInfo> result = new ArrayList<>();
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("type", source);
        param.put("keyword", keyword);
        param.put("page", page);
        param.put("rows", rows);
        param.put("match", match);

        // The string "0" means no time filter, in which case neither bound is sent. mstime must
        // not be null, since equalsIgnoreCase is called on it.
        if (!mstime.equalsIgnoreCase("0")) {
            param.put("mtimeStart", mstime);
            param.put("mtimeEnd", metime);
        }

        if (!TextUtils.isEmpty(suffix)) {
            param.put("suffix", suffix);
        }

        // A directory id of 0 searches the whole source, and searchChild is then not sent either.
        if (currentDirFid != 0) {
            param.put("currentDirFid", currentDirFid);
            param.put("searchChild", searchChild);
        }

        ApiResponse response = requestServer(URI_FILE_FULLTEXTSEARCH, param, null);
        if (!OK.equalsIgnoreCase(response.getStatus())) {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }

        // "total" must be present, because getInteger's result is unboxed into an int. A total of
        // 0 returns an empty list without reading "docs".
        int fullTextSearchTotal = response.body.getInteger("total");
        Log.i(LOG_TAG, "FullTextSearchTotal=" + fullTextSearchTotal);
        if (fullTextSearchTotal == 0) {
            return result;
        }
        JSONArray files = response.body.getJSONArray("docs");

        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                // The doc's gid, gname, path, title and content are passed, in that order, to
                // setRank, setSnippet, setContent, setHighlight and setPath. The nested FileInfo
                // then takes gName from getSnippet, which holds the doc's "gname".
                FullTextSearchInfo searchInfo = new FullTextSearchInfo();
                JSONObject searchObject = (JSONObject) files.get(i);
                searchInfo.setRank(searchObject.getLong("gid"));
                searchInfo.setSnippet(searchObject.getString("gname"));
                searchInfo.setContent(searchObject.getString("path"));
                searchInfo.setHighlight(searchObject.getString("title"));
                searchInfo.setPath(searchObject.getString("content"));
                FileInfo fileInfo = FileInfoParser.parseFileInfo(searchObject.getJSONObject("fileInfo"));
                fileInfo.gName = searchInfo.getSnippet();
                searchInfo.setFileInfo(fileInfo);
                result.add(searchInfo);
            }
        }
        return result;
    }

    /**
     * get all files
     */
    @Override
    public ArrayList<FileInfo> getAllFilesList(long gid, long parent, int pageIndex, int pageSize)
            throws DrasalioException {
        // The parent id is sent as "fid". Each returned FileInfo is stamped with the gid and
        // parent that were passed in, without getFileParent normalization.
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("gid", gid);
        param.put("fid", parent);

        ApiResponse response = requestServer(URI_FILE_LIST, param, null);
        if (!OK.equalsIgnoreCase(response.getStatus())) {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
        JSONArray files = response.body.getJSONArray("rows");
        ArrayList<FileInfo> result = new ArrayList<>();
        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                JSONObject fileInfo = (JSONObject) files.get(i);
                FileInfo fileInfo1 = FileInfoParser.parseFileInfo(fileInfo);
                fileInfo1.gid = gid;
                fileInfo1.parent = parent;
                result.add(fileInfo1);
            }
        }
        return result;
    }

    /**
     * Returns the ancestor chain of a file as FileInfo objects. Each has its gid set and its
     * parent normalized, and rows without a usable name are dropped.
     */
    @Override
    public ArrayList<FileInfo> getAncestor(long gid, long fid) throws DrasalioException {
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("gid", gid);
        param.put("fid", fid);

        ApiResponse response = requestServer(URI_FILE_LIST_ANCESTOR, param, null);
        if (OK.equals(response.getStatus())) {
            ArrayList<FileInfo> fileInfos = new ArrayList<>();
            JSONArray files = response.body.getJSONArray("rows");
            if (files != null) {
                for (int i = 0; i < files.size(); i++) {
                    JSONObject fileInfo = (JSONObject) files.get(i);
                    FileInfo fileInfo1 = FileInfoParser.parseFileInfo(fileInfo);
                    fileInfo1.gid = gid;
                    fileInfo1.parent = getFileParent(fileInfo1.fid, fileInfo1.parent);
                    // Rows with a null name or a name of a single backslash are left out of the
                    // result.
                    if (fileInfo1.name != null && !"\\".equals(fileInfo1.name)) {
                        fileInfos.add(fileInfo1);
                    }
                }
            }
            return fileInfos;
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * showDetails is always true here. The result is stamped with the requested gid, and its
     * parent is normalized by getFileParent.
     */
    @Override
    public FileInfo getFileInfoByFid(long gid, long fid) throws DrasalioException {
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("gid", gid);
        param.put("fid", fid);
        param.put("showDetails", true);

        ApiResponse response = requestServer(URI_FILE_INFO_BYFID, param, null);
        if (OK.equals(response.getStatus())) {
            FileInfo fileInfo = FileInfoParser.parseFileInfo(response.body
                    .getJSONObject("fileInfo"));
            fileInfo.gid = gid;
            fileInfo.parent = getFileParent(fileInfo.fid, fileInfo.parent);
            return fileInfo;
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * Same reply handling as getFileInfoByFid, but the file is looked up by its path inside the
     * group.
     */
    @Override
    public FileInfo getFileInfoByPath(long gid, String path) throws DrasalioException {
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("gid", gid);
        param.put("path", path);

        ApiResponse response = requestServer(URI_FILE_INFO_BYPATH, param, null);
        if (OK.equals(response.getStatus())) {
            FileInfo fileInfo = FileInfoParser.parseFileInfo(response.body
                    .getJSONObject("fileInfo"));
            fileInfo.gid = gid;
            fileInfo.parent = getFileParent(fileInfo.fid, fileInfo.parent);
            return fileInfo;
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * get path
     */
    @Override
    public String getFilePath(long gid, long fid) throws DrasalioException {
        // gid is sent only when positive, so 0 or a negative value lets the server resolve the
        // path from fid alone.
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("fid", fid);
        if (gid > 0) {
            param.put("gid", gid);
        }
        ApiResponse response = requestServer(URI_FILE_GET_PATH, param, null);
        if (response.getStatus().equalsIgnoreCase("OK")) {
            return response.body.getString("path");
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * get fileSubscribe
     */
    @Override
    public FileSubscribeInfo getFileSubscribe(long fid) throws DrasalioException {
        // The whole reply body is handed to the FileSubscribeInfo constructor. A non-OK status
        // throws with that body.
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("fid", fid);

        ApiResponse response = requestServer(URI_FILE_SUBSCRIBE_GET_FILE_SUBSCRIBE, param, null);
        Log.i(LOG_TAG, "ret" + response.body.toJSONString());

        if (response.getStatus().equalsIgnoreCase("OK")) {
            return new FileSubscribeInfo(response.body);
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * Returns the file's tags. As a side effect, a tag named "favorites" is stored in FavoritesTag
     * and left out of the returned list. getName must not return null, since equals is called on
     * it.
     */
    @Override
    public ArrayList<FileTag> getFileTag(long fid) throws DrasalioException {
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("fid", fid);

        ApiResponse response = requestServer(URI_TAG_GETFILETAG, param);

        if (response.isOk()) {
            ArrayList<FileTag> resultList = new ArrayList<>();
            JSONArray tags = response.body.getJSONArray("rows");
            for (int i = 0; i < tags.size(); i++) {
                FileTag fileTag = new FileTag(tags.getJSONObject(i));
                if (fileTag.getName().equals("favorites")) {
                    FavoritesTag = fileTag;
                } else {
                    resultList.add(fileTag);
                }
            }
            return resultList;
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }

    }

    /**
     * Rows are parsed as is, with no gid stamping and no parent normalization. The reply must
     * contain "rows", since its size is read without a null check.
     */
    @Override
    public ArrayList<FileInfo> getFilesByTid(long tid) throws DrasalioException {
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("tid", tid);

        ApiResponse response = requestServer(URI_LIST_FILES_BY_TID, param, null);
        Log.i(LOG_TAG, "ret=" + response.body.toString());
        // success
        if (response.getStatus().equalsIgnoreCase("OK")) {
            ArrayList<FileInfo> resultList = new ArrayList<>();
            JSONArray files = response.body.getJSONArray("rows");
            for (int i = 0; i < files.size(); i++) {
                resultList.add(FileInfoParser.parseFileInfo(files.getJSONObject(i)));
            }
            return resultList;
        }
        // other error
        else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * Asks the server for a resized thumbnail and saves it through writeInputStream. Only HTTP 200
     * writes a file; any other code returns silently. Every exception, including the IO code from
     * writeInputStream, is rewrapped as UNKNOWN_CODE with only its message.
     */
    @Override
    public void getFixThumbnail(long gid, long fid, int width, int height, String sourcePath, String savePath,
            IProgressListener listener)
            throws DrasalioException {

        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("gid", gid);
        param.put("fid", fid);
        param.put("width", width);
        param.put("height", height);
        param.put("source", sourcePath);
        Response response = null;
        try {
            response = postString(URI_THUMB_RESIZE, param, null);
            if (response.code() == 200) {
                // contentLength is cast to int. okhttp reports -1 when the length is unknown, and
                // that value then reaches the listener as the size.
                writeInputStream(response.body().byteStream(), (int) response.body().contentLength(), savePath,
                        listener);
            }
        } catch (Exception e) {
            throw new DrasalioException(DrasalioException.UNKNOWN_CODE, e.getMessage());
        }
    }

    /**
     * Maps the group into an AccountSummary with uid set from "gid", email from "fsid" and name
     * from "name".
     */
    @Override
    public com.drasalio.client.model.AccountSummary getGroupByName(String name) throws DrasalioException {
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("name", name);
        ApiResponse response = requestServer(URI_GROUP_GET_BYNAME, param, null);
        if (!OK.equals(response.getStatus())) {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
        JSONObject groupData = response.body.getJSONObject("group");
        com.drasalio.client.model.AccountSummary ai = new com.drasalio.client.model.AccountSummary();
        ai.uid = groupData.getLong("gid");
        ai.email = groupData.getString("fsid");
        ai.name = groupData.getString("name");
        return ai;
    }

    /**
     * 获取用户组列表
     */
    @Override
    public ArrayList<com.drasalio.client.model.AccountSummary> getGroupList(String listType) throws DrasalioException {
        // Lists groups into AccountSummary objects. Several fields carry group data under other
        // names, as set below.
        ArrayList<com.drasalio.client.model.AccountSummary> accounts = new ArrayList<>();
        JSONObject param = new JSONObject();
        param.put("token", getToken());

        String requestUrl = URI_GROUP_LIST;

        // Only the exact string "1" switches to the URI_GDT_LIST_GROUP endpoint. Any other value,
        // including null, uses URI_GROUP_LIST.
        if ("1".equals(listType)) {
            requestUrl = URI_GDT_LIST_GROUP;
        }

        ApiResponse response = requestServer(requestUrl, param, null);

        if (OK.equals(response.getStatus())) {
            JSONArray groups = response.body.getJSONArray("rows");
            for (int i = 0; i < groups.size(); i++) {
                JSONObject groupData = groups.getJSONObject(i);
                com.drasalio.client.model.AccountSummary ai = new com.drasalio.client.model.AccountSummary();
                ai.uid = groupData.getLong("gid");
                ai.email = groupData.getString("fsid");
                ai.name = groupData.getString("name");
                ai.quotaUsed = groupData.getLong("ctime");
                ai.nickName = listType;
                // Any exception while reading "right", including a missing value being unboxed,
                // leaves quotaLimit at 0 instead of failing the whole list.
                try {
                    ai.quotaLimit = groupData.getLong("right");
                } catch (Exception e) {
                    ai.quotaLimit = 0;
                }
                accounts.add(ai);
            }
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
        return accounts;
    }

    /**
     * Looks up the media's thumbnail URL and then downloads it with a plain GET into savePath.
     */
    @Override
    public void getMediaThumbnail(long fid, String videoName, String savePath, IProgressListener listener)
            throws RemoteException, DrasalioException {
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("fid", fid);

        ApiResponse response = requestServer(URI_VIDEO_GET_URL, param, null);
        Log.i(LOG_TAG, "ret=" + response.body.toString());

        if (response.getStatus().equalsIgnoreCase("OK")) {

            String url = response.body.getString("thumb");
            // An empty or missing "thumb" URL returns without writing a file or calling the
            // listener.
            if (TextUtils.isEmpty(url)) {
                return;
            } else {
                Response thumbResponse = null;
                try {
                    // The GET carries COMMON_HEADERS and no token field, and it uses the client's
                    // default timeouts.
                    thumbResponse = OkHttpUtils.get().url(url).headers(COMMON_HEADERS).build().execute();
                    if (thumbResponse.code() == 200) {
                        InputStream inputStream = thumbResponse.body().byteStream();
                        int size = (int) thumbResponse.body().contentLength();
                        writeInputStream(inputStream, size, savePath, listener);
                    } else {
                        // A non-200 status is thrown from inside the try. The catch below only
                        // handles IOException, so this exception passes through unchanged.
                        throw new DrasalioException(1, "下载缩略图失败");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    throw new DrasalioException(1, "下载缩略图失败", e);
                }
            }
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * Parses one message from the whole reply body. A non-OK status throws with that body.
     */
    @Override
    public MessageInfo getMessage(long msgId) throws DrasalioException {
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("msgid", msgId);

        ApiResponse response = requestServer(uRI_MSGCTR_GET_MESSAGE, param, null);
        if (response.getStatus().equalsIgnoreCase("OK")) {
            return new MessageInfo(response.body);
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * The password is sent only when non-empty. The share comes from the reply's "share" object.
     */
    @Override
    public com.drasalio.client.model.ShareInfo2 getShareInfo(String shareId, String password)
            throws DrasalioException {
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("shareId", shareId);
        if (!TextUtils.isEmpty(password)) {
            param.put("password", password);
        }
        ApiResponse response = requestServer(URI_S_INFO_SHARE, param, null);
        if (OK.equals(response.getStatus())) {
            JSONObject shareData = response.body.getJSONObject("share");
            return new com.drasalio.client.model.ShareInfo2(shareData);
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * gid and fid act as filters only when positive. The paging values are always sent.
     */
    @Override
    public ArrayList<com.drasalio.client.model.ShareInfo2> getShareList(long gid, long fid, int pageIndex, int pageSize)
            throws DrasalioException {
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("pageIndex", pageIndex);
        param.put("pageSize", pageSize);
        if (gid > 0) {
            param.put("gid", gid);
        }

        if (fid > 0) {
            param.put("fid", fid);
        }

        ApiResponse response = requestServer(URI_S_LIST_SHARE, param, null);
        if (OK.equals(response.getStatus())) {
            ArrayList<com.drasalio.client.model.ShareInfo2> shareList = new ArrayList<>();
            JSONArray shares = response.body.getJSONArray("rows");
            for (int i = 0; i < shares.size(); i++) {
                JSONObject shareData = shares.getJSONObject(i);
                shareList.add(new com.drasalio.client.model.ShareInfo2(shareData));
            }
            return shareList;
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * The favorites tag is loaded lazily through getUserTag. If the server has no tag named
     * "favorites", this method throws with code 1.
     */
    @Override
    public ArrayList<FileInfo> getTagFavoritesFiles() throws DrasalioException {
        if (FavoritesTag == null) {
            getUserTag();
            if (FavoritesTag == null) {
                throw new DrasalioException(1, "我的收藏不存在");
            }
        }

        return getFilesByTid(FavoritesTag.getTid());
    }

    /**
     * Returns the current token, which reflects the latest successful login call on this instance.
     */
    @Override
    public String getToken() {
        return mToken;
    }

    /**
     * getIntValue yields 0 when "total" is absent, so a reply without the field reads as no unread
     * messages.
     */
    @Override
    public int getUnreadCnt() throws DrasalioException {
        JSONObject param = new JSONObject();
        param.put("token", getToken());

        ApiResponse response = requestServer(URI_MSGCTR_UNREAD_CNT, param, null);

        if (response.getStatus().equalsIgnoreCase("OK")) {
            return response.body.getIntValue("total");
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * Fetches upgrade metadata by plain GET from the given url. Any failure, or a body that parses
     * to null, returns null instead of throwing. Fields are copied as strings, with "downUrl"
     * stored as baseUrl.
     */
    @Override
    public UpGradeInfo getUpgradeInfo(String url) {
        String result = null;
        UpGradeInfo upgradeInfo = null;
        try {
            result = OkHttpUtils.get().url(url).headers(COMMON_HEADERS).build()
                    .execute().body().string();
            Log.i(LOG_TAG, "getUpgradeInfo: result = " + result);
            JSONObject jsonObject = JSON.parseObject(result);
            if (jsonObject == null) {
                return null;
            }
            upgradeInfo = new UpGradeInfo();
            upgradeInfo.name = jsonObject.getString("name");
            upgradeInfo.baseUrl = jsonObject.getString("downUrl");
            upgradeInfo.md5 = jsonObject.getString("md5");
            upgradeInfo.vCode = jsonObject.getString("vcode");
            upgradeInfo.vName = jsonObject.getString("vname");
            upgradeInfo.content = jsonObject.getString("content");
            upgradeInfo.forceUpdateBelow = jsonObject.getString("force_update_below");
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            e.printStackTrace();
        }
        return upgradeInfo;
    }

    /**
     * Checks the request synchronously, then polls for the transcoded URL on a new thread and
     * reports through the callback. The method returns before any URL is known.
     */
    @Override
    public void getUrl(final long fid, String type, final ITranscodeCompleteListener callback)
            throws DrasalioException {
        if (callback == null) {
            throw new DrasalioException(1, "listener不能为null");
        }

        // type must not be null. It is lowercased so that it can be matched against the server's
        // lists of supported types.
        type = type.toLowerCase();

        JSONObject supportedData = supported();
        if (!supportedData.getBoolean("open")) {
            throw new DrasalioException(1, "预览服务关闭");
        }

        JSONArray videos = supportedData.getJSONArray("videos");
        JSONArray audios = supportedData.getJSONArray("audios");
        // Every check that can throw runs before the thread starts. The caller therefore gets the
        // error directly instead of through the callback.
        if (!videos.contains(type) && !audios.contains(type)) {
            throw new DrasalioException(1, "UNSUPPORTED_FILE_TYPE");
        }

        // A new thread is started on every call. It runs until the URL is ready, an error occurs
        // or the callback reports cancellation.
        new Thread() {
            @Override
            public void run() {
                super.run();

                while (true) {
                    // Cancellation is checked before each request, so a cancel arriving during a
                    // sleep takes effect on the next pass.
                    if (callback.isCanceled()) {
                        break;
                    }

                    JSONObject param = new JSONObject();
                    param.put("token", getToken());
                    param.put("fid", fid);
                    try {
                        final ApiResponse response = requestServer(URI_VIDEO_GET_URL, param, null);
                        Log.i(LOG_TAG, "ret=" + response.body.toString());
                        if (response.getStatus().equalsIgnoreCase("OK")) {
                            String url = response.body.getString("url");
                            callback.onTranscodeCompleted(1, url);
                            break;
                        } else if (response.getStatus().equalsIgnoreCase("ERR_NOT_READY")) {
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                callback.onTranscodeCompleted(0, e.toString());
                                break;
                            }
                        } else {
                            callback.onTranscodeCompleted(0,
                                    response.body.toJSONString());
                            break;
                        }
                    } catch (Exception e) {
                        // A non-DrasalioException is rethrown and ends this thread without calling
                        // the callback.
                        if (!(e instanceof DrasalioException)) {
                            throw e;
                        }
                        e.printStackTrace();
                        callback.onTranscodeCompleted(0, e.toString());
                        break;
                    }
                }
            }
        }.start();

    }

    /**
     * Returns the user's tags. As a side effect, a tag named "favorites" is stored in FavoritesTag
     * and left out of the list. This is the method the favorites helpers call to fill that cache.
     */
    @Override
    public ArrayList<FileTag> getUserTag() throws DrasalioException {
        JSONObject param = new JSONObject();
        param.put("token", getToken());

        ApiResponse response = requestServer(URI_GET_USER_TAG, param, null);
        Log.i(LOG_TAG, "ret=" + response.body.toString());
        // success
        if (response.getStatus().equalsIgnoreCase("OK")) {
            ArrayList<FileTag> resultList = new ArrayList<>();
            JSONArray tags = response.body.getJSONArray("rows");
            for (int i = 0; i < tags.size(); i++) {
                FileTag fileTag = new FileTag(tags.getJSONObject(i));

                if (fileTag.getName().equals("favorites")) {
                    FavoritesTag = fileTag;
                } else {
                    resultList.add(fileTag);
                }

            }
            return resultList;
        }
        // other error
        else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * Returns the document viewing URL from the server. For watermarked formats, it is replaced by
     * a URL on the watermark viewer.
     */
    @Override
    public String getWebDocUrl(long gid, long fid) throws DrasalioException {
        // 请求参数
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("gid", gid);
        param.put("fid", fid);
        String url = URI_WEB_DOC_VIEW;
        ArrayList<String> watermaskList = new ArrayList<>();
        // Office and PDF extensions that are routed to the watermark viewer when ConfsManager
        // enables watermarks.
        Collections.addAll(watermaskList, "doc", "docx", "ppt", "pptx", "pdf", "pot", "potm", "potx", "pps", "ppsm",
                "ppsx", "pptm", "docm", "dot", "dotm", "dotx");
        ApiResponse response = requestServer(url, param, null);
        if (OK.equals(response.getStatus())) {
            // 返回数据
            url = response.body.getString("url");
            String subfix = response.body.getString("subfix");
            // For example, with fid 7, subfix "pdf", server url "v?access_token=t1" and token
            // "abc", the query becomes "?from=fs&fid=7&type=pdf&access_token=t1&lp=YWJj", appended
            // to URI_WEB_DOC_VIEW_WATERMASK.
            if (ConfsManager.EnabledWaterMark && watermaskList.contains(subfix)) {
                String access_token = "access_token";
                String uref = getUrlTokenParameter(getToken());
                String urlPrefix = "?from=fs&fid=" + fid + "&type=" + subfix + "&" +
                        access_token + "=" + getQueryValue(response.body.getString("url"), access_token)
                        + "&" + uref;
                url = ApiUris.URI_WEB_DOC_VIEW_WATERMASK + urlPrefix;
            }
            return url;
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * check if has collect
     */
    @Override
    public JSONArray hasCollect(long[] fid) throws DrasalioException {
        // Returns the reply's "fids" array exactly as the server sent it, or null if that key is
        // absent.
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("fids", fid);

        ApiResponse response = requestServer(URI_HAS_COLLECT, param, null);
        Log.i(LOG_TAG, "ret=" + response.body.toString());
        // success
        if (response.getStatus().equalsIgnoreCase("OK")) {

            return response.body.getJSONArray("fids");
        }

        else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * is file in tag favorites.
     */
    @Override
    public boolean isFileInTagFavorites(long fid) throws DrasalioException {
        // Loads the favorites tag on demand, fetches every file under that tag and scans them for
        // a matching fid. Each call makes at least one request even when the tag is cached.
        ArrayList<FileInfo> fileInfos;
        if (FavoritesTag != null) {
            fileInfos = getFilesByTid(FavoritesTag.getTid());
            for (FileInfo fileInfo : fileInfos) {
                if (fileInfo.fid == fid) {
                    return true;
                }
            }
            return false;
        } else {
            getUserTag();
            if (FavoritesTag == null) {
                throw new DrasalioException(1, "我的收藏不存在");
            }
            fileInfos = getFilesByTid(FavoritesTag.getTid());
            for (FileInfo fileInfo : fileInfos) {
                if (fileInfo.fid == fid) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * gid 0 selects the user quota; any other value selects that group's quota. For example, with
     * total 1000 and used 400, a size of 600 fits and 601 does not.
     */
    protected boolean isQuotaEnough(long gid, long size) throws DrasalioException {
        QuotaInfo quota = gid == 0 ? getUserQuota()
                : getGroupQuota(gid);
        return quota.total - quota.used >= size ? true : false;
    }

    /**
     * get file history list
     */
    @Override
    public ArrayList<FileHistoryInfo> listFileHistory(long fid, long gid) throws DrasalioException {
        // gid is sent only when positive. Each row becomes a FileHistoryInfo built from its JSON
        // object.
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("fid", fid);

        if (gid > 0) {
            param.put("gid", gid);
        }
        ApiResponse response = requestServer(URI_HISTORY_LIST, param, null);
        Log.i(LOG_TAG, response.body.toJSONString());
        if (response.getStatus().equalsIgnoreCase("OK")) {
            ArrayList<FileHistoryInfo> fileHistoryInfos = new ArrayList<>();
            JSONArray fileList = response.body.getJSONArray("rows");
            for (int i = 0; i < fileList.size(); i++) {
                FileHistoryInfo fileHistoryInfo = new FileHistoryInfo(
                        fileList.getJSONObject(i));
                fileHistoryInfos.add(fileHistoryInfo);
            }
            return fileHistoryInfos;
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION,
                    response.body);
        }
    }

    /**
     * get favorites file list.
     */
    @Override
    public ArrayList<FileInfo> listFromFavorites() throws DrasalioException {

        // Always requests page 1 with 50 rows, so only the first 50 favorites are ever returned.
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("pageIndex", 1);
        param.put("pageSize", 50);

        ApiResponse response = requestServer(URI_LIST_FROM_FAVORITES, param, null);
        Log.i(LOG_TAG, "ret=" + response.body.toString());
        if (response.getStatus().equalsIgnoreCase("OK")) {
            ArrayList<FileInfo> fileInfos = new ArrayList<>();
            JSONArray fileList = response.body.getJSONArray("rows");
            for (int i = 0; i < fileList.size(); i++) {
                FileInfo fileInfo = FileInfoParser.parseFileInfo(fileList.getJSONObject(i));
                fileInfos.add(fileInfo);
            }
            return fileInfos;
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * The read flag is sent under "is_read". Rows become MessageInfo objects in server order.
     */
    @Override
    public ArrayList<MessageInfo> listMessage(boolean read, int pageIndex, int pageSize) throws DrasalioException {
        ArrayList<MessageInfo> res = new ArrayList<>();
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("is_read", read);
        param.put("pageIndex", pageIndex);
        param.put("pageSize", pageSize);

        ApiResponse response = requestServer(URI_MSGCTR_LIST_MESSAGE, param, null);
        Log.i(LOG_TAG, response.body.toJSONString());
        if (response.getStatus().equalsIgnoreCase("OK")) {
            JSONArray fileInfos = response.body.getJSONArray("rows");
            for (int i = 0; i < fileInfos.size(); i++) {
                res.add(new MessageInfo(fileInfos.getJSONObject(i)));
            }
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }

        return res;
    }

    /**
     * list subscribe
     */
    @Override
    public ArrayList<FileInfo> listSubscribe() throws DrasalioException {
        // Each row is parsed into a FileInfo as is, without gid stamping or parent normalization.
        ArrayList<FileInfo> res = new ArrayList<>();
        JSONObject param = new JSONObject();
        param.put("token", getToken());

        ApiResponse response = requestServer(URI_FILE_SUBSCRIBE_LIST_SUBSCRIBE, param, null);
        Log.i(LOG_TAG, "ret" + response.body.toJSONString());
        if (response.getStatus().equalsIgnoreCase("OK")) {
            JSONArray fileInfos = response.body.getJSONArray("rows");
            for (int i = 0; i < fileInfos.size(); i++) {
                FileInfo fileInfo = FileInfoParser.parseFileInfo(fileInfos.getJSONObject(i));
                res.add(fileInfo);
            }
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
        return res;
    }

    /**
     * An empty or null type defaults to "name". Request failures are replaced by code 1 with an
     * empty message.
     */
    @Override
    public String login(String name, String password, String type) throws DrasalioException {
        JSONObject param = new JSONObject();
        param.put("name", name);
        param.put("password", password);
        if (TextUtils.isEmpty(type)) {
            param.put("type", "name");
        } else {
            param.put("type", type);
        }

        ApiResponse response;
        try {
            response = requestServer(URI_AUTH_LOGIN_NAME, param, null);
        } catch (Exception e) {
            throw new DrasalioException(1, "");
        }

        if (OK.equals(response.getStatus())) {
            // The token is stored first. "stat" and "token" are then removed from the body, so the
            // returned JSON string holds only the rest of the login data.
            this.mToken = response.body.getString("token");
            response.body.remove("stat");
            response.body.remove("token");
            return response.body.toJSONString();
        } else {
            Log.e(LOG_TAG, response.body.toJSONString());
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * mToken is not cleared here, so the instance still holds the old token after a successful
     * logout.
     */
    @Override
    public void logout() throws DrasalioException {
        JSONObject requestData = new JSONObject();
        requestData.put("token", getToken());
        ApiResponse response = requestServer(URI_AUTH_LOGOUT, requestData, null);
        if (!OK.equalsIgnoreCase(response.getStatus())) {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * Sends the same fields as copy. The reply's fileInfo has its parent normalized by
     * getFileParent.
     */
    @Override
    public FileInfo move(long srcGid, long srcFid, long destGid, long destParent, String newName,
            boolean overWrite)
            throws DrasalioException {
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("srcGid", srcGid);
        param.put("srcFid", srcFid);
        param.put("destGid", destGid);
        param.put("destParent", destParent);
        param.put("newName", newName);
        param.put("overWrite", overWrite);

        ApiResponse response = requestServer(URI_FILE_MOVE, param, null);
        if (OK.equals(response.getStatus())) {
            JSONObject fileInfo = response.body.getJSONObject("fileInfo");
            FileInfo moveFile = FileInfoParser.parseFileInfo(fileInfo);
            // The moved file lives in the destination group, so destGid is set here.
            moveFile.gid = destGid;
            moveFile.parent = getFileParent(moveFile.fid, moveFile.parent);
            return moveFile;
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * Posts only "vid", with no token, to source + "/query". The reply is returned without a
     * status check.
     */
    @Override
    public ApiResponse query(String source, String vid) {
        JSONObject param = new JSONObject();
        param.put("vid", vid);
        return requestServer(source + "/query", param);
    }

    /**
     * Null-safe counterpart of addCall. It drops the entry for the call's tag without cancelling
     * the call.
     */
    public void removeCall(okhttp3.Call call) {
        if (call == null) {
            return;
        }
        cancelCallMap.remove(call.request().tag());
    }

    /**
     * Removes the given tags from one file. It returns true or throws.
     */
    @Override
    public boolean removeFileTagByTid(long fid, long[] tids) throws DrasalioException {
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("fid", fid);
        param.put("tids", tids);

        ApiResponse response = requestServer(URI_TAG_REMOVEFILETAGBYTID, param);
        if (!response.isOk()) {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
        return true;
    }

    /**
     * remove file from tag favorites.
     */
    @Override
    public boolean removeFromTagFavorites(long fid) throws DrasalioException {

        // Loads the favorites tag if it is not cached, then delegates to removeFileTagByTid with
        // just that tag id.
        long[] tids;
        if (FavoritesTag != null) {
            tids = new long[] { FavoritesTag.getTid() };
        } else {
            getUserTag();
            if (FavoritesTag == null) {
                throw new DrasalioException(1, "我的收藏不存在");
            }
            tids = new long[] { FavoritesTag.getTid() };
        }
        return removeFileTagByTid(fid, tids);
    }

    /**
     * remove message.
     */
    @Override
    public void removeMessage(long[] msgIds) throws DrasalioException {
        // Returns on OK. Any other status falls through to the throw.
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("msgids", msgIds);
        ApiResponse response = requestServer(URI_MSGCTR_REMOVE_MESSAGE, param, null);

        if (response.getStatus().equalsIgnoreCase("OK")) {
            return;
        }

        throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
    }

    /**
     * The new name is sent as "name". The renamed FileInfo is stamped with gid, and its parent is
     * normalized.
     */
    @Override
    public FileInfo rename(long gid, long fid, String newName) throws DrasalioException {
        // 请求参数
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("gid", gid);
        param.put("fid", fid);
        param.put("name", newName);

        ApiResponse response = requestServer(URI_FILE_RENAME, param, null);
        if (OK.equals(response.getStatus())) {
            // 返回数据
            JSONObject fileInfo = response.body.getJSONObject("fileInfo");
            FileInfo rename = FileInfoParser.parseFileInfo(fileInfo);
            rename.gid = gid;
            rename.parent = getFileParent(rename.fid, rename.parent);
            return rename;
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * Renames one user tag. It returns true or throws.
     */
    @Override
    public boolean renameUserTag(long tid, String name) throws DrasalioException {
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("tid", tid);
        param.put("name", name);

        ApiResponse response = requestServer(URI_TAG_RENAMEUSERTAG, param);
        if (!response.isOk()) {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
        return true;
    }

    /**
     * gid is sent only when positive. Success returns true; any other status throws.
     */
    @Override
    public boolean restoreFileHistory(long fid, long gid, long mtime) throws DrasalioException {
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("fid", fid);

        if (gid > 0) {
            param.put("gid", gid);
        }

        param.put("mtime", mtime);
        ApiResponse response = requestServer(URI_HISTORY_RESTORE, param, null);
        Log.i(LOG_TAG, response.body.toJSONString());
        if (response.getStatus().equalsIgnoreCase("OK")) {
            return true;
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION,
                    response.body);
        }
    }

    /**
     * single site search.
     */
    @Override
    public ArrayList<FileInfo> search(String source, String keyword, int pageIndex, int pageSize,
            long sFid, boolean searchChild, String sTime, String eTime, String suffix)
            throws DrasalioException {
        // Same search with isList set to false.
        return search(source, keyword, pageIndex, pageSize, sFid, searchChild, sTime, eTime, suffix, false);
    }

    /**
     * Searches files by keyword with optional time and suffix filters. The directory scope and
     * searchChild are always sent, unlike fullTextSearch, which drops them for 0.
     */
    @Override
    public ArrayList<FileInfo> search(String source, String keyword, int pageIndex, int pageSize,
            long sFid, boolean searchChild, String sTime, String eTime, String suffix, boolean isList)
            throws DrasalioException {
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("spaceType", source);
        param.put("keyword", keyword);
        param.put("pageIndex", pageIndex);
        param.put("pageSize", pageSize);
        // The string "0" means no time filter. sTime must not be null.
        if (!sTime.equalsIgnoreCase("0")) {
            param.put("mtimeStart", sTime);
            param.put("mtimeEnd", eTime);
        }

        if (!TextUtils.isEmpty(suffix)) {
            param.put("suffix", suffix);
        }
        int i = 0;
        i = sFid < 0 ? -1 : (sFid == 0 ? 0 : 1);
        param.put("currentDirFid", sFid);
        param.put("searchChild", searchChild);

        ApiResponse response = requestServer(URI_SEARCH_SEARCH_NO_PATH, param, null);
        if (!OK.equalsIgnoreCase(response.getStatus())) {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
        ArrayList<FileInfo> result = new ArrayList<>();
        // The check uses a strict less-than. For example, total 40 with pageIndex 3 and pageSize
        // 20 gives 40 < 40 as false, so "rows" is still read; total 30 returns an empty list.
        if (response.body.containsKey("total")) {
            int searchTotal = response.body.getInteger("total");
            if (searchTotal < (pageIndex - 1) * pageSize)
                return result;
        }

        JSONArray files = response.body.getJSONArray("rows");
        if (files != null) {
            for (int j = 0; j < files.size(); j++) {
                JSONObject fileInfo = (JSONObject) files.get(j);
                Log.i(LOG_TAG, "JSONObject=" + fileInfo.toJSONString());
                FileInfo fileInfo1 = FileInfoParser.parseFileInfo(fileInfo);
                fileInfo1.parent = getFileParent(fileInfo1.fid, fileInfo1.parent);
                result.add(fileInfo1);
            }
        }
        return result;
    }

    /**
     * Photo search with the same request fields as search, sent to URI_SEARCH_SEARCH_PICS. In
     * every case, "rows" is parsed and each parent is normalized.
     */
    @Override
    public ArrayList<FileInfo> searchPhoto(String source, String keyword, int pageIndex, int pageSize,
                                      long sFid, boolean searchChild, String sTime, String eTime, String suffix, boolean withPath)
            throws DrasalioException {
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("spaceType", source);
        param.put("keyword", keyword);
        param.put("pageIndex", pageIndex);
        param.put("pageSize", pageSize);
        if (!sTime.equalsIgnoreCase("0")) {
            param.put("mtimeStart", sTime);
            param.put("mtimeEnd", eTime);
        }

        if (!TextUtils.isEmpty(suffix)) {
            param.put("suffix", suffix);
        }
        int i = 0;
        i = sFid < 0 ? -1 : (sFid == 0 ? 0 : 1);
        param.put("currentDirFid", sFid);
        param.put("searchChild", searchChild);

        ApiResponse response = requestServer(URI_SEARCH_SEARCH_PICS, param, null);
        if (!OK.equalsIgnoreCase(response.getStatus())) {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
        ArrayList<FileInfo> result = new ArrayList<>();
        // When total is below pageSize, the rows are parsed and returned inside this branch.
        // Otherwise the same parsing runs below.
        if (response.body.containsKey("total")) {
            int searchTotal = response.body.getInteger("total");
            if (searchTotal < pageSize) {
                JSONArray files = response.body.getJSONArray("rows");
                if (files != null) {
                    for (int j = 0; j < files.size(); j++) {
                        FileInfo fileInfo1 = FileInfoParser.parseFileInfo(
                                (JSONObject) files.get(j));
                        fileInfo1.parent = getFileParent(fileInfo1.fid, fileInfo1.parent);
                        result.add(fileInfo1);
                    }
                }
                return result;
            }
        }

        JSONArray files = response.body.getJSONArray("rows");
        if (files != null) {
            for (int j = 0; j < files.size(); j++) {
                FileInfo fileInfo1 = FileInfoParser.parseFileInfo(
                        (JSONObject) files.get(j));
                fileInfo1.parent = getFileParent(fileInfo1.fid, fileInfo1.parent);
                result.add(fileInfo1);
            }
        }
        return result;
    }

    /**
     * Sends no token. Failures of the request itself become code 1 with an empty message.
     */
    @Override
    public ApiResponse sendCode(String phone, int type) throws DrasalioException {
        JSONObject param = new JSONObject();
        param.put("phone", phone);
        param.put("type", type);

        ApiResponse response;
        try {
            response = requestServer(URI_SEND_CODE, param, null);
        } catch (Exception e) {
            throw new DrasalioException(1, "");
        }

        if (response.isOk()) {
            return response;
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * setExattr
     */
    @Override
    public FileInfo setFileExattr(long gid, long fid, String exattr) throws DrasalioException {
        // exattr is parsed from JSON text into an object, so it is embedded as JSON rather than as
        // a quoted string. Invalid text throws a fastjson JSONException before any request is
        // made. The FileInfo is parsed from the whole reply body.
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("fid", fid);
        if (gid > 0) {
            param.put("gid", gid);
        }

        Object exattrValue = JSON.parse(exattr);
        param.put("exattr", exattrValue);
        ApiResponse response = requestServer(URI_SET_FILE_EXATTR, param, null);
        Log.i(LOG_TAG, "ret=" + response.body);
        // success
        if (response.getStatus().equalsIgnoreCase("OK")) {
            FileInfo fileInfo = FileInfoParser.parseFileInfo(response.body);
            return fileInfo;
        }

        else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * Applies every tid to every fid in one request. It returns true or throws.
     */
    @Override
    public boolean setFileTagByTid(long[] fids, long[] tids) throws DrasalioException {
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("fids", fids);
        param.put("tids", tids);
        ApiResponse response = requestServer(URI_TAG_SETFILETAGBYTID, param);
        if (!response.isOk()) {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
        return true;
    }

    /**
     * setRead
     */
    @Override
    public void setRead(long[] msgIds) throws DrasalioException {
        // Marks the messages as read. OK returns with nothing to do, and any other status throws.
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("msgids", msgIds);
        ApiResponse response = requestServer(URI_MSGCTR_SET_READ, param, null);
        Log.i(LOG_TAG, "ret" + response.body.toJSONString());
        if (response.getStatus().equalsIgnoreCase("OK")) {
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * Same request as login, sent to URI_SMS_LOGIN. Unlike login, it keeps the failure message
     * when wrapping it in code 1. On success, the new token replaces mToken.
     */
    @Override
    public ApiResponse smsLogin(String name, String password, String type) throws DrasalioException {
        JSONObject param = new JSONObject();
        param.put("name", name);
        param.put("password", password);
        if (TextUtils.isEmpty(type)) {
            param.put("type", "name");
        } else {
            param.put("type", type);
        }

        ApiResponse response;
        try {
            response = requestServer(URI_SMS_LOGIN, param, null);
        } catch (Exception e) {
            throw new DrasalioException(1, e.getMessage());
        }

        if (response.isOk()) {
            this.mToken = response.body.getString("token");
            return response;
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * setSubscribe
     */
    @Override
    public void subscribeFile(long[] fids, int auth, boolean mutiLevel) throws DrasalioException {
        // auth is sent as "action" and mutiLevel as "child_only". OK returns with nothing to do.
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("fids", fids);
        param.put("action", auth);
        param.put("child_only", mutiLevel);

        ApiResponse response = requestServer(URI_FILE_SUBSCRIBE_SUBCSRIBE_FILE, param, null);
        Log.i(LOG_TAG, "ret" + response.body.toJSONString());

        if (response.getStatus().equalsIgnoreCase("OK")) {
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * Posts an empty JSON object with no token. getUrl reads "open", "videos" and "audios" from
     * the returned body.
     */
    @Override
    public JSONObject supported() throws DrasalioException {
        ApiResponse response = requestServer(URI_VIDEO_SUPPORTED, new JSONObject(), null);
        Log.i(LOG_TAG, "ret=" + response.body.toString());
        if (!response.getStatus().equalsIgnoreCase("OK")) {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        } else {
            Log.i(LOG_TAG, "supported=" + response.body.toString());
            return response.body;
        }
    }

    /**
     * auth is sent as a nested JSON object. Any status other than an exact OK throws.
     */
    @Override
    public void updateShare(String shareId, Map<String, Object> auth) throws DrasalioException {
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("shareId", shareId);
        param.put("auth", auth);

        ApiResponse response = requestServer(URI_S_UPDATE_SHARE, param, null);
        if (!OK.equals(response.getStatus())) {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * updateSubscribe
     */
    @Override
    public void updateSubscribe(long fid, int auth, boolean mutiLevel) throws DrasalioException {
        // Same fields as subscribeFile, but for a single fid.
        JSONObject param = new JSONObject();
        param.put("token", getToken());
        param.put("fid", fid);
        param.put("action", auth);
        param.put("child_only", mutiLevel);

        ApiResponse response = requestServer(URI_FILE_SUBSCRIBE_UPDATE_SUBSCRIBE, param, null);
        Log.i(LOG_TAG, "ret" + response.body.toJSONString());

        if (response.getStatus().equalsIgnoreCase("OK")) {
        } else {
            throw new DrasalioException(DrasalioException.SERVER_LOGICAL_EXCEPTION, response.body);
        }
    }

    /**
     * Makes two requests, one for user info and one for the user quota, then copies the quota
     * total and used values into the user object.
     */
    @Override
    public com.drasalio.client.model.UserInfo2 upgradeUserInfo() throws DrasalioException {
        com.drasalio.client.model.UserInfo2 userInfo = getUserInfo();
        QuotaInfo quotaInfo = getUserQuota();
        userInfo.quotaLimit = quotaInfo.total;
        userInfo.quotaUsed = quotaInfo.used;
        return userInfo;
    }

    /**
     * Uploads a local file as a multipart form in one blocking call. Progress goes to
     * transDataListener, which can stop the upload by returning false. Failures are returned as
     * result codes instead of being thrown.
     */
    @Override
    public DrasalioDef.DrasalioAPIResult uploadByPath(long gid, String path, long parent, String localfile, String tranFlag,
            boolean overwrite,
            final DrasalioDef.TransDataListener transDataListener)
            throws DrasalioException {
        DrasalioDef.DrasalioAPIResult code = DrasalioDef.DrasalioAPIResult.OK;

        // One leading separator is stripped, so "/docs/a.txt" is sent as the relative path
        // "docs/a.txt".
        if (path.startsWith(File.separator)) {
            path = path.substring(1);
        }
        Log.i(LOG_TAG, path);

        File file = new File(localfile);
        if (!file.exists()) {
            code = DrasalioDef.DrasalioAPIResult.FileNotFound;
            return code;
        }
        // The token, gid and overwrite flag travel in the query string with parent fixed at 0,
        // while the file itself goes in the body.
        String url = URI_FILE_FORM_UPLOAD + "?token=" + getToken() + "&gid=" + gid + "&parent=0&overWrite="
                + overwrite;
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();

        // Three form parts, in order: size, relativepath and the file content. The boundary is a
        // fixed string.
        MultipartBody requestBody = new MultipartBody.Builder("http.method.multipart.boundary")
                .addFormDataPart("size", file.length() + "")
                .addFormDataPart("relativepath", path)
                .addFormDataPart("file", localfile,
                        RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .build();

        // When the listener returns false, cancelCall is invoked with the listener, which is the
        // request's tag. OkHttp then aborts the running execute with an IOException, and that is
        // returned as Exception.
        CountingRequestBody country = new CountingRequestBody(requestBody,
                new CountingRequestBody.Listener() {
                    @Override
                    public void onRequestProgress(long post, long total) {
                        if (!transDataListener.onTransData(post, total)) {
                            cancelCall(transDataListener);
                        }
                    }
                });

        Request request = new Request.Builder()
                .url(url)
                .post(country)
                .headers(Headers.of(COMMON_HEADERS))
                .tag(transDataListener)
                .build();

        okhttp3.Call call = client.newCall(request);
        // The call is registered before execute so that a cancel arriving during the upload can
        // find it.
        cancelCallMap.put(request.tag(), call);

        try {
            Response uploadResponse = call.execute();
            removeCall(call);
            // Any status outside 2xx is reported as Error. The response body is not read.
            if (!uploadResponse.isSuccessful()) {
                code = DrasalioDef.DrasalioAPIResult.Error;
            }
        } catch (IOException e) {
            e.printStackTrace();
            code = DrasalioDef.DrasalioAPIResult.Exception;
        }
        return code;
    }

    /**
     * Makes up to three _uploadSSS attempts and returns the first result that comes back without
     * an exception.
     */
    @Override
    public DrasalioDef.DrasalioAPIResult uploadSSS(long destGid, long parent, long size, String localPath, String styleN,
            boolean force,
            DrasalioDef.TransDataListener dataListener, Bundle bundle)
            throws DrasalioException {
        Log.i("remote", "excute uploadSSS");
        DrasalioDef.DrasalioAPIResult code = DrasalioDef.DrasalioAPIResult.Error;
        int retryCount = 1;
        // retry up to three times on connect timeout
        while (3 >= retryCount) {
            try {
                return this._uploadSSS(destGid, parent, new File(localPath), styleN, dataListener);
            } catch (DrasalioException e) {
                e.printStackTrace();
                // Only NET_ERROR_CODE, which the request helpers use for socket timeouts, leads to
                // another attempt. Any other error is rethrown at once.
                if (e.getErrorCode() != DrasalioException.NET_ERROR_CODE) {
                    throw e;
                }
                retryCount++;
            }
        }
        // Reached only after three timeout failures, and returns the initial Error result.
        return code;
    }
}
